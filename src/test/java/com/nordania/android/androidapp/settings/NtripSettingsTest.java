/*
 * Tests the NTRIP part of Settings against local servers: a Caster serving a sourcetable from the
 * test resources, plain ServerSockets that refuse, stay silent or cut a reply short, and a caster
 * with an empty sourcetable. settings() stores host, port and mountpoint before opening Settings;
 * tapMountpoint opens the picker and finds its fragment; status() waits for the picker's status
 * text and closes it so the next tap gets a fresh picker. Each test builds its own activity, and
 * the caster field is closed after every test.
 */
package com.nordania.android.androidapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.ReceiverLink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bluetooth.NtripConnection.NtripStatusCode;
import k.a.b.a.mountpoint.MountpointFragment;

import standin.Caster;

@RunWith(RobolectricTestRunner.class)
public class NtripSettingsTest {

    /**
     * Only the caster kept in this field is closed by stopCaster; casters opened in
     * try-with-resources close themselves.
     */
    private Caster caster;

    @After
    public void stopCaster() {
        if (caster != null) caster.close();
    }

    private static Path sourcetable() throws Exception {
        // Turning the resource into a file path requires the test resources to be on disk rather
        // than inside a jar.
        return Paths.get(NtripSettingsTest.class.getResource("/ntrip/sourcetable.txt").toURI());
    }

