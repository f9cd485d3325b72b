/*
 * Extracts a text payload from a trailer appended to the end of a file, reading backwards with
 * random access. readTrailerText calls readPayload, which opens the file and lets readMetadata
 * check the magic and read the version. It then reads the flag, the length and the payload that
 * lie below the version, and decrypts through decrypt and desCrypt when the flag is set. One file
 * offset is carried between the steps and each read moves it downwards. Any failure along the way
 * ends in a null result.
 */
package com.selrovan.usersdk.account;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reader for a trailer stored at the end of a file. Read backwards from the
 * end, the structure is: the "MCPT" magic, a little-endian short giving the
 * length of the version string, the version string itself. For version "1.1"
 * this is preceded by a one-byte encrypted flag, a little-endian short giving
 * the payload length, and the payload, which is DES encrypted if the flag is 1.
 */
public class EncryptedTrailerReader {
    /**
     * Fixed 8-byte initialization vector, since DES in CBC mode needs exactly one 8-byte block. It
     * must match the vector used when the payload was encrypted, or the first decrypted block
     * comes out wrong.
     */
    private static final byte[] iv = new byte[]{1, 3, 1, 4, 5, 2, 0, 1};

    /**
     * Reads and return text trailer from given file.
     *
     * @param f       the file carrying the trailer
     * @param sysPass password used to decrypt an encrypted payload
     * @return the payload decoded as UTF-8, or <code>null</code>
     */
    public static String readTrailerText(final File f, final String sysPass) {
        String text = null;
        // Every exception is caught, so a missing file, bad magic, wrong password or malformed
        // length all yield null. When there is no trailer or the version is not 1.1, readPayload
        // returns null and the String constructor throws, which also ends here.
        try {
            final byte[] payload = readPayload(f, sysPass);
            text = new String(payload, "UTF-8");
        } catch (final Exception e) {
        }
        return text;
    }

    /**
     * Combines two bytes as low then high, so {0x03, 0x00} gives 3 and {0x00, 0x01} gives 256. The
     * result is signed: a high byte of 0x80 or more gives a negative length, and the later array
     * allocation then throws.
     */
    private static short readShortLE(final byte[] data, final int offset) {
        final ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(data[offset]);
        buf.put(data[offset + 1]);
        return buf.getShort(0);
    }

    private final static void readFully(final RandomAccessFile raf, final long position, final byte[] buf)
            throws IOException {
        // Seeks first because the reader jumps to absolute offsets while moving backwards.
        // readFully throws EOFException instead of making a short read, so a truncated trailer
        // fails rather than leaving zeros in the buffer.
        raf.seek(position);
        raf.readFully(buf);
    }

    private static byte[] desCrypt(final int mode, final String secretKey, final byte[] src)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DESKeySpec takes the first 8 bytes of the UTF-8 password and throws InvalidKeyException
        // if there are fewer, so a password under 8 bytes cannot decrypt. Bytes past the eighth
        // are ignored.
        final DESKeySpec dks = new DESKeySpec(secretKey.getBytes("UTF-8"));
        final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        final SecretKey key = keyFactory.generateSecret(dks);
        // With PKCS5 padding the ciphertext length must be a multiple of 8, or doFinal throws
        // IllegalBlockSizeException. A wrong key usually shows up as BadPaddingException.
        final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(mode, key, ivSpec);
        return cipher.doFinal(src);
    }

    private static byte[] decrypt(final String sysPass, final byte[] raw)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return desCrypt(Cipher.DECRYPT_MODE, sysPass, raw);
    }

    /**
     * Returns two elements: the offset where the version string starts, boxed as Long, and the
     * version. If the last four bytes are not the magic, it returns the magic's offset and null.
     * readPayload casts the first element back to Long, so it must stay a boxed long.
     */
    private static Object[] readMetadata(final RandomAccessFile raf) throws IOException {
        // end check
        String version = null;
        final byte[] endMagickBuf = "MCPT".getBytes("UTF-8");
        byte[] buf = new byte[endMagickBuf.length];
        // A file shorter than four bytes gives a negative offset here, and seek then throws
        // IOException.
        long pos = raf.length() - endMagickBuf.length;
        readFully(raf, pos, buf);
        if (!Arrays.equals(buf, endMagickBuf)) {
            return new Object[]{pos, version};
        }

        // version string, preceded by its length
        buf = new byte[2];
        pos -= buf.length; // offset of last short
        readFully(raf, pos, buf);
        // Worked example: in a 100-byte file the magic sits at 96 and this short at 94, so a
        // length of 3 puts the version at 91.
        final short textLen = readShortLE(buf, 0);
        pos -= textLen;
        buf = new byte[textLen];
        readFully(raf, pos, buf);
        version = new String(buf, "UTF-8");
        return new Object[]{pos, version};
    }

    private static byte[] readPayload(final File f, final String sysPass)
            throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Opened read-only, and closed in the finally block even when reading or decryption
        // throws.
        final RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            final Object[] ret = readMetadata(raf);
            long pos = (Long) ret[0];
            final String version = (String) ret[1];
            byte[] txtBuf = null;
            // Only version 1.1 has a payload layout here; any other version, or a missing trailer,
            // leaves txtBuf null.
            if ("1.1".equals(version)) {
                final byte[] buf = new byte[1];
                // Continuing the example, the flag byte is at 90 and the length short at 88, so a
                // 20-byte payload starts at 68.
                pos -= buf.length;
                readFully(raf, pos, buf);
                // Only the exact value 1 marks encryption; any other byte means the payload is
                // plain.
                final boolean isEncrypted = buf[0] == 1;
                final byte[] sbuf = new byte[2];
                pos -= sbuf.length;
                readFully(raf, pos, sbuf);
                final short payloadLength = readShortLE(sbuf, 0);
                txtBuf = new byte[payloadLength];
                pos -= payloadLength;
                readFully(raf, pos, txtBuf);
                if (isEncrypted) {
                    // An encrypted payload without a password is rejected before DES is tried, and
                    // readTrailerText turns the exception into null.
                    if (sysPass == null || sysPass.length() == 0) {
                        throw new InvalidKeyException("encrypted payload without a password");
                    }
                    // decrypt
                    txtBuf = decrypt(sysPass, txtBuf);
                }
            }
            return txtBuf;
        } finally {
            raf.close();
        }
    }

}
