/*
 * Checks that Settings shows the values a connected receiver reports and sends edits back as
 * frames. connectAndOpenSettings registers the receiver's answers, opens Settings and waits until
 * the summaries show them; each test then works a preference dialog and decodes what the receiver
 * collected through awaitFrame, which matches frames by id and optionally by first payload byte.
 */
package com.nordania.android.androidapp.settings;

import static com.nordania.android.androidapp.settings.SettingsFragmentTest.enter;
import static com.nordania.android.androidapp.settings.SettingsFragmentTest.tap;
import static com.nordania.android.androidapp.settings.SettingsFragmentTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.ReceiverLink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.ui.BluetoothViewModel;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationTest {

    private ReceiverLink link;
    private Receiver receiver;
    private SettingsFragment settings;

    /** Connects, has the receiver answer 184, 185, 48 and 45, opens Settings and waits for the summaries. */
    private void connectAndOpenSettings() {
        link = ReceiverLink.connect();
        receiver = link.receiver;
        // The answers are registered before Settings opens, so they are ready for whatever the app
        // requests as the screen comes up.
        receiver.answer(184, Receiver.sensorRanges(1, 2, 0));
        receiver.answer(185, Receiver.alignment(Math.toRadians(10), Math.toRadians(-5), Math.toRadians(30)));
        receiver.answer(48, Receiver.headingSpeed((float) Math.toRadians(90), 2.5f));
        receiver.answer(45, Receiver.manualPosition(Math.toRadians(55.5), Math.toRadians(12.25), 40));
        settings = SettingsFragmentTest.openSettings(link.activity);
        // One summary per answered id is checked, so the wait ends only after all four answers
        // have been shown.
        ReceiverLink.await("the device's values", () -> summary(positionKey()) != null
                && summary("pref_alignment_roll_offset") != null && summary(headingKey()) != null
                && summary("pref_accelerometers_range") != null);
    }

    @After
    public void disconnect() {
        if (link != null) ViewModelProviders.of(link.activity).get(BluetoothViewModel.class).disconnect();
    }

    private String summary(String key) {
        CharSequence summary = settings.findPreference(key).getSummary();
        return summary == null ? null : summary.toString();
    }

    private String positionKey() {
        return settings.getString(R.string.pref_key_manual_init_position);
    }

    private String headingKey() {
        return settings.getString(R.string.pref_key_manual_init_heading);
    }

    /** Waits for the {@code count}-th frame with this id (and first payload byte, for requests). */
    private byte[] awaitFrame(int id, int count, int first) {
        // count is 1-based: a count of 2 waits for at least two matching frames and returns the
        // second.
        ReceiverLink.await(count + " frames " + id, () -> frames(id, first).size() >= count);
        return frames(id, first).get(count - 1);
    }

    private List<byte[]> frames(int id, int first) {
        List<byte[]> payloads = new ArrayList<>();
        for (Receiver.Frame frame : receiver.receivedWithId(id)) {
            // A negative first turns off the byte filter; payload[0] is a signed byte, so only
            // values from -128 to 127 can match.
            if (first < 0 || frame.payload[0] == first) payloads.add(frame.payload);
        }
        return payloads;
    }

    /** Roll, pitch and heading (degrees) of the alignment matrix in a packet 185 payload. */
    private static double[] angles(byte[] payload) {
        // Taking the floats from byte 1 on as a row-major 3x3 matrix m, offsets 1, 13, 25, 29 and
        // 33 are m00, m10, m20, m21 and m22.
        ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // Roll is atan2(m21, m22), pitch asin(-m20) and heading atan2(m10, m00); for the identity
        // matrix all three come out 0.
        return new double[]{Math.toDegrees(Math.atan2(b.getFloat(29), b.getFloat(33))),
                Math.toDegrees(Math.asin(-b.getFloat(25))), Math.toDegrees(Math.atan2(b.getFloat(13), b.getFloat(1)))};
    }

    /**
     * A refused entry keeps the dialog open and adds the message to its texts; each assertion
     * carries the entered text so a failure names it.
     */
    private void assertRefused(AlertDialog dialog, EditText field, String text, int message) {
        enter(dialog, field, text);
        assertTrue(text, dialog.isShowing());
        assertTrue(text, texts(dialog.getWindow().getDecorView()).contains(settings.getString(message)));
    }

    @Test
    public void settingsShowTheDeviceValuesAndTheRollDialogSendsPacket185() {
        connectAndOpenSettings();
        // The answered range codes 1, 2 and 0 show as 4 g, 2000 degrees/s and 2 Gauss.
        assertEquals("4 g", summary("pref_accelerometers_range"));
        assertEquals("2000 degrees/s", summary("pref_gyroscopes_range"));
        assertEquals("2 Gauss", summary("pref_magnetometer_range"));
        assertEquals("10.000", summary("pref_alignment_roll_offset"));
        assertEquals("-5.000", summary("pref_alignment_pitch_offset"));
        assertEquals("30.000", summary("pref_alignment_heading_offset"));
        assertEquals("55.500000, 12.250000, 40.000 m", summary(positionKey()));
        assertEquals("90.000", summary(headingKey()));

        AlertDialog dialog = tap(settings, "pref_alignment_roll_offset");
        enter(dialog, dialog.findViewById(R.id.editText), "20");
        assertFalse(dialog.isShowing());
        // Only roll changes; pitch and heading keep the device's -5 and 30.
        assertArrayEquals(new double[]{20, -5, 30}, angles(awaitFrame(185, 1, -1)), 1e-3);
    }

    @Test
    public void alignmentDialogsOpenAtZeroBeforeTheDeviceSendsItsOffsets() {
        link = ReceiverLink.connect();
        settings = SettingsFragmentTest.openSettings(link.activity);
        for (String key : new String[] {"pref_alignment_roll_offset", "pref_alignment_pitch_offset", "pref_alignment_heading_offset"}) {
            AlertDialog dialog = tap(settings, key);
            assertEquals(key, "0.000", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void eachRangePickerSendsPacket184WithTheChoiceInItsOwnSlot() {
        connectAndOpenSettings();
        String[] keys = {"pref_accelerometers_range", "pref_gyroscopes_range", "pref_magnetometer_range"};
        // Each frame starts with 1 and then holds accelerometer, gyroscope and magnetometer codes;
        // only the tapped slot differs from the device's 1, 2, 0, and earlier picks are not
        // carried over, e.g. the second frame sends accelerometer 1 again although 2 was picked
        // first.
        byte[][] sent = {{1, 2, 2, 0}, {1, 1, 0, 0}, {1, 1, 2, 1}};
        int[] picked = {2, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            AlertDialog dialog = tap(settings, keys[i]);
            dialog.getListView().performItemClick(null, picked[i], picked[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(keys[i], dialog.isShowing());
            assertArrayEquals(keys[i], sent[i], awaitFrame(184, i + 1, -1));
        }
    }

    @Test
    public void alignmentDialogsSetTheirOwnAngleAndRefuseInvalidInput() {
        connectAndOpenSettings();
        AlertDialog roll = tap(settings, "pref_alignment_roll_offset");
        assertRefused(roll, roll.findViewById(R.id.editText), "abc", R.string.invalid_allignment_offset);
        roll.dismiss();
        AlertDialog pitch = tap(settings, "pref_alignment_pitch_offset");
        EditText field = pitch.findViewById(R.id.editText);
        assertEquals("-5.000", field.getText().toString());
        assertRefused(pitch, field, "90.5", R.string.invalid_allignment_offset);
        enter(pitch, field, "12");
        // Pitch 12 replaces -5, while roll and heading stay at the device's 10 and 30.
        assertArrayEquals(new double[]{10, 12, 30}, angles(awaitFrame(185, 1, -1)), 1e-3);

        AlertDialog heading = tap(settings, "pref_alignment_heading_offset");
        field = heading.findViewById(R.id.editText);
        assertRefused(heading, field, "181", R.string.invalid_allignment_offset);
        enter(heading, field, "45");
        // This is the second alignment frame; heading 45 goes with the device's roll 10 and pitch
        // -5, not with the pitch of 12 sent just before.
        assertArrayEquals(new double[]{10, -5, 45}, angles(awaitFrame(185, 2, -1)), 1e-3);
    }

    @Test
    public void manualPositionIsCheckedThenSentWithTimeAndARequest() {
        connectAndOpenSettings();
        AlertDialog dialog = tap(settings, positionKey());
        EditText latitude = dialog.findViewById(R.id.latitudeEditText);
        EditText longitude = dialog.findViewById(R.id.longitudeEditText);
        EditText height = dialog.findViewById(R.id.heightEditText);
        assertEquals("55.500000", latitude.getText().toString());
        // Each field is refused in turn, and the field just checked is then given a valid value,
        // so only one field is wrong at each check.
        assertRefused(dialog, latitude, "90.1", R.string.invalid_latitude);
        latitude.setText("-45");
        assertRefused(dialog, longitude, "-180.5", R.string.invalid_longitude);
        longitude.setText("180");
        assertRefused(dialog, height, "", R.string.invalid_height);
        enter(dialog, height, "12.5");
        assertFalse(dialog.isShowing());

        // The payload holds three little-endian doubles: latitude and longitude in radians at
        // bytes 0 and 8, and height in metres at byte 16.
        ByteBuffer position = ByteBuffer.wrap(awaitFrame(45, 1, -1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(Math.toRadians(-45), position.getDouble(0), 1e-9);
        assertEquals(Math.toRadians(180), position.getDouble(8), 1e-9);
        assertEquals(12.5, position.getDouble(16), 1e-9);
        // A frame with id 52 must also arrive, with an 8-byte payload.
        assertEquals(8, awaitFrame(52, 1, -1).length);
        // Waits until two frames with id 1 whose first payload byte is 45 have been received.
        awaitFrame(1, 2, 45);
    }

    @Test
    public void manualHeadingIsCheckedThenSentAsPacket48() {
        connectAndOpenSettings();
        AlertDialog dialog = tap(settings, headingKey());
        EditText field = dialog.findViewById(R.id.editText);
        assertEquals("90.000", field.getText().toString());
        // Both 360.5 and -1 are refused, while 180 below is accepted.
        assertRefused(dialog, field, "360.5", R.string.invalid_heading);
        assertRefused(dialog, field, "-1", R.string.invalid_heading);
        enter(dialog, field, "180");
        assertFalse(dialog.isShowing());
        ByteBuffer sent = ByteBuffer.wrap(awaitFrame(48, 1, -1)).order(ByteOrder.LITTLE_ENDIAN);
        // The heading goes out as a float in radians, and the speed at byte 4 keeps the 2.5 the
        // device reported.
        assertEquals(Math.PI, sent.getFloat(0), 1e-6);
        assertEquals(2.5f, sent.getFloat(4), 0);
    }
}
