package app.bluetooth.ui;

import app.packet.GnssSignal;
import app.model.StatusInfo;
import j.m.p;
import j.m.u;

public final class MapStatusViewModel extends u {

    public p<StatusInfo> systemStatus = new p<>();
    public p<GnssSignal> anPacket30 = new p<>();
    /**
     * Only mapVisible is given a first value, false. It has no getter and is used through the
     * public field.
     */
    public p<Boolean> mapVisible = new p<>();

    public MapStatusViewModel() {
        this.mapVisible.b(false);
    }

    public final p<StatusInfo> getSystemStatus() {
        return this.systemStatus;
    }

    public final p<GnssSignal> getAnPacket30() {
        return this.anPacket30;
    }
}
