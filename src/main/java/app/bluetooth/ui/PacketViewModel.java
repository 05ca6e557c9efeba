/*
 * Holds a separate LiveData for each kind of decoded navigation packet. Each one starts with no
 * value, and each getter returns the field itself, so writers and observers share one instance.
 * BluetoothViewModel passes this object into every client it builds.
 */
package app.bluetooth.ui;

import app.navigation.protocol.AlignmentOffsets;
import app.navigation.protocol.SatelliteInfo;
import app.navigation.protocol.GpsData;
import app.navigation.protocol.ManualPosition;
import app.navigation.protocol.Position;
import app.navigation.protocol.RangePacket;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PacketViewModel extends ViewModel {

    /**
     * BluetoothViewModel.disconnect sets this to null, so observers must handle a null position as
     * well as the empty start.
     */
    public MutableLiveData<Position> position = new MutableLiveData<>();
    public MutableLiveData<SatelliteInfo> devicePacket = new MutableLiveData<>();
    public MutableLiveData<RangePacket> rangePacket = new MutableLiveData<>();
    public MutableLiveData<AlignmentOffsets> alignmentOffsets = new MutableLiveData<>();
    public MutableLiveData<GpsData> gpsData = new MutableLiveData<>();
    public MutableLiveData<ManualPosition> manualPosition = new MutableLiveData<>();

    public final MutableLiveData<Position> getPosition() {
        return this.position;
    }

    public final MutableLiveData<SatelliteInfo> getDevicePacket() {
        return this.devicePacket;
    }

    public final MutableLiveData<GpsData> getGpsData() {
        return this.gpsData;
    }

    public final MutableLiveData<RangePacket> getRangePacket() {
        return this.rangePacket;
    }

    public final MutableLiveData<AlignmentOffsets> getAlignmentOffsets() {
        return this.alignmentOffsets;
    }

    public final MutableLiveData<ManualPosition> getManualPosition() {
        return this.manualPosition;
    }
}
