package app.bluetooth;

import android.util.Log;

import app.navigation.protocol.AlignmentOffsets;
import app.navigation.protocol.Checksum;

/**
 * Enables sending attitude commands
 */
public class AttitudeSender extends Thread {

    public final BluetoothHandler handler;
    public final Float yaw;
    public final Float pitch;
    public final Float roll;

    @Override
    public void run() {
        try {
            // Get existing packet first
            AlignmentOffsets pkt = (AlignmentOffsets) handler.messageFactory.getAlignmentOffsets().getValue();

            if (pkt != null) {
                // Create new packet and set the euler angles
                AlignmentOffsets setPkt = new AlignmentOffsets();
                // Offsets are copied from the stored packet below, so only the angles change.
                setPkt.enabled = true;
                // A null angle keeps the stored value. Given angles are degrees converted to
                // radians, e.g. 90 becomes 1.5708.
                setPkt.setAngles(new double[]{
                        yaw != null ? yaw.floatValue() * Math.PI / 180.0 : pkt.getAngles()[0],
                        pitch != null ? pitch.floatValue() * Math.PI / 180.0 : pkt.getAngles()[1],
                        roll != null ? roll.floatValue() * Math.PI / 180.0 : pkt.getAngles()[2],
                });

                // Copy offsets
                setPkt.accelOffset[0] = pkt.accelOffset[0];
                setPkt.accelOffset[1] = pkt.accelOffset[1];
                setPkt.accelOffset[2] = pkt.accelOffset[2];
                setPkt.gyroOffset[0] = pkt.gyroOffset[0];
                setPkt.gyroOffset[1] = pkt.gyroOffset[1];
                setPkt.gyroOffset[2] = pkt.gyroOffset[2];
                setPkt.magOffset[0] = pkt.magOffset[0];
                setPkt.magOffset[1] = pkt.magOffset[1];
                setPkt.magOffset[2] = pkt.magOffset[2];

                // Send it to the device
                BluetoothHandler.write(Checksum.frame(setPkt.toPacket()));
                handler.senderThread.interrupt();
            }
        } catch (Exception e) {
            // Exceptions are only logged, and only when they carry a message.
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
