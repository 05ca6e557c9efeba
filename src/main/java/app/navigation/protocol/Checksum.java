/*
 * Frames outgoing packets and recovers incoming ones. A reader fills buffer and advances position.
 * nextPacket then scans for a five-byte header whose LRC matches, verifies the payload CRC and
 * compacts the buffer. frame builds the same header for sending, and checksum and headerChecksum
 * serve both directions, so a frame built here decodes here.
 */
package app.navigation.protocol;

/**
 * Collects received bytes and cuts them into packets. Also holds the checksums and framing shared
 * by everything that sends packets.
 *
 * <p>Frame: header LRC, id, payload length, payload CRC (low byte first), payload.
 */
public class Checksum {

    /**
     * Received bytes not yet turned into packets; the reader appends at {@link #position}.
     */
    public byte[] buffer = new byte[4096];
    /**
     * Number of bytes held in {@link #buffer}.
     */
    public int position;

    /**
     * Returns the next whole packet with a valid header and CRC, or null if there is none yet.
     * The bytes used and any garbage before them are dropped; a partial frame is kept until the
     * rest arrives. A bad header check or CRC moves the search on by one byte.
     */
    public Packet nextPacket() {
        Packet packet = null;
        int i = 0;
        // Fewer than five bytes cannot hold a header, so they are left for the next call.
        while (position - i >= 5) {
            if (headerChecksum(buffer, i + 1) != buffer[i]) {
                i++;
                continue;
            }
            int length = buffer[i + 2] & 0xFF;
            // A matching header whose payload has not fully arrived stops the scan without moving
            // i, so after the shift the frame starts at buffer[0].
            if (position - i < 5 + length) break;
            // Low byte first: header bytes 0x34, 0x12 give 0x1234.
            int crc = (buffer[i + 3] & 0xFF) | (buffer[i + 4] & 0xFF) << 8;
            if (checksum(buffer, i + 5, length) != crc) {
                i++;
                continue;
            }
            packet = new Packet(length, buffer[i + 1] & 0xFF);
            System.arraycopy(buffer, i + 5, packet.payload, 0, length);
            // i now points just past the frame, so the shift below removes the frame together with
            // every skipped byte before it.
            i += 5 + length;
            break;
        }
        // Moves unconsumed bytes to the front; when nothing was found this drops every byte that
        // failed the header check and keeps at most the last four.
        System.arraycopy(buffer, i, buffer, 0, position - i);
        position -= i;
        return packet;
    }

    /**
     * CRC-16-CCITT (poly 0x1021, initial 0xFFFF) of {@code length} bytes from {@code offset}.
     */
    public static int checksum(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            // The shifts can carry bits above bit 15 that the 0x8000 test never reads; masking
            // once per byte keeps the register at 16 bits.
            crc &= 0xFFFF;
        }
        return crc;
    }

    /**
     * Header LRC of the four bytes from {@code offset} (id, length, CRC low, CRC high).
     */
    public static byte headerChecksum(byte[] data, int offset) {
        int sum = (data[offset] & 0xFF) + (data[offset + 1] & 0xFF)
                + (data[offset + 2] & 0xFF) + (data[offset + 3] & 0xFF);
        // XOR with 0xFF plus one negates the low byte, so the header byte plus the four summed
        // bytes is 0 mod 256: a sum of 0x51 gives 0xAF, and 0x51 + 0xAF = 0x100.
        return (byte) ((sum ^ 0xFF) + 1);
    }

    /**
     * The packet as a complete frame, ready to send or log.
     */
    public static byte[] frame(Packet packet) {
        byte[] frame = new byte[5 + packet.length];
        int crc = checksum(packet.payload, 0, packet.length);
        frame[1] = (byte) packet.id;
        frame[2] = (byte) packet.length;
        frame[3] = (byte) (crc & 255);
        frame[4] = (byte) ((crc >>> 8) & 255);
        // Must follow the writes to bytes 1–4, since the LRC is computed from them.
        frame[0] = headerChecksum(frame, 1);
        System.arraycopy(packet.payload, 0, frame, 5, packet.length);
        return frame;
    }
}
