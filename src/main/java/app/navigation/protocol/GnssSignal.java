/*
 * Reads five satellite counts as unsigned single bytes from payload offsets 8–12; a payload
 * shorter than 13 bytes makes the constructor throw.
 */
package app.navigation.protocol;

/**
 * Packet 30, satellites: the number of satellites in use per constellation.
 */
public class GnssSignal {

    public final int gps;
    public final int glonass;
    public final int beidou;
    public final int galileo;
    public final int sbas;

    public GnssSignal(Packet packet) {
        gps = packet.payload[8] & 0xFF;
        glonass = packet.payload[9] & 0xFF;
        beidou = packet.payload[10] & 0xFF;
        galileo = packet.payload[11] & 0xFF;
        sbas = packet.payload[12] & 0xFF;
    }
}
