/*
 * Reads the three range codes as unsigned values from payload bytes 1–3; byte 0 is not read, and a
 * code outside 0–2 is stored as it is.
 */
package app.navigation.protocol;

/**
 * Packet 184, sensor ranges. Accelerometers 0 2 g, 1 4 g, 2 16 g; gyroscopes 0 250, 1 500,
 * 2 2000 deg/s; magnetometers 0 2, 1 4, 2 8 Gauss.
 */
public class RangePacket {

    public final int accelerometer;
    public final int gyroscope;
    public final int magnetometer;

    public RangePacket(Packet packet) {
        accelerometer = packet.payload[1] & 0xFF;
        gyroscope = packet.payload[2] & 0xFF;
        magnetometer = packet.payload[3] & 0xFF;
    }
}
