/*
 * Decodes three little-endian doubles from payload bytes 0–23 into position; anything after byte
 * 23 is not read.
 */
package app.navigation.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packet 45, manual position.
 */
public class ManualPosition {

    /**
     * Latitude, longitude (radians) and height (m).
     */
    public final double[] position = new double[3];

    public ManualPosition(Packet packet) {
        ByteBuffer data = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 3; i++) {
            position[i] = data.getDouble(8 * i);
        }
    }
}
