package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bluetooth GNSS/INS receiver (no device here). It sits on the far end of the
 * RFCOMM socket that Robolectric's Bluetooth shadows give the app: it writes the frames of packets
 * built from values a run gives it, answers request packets (id 1) with the payloads it was told,
 * and keeps every frame the app sends. Frames follow the receiver's packet protocol: LRC header
 * check, id, length, CRC-16-CCITT of the payload, payload.
 */
public final class Receiver {

    /** A frame the app sent, decoded. */
    public static final class Frame {
        public final int id;
        public final byte[] payload;
        /** When the stand-in read it (System.currentTimeMillis()). */
        public final long time = System.currentTimeMillis();

        Frame(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }
    }

    public final List<Frame> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, byte[]> answers = new HashMap<>();
    private final OutputStream toApp;
    private final Thread reader;

    /** Pairs a receiver called {@code name} with the (enabled) adapter and returns it. */
    public static BluetoothDevice pair(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        HashSet<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** Takes the far end of the app's socket. */
    public Receiver(BluetoothSocket socket) {
        toApp = shadowOf(socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        reader = new Thread(() -> read(fromApp), "receiver stand-in");
        reader.setDaemon(true);
        reader.start();
    }

    /** The payload to send back when the app requests packet {@code id}. */
    public synchronized void answer(int id, byte[] payload) {
        answers.put(id, payload);
    }

    /** Writes one frame of packet {@code id} to the app. */
    public synchronized void send(int id, byte[] payload) {
        try {
            toApp.write(frame(id, payload));
            toApp.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes raw bytes to the app, as a broken or partial stream would. */
    public synchronized void sendRaw(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }

    /** The frames the app has sent with this id so far. */
    public List<Frame> receivedWithId(int id) {
        List<Frame> frames = new ArrayList<>();
        synchronized (received) {
            for (Frame frame : received) if (frame.id == id) frames.add(frame);
        }
        return frames;
    }

    /**
     * Drops the link from the receiver's side, as a device going out of range does: the app's
     * reads then fail (Robolectric's socket stream fails a read about 2 s after the thread that
     * last wrote to it has ended, so the last byte, a harmless 0, comes from a thread that ends).
     */
    public void drop() throws InterruptedException {
        Thread last = new Thread(() -> {
            try {
                sendRaw(new byte[] {0});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }, "receiver stand-in, last write");
        last.start();
        last.join();
    }

    /** Stops listening to the app. */
    public void stop() {
        reader.interrupt();
    }

    /** Packet 20, system state: angles in radians, velocity north, east, down in m/s. */
    public static byte[] systemState(int systemStatus, int filterStatus, double latitude, double longitude,
                                     double height, float[] velocity, float roll, float pitch, float heading) {
        ByteBuffer b = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) systemStatus).putShort((short) filterStatus);
        b.putInt((int) (System.currentTimeMillis() / 1000)).putInt(0);
        b.putDouble(latitude).putDouble(longitude).putDouble(height);
        b.putFloat(velocity[0]).putFloat(velocity[1]).putFloat(velocity[2]);
        b.position(64);
        b.putFloat(roll).putFloat(pitch).putFloat(heading);
        b.position(88);
        b.putFloat(1f).putFloat(1f).putFloat(2f);
        return b.array();
    }

    /** Packet 30, satellites. */
    public static byte[] satellites(float hdop, float vdop, int gps, int glonass, int beidou, int galileo, int sbas) {
        ByteBuffer b = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        b.putFloat(hdop).putFloat(vdop);
        b.put((byte) gps).put((byte) glonass).put((byte) beidou).put((byte) galileo).put((byte) sbas);
        return b.array();
    }

    /** Packet 184, sensor ranges: 0, 1 or 2 each (permanent byte 1). */
    public static byte[] sensorRanges(int accelerometers, int gyroscopes, int magnetometers) {
        return new byte[]{1, (byte) accelerometers, (byte) gyroscopes, (byte) magnetometers};
    }

    /** Packet 185, installation alignment: the matrix of roll, pitch, heading (radians), zero offsets. */
    public static byte[] alignment(double roll, double pitch, double heading) {
        double cr = Math.cos(roll), sr = Math.sin(roll), cp = Math.cos(pitch), sp = Math.sin(pitch);
        double ch = Math.cos(heading), sh = Math.sin(heading);
        double[] dcm = {ch * cp, ch * sp * sr - sh * cr, ch * sp * cr + sh * sr,
                sh * cp, sh * sp * sr + ch * cr, sh * sp * cr - ch * sr,
                -sp, cp * sr, cp * cr};
        ByteBuffer b = ByteBuffer.allocate(73).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 1);
        for (double d : dcm) b.putFloat((float) d);
        return b.array();
    }

    /** Packet 48, heading (radians) and speed. */
    public static byte[] headingSpeed(float heading, float speed) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(heading).putFloat(speed).array();
    }

    /** Packet 45, manual position: latitude, longitude (radians), height (m), then three floats. */
    public static byte[] manualPosition(double latitude, double longitude, double height) {
        ByteBuffer b = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        b.putDouble(latitude).putDouble(longitude).putDouble(height);
        return b.putFloat(1f).putFloat(1f).putFloat(1f).array();
    }

    /** The frame of packet {@code id} with {@code payload}. */
    public static byte[] frame(int id, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        int crc = crc(payload, 0, payload.length);
        frame[1] = (byte) id;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) crc;
        frame[4] = (byte) (crc >> 8);
        int sum = (frame[1] & 0xFF) + (frame[2] & 0xFF) + (frame[3] & 0xFF) + (frame[4] & 0xFF);
        frame[0] = (byte) ((sum ^ 0xFF) + 1);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    static int crc(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private void read(InputStream in) {
        byte[] buffer = new byte[8192];
        int length = 0;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                int n = in.read(buffer, length, buffer.length - length);
                if (n < 0) return;
                length += n;
            } catch (IOException e) {
                // The writing end is a thread of the app that may come and go.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            length = decode(buffer, length);
        }
    }

    /** Takes every whole frame off the front of the buffer; returns what is left. */
    private int decode(byte[] buffer, int length) {
        int start = 0;
        while (length - start >= 5) {
            int sum = (buffer[start] + buffer[start + 1] + buffer[start + 2] + buffer[start + 3] + buffer[start + 4]) & 0xFF;
            int size = buffer[start + 2] & 0xFF;
            if (sum != 0) {
                start++;
                continue;
            }
            if (length - start < 5 + size) break;
            int crc = (buffer[start + 3] & 0xFF) | (buffer[start + 4] & 0xFF) << 8;
            if (crc != crc(buffer, start + 5, size)) {
                start++;
                continue;
            }
            byte[] payload = new byte[size];
            System.arraycopy(buffer, start + 5, payload, 0, size);
            received.add(new Frame(buffer[start + 1] & 0xFF, payload));
            if ((buffer[start + 1] & 0xFF) == 1) {
                for (byte requested : payload) {
                    byte[] reply;
                    synchronized (this) {
                        reply = answers.get(requested & 0xFF);
                    }
                    if (reply != null) send(requested & 0xFF, reply);
                }
            }
            start += 5 + size;
        }
        System.arraycopy(buffer, start, buffer, 0, length - start);
        return length - start;
    }
}
