/*
 * Holds an ASN.1 element whose type the caller cannot decode, kept as its complete raw encoding
 * with tag and length octets included, and returns those bytes unchanged from getValue and
 * getEncoded. Its tag class, tag number and default tag are all zero, so ChoiceType and SetType
 * treat it as matching any encoded tag. resolveType reads the first identifier octet to build a
 * concrete element for a few primitive universal types. toString shows the bytes as a hex dump.
 */
package dorlato.asn1;

import java.nio.charset.StandardCharsets;

/**
 * AnyType represents an ASN.1 object of unknown type.  The purpose
 * of this type is to allow a field to be retrieved from an object
 * that the caller knows will be returned, but for which the caller
 * does not have a decoder.  The value of the field can be returned
 * to the caller as an AnyType object and the caller can use this
 * class to extract the value from the object.
 */
public class AnyType extends BaseASN1Object
{
    /**
     * The full encoding, from the tag through the contents; null until setValue or decodeContents
     * supplies bytes.
     */
    private byte[] value;

    public AnyType()
    {
        super();
	setTagClass((byte)0);
	setTagging(0);
	setDefaultTag(0);
	setTagNumber(0);
    }

    public AnyType(String n)
    {
	super(n);
	setTagClass((byte)0);
	setTagging(0);
	setDefaultTag(0);
	setTagNumber(0);
    }
    public AnyType(String n,Object x)
    {
	super(n,x);
	setTagClass((byte)0);
	setTagging(0);
	setDefaultTag(0);
	setTagNumber(0);

	if (x instanceof byte[])
	    setValue(x);
    }

    /**
     * Raw bytes are kept as they are, and another element contributes its full encoding; any other
     * type leaves the current value unchanged.
     */
    public void setValue(Object value)
    {
	if (value instanceof byte[])
	    this.value=(byte[])value;
	else if (value instanceof Asn1Element)
	    this.value=((Asn1Element)value).getEncoded();
    }

    public void decodeContents(byte[] buffer)
    {
      setValue(buffer);
    }

    public Object getValue()
    {
      return value;
    }

    public void copyInto(Asn1Element element)
    {
	element.setValue(value);
    }

    public byte[] getEncoded()
    {
      return value;
    }

    public Asn1Element resolveType() throws InstantiationException
    {
	// A value must be present. Only the first identifier octet is read, so a tag number written in
	// the multi-octet form falls through to the error below.
	byte tag=value[0];
	// check if constructed, if so then there is no way to resolve the
	// object (except by looking at what the caller is expecting)
	if ((tag&0x20)!=0)
	    throw new InstantiationException("The object is\tconstructed, cannot determine real type");
	// if any bit set above the tag number bits, then it is implicitely
	// tagged and we cannot determine the type
	if ((tag&~0x3f)!=0)
	    throw new InstantiationException("The object is\timplicitly tagged, cannot determine real type");
	Asn1Element element=null;
	switch ((byte)(tag&0x1f))
	{
	    case 0x2: // INTEGER
		element=new Asn1Integer(this.getName2());
		break;
	    case 0x4: // OCTET STRING
		element=new OctetStringValue(this.getName2());
		break;
	    case 0x6: // OID
		element=new ObjectID(this.getName2());
		break;
	    case 0x13: // PRINTABLE STRING
		element=new Asn1PrintableString(this.getName2());
		break;
	    case 0x16: // IA5STRING
		element=new IA5String(this.getName2());
		break;
	    case 0x17: // UTCTIME
		element=new UtcTimeValue(this.getName2());
		break;
	}
	if (element==null)
	    throw new InstantiationException("cannot determine real type");
	// A printable string gets the decoded ASCII text, while every other type receives the whole
	// encoding to parse itself.
	if (element instanceof Asn1PrintableString)
	    element.setValue(printableContents());
	else
	    element.setValue(value);
	return element;
    }

    private String printableContents()
    {
	// Parses the DER length. A length octet of 0x05 gives 5 bytes from offset 2, while 0x81 0x90
	// gives n=1, a length of 144, and contents from offset 3.
	int len=value[1]&0xff;
	int off=2;
	if (len>0x7f)
	{
	    int n=len&0x7f;
	    len=0;
	    for (int i=0;i<n;i++)
		len=(len<<8)|(value[off++]&0xff);
	}
	return new String(value,off,len,StandardCharsets.US_ASCII);
    }

public String toString()
{
  String retVal=new String("Any ["+this.getName2()+"]:\n");

  if (this.value!=null)
  {
    for (int index=0;index<value.length;index++)
    {
      // Each byte becomes two hex digits, so 10 prints as 0a; an extra space follows every 8 bytes
      // and a newline every 16.
      int entry=value[index]&0x000000ff;
      retVal=retVal.concat(
        ((entry<16)?
          new String("0"+Integer.toString(entry,16)+" "):
          new String(Integer.toString(entry,16)+" ")
        )
      );
       if (((index+1)%8)==0)
      {
        retVal=retVal.concat(" ");
      }
      if (((index+1)%16)==0)
      {
        retVal=retVal.concat("\n");
      }
    }
  }

      return retVal;
    
    
  }
}
