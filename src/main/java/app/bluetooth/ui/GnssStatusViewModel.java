/*
 * Holds one LiveData for GNSS status, which stays empty until set, and the getter returns that
 * same instance.
 */
package app.bluetooth.ui;

import app.model.StatusInfo;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class GnssStatusViewModel extends ViewModel {

    public MutableLiveData<StatusInfo> gnssStatus = new MutableLiveData<>();

    public final MutableLiveData<StatusInfo> getGnssStatus() {
        return this.gnssStatus;
    }
}
