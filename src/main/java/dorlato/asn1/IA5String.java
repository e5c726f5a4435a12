package dorlato.asn1;

/**
 * An IA5String.  IA5 stands for International Alphabet 5. This is an alias to ASCII Character Set.
 */

public class IA5String extends BaseASN1Object {

  /** Instance variable to store the current string */
  private String value;

  /**
   * Creates an empty IA5String.
   *
   * @param name Identifier for the IA5String object
   */
  public IA5String (String name) {
    super(name);
    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.IA5STRING);
    setTagNumber(Asn1TagInfo.IA5STRING);
  }

  /**
   * Creates a new IA5String with a value object
   */

  public IA5String (String name, Object value) {
    super(name);
    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.IA5STRING);
    setTagNumber(Asn1TagInfo.IA5STRING);
    setValue(value);
  }


  /**
   * Assigns a new value to this IA5String class. Values other than java.lang.String are ignored.
   *
   * @param value The new value.
   */
  public void setValue(Object value) {
    if (value instanceof String) {
      this.value = (String)value;
    }
  }


  /**
   * Decoding the given byte array. The method sets the various attributes, like tag class, tag number, tagging mode etc.
   */
  public void decodeContents(byte[] raw) {
    Asn1TagInfo tagInfo	= decodeTag(raw, 0);

    setTagClass(tagInfo.tagClass);
    setTagging(tagInfo.taggingMode);
    setTagNumber(tagInfo.tagNumber);

    if (tagging == 2) {
      //The default tag of the IA5String type is used
      setTagNumber(Asn1TagInfo.IA5STRING);
    }

    //	Store content
    value = new String( raw, tagInfo.contentOffset, tagInfo.contentLength );
  }

  /** Returns the value of the object */
  public Object getValue() {
    return value;
  }

  /** Returns the DER encoding of the object */
  protected byte[] encodeContents() {
    return value.getBytes(); // it is already stored in octets
  }

  /**
   * Returns a string representation of the object for debugging
   */
  public String toString() {
    return (value == null)? new String( super.toString() ): value;
  }

  public static void runDemo(String[] args) {
    IA5String ia5String1 = new IA5String("TestIA5String", "Test string");
    byte[] enc;

    System.out.println(ia5String1.toString());
    enc = ia5String1.getEncoded();
    for (int i = 0; i < enc.length; i++)
      System.out.println(Integer.toString(enc[i] & 0xff, 16));
  }
}
