package dorlato.util;

/**
 * Hex text conversion. toString gives upper-case digits with no separators.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /**
     * A null array gives an empty string, the same result as an empty array.
     */
    public static String toString(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask undoes sign extension: (byte) 0xA5 >> 4 is -6, and masking gives 0x0A.
            sb.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses hex digits in either case; whitespace is skipped. An odd count of digits or any
     * other character throws IllegalArgumentException.
     */
    public static byte[] fromString(String hex) {
        StringBuilder digits = new StringBuilder(hex.length());
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            if (!Character.isWhitespace(c)) digits.append(c);
        }
        // Parity counts digits only after whitespace is removed, so "0A 1" throws.
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] r = new byte[digits.length() / 2];
        for (int i = 0; i < r.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16);
            int lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                // The reported index counts digits only, skipping whitespace.
                throw new IllegalArgumentException("invalid hex digit at " + (2 * i));
            }
            r[i] = (byte) ((hi << 4) | lo);
        }
        return r;
    }

    /**
     * Multi-line dump: 16 bytes a line, each line led by its offset, with the printable
     * characters at the end.
     */
    public static String dumpString(byte[] b) {
        if (b == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int off = 0; off < b.length; off += 16) {
            sb.append(String.format("%04X: ", off));
            StringBuilder text = new StringBuilder();
            for (int i = off; i < off + 16; i++) {
                if (i < b.length) {
                    sb.append(DIGITS[(b[i] >> 4) & 0x0F]).append(DIGITS[b[i] & 0x0F]).append(' ');
                    char c = (char) (b[i] & 0xFF);
                    text.append(c >= 0x20 && c < 0x7F ? c : '.');
                } else {
                    // The short last line is padded three spaces per missing byte, so the text
                    // column stays aligned.
                    sb.append("   ");
                }
            }
            sb.append(' ').append(text).append('\n');
        }
        return sb.toString();
    }
}
