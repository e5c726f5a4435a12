package dorlato.cms;

import java.io.ByteArrayOutputStream;

/**
 * A byte stream for writing DER by hand: identifier and definite length, and the encodings of
 * the object identifiers, integers and algorithm identifiers of PKCS#7 messages.
 */
public class DerOutputStream extends ByteArrayOutputStream {

    /** OID 1.2.840.113549.1.7.1 id-data. */
    protected static final byte[] dataOidBytes = {
        0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01};
    /** OID 1.2.840.113549.1.7.2 id-signedData. */
    protected static final byte[] signedDataOidBytes = {
        0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x02};
    /** OID 1.2.840.113549.1.7.6 id-encryptedData. */
    protected static final byte[] encryptedDataOidBytes = {
        0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x06};
    /** INTEGER 0. */
    protected static final byte[] integerZeroBytes = {0x02, 0x01, 0x00};
    /** INTEGER 1. */
    protected static final byte[] integerOneBytes = {0x02, 0x01, 0x01};
    /**
     * Start of the seedCBC (1.2.410.200004.1.4) AlgorithmIdentifier; its parameters, the 16-byte
     * IV as an OCTET STRING, follow it.
     */
    protected static final byte[] seedAlgorithmIdBytes = {
        0x30, 0x1C, 0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x04};
    /** AlgorithmIdentifier sha1WithRSAEncryption (1.2.840.113549.1.1.5) with NULL parameters. */
    protected static final byte[] sha1WithRsaAlgorithmIdBytes = {
        0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x05, 0x05, 0x00};
    /** AlgorithmIdentifier sha1 (1.3.14.3.2.26) with NULL parameters. */
    protected static final byte[] sha1AlgorithmIdBytes = {
        0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00};
    /** SET OF the sha1 AlgorithmIdentifier. */
    protected static final byte[] sha1AlgorithmSetBytes = {
        0x31, 0x0B, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00};

    public DerOutputStream() {
        super();
    }

    public DerOutputStream(int size) {
        super(size);
    }

    /** Size of a whole TLV whose contents are len bytes long: identifier, length octets, contents. */
    public static int encodedLengthSize(int len) {
        // For len 200: 1 identifier byte, 2 length octets (0x81 0xC8) and 200 contents bytes, 203
        // in total.
        return 1 + lengthOctets(len) + len;
    }

    private static int lengthOctets(int len) {
        // Counts all length octets: short form below 128, else 0x8n plus n bytes; 0x1234 needs 3
        // (0x82 0x12 0x34).
        if (len < 0x80) return 1;
        if (len < 0x100) return 2;
        if (len < 0x10000) return 3;
        if (len < 0x1000000) return 4;
        // Four value bytes cover every non-negative int.
        return 5;
    }

    public void writeTagAndLength(int tag, int len) {
        // Writes one identifier byte, the low 8 bits of tag.
        write(tag & 0xff);
        int n = lengthOctets(len);
        if (n == 1) {
            write(len);
        } else {
            // The first octet is 0x80 ORed with the count of value octets that follow.
            write(0x80 | (n - 1));
            for (int i = n - 2; i >= 0; i--) {
                // Value octets go most significant first.
                write((len >>> (8 * i)) & 0xff);
            }
        }
    }

    public void writeTagAndLength(byte tag, int len) {
        // Masking widens a negative byte such as (byte) 0xA0 to 160 instead of -96.
        writeTagAndLength(tag & 0xff, len);
    }
}
