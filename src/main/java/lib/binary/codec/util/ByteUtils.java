/*
 * Writes ints, floats and doubles little-endian, lowest byte first, matching the LITTLE_ENDIAN
 * ByteBuffer reads used for decoding; floats are written as their raw int bits.
 */
package lib.binary.codec.util;

/**
 * Little-endian writes into byte arrays.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static void writeInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Writing 0x12345678 at offset 0 stores 0x78, 0x56, 0x34, 0x12.
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static void writeFloat(byte[] data, int offset, float value) {
        writeInt(data, offset, Float.floatToIntBits(value));
    }

    public static void writeDouble(byte[] data, int offset, double value) {
        long bits = Double.doubleToLongBits(value);
        for (int i = 0; i < 8; i++) {
            data[offset + i] = (byte) (bits >>> (8 * i));
        }
    }
}
