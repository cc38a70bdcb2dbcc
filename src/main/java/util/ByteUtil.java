package util;

import java.nio.ByteOrder;

/**
 * Numbers to and from bytes for NetManager's packet headers.
 */
public class ByteUtil {

    public static byte[] shortToBytes(ByteOrder order, short value) {
        if (order == ByteOrder.LITTLE_ENDIAN) {
            return new byte[] { (byte) value, (byte) (value >> 8) };
        }
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    /**
     * Copies size bytes from offset, most significant byte first: a little-endian field comes back
     * reversed.
     */
    public static byte[] readBytes(ByteOrder order, byte[] src, int offset, int size) {
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = (order == ByteOrder.LITTLE_ENDIAN) ? src[offset + size - 1 - i] : src[offset + i];
        }
        return result;
    }

    /**
     * The unsigned big-endian value of the bytes (at most the last four count).
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
