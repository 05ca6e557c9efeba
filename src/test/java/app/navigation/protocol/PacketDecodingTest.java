/*
 * Decodes hand-built payloads to pin down the byte offsets. One is a packet 20 written field by
 * field with ByteBuffer. The other is an alignment packet made by toPacket and read back by the
 * AlignmentOffsets constructor.
 */
package app.navigation.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class PacketDecodingTest {

    @Test
    public void systemStateDecodesFlagsAndFixType() {
        Packet packet = new Packet(100, 20);
        ByteBuffer data = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN);
        // System bits 5, 7 and 15: GNSS failure, gyroscope over-range and data overflow.
        data.putShort(0, (short) (1 << 5 | 1 << 7 | 1 << 15));
        // Filter bits 0, 1 and 3 plus fix type 6 in bits 4–6; bit 2 (heading) stays clear.
        data.putShort(2, (short) (1 | 1 << 1 | 1 << 3 | 6 << 4));
        data.putInt(8, 250000);
        data.putDouble(12, 0.7);
        // Offset 72 is 64 + 4*2, the third orientation float.
        data.putFloat(72, 1.5f);

        Position position = new Position(packet);
        FilterState status = position.status;
        assertTrue(status.gnssFailure);
        assertTrue(status.gyroscopeOverRange);
        assertTrue(status.dataOverflowAlarm);
        assertFalse(status.systemFailure);
        assertFalse(status.accelerometerOverRange);
        assertTrue(status.orientationFilterInitialised);
        assertTrue(status.insFilterInitialised);
        assertFalse(status.headingInitialised);
        assertTrue(status.utcTimeValid);
        assertEquals(6, status.fixType);
        assertEquals(250000, position.timeMicros);
        assertEquals(0.7, position.position[0], 0);
        assertEquals(1.5f, position.orientation[2], 0);
    }

    @Test
    public void alignmentAnglesSurviveToPacketAndDecoding() {
        AlignmentOffsets offsets = new AlignmentOffsets();
        offsets.enabled = true;
        // Heading 30°, pitch −10°, roll 5°, in setAngles order.
        offsets.setAngles(new double[]{Math.toRadians(30), Math.toRadians(-10), Math.toRadians(5)});
        offsets.odometerOffset[1] = 0.25f;

        Packet packet = offsets.toPacket();
        assertEquals(185, packet.id);
        // 73 = 1 flag byte + 9 matrix floats + 9 offset floats, at 4 bytes per float.
        assertEquals(73, packet.length);

        AlignmentOffsets decoded = new AlignmentOffsets(packet);
        assertTrue(decoded.enabled);
        // The matrix travels as floats, so the angles come back within 1e-4 degrees rather than
        // exactly.
        assertEquals(5, decoded.getRoll(), 1e-4);
        assertEquals(-10, decoded.getPitch(), 1e-4);
        assertEquals(30, decoded.getHeading(), 1e-4);
        assertEquals(0.25f, decoded.odometerOffset[1], 0);
    }
}
