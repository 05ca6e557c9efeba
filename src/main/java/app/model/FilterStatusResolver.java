/*
 * Classifies a navigation Position's filter state into one of three FilterStatus values and pairs
 * it with a display colour. resolve first combines four initialisation flags (INS filter,
 * orientation filter, heading, UTC time) into one health verdict. A healthy state without a data
 * overflow alarm yields HEALTHY with GREEN. Every other state falls through to four sensor
 * over-range flags: any raised one gives SENSOR_OVERRANGE, none gives NOT_READY, and both map to
 * ORANGE. The nested FilterStatusResult and FilterStatus types carry that answer to callers, and
 * RED is never returned here.
 */
package app.model;

import app.navigation.protocol.FilterState;
import app.navigation.protocol.Position;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class FilterStatusResolver {

    /**
     * Each flag is a boxed Boolean checked by the Kotlin runtime, so a null status or null flag
     * throws instead of counting as false. Example: all four initialisation flags true, data
     * overflow alarm true and gyroscope over-range true gives SENSOR_OVERRANGE with ORANGE.
     */
    public final FilterStatusResult resolve(Position position) {

        // The Kotlin check throws on null, so the following throw null is never reached.
        if (position == null) {
            Intrinsics.checkNotNullParameter(position, "anPacket20");
            throw null;
        }

        FilterStatus filterStatus;
        StatusColour colour;
        FilterState status = position.status;
        Intrinsics.checkExpressionValueIsNotNull(status, "anPacket20.status");
        Boolean insFilterInitialised = status.insFilterInitialised;
        Intrinsics.checkExpressionValueIsNotNull(insFilterInitialised, "anPacket23.insFilterInitialised");
        // healthy is true only when all four initialisation flags are true, and the first false
        // flag skips reading the rest.
        boolean healthy;
        if(insFilterInitialised){
            Boolean orientationFilterInitialised = status.orientationFilterInitialised;
            Intrinsics.checkExpressionValueIsNotNull(orientationFilterInitialised, "anPacket23.orientationFilterInitialised");
            if (orientationFilterInitialised) {
                Boolean headingInitialised = status.headingInitialised;
                Intrinsics.checkExpressionValueIsNotNull(headingInitialised, "anPacket23.headingInitialised");
                if (headingInitialised) {
                    Boolean utcTimeValid = status.utcTimeValid;
                    Intrinsics.checkExpressionValueIsNotNull(utcTimeValid, "anPacket23.utcTimeValid");
                    healthy = utcTimeValid;
                } else {
                    healthy = false;
                }
            } else {
                healthy = false;
            }
        } else {
            healthy = false;
        }

        // A healthy filter with a raised data overflow alarm is not returned here. It drops to the
        // over-range checks below and ends as NOT_READY or SENSOR_OVERRANGE.
        if (healthy) {
            FilterState status1 = position.status;
            Intrinsics.checkExpressionValueIsNotNull(status1, "anPacket20.status");
            Boolean dataOverflowAlarm = status1.dataOverflowAlarm;
            Intrinsics.checkExpressionValueIsNotNull(dataOverflowAlarm, "anPacket23.dataOverflowAlarm");
            if (!dataOverflowAlarm) {
                filterStatus = FilterStatus.HEALTHY;
                // filterStatus is always HEALTHY at this point, so this switch always picks GREEN.
                switch (filterStatus) {
                    case SENSOR_OVERRANGE:
                        colour = StatusColour.ORANGE;
                        break;
                    case NOT_READY:
                        colour = StatusColour.ORANGE;
                        break;
                    case HEALTHY:
                        colour = StatusColour.GREEN;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                return new FilterStatusResult(filterStatus, colour);
            }
        }
            // Reached when the filter is not healthy or the data overflow alarm is set. The flags
            // are checked in the order accelerometer, gyroscope, magnetometer, pressure, and the
            // first raised one settles SENSOR_OVERRANGE without reading the rest.
            Boolean accelerometerOverRange = position.status.accelerometerOverRange;
            Intrinsics.checkExpressionValueIsNotNull(accelerometerOverRange, "anPacket20.status.accelerometerOverRange");
            if (!accelerometerOverRange) {

                Boolean gyroscopeOverRange = position.status.gyroscopeOverRange;
                Intrinsics.checkExpressionValueIsNotNull(gyroscopeOverRange, "anPacket20.status.gyroscopeOverRange");
                if (!gyroscopeOverRange) {
                    Boolean magnetometerOverRange = position.status.magnetometerOverRange;
                    Intrinsics.checkExpressionValueIsNotNull(magnetometerOverRange, "anPacket20.status.magnetometerOverRange");
                    if (!magnetometerOverRange) {
                        Boolean pressureOverRange = position.status.pressureOverRange;
                        Intrinsics.checkExpressionValueIsNotNull(pressureOverRange, "anPacket20.status.pressureOverRange");
                        if (!pressureOverRange) {
                            // No sensor is over range, yet initialisation is incomplete or data
                            // overflowed. Example: insFilterInitialised false with all four
                            // over-range flags false.
                            filterStatus = FilterStatus.NOT_READY;
                        } else {
                            filterStatus = FilterStatus.SENSOR_OVERRANGE;
                        }
                    } else {
                        filterStatus = FilterStatus.SENSOR_OVERRANGE;
                    }
                } else {
                    filterStatus = FilterStatus.SENSOR_OVERRANGE;
                }
            } else {
                filterStatus = FilterStatus.SENSOR_OVERRANGE;
            }

        // Both non-healthy statuses share ORANGE, so only the status value, not the colour, tells
        // them apart.
        switch (filterStatus) {
            case SENSOR_OVERRANGE:
                colour = StatusColour.ORANGE;
                break;
            case NOT_READY:
                colour = StatusColour.ORANGE;
                break;
            case HEALTHY:
                colour = StatusColour.GREEN;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return new FilterStatusResult(filterStatus, colour);
    }

    /**
     * Immutable pair of status and colour returned by resolve; the constructor rejects null for
     * either field before assigning anything.
     */
    public static final class FilterStatusResult {

        public final FilterStatus filterStatus;

        public final StatusColour colour;

        public FilterStatusResult(FilterStatus filterStatus, StatusColour colour) {

            if (filterStatus == null) {
                Intrinsics.checkNotNullParameter(filterStatus, "filterStatus");
                throw null;
            }

            if (colour == null) {
                Intrinsics.checkNotNullParameter(colour, "statusColour");
                throw null;
            }

            this.filterStatus = filterStatus;
            this.colour = colour;
        }
    }

    public enum FilterStatus {
        HEALTHY,
        NOT_READY,
        SENSOR_OVERRANGE;

        FilterStatus() {
        }
    }
}
