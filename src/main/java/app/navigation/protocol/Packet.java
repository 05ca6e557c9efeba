/*
 * Pairs an id with a payload array owned by the packet. Note that the constructor takes length
 * before id and allocates the array at that length, so length equals payload.length.
 */
package app.navigation.protocol;

/**
 * One packet of the receiver's binary protocol: its id and payload.
 */
public class Packet {

    public final int id;
    /**
     * Payload length in bytes (0..255).
     */
    public final int length;
    public final byte[] payload;

    /**
     * A packet with a zeroed payload of the given length.
     */
    public Packet(int length, int id) {
        this.length = length;
        this.id = id;
        this.payload = new byte[length];
    }
}
