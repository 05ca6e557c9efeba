package app.bluetooth;

import app.navigation.protocol.Checksum;

/**
 * Sends a four-byte packet with id 184 to the device.
 */
public class ConfigSender extends Thread {

    public final BluetoothHandler handler;
    public final int accelerometerRange;
    public final int gyroscopeRange;
    public final int magnetometerRange;

    @Override
    public void run() {
        // The payload is 1 followed by the three ranges, each cut to its low byte (300 becomes
        // 44). It is framed with id 0xB8 and the header checksum is computed last.
        byte[] data = new byte[4];
        data[0] = 1;
        data[1] = (byte) accelerometerRange;
        data[2] = (byte) gyroscopeRange;
        data[3] = (byte) magnetometerRange;

        byte[] msg = new byte[5 + data.length];
        int chk = Checksum.checksum(data, 0, data.length);
        msg[1] = (byte) 0xb8;
        msg[2] = (byte) data.length;
        msg[3] = (byte) (chk & 255);
        msg[4] = (byte) ((chk >>> 8) & 255);
        msg[0] = Checksum.headerChecksum(msg, 1);
        for (int i = 0; i < data.length; ++i) msg[i + 5] = data[i];

        // Send it to the device
        BluetoothHandler.write(msg);
        // senderThread must be set before start(). It is interrupted only after the write.
        handler.senderThread.interrupt();
    }

    public ConfigSender(BluetoothHandler handler, int accelerometerRange, int gyroscopeRange, int magnetometerRange) {
        super();
        this.handler = handler;
        this.accelerometerRange = accelerometerRange;
        this.gyroscopeRange = gyroscopeRange;
        this.magnetometerRange = magnetometerRange;
    }
}
