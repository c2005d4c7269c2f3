/*
 * Converts bytes to lower-case Base32 text at five bits per character, and converts the text back.
 * Each direction keeps the unread bits in an int buffer, with a count of how many of those bits
 * are valid.
 */
package LanvaVan;

import java.io.ByteArrayOutputStream;

/**
 * Base32 (RFC 4648 alphabet in lower case, no padding).
 */
public class Base32 {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz234567";

    public byte[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            // Only the low `bits` bits of buffer are ever read, so bits shifted out of the top do
            // no harm.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // Leftover bits are padded with zeros on the right. The byte 0xff gives 31 ('7'), leaving
        // 3 bits, and then (255 << 2) & 31 = 28 ('4'), so the result is "74".
        if (bits > 0) {
            out.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString().getBytes();
    }

    /**
     * Decodes lower-case text; padding and characters outside the alphabet are skipped.
     */
    public byte[] decodeModified(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                continue;
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            // Each character adds 5 bits to fewer than 8, so at most one byte comes out per
            // character. Fewer than 8 bits left at the end are dropped, so "74" decodes back to
            // the single byte 0xff.
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
