package app.zip.model;

import net.lingala.zip4j.crypto.Decrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.CRC32;

import app.zip.crypto.AesDecrypter;

/**
 * One entry being read: its headers and decrypter, the CRC of the bytes read so far and, in a split
 * archive, the part file that comes next.
 */
public class ZipFileHeader {
    private final ZipModel zipModel;
    private final FileHeader fileHeader;
    private final LocalFileHeader localHeader;
    private final Decrypter decrypter;
    private final CRC32 crc = new CRC32();
    private int splitFileCounter;

    public ZipFileHeader(ZipModel zipModel, FileHeader fileHeader, LocalFileHeader localHeader, Decrypter decrypter) {
        this.zipModel = zipModel;
        this.fileHeader = fileHeader;
        this.localHeader = localHeader;
        this.decrypter = decrypter;
        // The entry starts in part diskNumberStart, so the next part to open is the one after it.
        this.splitFileCounter = fileHeader.getDiskNumberStart() + 1;
    }

    public Decrypter getDecrypter() {
        return decrypter;
    }

    public LocalFileHeader getLocalHeader() {
        return localHeader;
    }

    public ZipModel getZipModel() {
        return zipModel;
    }

    /**
     * Opens the next part of a split archive: name.z01, name.z02, ..., and the .zip file itself as
     * the last part.
     */
    public RandomAccessFile openNextSplitFile() throws IOException {
        String zipFile = zipModel.getZipFile().getPath();
        String partFile;
        if (splitFileCounter == zipModel.getEndOfCentralDirectoryRecord().getNumberOfThisDisk()) {
            partFile = zipFile;
        } else {
            partFile = zipFile.substring(0, zipFile.lastIndexOf('.')) + (splitFileCounter >= 9 ? ".z" : ".z0") + (splitFileCounter + 1);
        }
        splitFileCounter++;
        if (!new File(partFile).exists()) {
            throw new IOException("zip split file does not exist: " + partFile);
        }
        return new RandomAccessFile(partFile, "r");
    }

    public void updateCrc(int b) {
        crc.update(b);
    }

    public void updateCrc(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    /**
     * AES entries are checked by their 10-byte authentication code, all others by the header's CRC.
     */
    public void checkCrc() throws ZipException {
        if (decrypter instanceof AesDecrypter) {
            byte[] calculated = Arrays.copyOf(((AesDecrypter) decrypter).getCalculatedAuthenticationBytes(0), 10);
            if (!Arrays.equals(calculated, ((AesDecrypter) decrypter).getAuthenticationBytes())) {
                throw new ZipException("invalid CRC (MAC) for file: " + fileHeader.getFileName());
            }
        } else if (crc.getValue() != fileHeader.getCrc()) {
            throw new ZipException("invalid CRC for file: " + fileHeader.getFileName());
        }
    }
}
