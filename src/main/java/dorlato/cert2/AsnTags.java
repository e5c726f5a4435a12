package dorlato.cert2;

/**
 * Byte sequences spliced into CMP messages and into their TCP frames (a 4-byte big-endian
 * length of what follows, a 1-byte message type, 0 for a PKI message, then the message).
 */
final class AsnTags {

    /** Identifier of the explicit [0] protection of a PKIMessage. */
    static final byte[] PROTECTION_TAG = {(byte) 0xA0};

    /** SEQUENCE identifier with a one-byte long-form length to follow. */
    static final byte[] SHORT_LENGTH_PREFIX = {(byte) 0x30, (byte) 0x81};

    /** SEQUENCE identifier with a two-byte long-form length to follow. */
    static final byte[] LONG_LENGTH_PREFIX = {(byte) 0x30, (byte) 0x82};

    /** Pads a one-byte frame length to four bytes. */
    static final byte[] FRAME_LENGTH_ONE_BYTE = {0, 0, 0};

    /** Pads a two-byte frame length to four bytes. */
    static final byte[] FRAME_LENGTH_TWO_BYTES = {0, 0};

    /** One zero byte: pads a three-byte frame length, and is the PKI-message type byte. */
    static final byte[] SEQUENCE_TAG = {0};

    /**
     * Constants only. The arrays are shared and mutable, so callers must copy them, never write to
     * them.
     */
    private AsnTags() {
    }
}
