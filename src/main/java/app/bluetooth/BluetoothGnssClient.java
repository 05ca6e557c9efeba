/*
 * Connects to a Bluetooth GNSS receiver on a worker thread and, once connected, starts a
 * BluetoothHandler reader thread on the socket and, when preferences enable it, an NtripClient
 * thread. The constructor only creates the socket; run() does the blocking connect, so it must run
 * on its own thread. Connection and NTRIP outcomes go out through the LiveData fields handed in,
 * which this class shares with the reader it builds. stop() ends the NTRIP side and reports the
 * link down, while closeSocket() and closeStreams() release the socket and the reader's streams.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import app.bluetooth.ui.PacketViewModel;
import app.bluetooth.ui.BluetoothViewModel.ConnectionState;
import app.map.MapViewModel;
import app.model.AttitudeData;
import app.model.NtripConnectionState;
import app.model.StatusInfo;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.settings.SettingsFragment;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import app.navigation.protocol.GnssSignal;

public class BluetoothGnssClient implements Runnable {

    public Thread ntripThread;
    public Thread readerThread;
    public MutableLiveData<ConnectionState> connectionState;
    public MutableLiveData<NtripConnectionState> ntripStatus;
    public MutableLiveData<StatusInfo> receiverStatus;
    public MutableLiveData<StatusInfo> gnssStatus;
    public MapViewModel mapViewModel;
    public MutableLiveData<AttitudeData> attitudeData;
    public MutableLiveData<GnssSignal> signal;
    /**
     * Starts true; stop() and a failed connect clear it.
     */
    public boolean running;
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public BluetoothHandler gnssReader;
    public NtripClient ntripClient;
    public PacketViewModel packetViewModel;

    public BluetoothGnssClient(BluetoothDevice device, MutableLiveData<ConnectionState> connectionState, MutableLiveData<NtripConnectionState> ntripStatus, MutableLiveData<StatusInfo> receiverStatus, MutableLiveData<StatusInfo> gnssStatus, MapViewModel mapViewModel, MutableLiveData<AttitudeData> attitudeData, MutableLiveData<GnssSignal> signal, PacketViewModel packetViewModel) {
        this.device = device;
        this.connectionState = connectionState;
        this.ntripStatus = ntripStatus;
        this.receiverStatus = receiverStatus;
        this.gnssStatus = gnssStatus;
        this.mapViewModel = mapViewModel;
        this.attitudeData = attitudeData;
        this.signal = signal;
        this.packetViewModel = packetViewModel;
        
            // Creating the socket only prepares the RFCOMM channel on the fixed service UUID; no
            // connection is tried until run().
            BluetoothSocket socket = null;
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {

            }
            this.socket = socket;
        this.running = true;


    }

    /**
     * Ends NTRIP work and reports DISCONNECTED; the reader thread and Bluetooth socket are left to
     * closeSocket() and closeStreams().
     */
    public void stop() {
        System.out.println("Cancelling GNSS");
        running = false;
        if (ntripThread != null) {
            ntripThread.interrupt();
            ntripThread = null;
        }
        if (ntripClient != null) ntripClient.disconnect();
        notifyDisconnected();
    }

    /**
     * Can be called from any thread; the status reaches observers asynchronously through the main
     * looper.
     */
    public final void postNtripStatus(final NtripConnectionState status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                    ntripStatus.postValue(status);
            }
        });
    }

    /**
     * Closes the reader's streams. BluetoothHandler.cancel() may already have closed them.
     */
    public final void closeStreams() {
        // Read once into a local so a reader swapped in by another thread cannot change between
        // the null check and the closes.
        BluetoothHandler reader = gnssReader;
        if (reader == null) return;
        try {
            if (reader.inputStream != null) reader.inputStream.close();
        } catch (IOException e) { }
        // outputStream is static on BluetoothHandler, so this closes the one stream shared by
        // every reader instance.
        try {
            if (BluetoothHandler.outputStream != null) BluetoothHandler.outputStream.close();
        } catch (IOException e) { }
    }

    /**
     * Closes the connecting socket, which ends a connect still under way, and the reader's socket,
     * which may be a newer one after a reconnect.
     */
    public final void closeSocket() {
        // Each close has its own try so a failure on the first socket still lets the second be
        // closed.
        try {
            if (socket != null) socket.close();
        } catch (IOException e) { }
        try {
            if (gnssReader != null && gnssReader.socket != null) gnssReader.socket.close();
        } catch (IOException e) { }
    }

    public final void notifyDisconnected() {
        connectionState.postValue(ConnectionState.DISCONNECTED);
    }

    @Override
    public void run() {
        // Discovery is cancelled first because an ongoing scan slows down a Bluetooth connect.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        try {
            // A socket that could not be created fails like a connect.
            if (socket == null) throw new IOException("No socket for " + device.getAddress());
            // Blocks until the link is up or fails; closeSocket() from another thread makes it
            // throw and lands in the catch below.
            socket.connect();
            connectionState.postValue(ConnectionState.CONNECTED);
        } catch (IOException e) {
                try {
                    if (socket != null) socket.close();
                } catch (IOException e2) { }
            // Only reports DISCONNECTED while running is still set; if stop() already cleared it,
            // stop() has posted it itself, so it is not posted twice.
            if (running) {
                running = false;
                notifyDisconnected();
            }
            return;
        }
        // Interrupt the previous reader thread if it exists
        if (readerThread != null) {
            // The old reader is only interrupted, not joined, before the new one starts.
            readerThread.interrupt();
            readerThread = null;
        }

        // Start a new reader on the connected socket
        gnssReader = new BluetoothHandler(device, this, socket,
                connectionState, receiverStatus, gnssStatus, mapViewModel,
                attitudeData, signal, packetViewModel);
        // The reader starts before any NTRIP check, so GNSS data flows even when the NTRIP setup
        // below ends with an error status.
        readerThread = new Thread(gnssReader);
        readerThread.start();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.Companion.getInstance());
        boolean enableNtrip = prefs.getBoolean("pref_ntrip_enable", false);
        if (!enableNtrip) {
            postNtripStatus(NtripConnectionState.DISABLED);
            return;
        }

        String host = prefs.getString("pref_ntrip_host", "");
        // The port defaults to 2101, so it is only empty when an empty string was saved; host has
        // no default and stays empty until set.
        String port = prefs.getString("pref_ntrip_port", "2101");
        if (host.equals("") || port.equals("")) {
            postNtripStatus(NtripConnectionState.ERROR_INVALID_HOST_PORT);
            return;
        }
        String mountpoint = prefs.getString("pref_ntrip_mountpoint", "");
        if (mountpoint.equals("")) {
            postNtripStatus(NtripConnectionState.ERROR_NO_MOUNTPOINT);
            return;
        }

        Map<String, NtripClient2.Mountpoint> mountpoints = SettingsFragment.Companion.getMountpoints();
        // The mountpoint list is fetched only when the shared cache is empty.
        if (mountpoints.size() == 0 && !prefs.getString("pref_ntrip_mountpoint", "").equals("")) {
            try {
                // Load mountpoints
                NtripClient2 client = new NtripClient2();
                Thread th = new Thread(client);
                th.start();
                // join() blocks this connect thread until the list is loaded; the reader started
                // above keeps running meanwhile.
                th.join();    // wait for the mountpoint list to load
            } catch (Exception ex) {
                postNtripStatus(NtripConnectionState.ERROR_NO_MOUNTPOINT);
                return;
            }
        }


        // Reads the cache again after a possible load; a saved name not present in it ends with
        // ERROR_INVALID_MOUNTPOINT.
        NtripClient2.Mountpoint mount = SettingsFragment.Companion.getMountpoints().get(prefs.getString("pref_ntrip_mountpoint", ""));

        if (mount == null) {
            postNtripStatus(NtripConnectionState.ERROR_INVALID_MOUNTPOINT);
            return;
        }

        try {
            // An NTRIP thread from an earlier run is interrupted before the client reference is
            // replaced, so stop() afterwards reaches only the new client.
            if (ntripThread != null && ntripThread.isAlive()) {
                ntripThread.interrupt();
            }
            ntripClient = new NtripClient(ntripStatus);
            ntripThread = new Thread(ntripClient);
            ntripThread.start();
        } catch (Exception ex) {
            // Failure to create or start the client is reported as a host/port error.
            postNtripStatus(NtripConnectionState.ERROR_INVALID_HOST_PORT);
        }
    }
}
