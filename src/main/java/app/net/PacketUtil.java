package app.net;

/**
 * Fixed-length fields of NetManager's packets: binary values are right-aligned in zeros, text is
 * left-aligned in spaces.
 */
public class PacketUtil {

    /**
     * Returns exactly size bytes: shorter values get leading zero bytes, longer ones keep their
     * last size bytes (the low-order ones of a big-endian number).
     */
    public static byte[] padBytes(int size, byte[] value) {
        byte[] result = new byte[size];
        int length = Math.min(size, value.length);
        System.arraycopy(value, value.length - length, result, size - length, length);
        return result;
    }

    /**
     * Returns exactly size bytes: the text's bytes, cut at size or filled up with spaces.
     */
    public static byte[] padString(int size, String value) {
        byte[] bytes = value.getBytes();
        byte[] result = new byte[size];
        int length = Math.min(size, bytes.length);
        System.arraycopy(bytes, 0, result, 0, length);
        for (int i = length; i < size; i++) {
            result[i] = ' ';
        }
        return result;
    }
}
