/*
 * Wraps a ZipEntryStream and feeds each byte it reads into the entry header's running CRC. When
 * the stream is closed normally, it has the header check that CRC. Reads, skips and close all pass
 * through to the source, and finishEntry(true) closes without the check.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;

public class CrcTrackingStream extends InputStream {
    public ZipEntryStream source;

    public CrcTrackingStream(ZipEntryStream source) {
        this.source = source;
    }

    public int available() {
        return source.available();
    }

    public void close() throws IOException {
        finishEntry(false);
    }

    /**
     * Closes the source first, then checks the CRC unless finishSourceEntry is true. A
     * ZipException from the check comes out as an IOException that carries only its message.
     */
    public void finishEntry(boolean finishSourceEntry) throws IOException {
        try {
            source.close();
            boolean verifyCrc = !finishSourceEntry;

            if (verifyCrc) {
                if (source.getFileHeader() != null) {
                    source.getFileHeader().checkCrc();
                }
            }
        } catch (ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int read() throws IOException {
        int b = source.read();
        if (b != -1) {
            source.getFileHeader().updateCrc(b);
        }
        return b;
    }

    public long skip(long n) throws IOException {
        // Skipped bytes are read through read() so they reach updateCrc and the checked CRC
        // stays complete.
        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = source.read(b, off, len);

        // A count of 0 or -1 adds nothing to the CRC.
        if (readLen > 0) {
            if (source.getFileHeader() != null) {
                source.getFileHeader().updateCrc(b, off, readLen);
            }
        }
        return readLen;
    }
}
