/*
 * Holds an ASN.1 integer as a BigInteger, tagged in the universal class with the
 * Asn1TagInfo.ENUMERATED tag number, together with an optional default held in expectedValue.
 * Values arrive through setValue, through setRawValue (which sets the default) or through
 * decodeContents, which reads a complete tag-length-contents encoding. encodeContents turns the
 * current value back into content bytes. getValue and hasDefault fall back to the default when no
 * value has been set, and selfTest runs decode, print and encode cycles on hand-built buffers.
 */
package dorlato.asn1;

import java.math.BigInteger;

/**
 * ENUMERATED object (universal tag 10): an integer value with an optional default value.
 */
public class IntegerValue extends BaseASN1Object {

    public IntegerValue() {
        super("");
        // universal class, tag 10
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.ENUMERATED);
        setTagNumber(Asn1TagInfo.ENUMERATED);
    }

    public IntegerValue(String name) {
        super(name);
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.ENUMERATED);
        setTagNumber(Asn1TagInfo.ENUMERATED);
    }

    /**
     * The value is passed through setValue, so only a BigInteger or a String takes effect.
     */
    public IntegerValue(String name, Object value) {
        super(name);
        setTagClass(TagClass.UNIVERSAL);
        setTagging(0);
        setDefaultTag(Asn1TagInfo.ENUMERATED);
        setTagNumber(Asn1TagInfo.ENUMERATED);
        setValue(value);
    }

    /**
     * Current value; it stays null until set or decoded, and until then getValue falls back to
     * expectedValue.
     */
    private BigInteger value;
    /**
     * Default value; it is set only through setRawValue and is the only thing getObject returns.
     */
    private BigInteger expectedValue;

    public static void selfTest(String[] args) {
        int tag = 0x2, length1 = 1, length2 = 2;
        // Encodes tag 0x2, length 1 and a single zero content byte, which decodes to 0.
        byte[] totalBytes = new byte[2 + length1];
        totalBytes[0] = (byte) tag;
        totalBytes[1] = (byte) length1;

        // Length 2 with contents 0x00 0x80: the leading zero keeps the value positive, so it
        // decodes to 128 rather than -128.
        byte[] badBytes = new byte[2 + length2];
        badBytes[0] = (byte) tag;
        badBytes[1] = (byte) length2;
        badBytes[3] = (byte) 128;

        byte[] gBytes = {};
        IntegerValue bt = new IntegerValue("TestInteger");
        bt.decodeContents(totalBytes);
        System.out.println(bt.toString());
        bt.decodeContents(gBytes);
        System.out.println(bt.toString());
        bt.decodeContents(gBytes);
        System.out.println(bt.toString());
        bt.decodeContents(badBytes);
        System.out.println(bt.toString());
        bt.decodeContents(gBytes);
        System.out.println(bt.toString());

        // Masking with 0xFF prints each byte as 0 to ff instead of a negative number.
        byte[] enc = bt.getEncoded();
        for (int i = 0; i < enc.length; i++)
            System.out.println(Integer.toString(enc[i] & 0xFF, 16));

        bt.decodeContents(gBytes);
        System.out.println(bt.toString());

        enc = bt.getEncoded();
        for (int i = 0; i < enc.length; i++)
            System.out.println(Integer.toString(enc[i] & 0xFF, 16));

        if (args.length > 0) {
            // Prints the minimal two's-complement bytes of a decimal argument; for example 255
            // prints a length of 2, then 0 and -1.
            BigInteger value = new BigInteger(args[0]);

            byte[] values = value.toByteArray();
            System.out.println(Integer.toString(values.length));
            for (int i = 0; i < values.length; i++)
                System.out.println(Integer.toString(values[i]));
        }
    }

    /**
     * Sets the value.
     */
    @Override
    public void setValue(Object idx) {

        // Any other type, including null, is ignored and the previous value stays. A String must
        // be decimal, or the BigInteger constructor throws NumberFormatException.
        if (idx instanceof BigInteger) {
            value = (BigInteger) idx;
        } else if (idx instanceof String) {
            value = new BigInteger((String) idx);
        }
    }

    @Override
    public void decodeContents(byte[] ebuf) {
        // ebuf holds a whole encoding starting at offset 0. decodeTag supplies where the contents
        // begin and how long they are, and its name and tag number replace the ones the
        // constructor set.
        Asn1TagInfo atag = decodeTag(ebuf, 0);
        setName(atag.name);
        setConstructed(atag.isConstructed);
        setTagNumber(atag.tagNumber);

        byte[] value = new byte[atag.contentLength];
        System.arraycopy(ebuf, atag.contentOffset, value, 0, atag.contentLength);

        // Contents are read as big-endian two's complement, so 0xFF gives -1 and 0x00 0xFF gives
        // 255. Empty contents make this constructor throw NumberFormatException.
        this.value = new BigInteger(value);
    }

    /**
     * hasDefault method
     * 
     */
    @Override
    public boolean hasDefault() {
        // true when a default is set and the value is missing or equal to it
        if (expectedValue != null) {
            // A missing value and a value equal to the default both count as carrying the default;
            // for example, default 0 with value 0 returns true.
            if (value == null && expectedValue != null)
                return true;
            if (value != null && expectedValue != null && value.equals(expectedValue))
                return true;
        }
        return false;
    }

    /**
     * get-value
     * 
     * @return value
     */
    @Override
    public Object getValue() {
        return value != null ? value : expectedValue != null ? expectedValue : null;
    }

    /**
     * set-raw-value
     * 
     * @param exptected
     */
    @Override
    public void setRawValue(Object exptected) {
        if (exptected instanceof BigInteger) {
            this.expectedValue = (BigInteger) exptected;
        }

        if (exptected instanceof String) {
            this.expectedValue = new BigInteger((String) exptected);
        }
    }

    /**
     * Return the object's value as an Object.
     * 
     * @return the Object.
     */
    @Override
    public Object getObject() {
        return expectedValue;
    }

    @Override
    protected byte[] encodeContents() {
        // toByteArray gives the shortest two's-complement form, so 128 encodes as 0x00 0x80. Only
        // the explicit value is used here, never the default.
        return value.toByteArray();
    }

    @Override
    public String toString() {
        if (value != null) {
            return new String(super.toString() + " value = " + value.toString());
        } else {
            return new String(super.toString());
        }
    }
}
