/*
 * Checks how FilterStatusResolver and StatusMessageResolver grade a decoded packet 20. Each case
 * builds a Position from chosen system and filter status words, then compares the resolved status,
 * text and colour. The first test fixes which filter state wins. The second fixes the order in
 * which system alarms are reported and the colour each gets.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordania.android.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.FilterStatusResolver.FilterStatus;
import app.navigation.protocol.Packet;
import app.navigation.protocol.Position;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class StatusResolversTest {

    // Orientation filter, navigation filter, heading and UTC time initialised.
    private static final int READY = 1 | 2 | 4 | 8;

    private static Position position(int systemStatus, int filterStatus) {
        // The payload is copied into a 100-byte packet 20, so Position can read every offset up to
        // byte 99.
        Packet packet = new Packet(100, 20);
        byte[] payload = Receiver.systemState(systemStatus, filterStatus, 0, 0, 0, new float[3], 0, 0, 0);
        System.arraycopy(payload, 0, packet.payload, 0, payload.length);
        return new Position(packet);
    }

    private static void assertFilter(FilterStatus status, StatusColour colour, int systemStatus, int filterStatus) {
        FilterStatusResolver.FilterStatusResult result = new FilterStatusResolver().resolve(position(systemStatus, filterStatus));
        // The message names the expected status and both words, so a failure inside a loop shows
        // which case it was.
        assertEquals(status + " " + systemStatus + "/" + filterStatus, status, result.filterStatus);
        assertEquals(colour, result.colour);
    }

    private static void assertLine(int text, StatusColour colour, int systemStatus, int filterStatus) {
        Context context = RuntimeEnvironment.getApplication();
        StatusMessageResolver.StatusMessage message = new StatusMessageResolver().resolve(context, position(systemStatus, filterStatus));
        // A text of 0 means the line must be empty.
        assertEquals(Integer.toHexString(systemStatus), text == 0 ? "" : context.getString(text), message.text);
        assertEquals(Integer.toHexString(systemStatus), colour, message.colour);
    }

    @Test
    public void filterStatusIsHealthyOnlyWhenAllIsInitialisedAndOverRangeComesBeforeNotReady() {
        assertFilter(FilterStatus.HEALTHY, StatusColour.GREEN, 0, READY);
        // Clears one of the four ready bits at a time (1, 2, 4, 8); any single one missing must
        // give NOT_READY.
        for (int missing = 1; missing <= 8; missing <<= 1) {
            assertFilter(FilterStatus.NOT_READY, StatusColour.ORANGE, 0, READY & ~missing);
        }
        // A data-overflow alarm alone, with every filter flag set, still counts as not ready
        // rather than over-range.
        assertFilter(FilterStatus.NOT_READY, StatusColour.ORANGE, 1 << 15, READY);
        for (int bit = 6; bit <= 9; bit++) {
            // Over-range bits 6–9 with a filter word of 0 give SENSOR_OVERRANGE, so over-range is
            // checked before missing initialisation.
            assertFilter(FilterStatus.SENSOR_OVERRANGE, StatusColour.ORANGE, 1 << bit, 0);
        }
        // Over-range also wins over data overflow.
        assertFilter(FilterStatus.SENSOR_OVERRANGE, StatusColour.ORANGE, 1 << 15 | 1 << 7, READY);
    }

    @Test
    public void systemLineShowsTheFirstAlarmInPriorityOrder() {
        int[] bits = {0, 1, 2, 3, 4, 5, 12, 13, 10, 11, 15, 14};
        int[] texts = {R.string.system_status_system_failure, R.string.system_status_sensor_failure,
                R.string.system_status_sensor_failure, R.string.system_status_sensor_failure,
                R.string.system_status_sensor_failure, R.string.system_status_gnss_failure,
                R.string.system_status_voltage_alarm, R.string.system_status_voltage_alarm,
                R.string.system_status_temperature_alarm, R.string.system_status_temperature_alarm,
                R.string.system_status_data_overrun, R.string.system_status_antenna_connection};
        for (int i = 0; i < bits.length; i++) {
            int systemStatus = 0;
            // Sets bits[i] and every later, lower-priority bit, so bits[i] is the highest-priority
            // alarm present. For example, i = 10 sets only bits 15 and 14, and data overrun is
            // expected.
            for (int j = i; j < bits.length; j++) systemStatus |= 1 << bits[j];
            // Antenna (14) and data overflow (15) are orange; every earlier alarm is red.
            assertLine(texts[i], bits[i] >= 14 ? StatusColour.ORANGE : StatusColour.RED, systemStatus, READY);
        }
        // No system bits, but heading and UTC are missing: the heading message, in red.
        assertLine(R.string.system_status_heading_not_ready, StatusColour.RED, 0, 1 | 2);
        // With only the orientation filter initialised, the line is empty yet red.
        assertLine(0, StatusColour.RED, 0, 1);
        // Bit 6 is not among the listed alarms and falls back to the generic failure text.
        assertLine(R.string.system_status_failure, StatusColour.RED, 1 << 6, READY);
        // All clear: the text is empty and the colour is still red.
        assertLine(0, StatusColour.RED, 0, READY);
    }
}
