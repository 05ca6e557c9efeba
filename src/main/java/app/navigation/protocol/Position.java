/*
 * Decodes the packet 20 payload once, in the constructor, into time, position, velocity,
 * orientation, accuracy and a FilterState built from the two leading status words. Every read uses
 * an absolute little-endian offset, the last ending at byte 99, so the payload must hold at least
 * 100 bytes.
 */
package app.navigation.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packet 20, system state.
 */
public class Position {

    /**
     * Unix time, whole seconds.
     */
    public final long timeSeconds;
    /**
     * Microseconds within the second.
     */
    public final long timeMicros;
    /**
     * Latitude, longitude (radians) and height (m).
     */
    public final double[] position = new double[3];
    /**
     * Velocity north, east, down (m/s).
     */
    public final float[] velocity = new float[3];
    /**
     * Roll, pitch, heading (radians).
     */
    public final float[] orientation = new float[3];
    /**
     * Latitude, longitude and height standard deviation (m).
     */
    public final float[] accuracy = new float[3];
    public final FilterState status;

    public Position(Packet packet) {
        ByteBuffer data = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
        // Masking the signed shorts with 0xFFFF keeps bit 15 as a flag rather than a sign.
        status = new FilterState(data.getShort(0) & 0xFFFF, data.getShort(2) & 0xFFFF);
        // Masking with 0xFFFFFFFFL keeps the 32-bit counts unsigned inside a long.
        timeSeconds = data.getInt(4) & 0xFFFFFFFFL;
        timeMicros = data.getInt(8) & 0xFFFFFFFFL;
        for (int i = 0; i < 3; i++) {
            position[i] = data.getDouble(12 + 8 * i);
            velocity[i] = data.getFloat(36 + 4 * i);
            orientation[i] = data.getFloat(64 + 4 * i);
            accuracy[i] = data.getFloat(88 + 4 * i);
        }
    }
}
