package dorlato.asn1;

import java.math.BigInteger;

/**
 * A class for a common inheritance for the ASN.1 objects.
 */

public abstract class BaseASN1Object implements Asn1Element {
  /** Boolean to use when debugging the package */
  private final static boolean DEBUG = false;

  /** Tag class of the object. */
  protected byte tagClass = 0;

  /** Tagging mode for the object: 0 none, 1 implicit, 2 explicit. */
  protected int	tagging = 0;

  /** Current tag number for the object. */
  protected int	tagNumber = -1;

  /** Common default tag number for the object. */
  protected int	defaultTag = -1;

  /** Indicates if the TLV is a constructed or primitive object. */
  protected boolean constructed = false;

  /**
   * Identifier for the object.
   * <P>Used when error messages are sent to the user or for debugging. */
  private String name;

  /** True, if the object is optional in a <code>SEQUENCE</code> or in a <code>SET</code> */
  protected boolean optional = false;


  /*
   * Error handling stuff
   */

  /** Indicates that we're certain this DER is not valid encoding. */
  protected boolean badLength;

  /** Creates an empty object */
  public BaseASN1Object() {
  }

  /**
   * Creates an empty object with the giver name.
   *
   * @param name Identifier for the object.
   */
  public BaseASN1Object(String name) {
    this.name = name;
  }

  /**
   * Creates an object with the given name and value.
   *
   * @param name Identifier for the object.
   * @param obj An Object that holds the <code>name</code>'s value
   */
  public BaseASN1Object(String name, Object obj) {

    this.name = name;
    setValue(obj);
  }

  /**
   * Debugging. (utility)
   *
   * @param msg what's on your mind?
   */
  protected static void log(String msg){
    if(DEBUG)
      System.out.println(msg);
  }


  /**
   * Decodes the object identification octets, the object's length and sets the
   * TLV objects properties.
   *
   * @param bin the input byte array
   * @param offset the current offset in the current decoding TLV
   * @return a Asn1TagInfo object, which contains the TLV decoding information
   */
  protected Asn1TagInfo decodeTag(byte[] bin, int offset)  {
    Asn1TagInfo retObject = new Asn1TagInfo();
    retObject.tagOffset = offset;
    retObject.name = name;
    retObject.isConstructed = (bin[offset] & 0x20) != 0;
    retObject.tagClass = (byte) (bin[offset] & 0xC0);
    retObject.tagNumber = bin[offset] & 0x1f;
    int i = 0;

    //  Decode tag class
    switch(retObject.tagClass) {
      default:
        break;
      case 64:
        log("Application class");
        break;
      case -128:
        log("Context class");
        break;
      case -64:
        log("Private class");
        break;
    }

    if ((bin[offset] & 0x20) != 0) {
      if ((bin[offset] & 0x20) == 0) {
      }
      if (retObject.tagClass != 0) {
        retObject.taggingMode = 2; // explicit
        // skip the outer identifier and length octets
        offset++;
        if((bin[offset] & 0x80) == 0) {
          offset++;
        } else {
          offset += (1 + (bin[offset] & 0x7f));
        }
      }
    } else {
      if (retObject.tagClass != 0) {
        retObject.taggingMode = 1; // implicit
      }
    }

    // Skip the tag number
    if(retObject.taggingMode != 1 )  {
      retObject.altTagNumber = bin[offset] & 0x1f;
    }
    switch (retObject.taggingMode) {
      case 1:
        log("Implicit tag " + retObject.tagNumber);
      case 2:
        log("Explicit tag " + retObject.tagNumber);
    }
    offset++;

    // Decode object length
    if((bin[offset]&0x80)==0) {
      retObject.contentLength = bin[offset] & 0x7f;
      offset++;
    } else {
      retObject.contentLength = 0;
      int length = bin[offset]&0x7f;
      offset++;
      for(i=0; i<length; i++) {
        if (retObject.contentLength > (Integer.MAX_VALUE >> 8)) {
          throw new IllegalArgumentException("ASN.1 length too large");
        }
        retObject.contentLength = retObject.contentLength << 8;
        retObject.contentLength = retObject.contentLength | (0x00ff & bin[offset]);
        offset++;
      }
    }

    if (retObject.contentLength < 0 || retObject.contentLength > bin.length - offset) {
      throw new IllegalArgumentException("ASN.1 length exceeds encoding");
    }

    retObject.contentOffset = offset;
    return retObject;
  }


