package packet;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import app.net.HttpResponse;
import app.net.NetManager;
import errors.ServiceException;

/**
 * One answer of NetManager's socket protocol, read from the socket when constructed. format is the
 * service's RECEIVE list "NAME;SIZE,..."; when the service has a LOOP_KEY, that field holds the
 * number of records that follow, each laid out by loopFormat (the TEIL list), and they are put in
 * order under LIST.
 */
public class ReceivePacket {
    public static final String LIST_NAME = "LIST";

    public final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * A reply whose RET_CODE is not 0 throws NetManager's ServiceException.
     */
    public ReceivePacket(Context context, String format, String loopFormat, String loopKey, InputStream input)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ServiceException {
        byte[] body = NetManager.parseResponse(context, input);
        int offset = readFields(format, body, 0, fields);
        if (loopKey != null && loopFormat != null) {
            int count;
            try {
                count = Integer.parseInt(String.valueOf(fields.get(loopKey)).trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new LinkedHashMap<>();
                offset = readFields(loopFormat, body, offset, item);
                list.add(item);
            }
            fields.put(LIST_NAME, list);
        }
    }

    /**
     * Reads each field of format from offset as trimmed text (a body that ends early gives the
     * rest empty) and returns the offset after the last one.
     */
    public static int readFields(String format, byte[] body, int offset, Map<String, Object> into) {
        for (String field : format.split(",")) {
            if (field.length() == 0) {
                continue;
            }
            String[] spec = field.split(";");
            int size = Integer.parseInt(spec[1]);
            int start = Math.min(offset, body.length);
            into.put(spec[0], new String(body, start, Math.min(offset + size, body.length) - start).trim());
            offset += size;
        }
        return offset;
    }

    public HttpResponse getResponse() {
        return new HttpResponse(new JSONObject(fields));
    }
}
