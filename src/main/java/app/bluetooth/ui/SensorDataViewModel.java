package app.bluetooth.ui;

import app.model.AttitudeData;
import j.m.p;
import j.m.u;

public final class SensorDataViewModel extends u {

    /**
     * Unlike ToggleViewModel, no first value is given here.
     */
    public p<AttitudeData> sensorData = new p<>();

    public final p<AttitudeData> getSensorData() {
        return this.sensorData;
    }
}