  /**
   * Decodes the object identification octets, the object's length and sets the TLV objects properties.
   * An explicitly tagged object whose lengths do not match is rewritten as a SEQUENCE.
   *
   * @param bin the input byte array
   * @param offset the current offset in the current decoding TLV
   * @return a Asn1TagInfo object, which contains the TLV decoding information
   */
  protected Asn1TagInfo decodeTagged(byte[] bin, int offset)  {
    Asn1TagInfo temp = new Asn1TagInfo();
    temp.tagOffset = offset;
    temp.tagClass = (byte) (bin[offset] & 0xC0);
    temp.tagNumber = bin[offset] & 0x1f;

    int	taggedLength = 0;
    int untaggedLength = 0;

    if ((bin[offset] & 0x20) != 0) {
      if (temp.tagClass != 0) {
        temp.taggingMode = 2; // explicit
        // Now decode length bytes
        offset++; // skips identifier octet
        if ((bin[offset] & 0x80) == 0) {
          offset++; // skips the length octet
        } else {
          offset += (1 + (bin[offset] & 0x7f));
        }
        offset++; // skips the inner identifier octet

        if ((bin[offset] & 0x80) == 0) {
          untaggedLength = bin[offset] & 0x7f;
          offset++;
        } else {
          int length = bin[offset]&0x7f;
          offset++;
          for(int i=0; i<length; i++) {
            untaggedLength = untaggedLength << 8;
            untaggedLength = untaggedLength | (0x00ff & bin[offset]);
            offset++;
          }
        }
        int untaggedEnd = offset;
        // Now read the outer length bytes.
        // Back to beginning.
        offset = temp.tagOffset;
        offset++; // Skip identifier octet
        if ((bin[offset] & 0x80) == 0) {
          taggedLength = bin[offset] & 0x7f;
          offset++;
        } else {
          int length = bin[offset]&0x7f;
          offset++;
          for(int i=0; i<length; i++) {
            taggedLength = taggedLength << 8;
            taggedLength = taggedLength | (0x00ff & bin[offset]);
            offset++;
          }
        }

        if ((taggedLength - untaggedLength) != (untaggedEnd - offset)) {
          badLength = true;
          bin[temp.tagOffset] = 0x30; // universal, constructed SEQUENCE
        } else {
          badLength = false;
        }
      }
    }
    return decodeTag(bin, temp.tagOffset);
  }

  /** Return the class of this object */
  public byte getTagClass() {
    return tagClass;
  }

  /**
   * Set the class of this object
   *
   * @param tagClass Class of the current object.
   */
  public void setTagClass(byte tagClass) {
    this.tagClass = tagClass;
  }

  /** Return the method of tagging the class: NONE, IMPLICIT or EXPLICIT */
  public int getTagging() {
    return tagging;
  }

  /**
   * Set the tagging mode of this object: NONE, IMPLICIT or EXPLICIT
   *
   * @param taggingMode Tagging mode.
   */
  public void setTagging(int taggingMode) { tagging = taggingMode; }

