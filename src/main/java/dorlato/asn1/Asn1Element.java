package dorlato.asn1;

/**
 * An ASN.1 value that can be encoded to and decoded from DER, with its tag and naming
 * properties. BaseASN1Object implements the common part.
 */
public interface Asn1Element {

    /**
     * One of the TagClass bytes.
     */
    byte getTagClass();

    void setTagClass(byte tagClass);

    /**
     * 0 untagged, 1 implicit, 2 explicit, which is how the cms classes set it.
     */
    int getTagging();

    void setTagging(int taggingMode);

    int getTagNumber();

    void setTagNumber(int tagNumber);

    /**
     * The type's universal tag number. Tagging can change the tag number, but not this.
     */
    int getDefaultTag();

    void setDefaultTag(int defaultTagNumber);

    boolean isImplicit();

    boolean isExplicit();

    boolean isConstructed();

    void setConstructed(boolean constructed);

    boolean isOptional();

    void setOptional(boolean optional);

    boolean hasDefault();

    String getName2();

    void setName(String name);

    /** The whole TLV encoding. */
    byte[] getEncoded();

    /** Decodes a whole TLV encoding into this object. */
    void decodeContents(byte[] encoding);

    /** Decodes a whole TLV encoding; classes that keep the received bytes override it. */
    void decode(byte[] encoding);

    Object getValue();

    void setValue(Object value);

    void setRawValue(Object value);

    Object getObject();
}
