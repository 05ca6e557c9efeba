package app.bluetooth.ui;

import j.m.p;
import j.m.u;

public final class ToggleViewModel extends u {

    public p<Boolean> enabled = new p<>();
    public p<Boolean> active = new p<>();

    /**
     * Both flags start false, so readers never see them unset.
     */
    public ToggleViewModel() {
        this.enabled.b(false);
        this.active.b(false);
    }

    public final p<Boolean> getEnabled() {
        return enabled;
    }

    public final p<Boolean> getActive() {
        return active;
    }
}
