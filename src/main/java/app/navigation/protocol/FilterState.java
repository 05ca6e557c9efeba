/*
 * Splits the two 16-bit status words of packet 20 into named flags once, in the constructor, so
 * readers test fields instead of masks. System bit n maps to the nth system flag in declaration
 * order. Filter bits 0–3 are the initialised and UTC flags, and bits 4–6 the fix type. statusAlert
 * folds both words into one flag.
 */
package app.navigation.protocol;

/**
 * The system and filter status words of packet 20, as flags.
 */
public class FilterState {

    // System status
    public final boolean systemFailure;
    public final boolean accelerometerSensorFailure;
    public final boolean gyroscopeSensorFailure;
    public final boolean magnetometerSensorFailure;
    public final boolean pressureSensorFailure;
    public final boolean gnssFailure;
    public final boolean accelerometerOverRange;
    public final boolean gyroscopeOverRange;
    public final boolean magnetometerOverRange;
    public final boolean pressureOverRange;
    public final boolean minimumTemperatureAlarm;
    public final boolean maximumTemperatureAlarm;
    public final boolean lowVoltageAlarm;
    public final boolean highVoltageAlarm;
    public final boolean gnssAntennaAlarm;
    public final boolean dataOverflowAlarm;

    // Filter status
    public final boolean orientationFilterInitialised;
    public final boolean insFilterInitialised;
    public final boolean headingInitialised;
    public final boolean utcTimeValid;
    /**
     * GNSS fix: 0 none, 1 2D, 2 3D, 3 SBAS, 4 differential, 5 OmniSTAR, 6 RTK float, 7 RTK fixed.
     */
    public final int fixType;

    /**
     * Set when any system status bit is set or the heading is not yet initialised.
     */
    public final boolean statusAlert;

    /**
     * Both words are expected as unsigned 16-bit values, which is how Position passes them.
     */
    public FilterState(int systemStatus, int filterStatus) {
        systemFailure = (systemStatus & 1) != 0;
        accelerometerSensorFailure = (systemStatus & 1 << 1) != 0;
        gyroscopeSensorFailure = (systemStatus & 1 << 2) != 0;
        magnetometerSensorFailure = (systemStatus & 1 << 3) != 0;
        pressureSensorFailure = (systemStatus & 1 << 4) != 0;
        gnssFailure = (systemStatus & 1 << 5) != 0;
        accelerometerOverRange = (systemStatus & 1 << 6) != 0;
        gyroscopeOverRange = (systemStatus & 1 << 7) != 0;
        magnetometerOverRange = (systemStatus & 1 << 8) != 0;
        pressureOverRange = (systemStatus & 1 << 9) != 0;
        minimumTemperatureAlarm = (systemStatus & 1 << 10) != 0;
        maximumTemperatureAlarm = (systemStatus & 1 << 11) != 0;
        lowVoltageAlarm = (systemStatus & 1 << 12) != 0;
        highVoltageAlarm = (systemStatus & 1 << 13) != 0;
        gnssAntennaAlarm = (systemStatus & 1 << 14) != 0;
        dataOverflowAlarm = (systemStatus & 1 << 15) != 0;

        orientationFilterInitialised = (filterStatus & 1) != 0;
        insFilterInitialised = (filterStatus & 1 << 1) != 0;
        headingInitialised = (filterStatus & 1 << 2) != 0;
        utcTimeValid = (filterStatus & 1 << 3) != 0;
        // Three bits at 4–6: a filter word of 0x6B gives (0x6B >> 4) & 7 = 6, RTK float; bit 7 is
        // not read.
        fixType = (filterStatus >> 4) & 7;

        // Only the low 16 system bits count. With a clear system word the alert still stays on
        // until filter bit 2, the heading flag, is set.
        statusAlert = (systemStatus & 0xFFFF) != 0 || !headingInitialised;
    }
}
