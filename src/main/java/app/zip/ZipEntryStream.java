/*
 * Abstract entry stream that exposes the entry's ZipFileHeader next to its byte reads, so wrappers
 * can update and check the CRC.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;

import app.zip.model.ZipFileHeader;

public abstract class ZipEntryStream extends InputStream {
    public abstract int available();

    public abstract ZipFileHeader getFileHeader();

    public abstract int read() throws IOException;
}
