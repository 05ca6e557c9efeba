/*
 * Builds one packet holding a bearing and the latest GPS speed, sends it to the Bluetooth device
 * on its own thread, then interrupts the owner's sender thread. Speed stays 0 when no GPS data has
 * been published yet. Any exception ends the run and is logged only if it has a message.
 */
package app.bluetooth;

import android.util.Log;

import app.navigation.protocol.Checksum;
import app.navigation.protocol.GpsData;

import lib.binary.codec.util.ByteUtils;

public class BluetoothSender extends Thread {
    public final BluetoothHandler owner;
    public final Float bearing;

    public BluetoothSender(BluetoothHandler owner, Float bearing) {
        this.owner = owner;
        this.bearing = bearing;
    }

    @Override
    public void run() {
        try {
            float speed = 0.0f;
            GpsData data;
            if (owner.packetViewModel.getGpsData().getValue() != null) {
                data = owner.packetViewModel.getGpsData().getValue();
                speed = data.speed;
            }

            // The body is two 4-byte floats, bearing at offset 0 and speed at offset 4.
            byte[] bodyData = new byte[8];

            ByteUtils.writeFloat(bodyData, 0, bearing);
            ByteUtils.writeFloat(bodyData, 4, speed);

            // Packet: header checksum, packet id, length, 16-bit data checksum, payload
            byte[] fullData = new byte[5 + bodyData.length];
            int crc = Checksum.checksum(bodyData, 0, bodyData.length);
            fullData[1] = (byte) 48;
            fullData[2] = (byte) bodyData.length;

            // The 16-bit payload checksum is stored low byte first, so 0x1A2B becomes 0x2B then
            // 0x1A.
            fullData[3] = (byte) (crc & 255);
            fullData[4] = (byte) (crc >>> 8 & 255);
            // Set last, because it reads the header from index 1 on, which must already hold id,
            // length and payload checksum.
            fullData[0] = Checksum.headerChecksum(fullData, 1);

            for (int i = 0; i < bodyData.length; i++) {
                fullData[5 + i] = bodyData[i];
            }

            BluetoothHandler.write(fullData);

            owner.senderThread.interrupt();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("BluetoothHandler", e.getMessage());
            }
        }
    }
}
