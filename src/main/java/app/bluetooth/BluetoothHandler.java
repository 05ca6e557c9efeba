/*
 * Runs one Bluetooth serial session. The constructor takes the socket's streams. run(), on its own
 * thread, may open a log file, starts the keep-alive and watchdog threads, and then reads bytes
 * into a Checksum buffer, logging each decoded packet before handing it to handlePacket().
 * handlePacket() parses packets by id and length and posts them to LiveData publishers, at most
 * every 40 ms for attitude and every 200 ms for status, mock-location and map updates. The sender
 * threads in this package write through the static, synchronized write(). A failed read starts a
 * reconnect loop that retries every 3 s, and cancel() stops the threads and closes the log,
 * streams and socket.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.nordania.android.androidapp.MainActivity;
import com.nordania.android.androidapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.location.LocationServices;

import app.bluetooth.ui.PacketViewModel;
import app.bluetooth.ui.BluetoothViewModel.ConnectionState;
import app.model.AttitudeData;
import app.model.StatusColour;
import app.model.StatusInfo;
import app.map.MapViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import app.navigation.protocol.AlignmentOffsets;
import app.navigation.protocol.Checksum;
import app.navigation.protocol.GnssSignal;
import app.navigation.protocol.GpsData;
import app.navigation.protocol.ManualPosition;
import app.navigation.protocol.Packet;
import app.navigation.protocol.Position;
import app.navigation.protocol.RangePacket;
import app.navigation.protocol.SatelliteInfo;

import lib.binary.codec.util.ByteUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The {@code BluetoothHandler} runs on its own thread once a device is connected.
 * It reads and dispatches incoming packets, optionally logs them to a file and
 * tries to reconnect when the connection is lost.
 */
public class BluetoothHandler implements Runnable {

    /**
     * Kept so that run() can create new sockets to the same device when reconnecting.
     */
    public BluetoothDevice device;
    /**
     * Replaced by each reconnect attempt. cancel() closes whichever socket is current.
     */
    public BluetoothSocket socket;
    public BluetoothGnssClient gnssClient;
    /**
     * Static, so every instance and every sender thread writes to the stream last set by a
     * constructor or connectStreams().
     */
    public static OutputStream outputStream;
    public InputStream inputStream;
    /**
     * run() appends raw bytes at its position and takes complete packets out with nextPacket().
     */
    public Checksum packetBuffer;
    public MutableLiveData<ConnectionState> connectionState;
    public MutableLiveData<StatusInfo> statusPublisher;
    public MutableLiveData<StatusInfo> gnssStatusPublisher;
    public MutableLiveData<AttitudeData> sensorPublisher;
    public MutableLiveData<GnssSignal> fixPublisher;
    public Thread keepAliveThread;
    public Thread watchdogThread;
    /**
     * Interrupted by cancel() when set, and by AttitudeSender, ConfigSender and PositionSender
     * after their writes.
     */
    public Thread senderThread;
    /**
     * Interrupted by ListSender once every command in its list has been written.
     */
    public Thread batchThread;
    public MapViewModel mapViewModel;
    /**
     * Replaced on every id-20 packet of length 100 or more, even when publishing is held back by
     * the time gates.
     */
    public static Position sensorData;
    /**
     * FixNotifier reads this field when it runs on the main thread, so it may already hold a newer
     * fix than the one that queued it.
     */
    public static GnssSignal gnssData;
    public PacketViewModel packetViewModel;
    /**
     * Null when logging is off or the file could not be opened. Packets are logged only while it
     * is set, and cancel() closes it and clears it.
     */
    public BufferedOutputStream logStream;

    public File logFile;
    public String logFileName ;

    /**
     * Subtracted from the current time for logged timestamp frames, so each stamp counts
     * milliseconds from this value.
     */
    public long logStartTime = 0;
    /**
     * Id of the last logged packet in the tracked range. Starting at 0xB3 means the first tracked
     * packet with an id above 0x15 gets a timestamp frame.
     */
    public int lastMessageType = 0xB3;

