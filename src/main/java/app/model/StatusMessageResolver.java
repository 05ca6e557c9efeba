/*
 * Turns a navigation Position's status flags into one localized message and colour for display.
 * resolve reads the flags in a fixed priority order, and the first raised flag picks the string
 * resource, so lower-priority conditions stay hidden while a higher one holds. Nothing is
 * inspected unless the status alert flag is set. When it is not set, or when no listed condition
 * matches, the result keeps empty text and RED. The nested StatusMessage carries text and colour
 * back to the caller, and the Context is used only to look up string resources.
 */
package app.model;

import android.content.Context;

import com.nordania.android.androidapp.R;

import app.navigation.protocol.Position;

import kotlin.jvm.internal.Intrinsics;

public final class StatusMessageResolver {

    /**
     * Priority, highest first: system failure; accelerometer, gyroscope, magnetometer and pressure
     * sensor failure; GNSS failure; low or high voltage; minimum or maximum temperature; data
     * overflow; GNSS antenna; then heading readiness. Example: with low voltage and data overflow
     * both set, the result is the voltage alarm text in RED, because the voltage check comes first
     * and the overflow flag is never read.
     */
    public final StatusMessage resolve(Context context, Position position) {

        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }


        if (position == null) {
            Intrinsics.checkNotNullParameter(position, "anPacket20");
            throw null;
        }

