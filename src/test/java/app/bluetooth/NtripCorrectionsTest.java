/*
 * Runs the app under Robolectric against a local Caster and a Receiver reached through
 * ReceiverLink, to check the NTRIP path end to end. Corrections the caster streams must reach the
 * receiver inside packets 55. Each bad setting or caster answer must show its own state on the
 * home screen. Every case stores preferences, connects and sends a position before expecting
 * anything.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.ReceiverLink;
import com.nordania.android.androidapp.settings.SettingsFragment;
import com.nordania.android.androidapp.views.StatusView;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.NtripStatusViewModel;
import app.model.NtripConnectionState;
import standin.Caster;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class NtripCorrectionsTest {

    private Caster caster;

    @After
    public void stopCaster() {
        // caster is assigned only in startCaster, so it is null here if a test ended before that
        // call.
        if (caster != null) caster.close();
    }

    private void startCaster() throws Exception {
        // The user and password given here are the ones store must match for a stream to be
        // authorised; the source table comes from the test resources.
        caster = new Caster(Paths.get(getClass().getResource("/ntrip/sourcetable.txt").toURI()), "user", "secret");
        // The mountpoint list is shared, so clearing it lets the later check for exactly 3 entries
        // count only what this caster supplied.
        SettingsFragment.Companion.getMountpoints().clear();
    }

    /** Sends the first position, which NtripClient waits for. */
    private static void sendPosition(ReceiverLink link) {
        // The second argument, 0x20, is the filter status word, which FilterState reads as fixType
        // 2 (3D) with no initialised flags.
        link.receiver.send(20, Receiver.systemState(0, 0x20, -0.48, 2.67, 30, new float[3], 0, 0, 0));
    }

    private static void store(String host, int port, String password, String mountpoint) {
        // commit writes synchronously, so the settings are in place before the link is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_ntrip_host", host).putString("pref_ntrip_port", String.valueOf(port))
                .putString("pref_ntrip_user", "user").putString("pref_ntrip_password", password)
                .putString("pref_ntrip_mountpoint", mountpoint).putBoolean("pref_ntrip_enable", true).commit();
    }

    /** The payloads of the packets 55 the receiver has got, joined. */
    private static byte[] relayed(Receiver receiver) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Joining payloads in arrival order makes the check independent of how the stream was cut
        // into packets.
        for (Receiver.Frame frame : receiver.receivedWithId(55)) bytes.write(frame.payload, 0, frame.payload.length);
        return bytes.toByteArray();
    }

    private static byte[] corrections(int length, int seed) {
        byte[] bytes = new byte[length];
        // Byte i is (i*7 + seed) cut to eight bits, so seed 1 gives 1, 8, 15, …; different seeds
        // give different streams.
        for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 7 + seed);
        return bytes;
    }

    @Test
    public void correctionsReachTheReceiverInsidePackets55() throws Exception {
        startCaster();
        store("127.0.0.1", caster.port, "secret", "MP_B");
        ReceiverLink link = ReceiverLink.connect();
        sendPosition(link);
        ReceiverLink.await("stream", () -> caster.streams() == 1);
        // 600 bytes exceed the 255 a one-byte length field allows, so this also checks the split
        // across several packets 55.
        byte[] first = corrections(600, 1);
        caster.send(first);
        ReceiverLink.await("600 bytes", () -> relayed(link.receiver).length == 600);
        assertArrayEquals(first, relayed(link.receiver));
        StatusView row = link.activity.findViewById(R.id.connectionStatusView);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The home connection row must be visible and, once data flows, read as connected.
        ReceiverLink.await("Connected", () -> row.statusTextView.getText().toString().equals(link.activity.getString(R.string.ntrip_status_connected)));
        // The first GGA the caster recorded must be an NMEA GGA sentence; passing it as the
        // message prints it on failure.
        assertTrue(caster.gga.get(0), caster.gga.get(0).startsWith("$GPGGA,"));
        // After the request's header comes its GGA sentence alone
        ReceiverLink.await("GGA after the header", () -> !caster.body.isEmpty());
        // matches needs the whole string: the sentence up to '*' then exactly two lowercase hex
        // checksum digits and nothing more.
        assertTrue(caster.body.get(0), caster.body.get(0).matches("\\$GPGGA,[^*]*\\*[0-9a-f]{2}"));

        // Dropping the stream must make the client reconnect by itself; the next 100 bytes add to
        // the 600 already relayed, giving 700.
        caster.drop();
        ReceiverLink.await("reconnected", () -> caster.streams() == 1);
        caster.send(corrections(100, 2));
        ReceiverLink.await("700 bytes", () -> relayed(link.receiver).length == 700);

        // Interrupted while streaming, the client ends and closes its connection
        Thread ntrip = ViewModelProviders.of(link.activity).get(BluetoothViewModel.class).connection.ntripThread;
        ntrip.interrupt();
        // Sent after the interrupt; the wait below needs only the thread ended and no open stream,
        // not these bytes relayed.
        caster.send(corrections(10, 4));
        ReceiverLink.await("NTRIP client ended", () -> !ntrip.isAlive() && caster.streams() == 0);
        link.disconnect();
    }

    /** Connects, sends a position and waits for {@code state}; checks Home's NTRIP row shows {@code text}. */
    private static ReceiverLink expect(MainActivity activity, NtripConnectionState state, int text) {
        ReceiverLink link = ReceiverLink.connect(activity);
        sendPosition(link);
        NtripStatusViewModel model = ViewModelProviders.of(activity).get(NtripStatusViewModel.class);
        // Waiting on the view model state first means the row text read next belongs to the state
        // awaited.
        ReceiverLink.await(state.name(), () -> model.getNtripStatus().getValue() == state);
        StatusView row = activity.findViewById(R.id.connectionStatusView);
        assertEquals(activity.getString(text), row.statusTextView.getText().toString());
        return link;
    }

    private static void disconnect(ReceiverLink link) {
        link.disconnect();
        BluetoothViewModel model = ViewModelProviders.of(link.activity).get(BluetoothViewModel.class);
        // Waiting for DISCONNECTED keeps the next case's connect from overlapping this link on the
        // same activity.
        ReceiverLink.await("disconnected", () -> model.getConnectionState().getValue() == BluetoothViewModel.ConnectionState.DISCONNECTED);
    }

    @Test
    public void eachSettingAndCasterAnswerShowsItsStateOnHome() throws Exception {
        startCaster();
        // An empty host with otherwise valid settings must give the invalid host/port state.
        store("", caster.port, "secret", "MP_B");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        disconnect(expect(activity, NtripConnectionState.ERROR_INVALID_HOST_PORT, R.string.invalid_host_port));
        store("127.0.0.1", caster.port, "secret", "");
        disconnect(expect(activity, NtripConnectionState.ERROR_NO_MOUNTPOINT, R.string.no_mountpoint));
        store("127.0.0.1", caster.port, "secret", "NOPE");
        // An unknown mountpoint shows the plain disconnected text rather than a message of its
        // own.
        disconnect(expect(activity, NtripConnectionState.ERROR_INVALID_MOUNTPOINT, R.string.ntrip_status_disconnected));
        // The mountpoint lookup must have filled the shared list with exactly 3 entries from the
        // caster.
        assertEquals(3, SettingsFragment.Companion.getMountpoints().size());
        store("127.0.0.1", caster.port, "wrong", "MP_B");
        disconnect(expect(activity, NtripConnectionState.ERROR_UNAUTHORIZED_MOUNTPOINT, R.string.unauthorised_mountpoint));
        // Port 0 lets the system pick a free port; this socket never answers, so the client must
        // report a timeout, and try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            store("127.0.0.1", silent.getLocalPort(), "secret", "MP_B");
            disconnect(expect(activity, NtripConnectionState.ERROR_TIMEOUT, R.string.ntrip_status_timeout));
        }
        // From here on the caster answers only version 1 requests; a wrong password must still end
        // as unauthorised.
        caster.version1Only = true;
        store("127.0.0.1", caster.port, "wrong", "MP_B");
        disconnect(expect(activity, NtripConnectionState.ERROR_UNAUTHORIZED_MOUNTPOINT, R.string.unauthorised_mountpoint));
        int closed;
        // The socket is bound only to obtain a free port and closed at once, so nothing listens
        // there and the connection must fail.
        try (ServerSocket server = new ServerSocket(0)) {
            closed = server.getLocalPort();
        }
        store("127.0.0.1", closed, "secret", "MP_B");
        disconnect(expect(activity, NtripConnectionState.ERROR_CONNECTION_FAILED, R.string.ntrip_status_connection_failed));

        // The GGA count taken before the ALPHA stream must be unchanged after it, so this
        // connection sends no GGA that the caster records.
        int ggaSent = caster.gga.size();
        store("127.0.0.1", caster.port, "secret", "ALPHA");
        ReceiverLink link = ReceiverLink.connect(activity);
        sendPosition(link);
        // version1Only is still set, so this stream runs over NTRIP 1.0.
        ReceiverLink.await("NTRIP 1.0 stream", () -> caster.streams() == 1);
        caster.send(corrections(300, 3));
        ReceiverLink.await("300 bytes", () -> relayed(link.receiver).length == 300);
        assertArrayEquals(corrections(300, 3), relayed(link.receiver));
        assertEquals(ggaSent, caster.gga.size());
        disconnect(link);
    }
}
