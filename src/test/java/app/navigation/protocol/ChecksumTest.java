/*
 * Tests the framing in Checksum in four ways: the CRC against its standard check value, the header
 * LRC property, a round trip from frame to nextPacket, and recovery from leading garbage, a
 * corrupted frame and a frame split across two reads.
 */
package app.navigation.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lib.binary.codec.util.ByteUtils;

import org.junit.Test;

public class ChecksumTest {

    private static void receive(Checksum decoder, byte[] bytes) {
        // Appends at position and advances it, leaving exactly the state nextPacket consumes.
        System.arraycopy(bytes, 0, decoder.buffer, decoder.position, bytes.length);
        decoder.position += bytes.length;
    }

    /** Packet 45 built the way PositionSender builds it. */
    private static Packet manualPosition() {
        // 0x24 is 36 bytes, three doubles then three floats; id 0x2D is 45.
        Packet packet = new Packet(0x24, 0x2D);
        ByteUtils.writeDouble(packet.payload, 0, 0.5);
        ByteUtils.writeDouble(packet.payload, 8, -1.25);
        ByteUtils.writeDouble(packet.payload, 16, 42.0);
        ByteUtils.writeFloat(packet.payload, 24, 1.f);
        ByteUtils.writeFloat(packet.payload, 28, 1.f);
        ByteUtils.writeFloat(packet.payload, 32, 1.f);
        return packet;
    }

    @Test
    public void crcAndHeaderFollowTheProtocol() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x29B1 is the well-known check value of this CRC over the ASCII digits 1 to 9.
        assertEquals(0x29B1, Checksum.checksum(check, 0, check.length));

        byte[] frame = Checksum.frame(manualPosition());
        int sum = 0;
        // Signed bytes are summed, but only the low 8 bits are compared, where signedness makes no
        // difference.
        for (int i = 0; i < 5; i++) sum += frame[i];
        assertEquals(0, sum & 0xFF);
    }

    @Test
    public void senderFrameDecodesToTheSamePacket() {
        Packet sent = manualPosition();
        Checksum decoder = new Checksum();
        receive(decoder, Checksum.frame(sent));

        Packet received = decoder.nextPacket();
        assertEquals(45, received.id);
        assertEquals(36, received.length);
        assertArrayEquals(sent.payload, received.payload);
        assertArrayEquals(new double[]{0.5, -1.25, 42.0}, new ManualPosition(received).position, 0);
        assertEquals(0, decoder.position);
    }

    @Test
    public void nextPacketSkipsGarbageAndBadCrcAndWaitsForPartialFrame() {
        Packet packet = manualPosition();
        byte[] good = Checksum.frame(packet);
        byte[] badCrc = good.clone();
        // Index 10 is payload byte 5, so the header LRC still passes and only the CRC rejects this
        // frame.
        badCrc[10] ^= 1;

        Checksum decoder = new Checksum();
        receive(decoder, new byte[]{0x00, 0x55, (byte) 0xFF});
        receive(decoder, badCrc);
        receive(decoder, good);
        // Only the first 20 of the 41 bytes of a second copy, leaving a partial frame at the end.
        receive(decoder, Arrays.copyOf(good, 20));

        assertArrayEquals(packet.payload, decoder.nextPacket().payload);
        assertNull(decoder.nextPacket());
        // The partial frame's header is valid but needs 41 bytes, so all 20 stay at the buffer
        // start.
        assertEquals(20, decoder.position);

        receive(decoder, Arrays.copyOfRange(good, 20, good.length));
        assertArrayEquals(packet.payload, decoder.nextPacket().payload);
        assertEquals(0, decoder.position);
    }
}
