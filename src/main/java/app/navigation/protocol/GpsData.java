/*
 * Decodes two little-endian floats from the start of the payload, heading at byte 0 and speed at
 * byte 4, so at least 8 bytes are needed.
 */
package app.navigation.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packet 48, heading and speed.
 */
public class GpsData {

    /**
     * Heading (radians).
     */
    public final float heading;
    public final float speed;

    public GpsData(Packet packet) {
        ByteBuffer data = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
        heading = data.getFloat(0);
        speed = data.getFloat(4);
    }
}
