/*
 * Reads one entry's stored bytes from a RandomAccessFile, decrypts them in place when the header
 * has a decrypter, and stops after compressedSize bytes. position counts the bytes consumed
 * against that limit. Every read funnels into read(byte[], int, int), which also moves to the next
 * split file when a read comes up short. For AES entries, the single-byte read serves from a
 * 16-byte block buffer. Once the limit is reached, the 10 trailing authentication bytes are read
 * and handed to the AES decrypter.
 */
package app.zip;

import java.io.IOException;
import java.io.RandomAccessFile;

import net.lingala.zip4j.crypto.Decrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import app.zip.crypto.AesDecrypter;
import app.zip.model.ZipFileHeader;

public class FileEntryInputStream extends ZipEntryStream {
    public ZipFileHeader fileHeader;
    /**
     * Holds one decrypted AES block; blockPos is the next byte to hand out, and 0 or 16 means the
     * block must be refilled.
     */
    public byte[] aesBlock = new byte[16];
    public byte[] singleByte = new byte[1];
    public RandomAccessFile file;
    public long position;
    /**
     * Number of stored bytes in this entry; reads never go past it.
     */
    public long limit;
    public Decrypter decrypter;
    public int blockPos = 0;

    public boolean aesEncrypted = false;
    public int lastRead = -1;

    public FileEntryInputStream(RandomAccessFile randomAccessFile, long offsetData, long compressedSize, ZipFileHeader fileHeader) {
        this.file = randomAccessFile;
        this.fileHeader = fileHeader;
        this.decrypter = fileHeader.getDecrypter();
        this.position = 0;
        this.limit = compressedSize;

        this.aesEncrypted = fileHeader.getLocalHeader().isEncrypted() &&
                fileHeader.getLocalHeader().getEncryptionMethod() == EncryptionMethod.AES;
    }

    public ZipFileHeader getFileHeader() {
        return this.fileHeader;
    }

    public int available() {
        // Gives the bytes left before the limit; a remainder above Integer.MAX_VALUE is clamped to
        // Integer.MAX_VALUE.
        long amountAvailable = limit - position;
        if (amountAvailable > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int) amountAvailable;
        }
    }

    public void readAesAuthCode() throws IOException {
        // 'Read' trailer data only when file is encrypted
        // and when the fileheader has AES extra data is present

        if (!aesEncrypted) {
            return;
        }

        if (decrypter == null || !(decrypter instanceof AesDecrypter)) {
            return;
        }

        // Authentication bytes already set
        if (((AesDecrypter) decrypter).getAuthenticationBytes() != null) {
            return;
        }

        // AES entries end with 10 authentication bytes right after the data, which is where the
        // file pointer stands once the limit has been read.
        byte[] aesAuthenticationBytes = new byte[10];
        int bytesRead = file.read(aesAuthenticationBytes);
        if (bytesRead != 10) {
            // The rest of the authentication bytes is in the next split file
            if (!fileHeader.getZipModel().isSplitArchive()) {
                throw new IOException(
                        "Error occured while reading stored AES authentication bytes");
            }


            file.close();
            file = fileHeader.openNextSplitFile();
            // A -1 from the first read counts as 0, so readFully fetches all 10 bytes from the
            // next file. For example, 4 bytes read leaves 6 to fetch into offset 4.
            if (bytesRead < 0) {
                bytesRead = 0;
            }
            file.readFully(aesAuthenticationBytes, bytesRead, (10 - bytesRead));
        }

        // set the authenticationBytes

        ((AesDecrypter) fileHeader.getDecrypter()).setAuthenticationBytes(aesAuthenticationBytes);
    }

    public void close() throws IOException {
        file.close();
    }

    public int read() throws IOException {
        // Buffered bytes are served before the limit check, because position already counts the
        // whole block.
        if (aesEncrypted && blockPos > 0 && blockPos < 16) {
            return aesBlock[blockPos++] & 0xff;
        }
        if (position >= limit) {
            return -1;
        }

        if (aesEncrypted) {
            if (blockPos == 0 || blockPos == 16) {
                int blockLen = read(aesBlock);
                if (blockLen <= 0) {
                    return -1;
                }
                blockPos = 0;
                // A short final block is moved to the end of the buffer so the blockPos-below-16
                // rule still holds. For example, 5 bytes go to indices 11 to 15, and blockPos
                // becomes 11.
                if (blockLen < 16) {
                    System.arraycopy(aesBlock, 0, aesBlock, 16 - blockLen, blockLen);
                    blockPos = 16 - blockLen;
                }
            }
            return aesBlock[blockPos++] & 0xff;
        } else {
            int readLen = read(singleByte, 0, 1);
            if (readLen == -1) {
                return -1;
            }

            return singleByte[0] & 0xff;
        }
    }

    public long skip(long n) throws java.io.IOException {
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        if (n > limit - position) {
            n = limit - position;
        }

        long skipped = 0;
        // Skipped bytes are read and decrypted rather than seeked over, which keeps the decrypter
        // state and position in step with the file.
        byte[] skipBuffer = new byte[4096];
        while (skipped < n) {
            int readLen = read(skipBuffer, 0, (int) Math.min(skipBuffer.length, n - skipped));
            if (readLen <= 0) {
                break;
            }
            skipped += readLen;
        }
        return skipped;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // len is clipped to the bytes left. With none left, the authentication trailer is read and
        // -1 is returned.
        if ((limit - position) < len) {
            len = (int) (limit - position);
            if (len == 0) {
                readAesAuthCode();
                return -1;
            }
        }

        if (fileHeader.getDecrypter() instanceof AesDecrypter) {
            // Every AES read except one that reaches the limit is rounded down to whole 16-byte
            // blocks. For example, len 100 becomes 96, while a chunk ending exactly at the limit
            // is read unrounded.
            if ((this.position + len) < this.limit) {
                if ((len % 16) != 0) {
                    // ensure to read in multitudes of 16
                    len -= len % 16;
                }
            }
        }

        synchronized (file) {
            lastRead = file.read(b, off, len);

            // In a split archive, a short read means the entry goes on in the next file, so the
            // rest of len is read from there into the same buffer.
            if (lastRead < len && fileHeader.getZipModel()
                    .isSplitArchive()) {
                file.close();
                file = fileHeader.openNextSplitFile();
                if (lastRead < 0) {
                    lastRead = 0;
                }
                int readLast = file.read(b, off + lastRead, (len - lastRead));
                if (readLast > 0) {
                    lastRead += readLast;
                }
            }
        }

        if (lastRead > 0) {
            if (decrypter != null) {
                try {
                    decrypter.decryptData(b, off, lastRead);
                } catch (ZipException e) {
                    throw new IOException(e.getMessage());
                }
            }
            position += lastRead;
        }

        if (position >= limit) {
            readAesAuthCode();
        }
        return lastRead;
    }

}
