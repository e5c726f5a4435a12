package dorlato.asn1;

import java.math.BigInteger;

/**
 * BIT STRING object.
 */
public class BitString extends BaseASN1Object {
  /**
   * This byte array holds the content bytes of the bit string, without the octet that
   * indicates the number of unused bits in the last byte.
   */
  protected byte[] bits;

  /** number of unused bits at the end of the bit string */
  protected int unusedBits = 0;

  /** Creates an empty BIT STRING */
  public BitString () {
    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.BIT_STRING);
    setTagNumber(Asn1TagInfo.BIT_STRING);
  }


  /** Creates an empty BIT STRING */
  public BitString (String name) {
    super(name);
    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.BIT_STRING);
    setTagNumber(Asn1TagInfo.BIT_STRING);
  }

  /**
   * Creates an object from the parameters.
   *
   * @param name Identifier for the object.
   */
  public BitString (String name, Object value) {
    super(name);
    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.BIT_STRING);
    setTagNumber(Asn1TagInfo.BIT_STRING);

    if (value instanceof byte[]) {
      setValue(value);
    }
  }

  /**
   * Encodes a boolean array to a corresponding byte array as a BIT STRING, including tag and length.
   */
  public static byte[] encodeBits(boolean[] booleans) {
    byte[] bits;

    // Set bits
    BigInteger integer = new BigInteger("0");
    for(int i=0; i<booleans.length; i++ ) {
      if( booleans[i] )
        integer = integer.setBit( booleans.length-i );
    }

    // Right shift all unnecessary zero bits and get the number of unused bits in the end octet
    int unusedBits = integer.getLowestSetBit();
    integer = integer.shiftRight( unusedBits );
    int octets = integer.signum() == 0 ? 0 : (booleans.length - unusedBits + 8)/8;
    unusedBits = 8 - (booleans.length - unusedBits + 1)%8;
    if( unusedBits == 8 || integer.signum() == 0 )
      unusedBits = 0;
    integer = integer.shiftLeft( unusedBits );

    byte[] temp = integer.toByteArray();
    if( temp[0] == 0 ) {
      bits = new byte[temp.length - 1];
      System.arraycopy( temp, 1, bits, 0, bits.length);
    } else {
      bits = temp;
    }
    if( bits.length < octets ) {
      // leading octets of false flags
      byte[] padded = new byte[octets];
      System.arraycopy( bits, 0, padded, octets - bits.length, bits.length);
      bits = padded;
    }

    // Tag, length, unused bits octet and the bits
    byte[] encoded = new byte[bits.length + 3];
    encoded[0] = 3;
    encoded[1] = (byte) (bits.length + 1);
    encoded[2] = (byte) unusedBits;
    System.arraycopy( bits, 0, encoded, 3, bits.length);

    return encoded;
  }

  public static void runDemo(String[] args) {
    byte[] enc = {4,6,100,97,116,105,100,0};
    BitString bitString = new BitString("TestBitString");

    bitString.decodeContents( enc );
    System.out.println(bitString.toString());
    enc = bitString.getEncoded();
    for (int i = 0; i < enc.length; i++)
      System.out.println(Integer.toString(enc[i] & 0xff, 16));
  }


  /** Set the value of the object to a new value. @param bits Object that holds the new bit array */
  public void setValue(Object bits) {
    this.bits = (byte[])bits;
  }


  /**
   * Decodes the given encoding and sets the class attributes.
   * @param raw The corresponding part of the whole encoding.
   */
  public void decodeContents(byte[] raw) {
    Asn1TagInfo tagInfo = decodeTag(raw,0);

    setTagClass(tagInfo.tagClass);
    setTagging(tagInfo.taggingMode);
    setTagNumber(tagInfo.tagNumber);

    if (tagInfo.contentLength < 1) {
      throw new IllegalArgumentException("BIT STRING without unused bits octet");
    }

    //	Store contents into an array
    unusedBits = raw[tagInfo.contentOffset] & 0xff;
    bits = new byte[tagInfo.contentLength-1];
    System.arraycopy(raw, tagInfo.contentOffset+1, bits, 0, tagInfo.contentLength-1);
  }

  /** Returns the bits of this bit string. @return An array containing the bits. */
  public Object getValue() {
    return bits;
  }


  /**
   * Does the actual encoding. It is called by getEncoded()
   */
  protected byte[] encodeContents() {
    byte[] retBytes;

    if( bits == null ) {
      log ("BitString."+getName2()+".getContentEncoding: value not set, returning null");
      retBytes = null;
    } else {
      retBytes = new byte[bits.length + 1];
      retBytes[0] = (byte)unusedBits;
      System.arraycopy(bits, 0, retBytes, 1, bits.length);
      log ("BitString."+getName2()+".getContentEncoding: returning a "+ retBytes.length +" length byte array");
    }
    return retBytes;
  }

  /**
   * Returns a BitArray representation of the current BitString.
   * @return The booleans representing the current bitString
   */
  public boolean[] getBooleans() {
    // Total number of bits
    int numberOfbits = bits.length * 8 - unusedBits;
    // Number of bytes in the byte array
    int numberOfBytes = (numberOfbits + 7) / 8;

    // The return boolean array
    boolean[] boolBits = new boolean[numberOfbits];
    int boolCounter = 0;

    // for every byte in the byte array
    for (int i = 0; i < numberOfBytes; i++) {
      // byte from which we'll get the bits
      int temp_usedBits = bits[i];

      // for every bit in an element of the byte array
      for (int j = 0; j < 8; j++) {
        // Create a byte with 1 in the j'th bit
        int testBit = 0x1 << (7-j);

        // If the bit is 1, return true, else return false
        if ((testBit & temp_usedBits) != 0 && boolCounter < numberOfbits)
          boolBits[boolCounter++] = true;
        else if (boolCounter < numberOfbits)
          boolBits[boolCounter++] = false;

      } // end for

    } // end for

    return boolBits;
  }



  /** Returns this object's String representation. */
  public String toString() {
    if ( bits != null )
      return new String(super.toString()+" length =\t" + bits.length);
    else
      return new String( super.toString() );
  }
}
