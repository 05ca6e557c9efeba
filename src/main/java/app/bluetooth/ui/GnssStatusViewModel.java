package app.bluetooth.ui;

import app.model.StatusInfo;
import j.m.p;
import j.m.u;

public final class GnssStatusViewModel extends u {

    /**
     * Unlike ToggleViewModel, no first value is given here.
     */
    public p<StatusInfo> gnssStatus = new p<>();

    public final p<StatusInfo> getGnssStatus() {
        return this.gnssStatus;
    }
}
