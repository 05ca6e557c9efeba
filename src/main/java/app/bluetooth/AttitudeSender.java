/*
 * Sends new attitude angles to the device on its own thread. It starts from the alignment-offsets
 * packet last received through the handler's packetViewModel and builds a fresh packet with the
 * angles replaced. The antenna, odometer and external-data offsets are copied over unchanged. The
 * packet is framed with Checksum, sent through BluetoothHandler.write(), and then the handler's
 * senderThread is interrupted. If no alignment packet has arrived yet, nothing is sent.
 */
package app.bluetooth;

import android.util.Log;

import app.navigation.protocol.AlignmentOffsets;
import app.navigation.protocol.Checksum;

/**
 * Enables sending attitude commands
 */
public class AttitudeSender extends Thread {

    public final BluetoothHandler handler;
    /**
     * Angles are given in degrees. A null angle keeps the value already held in the received
     * packet.
     */
    public final Float yaw;
    public final Float pitch;
    public final Float roll;

    @Override
    public void run() {
        try {
            // Get existing packet first
            AlignmentOffsets pkt = handler.packetViewModel.getAlignmentOffsets().getValue();

            if (pkt != null) {
                // Create new packet and set the euler angles
                AlignmentOffsets setPkt = new AlignmentOffsets();
                // The new packet is always marked enabled, whatever the received packet held.
                setPkt.enabled = true;
                // Given angles are converted from degrees to radians, so 90 becomes about 1.5708.
                // Kept angles come from getAngles() and are used without conversion.
                setPkt.setAngles(new double[]{
                        yaw != null ? yaw.floatValue() * Math.PI / 180.0 : pkt.getAngles()[0],
                        pitch != null ? pitch.floatValue() * Math.PI / 180.0 : pkt.getAngles()[1],
                        roll != null ? roll.floatValue() * Math.PI / 180.0 : pkt.getAngles()[2],
                });

                // Copy offsets
                setPkt.antennaOffset[0] = pkt.antennaOffset[0];
                // Values are copied into the new packet's own arrays one element at a time.
                setPkt.antennaOffset[1] = pkt.antennaOffset[1];
                setPkt.antennaOffset[2] = pkt.antennaOffset[2];
                setPkt.odometerOffset[0] = pkt.odometerOffset[0];
                setPkt.odometerOffset[1] = pkt.odometerOffset[1];
                setPkt.odometerOffset[2] = pkt.odometerOffset[2];
                setPkt.externalDataOffset[0] = pkt.externalDataOffset[0];
                setPkt.externalDataOffset[1] = pkt.externalDataOffset[1];
                setPkt.externalDataOffset[2] = pkt.externalDataOffset[2];

                // Send it to the device
                BluetoothHandler.write(Checksum.frame(setPkt.toPacket()));
                // Runs only after the write returns.
                handler.senderThread.interrupt();
            }
        } catch (Exception e) {
            // Exceptions with no message are dropped without logging.
            if (e.getMessage() != null) {
                Log.e("BluetoothHandler", e.getMessage());
            }
        }
    }

    public AttitudeSender(BluetoothHandler handler, Float yaw, Float pitch, Float roll) {
        super();
        this.handler = handler;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
