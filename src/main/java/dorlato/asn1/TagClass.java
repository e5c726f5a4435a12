package dorlato.asn1;

/**
 * The tag classes, as the top two bits of the identifier octet.
 */
public final class TagClass {

    public static final byte UNIVERSAL = 0x00;
    public static final byte APPLICATION = 0x40;
    /**
     * As a byte this is -128, the value the cms classes pass directly.
     */
    public static final byte CONTEXT = (byte) 0x80;
    public static final byte PRIVATE = (byte) 0xC0;

    private TagClass() {
    }
}
