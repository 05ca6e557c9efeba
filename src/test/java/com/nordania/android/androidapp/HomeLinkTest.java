/*
 * Drives Home through whole Bluetooth sessions against a Receiver that ReceiverLink pairs and
 * connects. The tests cover live status rendering, keep-alive timing and the No data timeout,
 * reconnecting after a dropped link, the data log file, a device that gives no socket, and the
 * checks Connect makes before linking. Frames go out through link.receiver, and the app's reader
 * works on its own threads. So each test waits with ReceiverLink.await, which idles the main
 * looper until the UI shows the result. The static helpers only read text, colours and drawable
 * ids, so the assertions compare plain values.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.nordania.android.androidapp.views.StatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.BluetoothHandler;
import app.bluetooth.ui.BluetoothViewModel.ConnectionState;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class HomeLinkTest {

    // Orientation filter, heading and UTC time initialised (navigation filter not), 3D fix.
    private static final int FILTER = 1 | 4 | 8 | 2 << 4;
    /**
     * Used as the alarm bits of the first test's system state; the test expects Home to show "GNSS
     * antenna disconnected" for it.
     */
    private static final int ANTENNA_ALARM = 1 << 14;
    /**
     * One satellites payload shared by all tests; Home is expected to show 8 in the GPS field and
     * 5, 2, 3 and 1 in the GLONASS, BeiDou, Galileo and SBAS fields.
     */
    private static final byte[] SATELLITES = Receiver.satellites(0.9f, 1.2f, 8, 5, 2, 3, 1);

    /**
     * Home is the primary navigation fragment inside the NavHostFragment's child manager, not a
     * direct child of the activity's manager, so both lookups are needed.
     */
    private static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String status(StatusView view) {
        return text(view.statusTextView);
    }

    /**
     * Assumes the status colour is a plain ColorDrawable; a ClassCastException here means the
     * view's background changed type.
     */
    private static int colour(StatusView view) {
        return ((ColorDrawable) view.colourView.getBackground()).getColor();
    }

    private static int colourRes(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * Asks Robolectric which drawable resource a view was built from: an ImageView's image,
     * otherwise the background. This lets tests compare resource ids instead of bitmaps.
     */
    private static int drawableRes(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /**
     * True only when the filter detail indicator with this id shows the green circle; any other
     * drawable counts as not green.
     */
    private static boolean green(HomeFragment home, int indicator) {
        return drawableRes(home.filterDetailView.findViewById(indicator)) == R.drawable.circle_green_with_black_outline;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. It returns null when
     * none matches, so callers that dereference the result fail at once if a label changes.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs everything already posted to the main looper, such as click handlers, dialogs and
     * navigation, before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectShowsLiveStatusAndDisconnectResetsTheScreen() {
        // Imperial units are set before connecting, so the speed and altitude checks below expect
        // the imperial values.
        prefs().edit().putString("pref_value_unit", "Imperial").commit();
        ReceiverLink link = ReceiverLink.connect();
        HomeFragment home = home(link.activity);
        link.receiver.answer(30, SATELLITES);
        assertEquals("Disconnect", text(home.connectButton));
        // The keep-screen-on flag is set while linked and must be cleared again after
        // disconnecting.
        assertTrue((link.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertEquals(View.GONE, home.connectionStatusView.getVisibility());

        // Streamed as the device does, so a "No data" tick from before the first packet can't stay on screen
        byte[] state = Receiver.systemState(ANTENNA_ALARM, FILTER, 0.9, 0.2, 120, new float[] {3, 4, 0}, 0.1f, -0.2f, 1f);
        // await reruns this lambda, so a fresh system-state frame goes out on every poll until all
        // three fields show it.
        ReceiverLink.await("live status", () -> {
            link.receiver.send(20, state);
            return "3D fix".equals(status(home.fixStatusView))
                && "GNSS antenna disconnected".equals(text(home.systemStatusTextView))
                && "8".equals(text(home.satelliteInfoView.gpsTextView));
        });
        // With the navigation filter bit clear in FILTER, the filter tile is expected as orange
        // "Not ready" while the fix tile is green.
        assertEquals("Not ready", status(home.filterStatusView));
        assertEquals(colourRes(R.color.orange), colour(home.filterStatusView));
        assertEquals(colourRes(R.color.green), colour(home.fixStatusView));
        assertEquals(R.drawable.rect_rounded_ends_orange, drawableRes(home.systemStatusTextView));
        assertEquals("5 2 3 1", text(home.satelliteInfoView.glonassTextView) + " " + text(home.satelliteInfoView.beidouTextView)
                + " " + text(home.satelliteInfoView.galileoTextView) + " " + text(home.satelliteInfoView.sbasTextView));
        assertEquals(0.1f, home.attitudeIndicator.roll, 1e-6);
        assertEquals(-0.2f, home.attitudeIndicator.pitch, 1e-6);
        assertEquals(1f, home.attitudeIndicator.heading, 1e-6);
        // Velocity (3, 4, 0) has magnitude 5; the expected speed multiplies it by 3.6 and divides
        // by 1.6, giving 11.25 under the Imperial setting.
        assertEquals(5 * 3.6 / 1.6, home.attitudeIndicator.speed, 1e-4);
        // Altitude 120 is expected multiplied by 3.2808, about 393.7.
        assertEquals(120 * 3.2808, home.attitudeIndicator.altitude, 1e-3);

        // Tapping the fix and filter tiles opens their detail panels; idle lets the visibility
        // changes run.
        home.fixStatusView.performClick();
        home.filterStatusView.performClick();
        idle();
        assertEquals(View.VISIBLE, home.satelliteInfoView.getVisibility());
        assertEquals(View.VISIBLE, home.filterDetailView.getVisibility());
        // The indicators follow FILTER: orientation, heading and time are green, navigation is
        // not.
        assertTrue(green(home, R.id.orientationImageView));
        assertFalse(green(home, R.id.navigationImageView));
        assertTrue(green(home, R.id.headingImageView));
        assertTrue(green(home, R.id.timeImageView));

        // Captured before disconnecting, so its keep-alive and watchdog threads can still be
        // checked once the link is down.
        BluetoothHandler reader = home.bluetoothViewModel.connection.gnssReader;
        link.disconnect();
        // Disconnect finishes asynchronously; the wait covers the state change, the satellite
        // count reset and the end of both reader threads.
        ReceiverLink.await("disconnected", () -> home.bluetoothViewModel.getConnectionState().getValue() == ConnectionState.DISCONNECTED
                && "0".equals(text(home.satelliteInfoView.gpsTextView))
                && !reader.keepAliveThread.isAlive() && !reader.watchdogThread.isAlive());
        assertNull(home.bluetoothViewModel.connection.readerThread);
        assertFalse(home.bluetoothViewModel.connection.socket.isConnected());
        assertEquals("Connect", text(home.connectButton));
        assertTrue(home.connectButton.isEnabled());
        assertEquals(0, link.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After disconnecting, the tiles, indicators and attitude display all go back to their
        // empty values.
        assertEquals("Unknown", status(home.filterStatusView));
        assertFalse(green(home, R.id.orientationImageView));
        assertEquals(0f, home.attitudeIndicator.speed, 0);
    }

    @Test
    public void keepAliveGoesOutEvery500msAndNoDataShowsWhenPacketsStop() {
        ReceiverLink link = ReceiverLink.connect();
        HomeFragment home = home(link.activity);
        // The first packet has to arrive before observing starts, so the status list only sees
        // what happens after the link is live.
        link.receiver.send(30, SATELLITES);
        ReceiverLink.await("first packet", () -> "8".equals(text(home.satelliteInfoView.gpsTextView)));
        List<String> statuses = new ArrayList<>();
        home.gnssViewModel.getGnssStatus().observeForever(status -> statuses.add(status.text));
        // observeForever delivers the current value straight away if one is set, so the list is
        // cleared to keep only later changes.
        statuses.clear();
        long[] lastSent = new long[1];
        // Packets keep flowing while waiting, so No data cannot fire yet; lastSent records the
        // last send for the timeout check below.
        ReceiverLink.await("six keep-alives", () -> {
            link.receiver.send(30, SATELLITES);
            lastSent[0] = System.currentTimeMillis();
            // receivedWithId(1) gives the frames the app sent with id 1, which this test treats as
            // keep-alives.
            return link.receiver.receivedWithId(1).size() >= 6;
        });
        List<Receiver.Frame> keepAlives = link.receiver.receivedWithId(1);
        for (Receiver.Frame frame : keepAlives) assertArrayEquals(new byte[] {30}, frame.payload);
        // Averages the four gaps from the second to the sixth keep-alive and skips the first,
        // whose time depends on when the link came up; times 520 and 2520 give 500 ms.
        double interval = (keepAlives.get(5).time - keepAlives.get(1).time) / 4.0;
        assertTrue("keep-alive every " + interval + " ms", interval >= 450 && interval <= 800);
        // While packets flow, no status change at all is allowed.
        assertTrue(statuses.toString(), statuses.isEmpty());

        // Sending stops here, so Home must raise No data by itself.
        ReceiverLink.await("no data", () -> statuses.contains("No data"));
        // No data must not appear sooner than one second after the last packet.
        assertTrue(System.currentTimeMillis() - lastSent[0] >= 1000);
        assertEquals("No data", text(home.systemStatusTextView));
        assertEquals(R.drawable.rect_rounded_ends_red, drawableRes(home.systemStatusTextView));
        link.disconnect();
    }

    @Test
    public void aReadErrorReconnectsEvery3sUntilTheLinkIsBack() throws InterruptedException {
        ReceiverLink link = ReceiverLink.connect();
        HomeFragment home = home(link.activity);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off every reconnect attempt fails, so the attempt counter keeps
        // climbing.
        shadowOf(adapter).setEnabled(false);
        // Ending the link from the Receiver side starts the reconnect cycle.
        link.receiver.drop();
        ReceiverLink.await("first attempt", () -> "Reconnecting #1".equals(text(home.systemStatusTextView)));
        long first = System.currentTimeMillis();
        assertEquals(ConnectionState.RECONNECTING, home.bluetoothViewModel.getConnectionState().getValue());
        // While reconnecting, the button still offers Disconnect and the fix tile is reset to
        // Unknown.
        assertEquals("Disconnect", text(home.connectButton));
        assertEquals("Unknown", status(home.fixStatusView));
        ReceiverLink.await("second attempt", () -> "Reconnecting #2".equals(text(home.systemStatusTextView)));
        // The test allows no less than 2500 ms between the first and second attempts.
        assertTrue(System.currentTimeMillis() - first >= 2500);

        shadowOf(adapter).setEnabled(true);
        // Re-enabling the adapter lets the next attempt succeed.
        ReceiverLink.waitFor(home.bluetoothViewModel, ConnectionState.CONNECTED);
        // The reader must hold a socket object other than the connection's, so the frames below
        // are sent on the reader's own socket.
        assertNotSame(home.bluetoothViewModel.connection.socket, home.bluetoothViewModel.connection.gnssReader.socket);
        new Receiver(home.bluetoothViewModel.connection.gnssReader.socket).send(30, SATELLITES);
        ReceiverLink.await("packets over the new link", () -> "8".equals(text(home.satelliteInfoView.gpsTextView)));
        link.disconnect();
    }

    @Test
    public void theLogFileHoldsEveryFrameAndTimeFramesBetweenBursts() throws IOException {
        // Logging needs mounted storage; without it Home switches logging off, as
        // connectChecksComeBeforeTheLink shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs().edit().putBoolean("pref_data_logger_enable", true).commit();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // ReceiverLink grants the storage permission here because logging is enabled.
        ReceiverLink link = ReceiverLink.connect();
        byte[] state = Receiver.systemState(0, FILTER, 0.9, 0.2, 120, new float[] {3, 4, 0}, 0.1f, -0.2f, 1f);
        byte[] raw = {1, 2, 3};
        // Five frames: system state, raw, satellites, raw, satellites.
        int[] ids = {20, 28, 30, 28, 30};
        byte[][] payloads = {state, raw, SATELLITES, raw, SATELLITES};
        for (int i = 0; i < ids.length; i++) link.receiver.send(ids[i], payloads[i]);
        // The name holds six two-digit groups, so it is matched by shape, and exactly one such
        // file must appear.
        FilenameFilter logName = (dir, name) -> name.matches("SpatialLog_\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.anpp");
        ReceiverLink.await("log file", () -> downloads.listFiles(logName) != null && downloads.listFiles(logName).length == 1);
        File[] logs = downloads.listFiles(logName);
        // Each of the five frames adds a 5-byte header to its payload, and one 13-byte time frame
        // is added. A 3-byte raw payload therefore logs as 8 bytes.
        int size = 5 * 5 + state.length + 2 * raw.length + 2 * SATELLITES.length + 13;
        // The file is written off the main thread, so the test waits for its full length before
        // disconnecting.
        ReceiverLink.await("log written", () -> logs[0].length() >= size);
        link.disconnect();

        ByteBuffer log = ByteBuffer.wrap(Files.readAllBytes(logs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The capacity equals the file length, so no extra bytes may follow the last frame.
        assertEquals(size, log.capacity());
        for (int i = 0; i < ids.length; i++) {
            // A time frame is expected directly before the fourth frame, the second raw one.
            if (i == 3) {
                byte[] time = new byte[13];
                log.get(time);
                // Byte 1 holds the frame id, here 21.
                assertEquals(21, time[1]);
                // Bytes 5 to 8 are read as an unsigned little-endian 32-bit count of seconds,
                // which must be within 30 s of now.
                long seconds = ByteBuffer.wrap(time, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                assertEquals(System.currentTimeMillis() / 1000.0, seconds, 30);
                // Rebuilding the frame from its own payload checks the remaining header bytes.
                assertArrayEquals(Receiver.frame(21, Arrays.copyOfRange(time, 5, 13)), time);
            }
            byte[] frame = Receiver.frame(ids[i], payloads[i]);
            byte[] logged = new byte[frame.length];
            log.get(logged);
            assertArrayEquals("frame " + i, frame, logged);
        }
    }

    @Test
    public void aDeviceThatGivesNoSocketEndsDisconnected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(activity);
        // Only pairs the device, without ReceiverLink.connect, so connect is called directly
        // below.
        Receiver.pair(ReceiverLink.NAME, ReceiverLink.ADDRESS);
        // Bluetooth goes off between Home's checks and the link, so the device makes no socket
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The model is put in CONNECTING first, so the wait below proves that connect moved it
        // back to DISCONNECTED.
        home.bluetoothViewModel.getConnectionState().setValue(ConnectionState.CONNECTING);
        // connect takes every target Home wires up; they are taken from Home's own view models.
        home.bluetoothViewModel.connect(ReceiverLink.ADDRESS, BluetoothAdapter.getDefaultAdapter(), home.ntripViewModel.getNtripStatus(),
                home.gnssViewModel.getGnssStatus(), home.fixViewModel.getSystemStatus(), home.mapViewModel,
                home.attitudeViewModel.getSensorData(), home.fixViewModel.getAnPacket30(), home.filterViewModel);
        ReceiverLink.await("disconnected", () -> home.bluetoothViewModel.getConnectionState().getValue() == ConnectionState.DISCONNECTED);
        assertEquals("Connect", text(home.connectButton));
        assertTrue(home.connectButton.isEnabled());
    }

    @Test
    public void connectChecksComeBeforeTheLink() {
        // Logging is on before start, but storage is not mounted in this test, so starting Home
        // turns it off.
        prefs().edit().putBoolean("pref_data_logger_enable", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(activity);
        assertFalse("logging is switched off while storage is not mounted", prefs().getBoolean("pref_data_logger_enable", true));

        // Switched on again, so Connect has to ask for storage permission first.
        prefs().edit().putBoolean("pref_data_logger_enable", true).commit();
        // Both dialog answers are tried; each time, Connect shows the permission explanation
        // before anything else.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            home.connectButton.performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(findText(dialog.getWindow().getDecorView(), "Data logging needs permission to write files to storage.") != null);
            dialog.getButton(button).performClick();
            idle();
        }
        // After both rounds the write permission was requested, logging is off and no connection
        // was made.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(prefs().getBoolean("pref_data_logger_enable", true));
        assertNull(home.bluetoothViewModel.connection);

        // Without Bluetooth support, Connect must start no activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        home.connectButton.performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // With the adapter off, Connect asks the system to enable Bluetooth and stays
        // DISCONNECTED.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        home.connectButton.performClick();
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(ConnectionState.DISCONNECTED, home.bluetoothViewModel.getConnectionState().getValue());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home.connectButton.performClick();
        // The progress bar and the disabled button last only until the looper runs, because no
        // device is stored in preferences.
        assertEquals(View.VISIBLE, home.progressBar.getVisibility());
        assertFalse(home.connectButton.isEnabled());
        idle();
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertTrue(home.connectButton.isEnabled());
        assertEquals(ConnectionState.DISCONNECTED, home.bluetoothViewModel.getConnectionState().getValue());
        assertNull(home.bluetoothViewModel.connection);
        View message = findText(activity.getWindow().getDecorView(), "No Bluetooth device selected");
        // Settings is searched for under the message's parent, so it must sit next to the message.
        findText((View) message.getParent(), "Settings").performClick();
        idle();
        assertEquals(R.id.nav_settings, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
