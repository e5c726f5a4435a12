package dorlato.asn1;

/**
 * What decoding an identifier and length gives: where the TLV starts, its class, number and
 * tagging, and where and how long its contents are. Also holds the universal tag numbers.
 */
public class Asn1TagInfo {

    public static final int BOOLEAN = 1;
    public static final int INTEGER = 2;
    public static final int BIT_STRING = 3;
    public static final int OCTET_STRING = 4;
    public static final int NULL = 5;
    public static final int OBJECT_IDENTIFIER = 6;
    public static final int ENUMERATED = 10;
    public static final int UTF8STRING = 12;
    public static final int SEQUENCE = 16;
    /**
     * Same number as SEQUENCE, because the identifier does not tell the two apart; the same holds
     * for SET_OF and SET.
     */
    public static final int SEQUENCE_OF = 16;
    public static final int SET = 17;
    public static final int SET_OF = 17;
    public static final int PRINTABLESTRING = 19;
    public static final int IA5STRING = 22;
    public static final int UTCTIME = 23;
    public static final int GENERALIZEDTIME = 24;
    public static final int VISIBLESTRING = 26;
    public static final int BMPSTRING = 30;

    /** Name of the object that decoded this tag. */
    public String name;

    /** Offset of the identifier octet. */
    public int tagOffset;

    public byte tagClass;

    public int tagNumber;

    /** 0 none, 1 implicit, 2 explicit. */
    public int taggingMode;

    /** Tag number of the inner identifier of an explicitly tagged value. */
    public int altTagNumber;

    public boolean isConstructed;

    /**
     * Offset of the first content byte in the decoded array, past the identifier and length. For
     * 02 01 05 it is 2, with contentLength 1.
     */
    public int contentOffset;

    public int contentLength;

    @Override
    public String toString() {
        return "tagOffset=" + tagOffset + " class=" + tagClass + " number=" + tagNumber
                + " tagging=" + taggingMode + " constructed=" + isConstructed
                + " contentOffset=" + contentOffset + " contentLength=" + contentLength;
    }
}
