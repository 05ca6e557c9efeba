package app.bluetooth;

import android.util.Log;

import app.core.Checksum;
import app.core.GpsData;

import common.util.ByteUtils;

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
            Float speed = 0.0f;
            GpsData data;
            if (owner.messageFactory.getGpsData().a() != null) {
                data = (GpsData) owner.messageFactory.getGpsData().a();
                speed = data.speed;
            }

            byte[] bodyData = new byte[8];

            ByteUtils.putFloat(bodyData, 0, bearing);
            ByteUtils.putFloat(bodyData, 4, speed);

            // Packet: header checksum, packet id, length, 16-bit data checksum, payload
            byte[] fullData = new byte[5 + bodyData.length];
            int crc = Checksum.dataChecksum(bodyData, 0, bodyData.length);
            fullData[1] = (byte) 48;
            fullData[2] = (byte) bodyData.length;

            fullData[3] = (byte) (crc & 255);
            fullData[4] = (byte) (crc >>> 8 & 255);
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
