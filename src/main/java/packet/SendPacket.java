package packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.net.NetManager;
import app.net.PacketUtil;
import util.CryptoUtil;

/**
 * One request of NetManager's socket protocol. format is the service's SEND list
 * "NAME;SIZE,NAME;SIZE,...": each field's value is taken from data (empty when absent) as text of
 * that fixed size.
 */
public class SendPacket {
    public String packetId;
    public String format;
    public Hashtable data;

    public SendPacket(String packetId, String format, Hashtable data) {
        this.packetId = packetId;
        this.format = format;
        this.data = data;
    }

    /**
     * The header (NetManager.buildRequest, with the body's length) followed by the body, which is
     * AES-encrypted with key when sec is set. Declares every crypto exception NetManager handles.
     */
    public byte[] toBytes(String key, boolean sec) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException,
            NoSuchProviderException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String field : format.split(",")) {
            if (field.length() == 0) {
                continue;
            }
            String[] spec = field.split(";");
            Object value = data == null ? null : data.get(spec[0]);
            body.write(PacketUtil.padString(Integer.parseInt(spec[1]), value == null ? "" : value.toString()));
        }
        byte[] bytes = body.toByteArray();
        if (sec) {
            bytes = CryptoUtil.encrypt(key, bytes);
        }

        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(NetManager.buildRequest(packetId, bytes.length, sec));
        packet.write(bytes);
        return packet.toByteArray();
    }
}
