/*
 * Holds the packet 185 installation alignment and converts it both ways. The constructor decodes a
 * received payload, and toPacket encodes the same 73-byte layout. The angle methods translate
 * between the stored rotation matrix and heading, pitch and roll. dcm is the shared state:
 * setAngles writes it, while getAngles and the degree getters read it.
 */
package app.navigation.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lib.binary.codec.util.ByteUtils;

/**
 * Packet 185, installation alignment: the alignment matrix and three offsets.
 *
 * <p>The matrix is R = Rz(heading) * Ry(pitch) * Rx(roll), stored row by row.
 */
public class AlignmentOffsets {

    /**
     * Keep the settings permanently.
     */
    public boolean enabled;
    /**
     * GNSS antenna offset x, y, z (m).
     */
    public final float[] antennaOffset = new float[3];
    /**
     * Odometer offset x, y, z (m).
     */
    public final float[] odometerOffset = new float[3];
    /**
     * External data offset x, y, z (m).
     */
    public final float[] externalDataOffset = new float[3];

    /**
     * Row-major 3×3 matrix, starting as the identity so a new instance reports zero heading, pitch
     * and roll.
     */
    private final float[] dcm = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public AlignmentOffsets() {
    }

    public AlignmentOffsets(Packet packet) {
        // Layout: byte 0 is the flag, bytes 1–36 are nine matrix floats, then three floats each
        // start at 37 (antenna), 49 (odometer) and 61 (external), ending at byte 72; a shorter
        // payload makes these absolute reads throw.
        ByteBuffer data = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
        enabled = packet.payload[0] != 0;
        for (int i = 0; i < 9; i++) {
            dcm[i] = data.getFloat(1 + 4 * i);
        }
        for (int i = 0; i < 3; i++) {
            antennaOffset[i] = data.getFloat(37 + 4 * i);
            odometerOffset[i] = data.getFloat(49 + 4 * i);
            externalDataOffset[i] = data.getFloat(61 + 4 * i);
        }
    }

    /**
     * Heading, pitch and roll (radians) of the alignment matrix.
     */
    public double[] getAngles() {
        // Inverts setAngles: dcm[3]/dcm[0] is sh·cp over ch·cp, dcm[6] is −sp, and dcm[7]/dcm[8]
        // is cp·sr over cp·cr, so pitch returns within ±90°. For heading 90° and zero pitch and
        // roll, dcm[0]=0 and dcm[3]=1, and atan2(1, 0) gives 90° back. Near pitch ±90° cp is close
        // to zero and heading and roll lose precision.
        return new double[]{
                Math.atan2(dcm[3], dcm[0]),
                Math.asin(-dcm[6]),
                Math.atan2(dcm[7], dcm[8]),
        };
    }

    /**
     * Sets the alignment matrix from heading, pitch and roll (radians).
     */
    public void setAngles(double[] angles) {
        // Angles are taken in the order heading, pitch, roll, the same order getAngles returns
        // them.
        double ch = Math.cos(angles[0]), sh = Math.sin(angles[0]);
        double cp = Math.cos(angles[1]), sp = Math.sin(angles[1]);
        double cr = Math.cos(angles[2]), sr = Math.sin(angles[2]);
        dcm[0] = (float) (ch * cp);
        dcm[1] = (float) (ch * sp * sr - sh * cr);
        dcm[2] = (float) (ch * sp * cr + sh * sr);
        dcm[3] = (float) (sh * cp);
        dcm[4] = (float) (sh * sp * sr + ch * cr);
        dcm[5] = (float) (sh * sp * cr - ch * sr);
        dcm[6] = (float) -sp;
        dcm[7] = (float) (cp * sr);
        dcm[8] = (float) (cp * cr);
    }

    /**
     * Roll in degrees.
     */
    public Double getRoll() {
        // Each degree getter recomputes all three angles and keeps one.
        return Math.toDegrees(getAngles()[2]);
    }

    /**
     * Pitch in degrees.
     */
    public Double getPitch() {
        return Math.toDegrees(getAngles()[1]);
    }

    /**
     * Heading in degrees.
     */
    public Double getHeading() {
        return Math.toDegrees(getAngles()[0]);
    }

    public Packet toPacket() {
        Packet packet = new Packet(73, 185);
        packet.payload[0] = (byte) (enabled ? 1 : 0);
        for (int i = 0; i < 9; i++) {
            ByteUtils.writeFloat(packet.payload, 1 + 4 * i, dcm[i]);
        }
        for (int i = 0; i < 3; i++) {
            ByteUtils.writeFloat(packet.payload, 37 + 4 * i, antennaOffset[i]);
            ByteUtils.writeFloat(packet.payload, 49 + 4 * i, odometerOffset[i]);
            ByteUtils.writeFloat(packet.payload, 61 + 4 * i, externalDataOffset[i]);
        }
        return packet;
    }
}
