/*
 * Keeps a reference to the given packet without decoding any field.
 */
package app.navigation.protocol;

/**
 * Packet 28, raw sensors, kept as received.
 */
public class SatelliteInfo {

    public final Packet packet;

    public SatelliteInfo(Packet packet) {
        this.packet = packet;
    }
}
