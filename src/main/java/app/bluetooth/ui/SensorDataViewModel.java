/*
 * Holds one LiveData of attitude data, which stays empty until set. Its getter returns the field
 * itself.
 */
package app.bluetooth.ui;

import app.model.AttitudeData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class SensorDataViewModel extends ViewModel {

    public MutableLiveData<AttitudeData> sensorData = new MutableLiveData<>();

    public final MutableLiveData<AttitudeData> getSensorData() {
        return this.sensorData;
    }
}
