package dorlato.jce.provider.rsa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * The few DER rules the RSA key classes need: reading and writing SEQUENCE, INTEGER, BIT STRING
 * and the rsaEncryption AlgorithmIdentifier.
 */
final class Der {

    /**
     * Copied unchanged after the key's SEQUENCE header by getEncoded. The parser skips whatever
     * AlgorithmIdentifier it meets and never compares it with this.
     */
    static final byte[] RSA_ALGORITHM_ID = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
            (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    private final byte[] buf;
    private int pos;

    Der(byte[] buf, int pos) {
        this.buf = buf;
        this.pos = pos;
    }

    int peekTag() {
        return buf[pos] & 0xFF;
    }

    /**
     * Reads the identifier and length of the next value with the expected tag and returns the
     * offset of its contents; the reader stands at the contents.
     */
    int enter(int tag) {
        // The tag is checked before anything is read, and pos is left unchanged on a mismatch.
        if (pos >= buf.length || (buf[pos] & 0xFF) != tag) {
            throw new IllegalArgumentException("DER: tag " + tag + " expected at " + pos);
        }
        pos++;
        int len = buf[pos++] & 0xFF;
        // In long form the low 7 bits give the count of length bytes, at most 4. For example, 82
        // 01 0A means 266. 0x80 marks indefinite length, which DER forbids.
        if (len > 0x80) {
            int n = len & 0x7F;
            if (n > 4) throw new IllegalArgumentException("DER: length too long");
            len = 0;
            for (int i = 0; i < n; i++) len = (len << 8) | (buf[pos++] & 0xFF);
        } else if (len == 0x80) {
            throw new IllegalArgumentException("DER: indefinite length");
        }
        // len < 0 catches a 4-byte length whose top bit overflowed int. The upper bound keeps the
        // contents inside buf.
        if (len < 0 || len > buf.length - pos) throw new IllegalArgumentException("DER: length exceeds data");
        // Read by skip, readInteger and readBitString right after enter, to know where the value
        // ends.
        lastLength = len;
        return pos;
    }

    private int lastLength;

    /** Skips the whole next value. */
    void skip() {
        int tag = peekTag();
        int start = enter(tag);
        pos = start + lastLength;
    }

    BigInteger readInteger() {
        int start = enter(0x02);
        // The contents are read as two's complement, so the leading 00 byte of a large modulus
        // keeps it positive.
        byte[] v = new byte[lastLength];
        System.arraycopy(buf, start, v, 0, v.length);
        pos = start + lastLength;
        return new BigInteger(v);
    }

    /** Contents of a BIT STRING without the unused-bits octet. */
    byte[] readBitString() {
        int start = enter(0x03);
        // The first content byte counts the unused bits and is not returned. An empty BIT STRING
        // gives a negative array size.
        byte[] v = new byte[lastLength - 1];
        System.arraycopy(buf, start + 1, v, 0, v.length);
        pos = start + lastLength;
        return v;
    }

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        // Short form covers lengths up to 127. Longer lengths use 0x80 | byte count, then the
        // big-endian length. 200 gives toByteArray {00, C8}; the sign byte is skipped, giving 81
        // C8. 300 gives 82 01 2C.
        if (len < 0x80) {
            out.write(len);
        } else {
            byte[] l = BigInteger.valueOf(len).toByteArray();
            int skip = l[0] == 0 ? 1 : 0;
            out.write(0x80 | (l.length - skip));
            out.write(l, skip, l.length - skip);
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    static byte[] integer(BigInteger v) {
        // toByteArray is minimal two's complement and adds a 00 byte when the top bit is set, as a
        // positive DER INTEGER needs.
        return tlv(0x02, v.toByteArray());
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