    /**
     * Cleared when a read fails and set again by connectStreams(). The reconnect loop runs while
     * it is false.
     */
    public boolean connected;
    /**
     * Cleared by cancel() or by an interrupted reconnect wait, which ends both loops in run().
     */
    public boolean running;
    /**
     * Wall-clock time in milliseconds, moved forward each time a packet is decoded.
     */
    public long activityDeadline = 0;
    /**
     * Earliest time in milliseconds at which attitude is published again. The initial 0 lets the
     * first id-20 packet through.
     */
    public long nextSensorTime = 0;
    /**
     * Same kind of gate as nextSensorTime, for the status, mock-location and map updates.
     */
    public long nextStatusTime = 0;

    /**
     * Set at the end of cancel(). run() checks it so that a handler that is already cancelled
     * isn't cancelled a second time.
     */
    public boolean cleanedUp = false;

    /**
     * Constructor
     *
     * @param device                        The {@code BluetoothDevice}
     * @param gnssClient                    The {@code BluetoothGnssClient}
     * @param socket                        The {@code BluetoothSocket}
     * @param connectionState               {@code LiveData} publisher for observing connection state
     * @param connectionStatusPublisher     {@code LiveData} publisher for observing connection status
     * @param gnssPublisher                 {@code LiveData} publisher for observing GNSS status
     * @param mapViewModel                  The {@code ViewModel} for the map
     * @param sensorPublisher               The {@code LiveData} publisher for observing sensor data
     * @param fixPublisher                  The {@code LiveData} publisher for observing GNSS-fix data
     * @param packetViewModel               The {@code ViewModel} for received packets
     */
    public BluetoothHandler(BluetoothDevice device,
                     BluetoothGnssClient gnssClient,
                     BluetoothSocket socket,
                     MutableLiveData<ConnectionState> connectionState,
                     MutableLiveData<StatusInfo> connectionStatusPublisher,
                     MutableLiveData<StatusInfo> gnssPublisher,
                     MapViewModel mapViewModel,
                     MutableLiveData<AttitudeData> sensorPublisher,
                     MutableLiveData<GnssSignal> fixPublisher,
                     PacketViewModel packetViewModel) {

        this.device = device;
        this.socket = socket;
        this.gnssClient = gnssClient;
        this.connectionState = connectionState;
        this.statusPublisher = connectionStatusPublisher;
        this.gnssStatusPublisher = gnssPublisher;
        this.mapViewModel = mapViewModel;
        this.sensorPublisher = sensorPublisher;
        this.fixPublisher = fixPublisher;
        this.packetViewModel = packetViewModel;
        // Also cleared here, before the NTRIP client starts waiting for this session's first
        // position: run() may clear it only after that client has seen an earlier session's.
        sensorData = null;

        // If getting the streams fails, the error is logged and the stream fields are left null,
        // while connected and running are still set to true.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temp objects
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothHandler", e.getMessage() != null ? e.getMessage() : "error trying to get in/out streams.");
        }

