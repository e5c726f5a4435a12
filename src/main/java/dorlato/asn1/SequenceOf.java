/*
 * Holds a SEQUENCE OF, a list of components that must all be of one element class. decodeContents
 * walks the child TLVs inside the outer content. For each child it creates an instance of
 * componentClass through its no-argument constructor, names it, adds it, and passes it a copy of
 * that child's own TLV bytes. encodeContents concatenates each component's getEncoded output. With
 * the one-argument constructor componentClass stays null, so add accepts nothing and decoding
 * fails.
 */
package dorlato.asn1;

import java.util.Vector;

public class SequenceOf extends BaseASN1Object {
  protected Vector components = new Vector();

  private Class componentClass;

  public SequenceOf(String name) {
    super(name);

    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.SEQUENCE_OF);
    setTagNumber(Asn1TagInfo.SEQUENCE_OF);
    setConstructed(true);
  }

  public SequenceOf(String name, Object className) {
    super(name);

    setTagClass(TagClass.UNIVERSAL);
    setTagging(0);
    setDefaultTag(Asn1TagInfo.SEQUENCE_OF);
    setTagNumber(Asn1TagInfo.SEQUENCE_OF);
    setConstructed(true);

    if (className instanceof Class)
      componentClass = (Class)className;
    else {
      // A non-Class argument acts as a prototype: only its runtime class is kept.
      componentClass = className.getClass();
    }
  }

  public void setValue(Object elements) {
    if (elements instanceof Vector) {
      // The given Vector itself is stored, not a copy, so later changes by the caller show here.
      // Non-Vector values leave the current list unchanged.
      components = (Vector)elements;
    }
  }

  public void decodeContents(byte[] raw) {
    int offset;

    Asn1TagInfo tagInfo = decodeTag(raw, 0);

    setTagClass(tagInfo.tagClass);
    setTagging(tagInfo.taggingMode);
    setTagNumber(tagInfo.tagNumber);

    log("SequenceOf." + getName2() + ".decode: " + toString());
    log("SequenceOf." + getName2() + ".decode: tagInfo =\n" + tagInfo.toString() + "\n");
    int count = 1;
    offset = tagInfo.contentOffset;
    // Each pass moves offset to the end of one child. For example, 6 content bytes at offset 2
    // holding 02 01 09 02 01 04 give children at offsets 2 and 5, and the loop stops at 8.
    while (offset < (tagInfo.contentOffset + tagInfo.contentLength)) {
      Asn1TagInfo componentInfo = decodeTag(raw, offset);
      log("SequenceOf." + getName2() + ".decode: decoding component specified by:\n" + componentInfo.toString());
      try {
        Asn1Element component = (Asn1Element) componentClass.newInstance();

        component.setName(getName2() + "." + (count++));
        log("SequenceOf." + getName2() + ".decode: added component " + component.getName2());
        add(component);
        // The copy spans the child's identifier and length octets plus its content. A child at
        // tagOffset 2 with contentOffset 4 and length 1 gives 3 bytes, as decodeContents expects a
        // whole TLV.
        int contentSize = componentInfo.contentLength + (componentInfo.contentOffset - componentInfo.tagOffset);
        byte[] contentRaw = new byte[contentSize];
        System.arraycopy(raw, componentInfo.tagOffset, contentRaw, 0, contentRaw.length);
        component.decodeContents(contentRaw);
        log("SequenceOf." + getName2() + ".decode: done: " + component.toString());
      } catch (Exception e) {
        // Any failure, including a null componentClass or a class without a usable constructor,
        // surfaces as IllegalArgumentException.
        throw new IllegalArgumentException("cannot decode a component of " + getName2() + ": " + e, e);
      }

      offset = componentInfo.contentOffset + componentInfo.contentLength;

    } // end while
  } // end decode()

  public Object getValue() {
    return (Object) components;
  }

  public void add(Asn1Element element) {
    // The runtime class must be exactly equal, so subclasses and other types are dropped silently.
    if (element.getClass().equals(componentClass))
      components.addElement(element);
  }

  public Asn1Element findComponent(String name) {
    if (components != null) {
      for (int i = 0; i < components.size(); i++) {
        Asn1Element element = (Asn1Element) components.elementAt(i);
        String elementName = element.getName2();

        // Matching ignores case and returns the first match, or null if none matches.
        if (elementName != null && elementName.equalsIgnoreCase(name))
          return element;
      }
    }
    return null;
  }

  protected byte[] encodeContents() {
    byte[] retBytes;
    Vector elementEncodings = new Vector(components.size());
    int length = 0;

    // Null content lets getEncoded omit an empty sequence that is marked optional.
    if (components.size() == 0)
      retBytes = null;
    else {
      for (int i = 0; i < components.size(); i++) {
        Asn1Element element = (Asn1Element) components.elementAt(i);
        byte[] elementEncoding = element.getEncoded();

        elementEncodings.addElement(elementEncoding);
        length += elementEncoding.length;
      }

      retBytes = new byte[length];
      int offset = 0;
      for (int i = 0; i < elementEncodings.size(); i++)  {
        byte[] temp = (byte[]) elementEncodings.elementAt(i);
        System.arraycopy(temp, 0, retBytes, offset, temp.length);
        offset += temp.length;
      }
    }
    return retBytes;
  }

  protected void reset() {
  }

  public String toString() {
    return new String(super.toString());
  }

  public static void runDemo(String[] args) {
    SequenceOf seq;

    try {
      log("SequenceOf.main: creating a new SequenceOf");
      seq = new SequenceOf("sequenceOf", Class.forName("dorlato.B.B.E"));
      log("SequenceOf.main: adding integers");
      // add keeps these only if IntegerType equals the class loaded above.
      seq.add(new IntegerType("", "9"));
      seq.add(new IntegerType("", "4"));

      log("SequenceOf.main: decoding");

      byte[] enc = seq.getEncoded();

      for (int i = 0; i < enc.length; i++)
        System.out.print(Integer.toString(enc[i] & 0xff, 16) + " ");
      System.out.println("");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
