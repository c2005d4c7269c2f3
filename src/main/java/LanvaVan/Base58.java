/*
 * Encodes bytes as one big unsigned number written in base 58, and decodes such text back. Leading
 * zero bytes would vanish from the number, so they are kept as leading '1' characters.
 */
package LanvaVan;

import java.math.BigInteger;

/**
 * Base58 with the Bitcoin alphabet; each leading zero byte is one leading '1'.
 */
public class Base58 {

    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    public String encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        BigInteger value = new BigInteger(1, data);
        // Digits come out least significant first. The final reverse also moves the '1's appended
        // below to the front: {0,0,1} gives "2", then "211", and reversed "112".
        while (value.signum() > 0) {
            BigInteger[] qr = value.divideAndRemainder(BASE);
            out.append(ALPHABET.charAt(qr[1].intValue()));
            value = qr[0];
        }
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            out.append('1');
        }
        return out.reverse().toString();
    }

    public byte[] decode(String text) {
        BigInteger value = BigInteger.ZERO;
        int zeros = 0;
        // Leading '1's count as zero bytes. The loop below also reads them as digit 0, which
        // leaves value at zero.
        while (zeros < text.length() && text.charAt(zeros) == '1') {
            zeros++;
        }
        for (char c : text.toCharArray()) {
            int digit = ALPHABET.indexOf(c);
            if (digit < 0) {
                throw new IllegalArgumentException("Not Base58: " + c);
            }
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        // toByteArray adds a 0 sign byte when the top bit is set, and start skips it. A value of
        // zero yields no bytes, so "11" decodes to {0,0}.
        byte[] bytes = value.signum() == 0 ? new byte[0] : value.toByteArray();
        int start = bytes.length > 0 && bytes[0] == 0 ? 1 : 0;
        byte[] out = new byte[zeros + bytes.length - start];
        System.arraycopy(bytes, start, out, zeros, bytes.length - start);
        return out;
    }
}