  /** Return a byte array that contains the TLV encoded bytes of the specific class */
  public byte[] getEncoded() {

    //  Content encoding
    byte[] content = encodeContents();

    // If optional and empty raw value, don't encode
    if ((content==null) && isOptional()) {
      log ("BaseASN1Object."+getName2()+".getEncoded: no contents for optional field, returning null");
      return null;
    }

    // Length encoding
    byte[] lengthBytes = encodeLength(content);

    //	The new byte array.
    byte[] newContent = new byte[1 + lengthBytes.length + content.length];

    if (tagging == 0) {
      tagNumber = defaultTag;}
    //	Add tag and tagnumber
    if(tagging == 2)
      newContent[0] = (byte)(defaultTag);
    else
      newContent[0] = (byte)(tagClass | tagNumber);
    //  Set the constructed flag
    if (constructed)
      newContent[0] = (byte)(newContent[0] | 32);

    //	add length
    System.arraycopy(lengthBytes, 0, newContent, 1, lengthBytes.length);

    // add contents
    System.arraycopy(content, 0, newContent, 1+lengthBytes.length, content.length);

    //Check for explicit tagging and wrap the object if necessary
    if (tagging != 2) {
      return newContent;
    } else {
      lengthBytes = encodeLength(newContent);
      byte[] tagObject = new byte[lengthBytes.length + 1  + newContent.length];
      tagObject[0] = (byte)(tagClass | 32 | tagNumber);
      System.arraycopy(lengthBytes, 0, tagObject, 1, lengthBytes.length);
      System.arraycopy(newContent, 0, tagObject, 1+lengthBytes.length, newContent.length);
      return tagObject;
    }

  } // end getEncoded()

  /**
   * Decodes the encoding and sets the values of the object.
   * Subclasses override this; the base version does nothing.
   *
   * @param raw The whole encoding of the object, at least from the beginning of the content's part at the TLV object's encoding.
   */

  public void decodeContents(byte[] raw) {
  }

  /** Decodes a whole TLV encoding into this object. */
  public void decode(byte[] raw) {
    decodeContents(raw);
  }

  /** Return the TLV encoding of this object. */
  public byte[] encode() {
    return getEncoded();
  }

  /** Return a boolean value indicating whether the object is optional or not */
  public boolean isOptional() {
    return optional;
  }

  /** Set a boolean value indicating whether the object is optional or not */
  public void setOptional(boolean optional) {
    this.optional = optional;
  }

  /** True, if the object has a default value */
  public boolean hasDefault() {
    return false;
  }


  /** Set the value of the object to a new value; does nothing here. @param value object that holds the new value */
  public void setRawValue(Object value) {
  }


  /** Return the value of the object */
  public Object getObject() {
    return getValue();
  }


  /**
   * Encodes the length information of the tag in definite form. Lengths above 127
   * use the long form.
   *
   * @param contentBytes Byte array that contains the encoded content of the object.
   * @return The byte array that contains the encoded length of the object.
   */
  protected byte[] encodeLength(byte[] contentBytes) {
    byte[] lengthBytes;

    if (contentBytes == null) {
      lengthBytes = new byte[1];
      lengthBytes[0] = 0x00;
    } else {
      int length = contentBytes.length;

      if (length < 128) {
        lengthBytes = new byte[1];
        lengthBytes[0] = (byte)length;
      } else {
        String lengthString = Integer.toString(length);
        BigInteger bi = new BigInteger(lengthString);

        byte[] tmp_array = bi.toByteArray();

        /**
         * Drop the leading zero sign byte that BigInteger may add.
         */
        byte[] zeroTest;
        if (tmp_array[0] == 0) {
          zeroTest = new byte[(tmp_array.length - 1)];
          System.arraycopy(tmp_array, 1, zeroTest, 0, zeroTest.length);
        } else {
          zeroTest = tmp_array;
        }

        lengthBytes = new byte[zeroTest.length + 1];
        lengthBytes[0] = (byte)(0x80 | zeroTest.length);
        System.arraycopy(zeroTest, 0, lengthBytes, 1, zeroTest.length);
      }
    } // end if-else
    return lengthBytes;
  } // end encodeLength()


  /** Set the name of the component. Used in debugging and error messages. */
  public void setName(String name) {
    this.name = name;
  }


  /**
   * Set the implicit tag number of the current object. Used mostly internally
   * and only when necessary.
   *
   * @param tagNumber New implicit tag number
   */