        // These defaults are returned unchanged when the alert flag is off or when no branch below
        // assigns text. RED stays unless the data overflow or antenna branch switches it to
        // ORANGE.
        String statusString = "";
        StatusColour statusColour = StatusColour.RED;
        Boolean statusAlert = position.status.statusAlert;
        Intrinsics.checkExpressionValueIsNotNull(statusAlert, "anPacket20.status.statusAlert");
        // Every other flag is read only under this alert flag, so a set failure flag with the
        // alert off still yields the default result.
        if (statusAlert) {
            // Each flag read on this chain passes the Kotlin expression check, which throws when
            // the flag is null instead of treating it as false.
            Boolean systemFailure = position.status.systemFailure;
            Intrinsics.checkExpressionValueIsNotNull(systemFailure, "anPacket20.status.systemFailure");
            // System failure outranks every specific failure, so it is checked first.
            if (systemFailure) {
                statusString = context.getString(R.string.system_status_system_failure);
                Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…em_status_system_failure)");
            } else {
                // Sensor checks run in the order accelerometer, gyroscope, magnetometer, pressure,
                // and the first set one ends the chain.
                Boolean accelerometerSensorFailure = position.status.accelerometerSensorFailure;
                Intrinsics.checkExpressionValueIsNotNull(accelerometerSensorFailure, "anPacket20.status.accelerometerSensorFailure");
                // The four sensor failures share one message, so the text does not say which
                // sensor failed.
                if (accelerometerSensorFailure) {
                    statusString = context.getString(R.string.system_status_sensor_failure);
                    Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…em_status_sensor_failure)");
                } else {
                    Boolean gyroscopeSensorFailure = position.status.gyroscopeSensorFailure;
                    Intrinsics.checkExpressionValueIsNotNull(gyroscopeSensorFailure, "anPacket20.status.gyroscopeSensorFailure");
                    if (gyroscopeSensorFailure) {
                        statusString = context.getString(R.string.system_status_sensor_failure);
                        Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…em_status_sensor_failure)");
                    } else {
                        Boolean magnetometerSensorFailure = position.status.magnetometerSensorFailure;
                        Intrinsics.checkExpressionValueIsNotNull(magnetometerSensorFailure, "anPacket20.status.magnetometerSensorFailure");
                        if (magnetometerSensorFailure) {
                            statusString = context.getString(R.string.system_status_sensor_failure);
                            Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…em_status_sensor_failure)");
                        } else {
                            Boolean pressureSensorFailure = position.status.pressureSensorFailure;
                            Intrinsics.checkExpressionValueIsNotNull(pressureSensorFailure, "anPacket20.status.pressureSensorFailure");
                            if (pressureSensorFailure) {
                                statusString = context.getString(R.string.system_status_sensor_failure);
                                Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…em_status_sensor_failure)");
                            } else {
                                Boolean gnssFailure = position.status.gnssFailure;
                                Intrinsics.checkExpressionValueIsNotNull(gnssFailure, "anPacket20.status.gnssFailure");
                                // GNSS failure is read only after all four sensor failure flags
                                // are clear.
                                if (gnssFailure) {
                                    statusString = context.getString(R.string.system_status_gnss_failure);
                                    Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…stem_status_gnss_failure)");
                                } else {
                                    Boolean lowVoltageAlarm = position.status.lowVoltageAlarm;
                                    Intrinsics.checkExpressionValueIsNotNull(lowVoltageAlarm, "anPacket20.status.lowVoltageAlarm");
                                    // Low and high voltage share the voltage alarm text and keep
                                    // RED.
                                    if (lowVoltageAlarm) {
                                        statusString = context.getString(R.string.system_status_voltage_alarm);
                                        Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…tem_status_voltage_alarm)");
                                    } else {
                                        Boolean highVoltageAlarm = position.status.highVoltageAlarm;
                                        Intrinsics.checkExpressionValueIsNotNull(highVoltageAlarm, "anPacket20.status.highVoltageAlarm");
                                        if (highVoltageAlarm) {
                                            statusString = context.getString(R.string.system_status_voltage_alarm);
                                            Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…tem_status_voltage_alarm)");
                                        } else {
                                            Boolean minimumTemperatureAlarm = position.status.minimumTemperatureAlarm;
                                            Intrinsics.checkExpressionValueIsNotNull(minimumTemperatureAlarm, "anPacket20.status.minimumTemperatureAlarm");
                                            // Minimum and maximum temperature share one text and
                                            // keep RED.
                                            if (minimumTemperatureAlarm) {
                                                statusString = context.getString(R.string.system_status_temperature_alarm);
                                                Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…status_temperature_alarm)");
                                            } else {
                                                Boolean maximumTemperatureAlarm = position.status.maximumTemperatureAlarm;
                                                Intrinsics.checkExpressionValueIsNotNull(maximumTemperatureAlarm, "anPacket20.status.maximumTemperatureAlarm");
                                                if (maximumTemperatureAlarm) {
                                                    statusString = context.getString(R.string.system_status_temperature_alarm);
                                                    Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…status_temperature_alarm)");
                                                } else {
                                                    Boolean dataOverflowAlarm = position.status.dataOverflowAlarm;
                                                    Intrinsics.checkExpressionValueIsNotNull(dataOverflowAlarm, "anPacket20.status.dataOverflowAlarm");
                                                    // Data overflow is the first condition in the chain
                                                    // that lowers the colour to ORANGE.
                                                    if (dataOverflowAlarm) {
                                                        statusString = context.getString(R.string.system_status_data_overrun);
                                                        Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…stem_status_data_overrun)");
                                                        statusColour = StatusColour.ORANGE;
                                                    } else {
                                                        Boolean gnssAntennaAlarm = position.status.gnssAntennaAlarm;
                                                        Intrinsics.checkExpressionValueIsNotNull(gnssAntennaAlarm, "anPacket20.status.gnssAntennaAlarm");
                                                        // The antenna alarm also gives ORANGE and is read
                                                        // only when data overflow is clear.
                                                        if (gnssAntennaAlarm) {
                                                            statusString = context.getString(R.string.system_status_antenna_connection);
                                                            Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…tatus_antenna_connection)");
                                                            statusColour = StatusColour.ORANGE;
                                                        } else if (position.status.insFilterInitialised && position.status.orientationFilterInitialised) {
                                                            // With both filters initialised, an uninitialised
                                                            // heading gets its own text; an initialised heading
                                                            // falls through to the general failure text, still
                                                            // in RED.
                                                            if (!position.status.headingInitialised) {
                                                                statusString = context.getString(R.string.system_status_heading_not_ready);
                                                                Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.stri…status_heading_not_ready)");
                                                            } else {
                                                                // Reached with the alert set and no specific flag
                                                                // raised, while filters and heading are initialised.
                                                                statusString = context.getString(R.string.system_status_failure);
                                                                Intrinsics.checkExpressionValueIsNotNull(statusString, "context.getString(R.string.system_status_failure)");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return new StatusMessage(statusString, statusColour);
    }

    /**
     * Immutable text and colour pair returned by resolve. The text may be empty but never null,
     * because the constructor rejects null for either argument.
     */
    public static final class StatusMessage {

        public final String text;

        public final StatusColour colour;

        public StatusMessage(String statusString, StatusColour statusColour) {

            if (statusString == null) {
                Intrinsics.checkNotNullParameter(statusString, "statusString");
                throw null;
            }

            if (statusColour == null) {
                Intrinsics.checkNotNullParameter(statusColour, "statusColour");
                throw null;
            }

            this.text = statusString;
            this.colour = statusColour;
        }
    }
}
