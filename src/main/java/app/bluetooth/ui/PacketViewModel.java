package app.bluetooth.ui;

import app.packet.AlignmentOffsets;
import app.packet.DevicePacket;
import app.packet.GpsData;
import app.packet.ManualPosition;
import app.packet.Position;
import app.packet.RangePacket;
import j.m.p;
import j.m.u;

public final class PacketViewModel extends u {

    /**
     * connect hands this instance to BluetoothGnssClient. disconnect passes null to position, so
     * code reading position must handle null.
     */
    public p<Position> position = new p<>();
    public p<DevicePacket> devicePacket = new p<>();
    public p<RangePacket> rangePacket = new p<>();
    public p<AlignmentOffsets> alignmentOffsets = new p<>();
    public p<GpsData> gpsData = new p<>();
    public p<ManualPosition> manualPosition = new p<>();

    public final p<Position> getPosition() {
        return this.position;
    }

    public final p<DevicePacket> getDevicePacket() {
        return this.devicePacket;
    }

    public final p<GpsData> getGpsData() {
        return this.gpsData;
    }

    public final p<RangePacket> getRangePacket() {
        return this.rangePacket;
    }

    public final p<AlignmentOffsets> getAlignmentOffsets() {
        return this.alignmentOffsets;
    }

    public final p<ManualPosition> getManualPosition() {
        return this.manualPosition;
    }
}