  public void setTagNumber(int tagNumber) {
    this.tagNumber = tagNumber;
  }


  /**
   * Set the default tag number of the current object. The default values are specified
   * by each objects specific class.
   *
   * @param defaultTagNumber Default tag.
   */

  public void setDefaultTag(int defaultTagNumber) {
    defaultTag = defaultTagNumber;
  } // end setDefaultTag()


  // dump byte array
  protected void dumpBytes(byte[] bytes) {
    for(int i=0; i<bytes.length; i++) {
      int temp = (0x00FF & bytes[i]);

      if( temp < 16 ) {
        System.out.print("0"+Integer.toString(temp,16)+" ");
      } else {
        System.out.print(Integer.toString(temp,16)+" ");
      }
      if( (i+1)%8 == 0 ) {
        System.out.print( " " );
      }
      if( (i+1)%16 == 0 ) {
        System.out.println("");
      }
    }
    System.out.println("");
  }

  /** Return tagNumber of the object */
  public int getTagNumber() {
    return tagNumber;
  }


  /** Return the default tag number of the object */
  public int getDefaultTag() {
    return defaultTag;
  }


  /** Return the identifier of the object. Used in debugging and error messages. */
  public String getName2() {
    return name;
  }


  /** Return true, if the object is implicitly tagged. */
  public boolean isImplicit() {
    return (tagging == 1)? true: false;
  }


  /** Return true, if the object is explicitly tagged. */
  public boolean isExplicit() {
    return (tagging == 2)? true: false;
  }


  /** Return true if object is encoded in the constructed format */
  public boolean isConstructed() {
    return (constructed)? true: false;
  }


  /** Set a boolean value indicating whether the object is constructed or not */
  public void setConstructed(boolean constructed) {
    this.constructed = constructed;
  }

  /**
   * Do the actual encoding. It is called by getEncoded().
   * It might return a null if a simple and primitive type without a value
   * has been initialized.
   */
  protected byte[] encodeContents() {
    return null;
  }

  /** Return a String representation of the object for debugging */
  public String toString() {
    /*
     UNIVERSAL		= 00000000
     APPLICATION 	= 01000000
     CONTEXT		= 10000000
     PRIVATE		= 11000000
     NONE			= 0
     IMPLICIT		= 1
     EXPLICIT		= 2
     */

    String objectString = new String("[");

    //  Tag class
    switch (tagClass) {
      default:
        objectString = objectString.concat("Universal ");
        break;
      case 64:
        objectString = objectString.concat("Application ");
        break;
      case -128:
        objectString = objectString.concat("Context ");
        break;
      case -64:
        objectString = objectString.concat("Private ");
        break;
    } // end switch

    //  Tagging
    switch (tagging) {
      case 1:
        objectString = objectString.concat("Implicit ");
        break;
      case 2:
        objectString = objectString.concat("Explicit ");
        break;
    } // end switch

    if (tagClass == 0) {
      switch (tagNumber) {
        case 2:
          objectString = objectString.concat("Integer");
          break;
        case 3:
          objectString = objectString.concat("Bit string");
          break;
        case 4:
          objectString = objectString.concat("Octet string");
          break;
        case 5:
          objectString = objectString.concat("NULL");
          break;
        case 6:
          objectString = objectString.concat("");
          break;
        case 16:
          objectString = objectString.concat("Sequence");
          break;
        case 17:
          objectString = objectString.concat("Set");
          break;
        case 19:
          objectString = objectString.concat("Printable\tstring");
          break;
        case 20:
          objectString = objectString.concat("T61 string");
          break;
        case 22:
          objectString = objectString.concat("IA5 string");
          break;
        case 23:
          objectString = objectString.concat("UTC Time");
          break;
      } // end switch
    } // end if
    else {
      objectString = objectString.concat(Integer.toString(tagNumber));
    }
    objectString = objectString.concat(" " + getName2() + "]");

    return objectString;
  }

}