    private static SettingsFragment settings(String host, String port, String mountpoint) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit writes synchronously, so the values are stored before Settings reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_ntrip_host", host)
                .putString("pref_ntrip_port", port).putString("pref_ntrip_mountpoint", mountpoint).commit();
        return SettingsFragmentTest.openSettings(activity);
    }

    /** Taps the mountpoint row in Settings; returns the picker it opened, or null. */
    private static MountpointFragment tapMountpoint(SettingsFragment settings) {
        SettingsFragmentTest.tap(settings, "pref_ntrip_mountpoint");
        // Only an added MountpointFragment counts, so a picker that was dismissed and removed
        // earlier is not returned again.
        for (Fragment fragment : settings.getParentFragmentManager().getFragments()) {
            if (fragment instanceof MountpointFragment && fragment.isAdded()) return (MountpointFragment) fragment;
        }
        return null;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickingAMountpointFromSettingsSavesIt() throws Exception {
        caster = new Caster(sourcetable(), "user", "secret");
        SettingsFragment settings = settings("127.0.0.1", String.valueOf(caster.port), "ZETA");
        MountpointFragment picker = tapMountpoint(settings);
        RecyclerView list = picker.getDialog().findViewById(R.id.mountpointsRecycerView);
        // The list fills asynchronously; three rows are expected from the resource sourcetable.
        ReceiverLink.await("mountpoints", () -> list.getChildCount() == 3);

        assertEquals(List.of("ALPHA", "MP_B", "ZETA"), rows(list));
        for (int i = 0; i < 3; i++) {
            ImageView check = list.getChildAt(i).findViewById(R.id.selectedIndicatorImageView);
            // The stored mountpoint ZETA, the third row, is the only one whose indicator is not a
            // ColorDrawable.
            assertEquals(rows(list).get(i), i == 2, !(check.getDrawable() instanceof ColorDrawable));
        }
        assertEquals(View.GONE, picker.getDialog().findViewById(R.id.progressBar).getVisibility());

        list.getChildAt(1).performClick();
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper finish before the preference and the summary
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.requireContext());
        assertEquals("MP_B", prefs.getString("pref_ntrip_mountpoint", ""));
        assertEquals("MP_B", settings.findPreference("pref_ntrip_mountpoint").getSummary().toString());
    }

    private static void status(SettingsFragment settings, String host, int port, String expected) {
        // Only host and port change between calls; the mountpoint and the other settings stay as
        // stored before.
        PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).edit()
                .putString("pref_ntrip_host", host).putString("pref_ntrip_port", String.valueOf(port)).commit();
        MountpointFragment picker = tapMountpoint(settings);
        TextView status = picker.getDialog().findViewById(R.id.statusTextView);
        ReceiverLink.await(expected, () -> expected.equals(status.getText().toString()));
        // Dismissing and idling removes this picker, so the next tapMountpoint finds a new one.
        picker.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A caster whose one reply ends before the blank line that closes its header. */
    private static ServerSocket cutShort() throws IOException {
        // Port 0 lets the system choose a free port, which callers read back with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread answer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                // Reads request lines up to the blank line that ends the request header.
                while (!request.readLine().isEmpty()) { }
                // A status line and one header but no closing blank line, after which the socket
                // closes with the try block.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // The run is over.
            }
        });
        // As a daemon the thread does not keep the JVM running if accept is still waiting when the
        // tests end.
        answer.setDaemon(true);
        answer.start();
        return server;
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pickerNeedsHostAndPortAndShowsEachStatus() throws Exception {
        SettingsFragment settings = settings("", "2101", "");
        // With the host empty no picker opens, and a message dialog is shown instead.
        assertNull(tapMountpoint(settings));
        assertEquals(settings.getString(R.string.dialog_ntrip_details_missing_message), latestMessage());
        ShadowDialog.getLatestDialog().dismiss();

        int closed;
        // Opening and then closing a server socket yields a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket server = new ServerSocket(0)) {
            closed = server.getLocalPort();
        }
        status(settings, "127.0.0.1", closed, settings.getString(R.string.ntrip_status_connection_failed));
        // This socket listens but never answers, so the picker waits until it gives up with a
        // timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            status(settings, "127.0.0.1", silent.getLocalPort(), settings.getString(R.string.ntrip_status_timeout));
        }
        // A reply cut off before its header ends counts as a failed connection, not a timeout.
        try (ServerSocket cut = cutShort()) {
            status(settings, "127.0.0.1", cut.getLocalPort(), settings.getString(R.string.ntrip_status_connection_failed));
        }
        // An empty sourcetable file gives a caster with nothing to list.
        Path empty = Files.createTempFile("sourcetable", ".txt");
        try (Caster none = new Caster(empty, "user", "secret")) {
            status(settings, "127.0.0.1", none.port, settings.getString(R.string.no_mountpoints_received));
        }
        Files.delete(empty);
        caster = new Caster(sourcetable(), "user", "secret");
        // With version1Only set, the same three mountpoints still load and no status text is left
        // behind.
        caster.version1Only = true;
        PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).edit()
                .putString("pref_ntrip_port", String.valueOf(caster.port)).commit();
        MountpointFragment picker = tapMountpoint(settings);
        RecyclerView list = picker.getDialog().findViewById(R.id.mountpointsRecycerView);
        ReceiverLink.await("NTRIP 1.0 mountpoints", () -> list.getChildCount() == 3);
        TextView status = picker.getDialog().findViewById(R.id.statusTextView);
        assertEquals("", status.getText().toString());

        NtripStatusCode[] codes = {NtripStatusCode.RECEIVING_SOURCETABLE, NtripStatusCode.UNAUTHORIZED_MOUNTPOINT,
                NtripStatusCode.UNSUPPORTED_SERVER, NtripStatusCode.UNSUPPORTED_NTRIP_VERSION};
        int[] texts = {R.string.retrieving_sourcetable, R.string.unauthorised_mountpoint, R.string.unsupported_server,
                R.string.unsupported_ntrip_version};
        for (int i = 0; i < codes.length; i++) {
            // Setting the status LiveData by hand covers codes no local server here produces and
            // checks the text shown for each.
            picker.viewModel.getStatusData().setValue(codes[i]);
            assertEquals(settings.getString(texts[i]), status.getText().toString());
        }
    }

    @Test
    public void aSourcetableCutShortWhileConnectingShowsAFailedConnectionOnTheMountpointRow() throws Exception {
        try (ServerSocket cut = cutShort()) {
            SettingsFragment settings = settings("127.0.0.1", String.valueOf(cut.getLocalPort()), "MP_B");
            MainActivity activity = (MainActivity) settings.requireActivity();
            // NTRIP is switched on directly in preferences, without the checks that tapping the
            // checkbox runs.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_ntrip_enable", true).commit();
            // The mountpoint list lives in the companion rather than in a fragment, and is emptied
            // before the link connects.
            SettingsFragment.Companion.getMountpoints().clear();
            ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_home);
            shadowOf(Looper.getMainLooper()).idle();
            ReceiverLink link = ReceiverLink.connect(activity);
            String failed = activity.getString(R.string.ntrip_status_connection_failed);
            // The summary is read through the companion's preference, not through a visible
            // Settings screen.
            ReceiverLink.await(failed, () -> failed.equals(String.valueOf(SettingsFragment.Companion.getMountpointPreference().getSummary())));
            // Closes the receiver link before the cut-short server closes with the try block.
            link.disconnect();
        }
    }

    @Test
    public void ntripTurnsOnOnlyWithHostPortUserPasswordAndMountpointStored() {
        SettingsFragment settings = settings("127.0.0.1", "2101", "");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.requireContext());
        // An empty user gives the not-set-up message; a user with no mountpoint gives the
        // not-selected message.
        String[] users = {"", "user"};
        int[] messages = {R.string.dialog_ntrip_not_setup_message, R.string.dialog_mountpoint_not_selected_message};
        for (int i = 0; i < users.length; i++) {
            prefs.edit().putString("pref_ntrip_user", users[i]).putString("pref_ntrip_password", "secret").commit();
            SettingsFragmentTest.tap(settings, "pref_ntrip_enable");
            assertEquals(settings.getString(messages[i]), latestMessage());
            ShadowDialog.getLatestDialog().dismiss();
            // The default true means this passes only if false was actually stored.
            assertFalse(prefs.getBoolean("pref_ntrip_enable", true));
        }
        prefs.edit().putString("pref_ntrip_mountpoint", "MP_B").commit();
        SettingsFragmentTest.tap(settings, "pref_ntrip_enable");
        // The default false means this passes only if true was stored, and the checkbox must show
        // the same state.
        assertTrue(prefs.getBoolean("pref_ntrip_enable", false));
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_ntrip_enable")).isChecked());
    }
}
