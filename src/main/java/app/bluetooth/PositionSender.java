/*
 * Sends three frames in order on its own thread: a manual position, the current time, and a
 * one-byte command with id 1. It starts from the ManualPosition last received through
 * packetViewModel and replaces only the coordinates that were given. If no such packet has arrived
 * yet, nothing is sent. The handler's senderThread is interrupted after the third write, and any
 * exception with a message is logged.
 */
package app.bluetooth;

import android.util.Log;

import app.navigation.protocol.Checksum;
import app.navigation.protocol.ManualPosition;
import app.navigation.protocol.Packet;

import lib.binary.codec.util.ByteUtils;

import java.util.Date;

/**
 * Sends a manual position, the current time and a command packet to the device.
 */
public class PositionSender extends Thread {

    public final BluetoothHandler handler;
    /**
     * A null coordinate keeps the value from the received packet.
     */
    public final Double latitude;
    public final Double longitude;
    public final Double altitude;

    @Override
    public void run() {
        try {
            // get existing packet first
            ManualPosition pkt = handler.packetViewModel.getManualPosition().getValue();

            // No ManualPosition received yet means nothing is written and senderThread is not
            // interrupted.
            if (pkt != null) {
                // Create empty location packet and set the location data
                double[] setData = new double[]{
                        latitude != null ? latitude.doubleValue() : pkt.position[0],
                        longitude != null ? longitude.doubleValue() : pkt.position[1],
                        altitude != null ? altitude.doubleValue() : pkt.position[2],
                };

                // Send the position, time and command packets to the device
                Packet setPkt = new Packet(0x24, 0x2D);
                // The payload holds three doubles at 0, 8 and 16 and three floats of 1.0 at 24, 28
                // and 32, ending at 36, which is 0x24. 0x2D is 45, the id that handlePacket()
                // reads back as a ManualPosition of length 36.
                ByteUtils.writeDouble(setPkt.payload, 0, setData[0]);
                ByteUtils.writeDouble(setPkt.payload, 8, setData[1]);
                ByteUtils.writeDouble(setPkt.payload, 16, setData[2]);
                ByteUtils.writeFloat(setPkt.payload, 24, 1.f);
                ByteUtils.writeFloat(setPkt.payload, 28, 1.f);
                ByteUtils.writeFloat(setPkt.payload, 32, 1.f);
                BluetoothHandler.write(Checksum.frame(setPkt));

                byte[] setTime = new byte[8];
                // The time is moved 50 ms ahead and split into seconds and microseconds. For
                // example, 1000950 ms becomes 1001000, giving 1001 s and 0 µs.
                long t = new Date().getTime() + 50;
                int temp;
                temp = (int) (t / 1000L);
                ByteUtils.writeInt(setTime, 0, temp);
                temp = (int) (t % 1000L) * 1000;
                ByteUtils.writeInt(setTime, 4, temp);

                byte[] timePkt = new byte[5 + setTime.length];
                int timeChk = Checksum.checksum(setTime, 0, setTime.length);
                // Hand-built frame with id 0x34 and the 8 time bytes as payload, with the header
                // checksum filled in last.
                timePkt[1] = 0x34;
                timePkt[2] = (byte) setTime.length;
                timePkt[3] = (byte) (timeChk & 255);
                timePkt[4] = (byte) ((timeChk >>> 8) & 255);
                timePkt[0] = Checksum.headerChecksum(timePkt, 1);
                for (int i = 0; i < setTime.length; i++) timePkt[i + 5] = setTime[i];
                BluetoothHandler.write(timePkt);

                // send command 0x2D
                byte[] cmd = new byte[1];
                // The command byte is the same value as the id of the position frame sent above.
                cmd[0] = 0x2D;
                byte[] cmdPkt = new byte[5 + cmd.length];
                int chk = Checksum.checksum(cmd, 0, cmd.length);
                cmdPkt[1] = (byte) 1;
                cmdPkt[2] = (byte) cmd.length;
                cmdPkt[3] = (byte) (chk & 255);
                cmdPkt[4] = (byte) ((chk >>> 8) & 255);
                cmdPkt[0] = Checksum.headerChecksum(cmdPkt, 1);
                for (int i = 0; i < cmd.length; i++) cmdPkt[i + 5] = cmd[i];
                BluetoothHandler.write(cmdPkt);
                handler.senderThread.interrupt();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("BluetoothHandler", e.getMessage());
            }
        }
    }

    public PositionSender(BluetoothHandler handler, Double latitude, Double longitude, Double altitude) {
        super();
        this.handler = handler;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
