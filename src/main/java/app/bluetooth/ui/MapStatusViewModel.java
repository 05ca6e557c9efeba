package app.bluetooth.ui;

import app.navigation.protocol.GnssSignal;
import app.model.StatusInfo;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class MapStatusViewModel extends ViewModel {

    public MutableLiveData<StatusInfo> systemStatus = new MutableLiveData<>();
    public MutableLiveData<GnssSignal> anPacket30 = new MutableLiveData<>();
    /**
     * Only mapVisible is given a first value, false. It has no getter, and nothing reads it.
     */
    public MutableLiveData<Boolean> mapVisible = new MutableLiveData<>();

    public MapStatusViewModel() {
        this.mapVisible.setValue(false);
    }

    public final MutableLiveData<StatusInfo> getSystemStatus() {
        return this.systemStatus;
    }

    public final MutableLiveData<GnssSignal> getAnPacket30() {
        return this.anPacket30;
    }
}
