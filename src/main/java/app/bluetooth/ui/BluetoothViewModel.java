/*
 * Keeps the Bluetooth link to a GNSS device and reports its state through connectionState. connect
 * turns the address into a device, builds a BluetoothGnssClient that shares connectionState and
 * the caller's LiveData holders, and runs it on a new thread. disconnect stops that client's
 * reader thread, closes its streams and socket and clears the position. The request, set and send
 * methods each start a new thread on the client's gnssReader, and start nothing until connect has
 * built a client with a reader.
 */
package app.bluetooth.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.bluetooth.AttitudeSender;
import app.bluetooth.BluetoothGnssClient;
import app.bluetooth.BluetoothHandler;
import app.bluetooth.ConfigSender;
import app.bluetooth.BluetoothSender;
import app.bluetooth.ListSender;
import app.bluetooth.PositionSender;
import app.map.MapViewModel;
import app.model.AttitudeData;
import app.model.NtripConnectionState;
import app.model.StatusInfo;
import app.navigation.protocol.GnssSignal;
import app.util.AngleConverter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BluetoothViewModel extends ViewModel {
    /**
     * Null until the first connect, and each connect replaces it. disconnect closes the client but
     * does not clear this field.
     */
    public BluetoothGnssClient connection;
    public MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();

    public BluetoothViewModel() {
        // LiveData.setValue must run on the main thread, so the view model is created there, and
        // observers see DISCONNECTED before any connect.
        connectionState.setValue(ConnectionState.DISCONNECTED);
    }

    public final void connect(String bluetoothDeviceAddress,
                        BluetoothAdapter bluetoothAdapter,
                        MutableLiveData<NtripConnectionState> liveNTRIPStatus,
                        MutableLiveData<StatusInfo> liveSystemStatus,
                        MutableLiveData<StatusInfo> liveGnssStatus,
                        MapViewModel mapViewModel,
                        MutableLiveData<AttitudeData> liveSensorData,
                        MutableLiveData<GnssSignal> liveANPacket30,
                        PacketViewModel packetViewModel) {
        // A null argument never gets past these checks: if checkNotNullParameter returns, throw null
        // raises a NullPointerException.
        if(bluetoothDeviceAddress == null) { Intrinsics.checkNotNullParameter(bluetoothDeviceAddress, "bluetoothDeviceAddress"); throw null; }
        if(bluetoothAdapter == null) { Intrinsics.checkNotNullParameter(bluetoothAdapter, "bluetoothAdapter"); throw null; }
        if(liveNTRIPStatus == null) { Intrinsics.checkNotNullParameter(liveNTRIPStatus, "liveNTRIPStatus"); throw null; }
        if(liveSystemStatus == null) { Intrinsics.checkNotNullParameter(liveSystemStatus, "liveSystemStatus"); throw null; }
        if(liveGnssStatus == null) { Intrinsics.checkNotNullParameter(liveGnssStatus, "liveGnssStatus"); throw null; }
        if(mapViewModel == null) { Intrinsics.checkNotNullParameter(mapViewModel, "mapViewModel"); throw null; }
        if(liveSensorData == null) { Intrinsics.checkNotNullParameter(liveSensorData, "liveSensorData"); throw null; }
        if(liveANPacket30 == null) { Intrinsics.checkNotNullParameter(liveANPacket30, "liveANPacket30"); throw null; }
        if(packetViewModel == null) { Intrinsics.checkNotNullParameter(packetViewModel, "packetViewModel"); throw null; }
        // getRemoteDevice throws IllegalArgumentException when the address is not a valid
        // Bluetooth address.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothDeviceAddress);
        connection = new BluetoothGnssClient(device, connectionState,
                liveNTRIPStatus, liveSystemStatus, liveGnssStatus,
                mapViewModel, liveSensorData, liveANPacket30, packetViewModel);
        // connect returns as soon as this thread starts. The thread object isn't kept, so
        // disconnect stops the client through its fields rather than by interrupting this thread.
        new Thread(this.connection).start();

    }

    /**
     * Has to run on the main thread, since it calls setValue, and it blocks there until the reader
     * thread ends. With no client, it only resets the state.
     */
    public final void disconnect() {
        BluetoothGnssClient connection = this.connection;
        if(connection != null) {
            System.out.println("Cancelling bluetooth");
            connection.running = false;
            Thread readerThread = connection.readerThread;
            if (readerThread != null) {
                connection.gnssReader.running = false;
                readerThread.interrupt();
                try {
                    BluetoothHandler reader = connection.gnssReader;
                    reader.running = false;
                    reader.cancel();
                    // Waiting here means the streams and socket below are closed only after the
                    // reader thread has finished.
                    connection.readerThread.join();
                } catch (InterruptedException e) {
                    // If the waiting thread is interrupted, the join ends early, the trace is
                    // printed and teardown goes on.
                    e.printStackTrace();
                }
                // With readerThread cleared, a second disconnect skips the reader shutdown and
                // only closes the streams and socket again.
                connection.readerThread = null;
            }
            connection.closeStreams();
            connection.closeSocket();
            connection.packetViewModel.getPosition().setValue(null);
        }
        connectionState.setValue(ConnectionState.DISCONNECTED);
    }

    public final void requestPackets(List<Integer> packetIds) {
        if(packetIds == null) { Intrinsics.checkNotNullParameter(packetIds, "packetIds"); throw null; }

        // Does nothing without a reader. It uses batchThread, so it leaves senderThread in place.
        if (connection != null
            && connection.gnssReader != null) {
            BluetoothHandler reader = connection.gnssReader;
            // Each call starts a new ListSender even if an earlier one is still running, and
            // batchThread keeps only the newest.
            reader.batchThread = new ListSender(reader, packetIds);
            reader.batchThread.start();
        }
    }

    /**
     * Bounds are inclusive, and a null value passes its check and reaches AttitudeSender as null.
     * NaN fails every comparison and is rejected. Example: roll 10, pitch -95, azimuth 180 fails
     * on pitch, so it returns false and sends nothing. True means the values were valid, not that
     * they were sent.
     */
    public final boolean setAttitude(Float roll, Float pitch, Float azimuth) {
        boolean rollValid = roll == null || (-90 <= roll && roll <= 90);
        boolean pitchValid = pitch == null || (-90 <= pitch && pitch <= 90);
        boolean azimuthValid = azimuth == null || (0 <= azimuth && azimuth <= 360);
        if(rollValid && pitchValid && azimuthValid) {
            if (connection != null && connection.gnssReader != null) {
                BluetoothHandler reader = connection.gnssReader;
                // AttitudeSender takes azimuth, pitch and roll, the reverse of this method's
                // parameter order.
                reader.senderThread = new AttitudeSender(reader, azimuth, pitch, roll);
                reader.senderThread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: 360.0 passes and returns true, while 360.5, -0.1 and NaN return false. As with
     * setAttitude, true is returned even when there is no reader to send to.
     */
    public final boolean setHeading(float newHeading) {
        boolean headingValid = 0 <= newHeading && newHeading <= 360;
        if(headingValid) {
            if (connection != null && connection.gnssReader != null) {
                BluetoothHandler reader = connection.gnssReader;
                // senderThread is shared by every sender kind, so it refers only to the one
                // started last.
                reader.senderThread = new BluetoothSender(reader, newHeading);
                reader.senderThread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    public final void setLocation(double latitude, double longitude, double altitude) {
        // Latitude and longitude go to radians, and altitude goes through unconverted. Unlike
        // setAttitude, there is no range check and no result.
        double latRadians = AngleConverter.Companion.toRadians(latitude);
        double lonRadians = AngleConverter.Companion.toRadians(longitude);
        if(connection != null && connection.gnssReader != null) {
            BluetoothHandler reader = connection.gnssReader;
            reader.senderThread = new PositionSender(reader, latRadians, lonRadians, altitude);
            reader.senderThread.start();
        }
    }

    /**
     * The three ranges go to ConfigSender unchecked and in this order, and the caller isn't told
     * whether anything was sent.
     */
    public final void sendSettings(final int accelerometerRange, final int gyroscopeRange, final int magnetometerRange) {
        if(connection != null && connection.gnssReader != null) {
            BluetoothHandler reader = connection.gnssReader;
            reader.senderThread = new ConfigSender(reader, accelerometerRange, gyroscopeRange, magnetometerRange);
            reader.senderThread.start();
        }
    }

    public final MutableLiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        RECONNECTING
    }
}