        this.inputStream = tmpIn;
        outputStream = tmpOut;
        // Created once per handler. connectStreams() keeps it, so bytes buffered before a
        // reconnect stay in it.
        packetBuffer = new Checksum();
        connected = true;
        running = true;
    }

    @Override
    public void run() {

        sensorData = null;
        gnssData = null;

        // Read once for each run(), so a change to the preference takes effect with the next
        // connection. The default comes from a boolean resource.
        boolean isDataLoggingEnabled = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.Companion.getInstance())
                .getBoolean(
                        "pref_data_logger_enable",
                        MainActivity.Companion.getInstance().getResources().getBoolean(R.bool.pref_data_logging_default_value)
                );

        if (isDataLoggingEnabled) {

            try {
                // The name holds the local time at which run() starts, in the form
                // yy-MM-dd_HH-mm-ss, after the SpatialLog_ prefix and before the .anpp extension.
                logFileName = "SpatialLog_" + new SimpleDateFormat("yy-MM-dd_HH-mm-ss").format(new Date()) + ".anpp";

                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The result of mkdir() is ignored. If the file can't be created, FileOutputStream
                // throws, the catch below prints it, and logging stays off for this session.
                path.mkdir();
                logFile = new File(path, logFileName);
                logStream = new BufferedOutputStream(new FileOutputStream(logFile));

                // Requests a media scan of the new file. ScanListener takes no action on the
                // result.
                MediaScannerConnection.scanFile(MainActivity.Companion.getInstance(), new String[]{logFile.getAbsolutePath()}, null,
                        new ScanListener(this));

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both helper threads start before reading begins, and cancel() interrupts both of them.
        keepAliveThread = new KeepAliveThread(this);
        keepAliveThread.start();

        watchdogThread = new DataTimeoutWatchdog(this);
        watchdogThread.start();
        activityDeadline = System.currentTimeMillis() + activityDeadline;

        // One read() fills at most 1024 bytes of this buffer.
        byte[] buffer = new byte[1024];  // buffer store for the stream
        int bytes; // bytes returned from read()

        // keep listening to the InputStream until an exception occurs
        while (!Thread.currentThread().isInterrupted() && running) {
            try {
                // read from the Input stream
                bytes = inputStream.read(buffer);

                // Bytes are appended while packetBuffer has room, and any beyond its capacity in
                // this read are dropped. A read that returns -1 copies nothing.
                for (int i = 0; i < bytes; i++) {
                    if (packetBuffer.position < packetBuffer.buffer.length)
                        packetBuffer.buffer[packetBuffer.position++] = buffer[i];
                }

                Packet p;
                // Drains every complete packet now in the buffer, so one read can yield several
                // packets or none.
                while ((p = packetBuffer.nextPacket()) != null) {
                    // For example, a packet decoded at 10000 ms sets the deadline to 11000 ms.
                    activityDeadline = System.currentTimeMillis() + 4 * 250;

                    if (logStream != null) {
                        int packetId = p.id;

                        // Timestamp tracking covers ids 0x14 to 0xB3, except 0x3C and 0x3D.
                        // Packets outside that set are still logged below but leave
                        // lastMessageType alone.
                        if (packetId >= 0x14 && packetId < 0xB4 && packetId != 0x3C && packetId != 0x3D) {

                            // Emit timestamp
                            if (packetId <= lastMessageType && packetId > 0x15) {
                                long t = new Date().getTime() - logStartTime;

                                byte[] timestamp = new byte[8];

                                int temp;
                                // The elapsed time is split into whole seconds and microseconds: t
                                // = 12345 ms gives 12 and 345000, each written as an int.
                                temp = (int) (t / 1000L);
                                ByteUtils.writeInt(timestamp, 0, temp);
                                temp = (int) (t % 1000L) * 1000;
                                ByteUtils.writeInt(timestamp, 4, temp);

                                // Top-level packet
                                byte timestampFrame[] = new byte[13];

                                // Hand-built frame: byte 1 holds the id 0x15, byte 2 the payload
                                // length 8, bytes 3 and 4 the payload checksum with the low byte
                                // first, and the payload starts at byte 5. Byte 0, the header
                                // checksum, is filled in once bytes 1 to 4 are set.
                                int chk = Checksum.checksum(timestamp, 0, 8);
                                timestampFrame[1] = 0x15;
                                timestampFrame[2] = 8;
                                timestampFrame[3] = (byte) (chk & 255);
                                timestampFrame[4] = (byte) ((chk >>> 8) & 255);
                                timestampFrame[0] = Checksum.headerChecksum(timestampFrame, 1);

                                for (int k = 0; k < 8; k++) timestampFrame[k + 5] = timestamp[k];

                                try {
                                    // The stamp is flushed before the packet it precedes is
                                    // written.
                                    logStream.write(timestampFrame);
                                    logStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Updated for every tracked id, whether or not a stamp was written.
                            lastMessageType = p.id;
                        }

                        // Every decoded packet is framed again and logged, whatever its id, before
                        // it is dispatched.
                        byte[] msg = Checksum.frame(p);
                        try {
                            logStream.write(msg);
                            logStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any runtime exception from dispatch reaches the catch (Exception) below and
                    // ends the session through cancel().
                    handlePacket(p, logStartTime);
                }

            } catch (IOException e) {
                e.printStackTrace();

                // If cancel() has already closed the streams, running is false, so the reconnect
                // loop is skipped and the outer loop ends.
                connectionState.postValue(
                        ConnectionState.RECONNECTING
                );

                connected = false;
                // Attempt number shown in the status text: the first try reads #1, and the next
                // one, 3 s later, reads #2.
                int count = 1;
                // Attempt reconnect every 3 seconds
                while (!connected && running) {
                    attempt:
                    {
                        try {
                            postStatus(MainActivity.Companion.getInstance().getResources().getString(R.string.system_status_reconnecting) + " #" + count, StatusColour.RED);

                            // An IOException from this close goes to the outer catch, which logs
                            // it and counts the attempt as failed.
                            if (socket != null) socket.close();

                            try {

                                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                                // First try: an insecure RFCOMM socket to the same device for this
                                // UUID.
                                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);

                                socket.connect();

                                // Puts the new socket's streams in place and, when that succeeds,
                                // sets connected.
                                connectStreams();

                                // Leaves the whole reconnect loop, not just the attempt block.
                                break;

                            } catch (IOException e1) {

                                Log.d("BluetoothHandler", e1.getMessage() != null ? e1.getMessage() : "unable reconnect.");

                                try {

                                    // Fallback: reflective createRfcommSocket on channel 1, tried
                                    // when the UUID-based socket fails to connect.
                                    // The failed socket is closed first.
                                    socket.close();
                                    Method method = device.getClass().getMethod("createRfcommSocket", int.class);
                                    socket = (BluetoothSocket) method.invoke(device, 1);
                                    socket.connect();

                                    connectStreams();

                                    // Leaves only the attempt block. The loop then ends because
                                    // connectStreams() set connected.
                                    break attempt;

                                } catch (NoSuchMethodException e2) {
                                    // A reflection failure is only logged. connected stays false,
                                    // so the loop waits and tries again.
                                    Log.d("BluetoothHandler", e2.getMessage());
                                } catch (InvocationTargetException e2) {
                                    Log.d("BluetoothHandler", e2.getMessage() != null ? e2.getMessage() : "");
                                } catch (IllegalAccessException e2) {
                                    Log.d("BluetoothHandler", e2.getMessage() != null ? e2.getMessage() : "");
                                }
                            }

                        } catch (IOException e2) {
                            // Also reached when the fallback socket fails to connect, because the
                            // inner catches take only reflection errors.
                            Log.d("BluetoothHandler", e2.getMessage() != null ? e2.getMessage() : "unable reconnect.");
                        }
                    }

                    // After a successful attempt connected is true, so the loop ends without
                    // waiting.
                    if (!connected) {
                        count++;
                        try {
                            Thread.sleep(3000);
                        } catch (final InterruptedException e2) {
                            // An interrupt during the wait stops reconnecting. With running false,
                            // the outer loop also stops and cancel() runs below.
                            running = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
                return; // skip the cleanup below
            }
        }

        // cancel() may already have run from another thread, in which case it has set cleanedUp.
        if (!cleanedUp) cancel();
    }

    /**
     * Static method to write data to the socket output stream
     *
     * @param data  The data to write
     */
    public static synchronized void write(byte[] data) {
        // Static and synchronized on the class, so each frame from the keep-alive and sender
        // threads is written whole, without another frame mixed into it. Only IOException is
        // caught, and a frame that fails with it is dropped without notice.
        try {
            outputStream.write(data);
        } catch (IOException e) {

        }
    }

    /**
     * Dispatches a decoded packet to its publishers.
     *
     * @return the given start time, unchanged
     */
    public long handlePacket(Packet p, long startTime) {
        // Always returns startTime unchanged. Id 20 needs length ≥ 100, and 0x1C takes any
        // positive length. The other handled ids each match one exact length; everything else is
        // ignored.
        long fTimeMillis = System.currentTimeMillis();

        // Id 20 is parsed as a Position every time it arrives. The two time gates below only limit
        // how often it is published.
        if (p.id == 20) {
            if (p.length >= 100) {
                sensorData = new Position(p);

                // Attitude is published at most once per 40 ms. A packet at 1000 ms publishes and
                // sets the gate to 1040, so packets up to and including 1040 are skipped.
                if (nextSensorTime < fTimeMillis) {
                    // publish the sensor data
                    double velocity = Math.sqrt(sensorData.velocity[0] * sensorData.velocity[0] + sensorData.velocity[1] * sensorData.velocity[1] + sensorData.velocity[2] * sensorData.velocity[2]);
                    double altitude = sensorData.position[2];

                    String unitSetting = PreferenceManager.getDefaultSharedPreferences(MainActivity.Companion.getInstance()).getString("pref_value_unit", "Metric");

                    // For a speed of 10, Metric gives 36 and Imperial gives 22.5, and only
                    // Imperial multiplies the altitude by 3.2808. Any other unit value leaves both
                    // unchanged.
                    if (unitSetting.equals("Imperial")) {
                        altitude *= 3.2808;
                        velocity = velocity * 3.6 / 1.6;
                    } else if (unitSetting.equals("Metric")) {
                        velocity = velocity * 3.6;
                    }

                    AttitudeData attitude = new AttitudeData(
                            sensorData.orientation[0],
                            sensorData.orientation[1],
                            sensorData.orientation[2],
                            (float) velocity,
                            (float) altitude);

                    sensorPublisher.postValue(attitude);

                    nextSensorTime = fTimeMillis + 40L;
                }

                // Status, position, mock-location and map updates share this 200 ms gate.
                if (nextStatusTime < fTimeMillis) {
                    // Publish the latest sensor data
                    packetViewModel.getPosition().postValue(sensorData);

                    int fixType = sensorData.status.fixType;

                    String statusString;
                    StatusColour statusColour;

                    // Fix type 1 shows orange, types 2 to 7 show green, and 0 or any other value
                    // shows the no-fix text in red.
                    switch (fixType) {
                        case 1:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_2d_fix);
                            statusColour = StatusColour.ORANGE;
                            break;
                        case 2:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_3d_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        case 3:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_sbas_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        case 4:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_differential_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        case 5:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_omnistar_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        case 6:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_rtk_float_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        case 7:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_rtk_fix);
                            statusColour = StatusColour.GREEN;
                            break;
                        default:
                            statusString = MainActivity.Companion.getInstance().getResources().getString(R.string.gnss_status_no_fix);
                            statusColour = StatusColour.RED;
                            break;
                    }

                    gnssStatusPublisher.postValue(new StatusInfo(statusString, statusColour));

                    // Mock locations are pushed only when this setting reads "1".
                    String mockLocationSetting = Settings.Secure.getString(MainActivity.Companion.getInstance().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

                    if ("1".equals(mockLocationSetting)) {
                        Location location = new Location(LocationManager.GPS_PROVIDER);

                        // Position and heading arrive in radians and are converted to degrees, so
                        // π/2 becomes 90.
                        location.setLatitude(sensorData.position[0] * 180.0 / Math.PI);
                        location.setLongitude(sensorData.position[1] * 180.0 / Math.PI);
                        location.setAltitude(sensorData.position[2]);
                        location.setBearing((float) (sensorData.orientation[2] * 180.0F / Math.PI));
                        location.setSpeed((float) Math.sqrt(sensorData.velocity[0] * sensorData.velocity[0] + sensorData.velocity[1] * sensorData.velocity[1] + sensorData.velocity[2] * sensorData.velocity[2]));
                        // For example, 12 s plus 250000 microseconds gives 12250 ms.
                        location.setTime(sensorData.timeSeconds * 1000L + sensorData.timeMicros / 1000L);
                        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        // Accuracy combines the first two accuracy components, so 3 and 4 give 5.
                        location.setAccuracy((float) Math.sqrt(sensorData.accuracy[0] * sensorData.accuracy[0] + sensorData.accuracy[1] * sensorData.accuracy[1]));

                        // Skipped silently when there is no API client or isConnected() returns false.
                        if (MainActivity.googleApiClient != null) {
                            if (MainActivity.googleApiClient.isConnected()) {
                                LocationServices.FusedLocationApi.setMockMode(MainActivity.googleApiClient, true);
                                LocationServices.FusedLocationApi.setMockLocation(MainActivity.googleApiClient, location);
                            }
                        }
                    }

                    // The map gets one point and heading per 200 ms gate, not one for every
                    // packet.
                    LatLng latLng = new LatLng(sensorData.position[0] * 180.0 / Math.PI, sensorData.position[1] * 180.0 / Math.PI);
                    Float heading = (float) (sensorData.orientation[2] * 180.0F / Math.PI);

                    mapViewModel.addPosition(latLng);
                    mapViewModel.getHeading().postValue(heading);

                    nextStatusTime = fTimeMillis + 200L;
                }
            }
            return startTime;
        }
        switch (p.id) {
            case 30:
                if (p.length == 13) {
                    // Stored in the static gnssData and delivered on the main looper, because
                    // FixNotifier uses setValue, which LiveData allows only on the main thread.
                    gnssData = new GnssSignal(p);

                    // Runnable to notify the fixPublisher that a new GNSS fix was received
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new FixNotifier(this));
                }
                return startTime;

            case 184:
                if (p.length == 4) {
                    packetViewModel.getRangePacket().postValue(new RangePacket(p));
                }
                return startTime;

            case 185:
                if (p.length == 73) {
                    packetViewModel.getAlignmentOffsets().postValue(new AlignmentOffsets(p));
                }
                return startTime;

            case 48:
                if (p.length == 8) {
                    packetViewModel.getGpsData().postValue(new GpsData(p));
                }
                return startTime;

            case 45:
                if (p.length == 36) {
                    packetViewModel.getManualPosition().postValue(new ManualPosition(p));
                }
                return startTime;

            // Accepts any positive length, unlike the exact matches above.
            case 0x1C:
                if (p.length > 0) {
                    packetViewModel.getDevicePacket().postValue(new SatelliteInfo(p));
                }
                return startTime;

            default:
                return startTime;
        }
    }

    /**
     * Close the connection, clean up.
     */
    public synchronized void cancel() {
        // stop running thread
        System.out.println("Cancelling bluetooth handler");
        // Expects run() to have started, since watchdogThread and keepAliveThread are dereferenced
        // without null checks.
        running = false;
        // interrupt all threads
        watchdogThread.interrupt();
        keepAliveThread.interrupt();
        if (senderThread != null) this.senderThread.interrupt();

        // turn off logging
        if (logStream != null) {
            try {
                // A final media scan is requested before the log stream is closed, and its result
                // is ignored.
                MediaScannerConnection.scanFile(MainActivity.Companion.getInstance(), new String[]{logFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                if (logStream != null) {
                    logStream.close();
                    logStream = null;
                }

                logFile = null;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The disconnected status and state are queued on the main looper. The streams are
            // closed without waiting for that to run.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String disconnectString = MainActivity.Companion.getInstance().getResources().getString(R.string.system_status_disconnected);
                    statusPublisher.postValue(new StatusInfo(disconnectString, StatusColour.RED));

                    connectionState.postValue(
                            ConnectionState.DISCONNECTED
                    );
                }
            });

            // Both closes share one try, so an exception from the first one skips the second.
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The socket is closed in its own try, so a failure while closing the streams doesn't
            // keep it open.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // gnssClient is stopped last, and then cleanedUp is set so that run() doesn't call
        // cancel() again.
        gnssClient.stop();
        cleanedUp = true;
    }

    /**
     * Convenience method to make it easier to send out status messages
     */
    public final void postStatus(String statusMessage, StatusColour colour) {
        // Can be called from any thread, as run() does from its reading thread. StatusUpdater then
        // posts the StatusInfo to statusPublisher.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StatusUpdater(this, statusMessage, colour));
    }

    /**
     * Acquires new streams from the reconnected socket.
     */
    public final void connectStreams() {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            // Both streams are obtained before any field changes. On an IOException the old
            // streams and the connected flag stay as they were, and the error is logged.
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();

            // Update the inputStream and outputStream variables
            this.inputStream = tmpIn;
            outputStream = tmpOut;
            this.connected = true;
            this.running = true;

            connectionState.postValue(
                    ConnectionState.CONNECTED
            );

        } catch (IOException e) {
            Log.e("BluetoothHandler", e.getMessage() != null ? e.getMessage() : "error in connectStreams()");
        }
    }
}
