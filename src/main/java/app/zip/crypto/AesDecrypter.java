package app.zip.crypto;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;

/**
 * zip4j's AES decrypter that also keeps the authentication code stored after the entry data, so it
 * can be compared with the calculated one once the entry has been read.
 */
public class AesDecrypter extends AESDecrypter {
    private byte[] authenticationBytes;

    public AesDecrypter(AESExtraDataRecord aesExtraDataRecord, char[] password, byte[] salt, byte[] passwordVerifier,
                        boolean useUtf8ForPassword) throws ZipException {
        super(aesExtraDataRecord, password, salt, passwordVerifier, useUtf8ForPassword);
    }

    public byte[] getAuthenticationBytes() {
        return authenticationBytes;
    }

    public void setAuthenticationBytes(byte[] authenticationBytes) {
        this.authenticationBytes = authenticationBytes;
    }
}
