package app.bluetooth.ui;

import app.model.NtripConnectionState;
import j.m.p;
import j.m.u;

public final class NtripStatusViewModel extends u {

    /**
     * Unlike ToggleViewModel, no first value is given here.
     */
    public p<NtripConnectionState> ntripStatus = new p<>();

    public final p<NtripConnectionState> getNtripStatus() {
        return ntripStatus;
    }
}
