/*
 * Holds a UTF8String value as a Java string. Decoding reads the content octets both as UTF-8,
 * which getValue and encodeContents use, and as EUC-KR, which is available only through
 * getEucKrValue.
 */
package dorlato.asn1;

  /**
   * An implementation of the ASN.1 UTF-8 string
   */
  public class Utf8StringType extends BaseASN1Object
  {
	private String utf8Value;
	/**
	 * Set only by decodeContents, so it stays null for values given through setValue.
	 */
	private String eucKrValue;
	
	public Utf8StringType()
	{
		this("uTF8String");
	}

	public Utf8StringType(String name)
	{
		super(name);
		setTagClass(TagClass.UNIVERSAL);
		setTagging(0);
		setDefaultTag(Asn1TagInfo.UTF8STRING);
		setTagNumber(Asn1TagInfo.UTF8STRING);
	}

	public Utf8StringType(String name,Object v)
	{
		super(name);
		setTagClass(TagClass.UNIVERSAL);
		setTagging(0);
		setDefaultTag(Asn1TagInfo.UTF8STRING);
		setTagNumber(Asn1TagInfo.UTF8STRING);
		setValue(v);
	}

	/**
	 * Encodes a two-character non-ASCII string and prints each encoded byte in hex on its own
	 * line.
	 */
	public static void main(String[] args)
	{
		Utf8StringType testUtf8=new Utf8StringType("TestUTF8String","\ud55c\uae00");
		
		System.out.println(testUtf8.toString());
		
		byte[] utf8Encoded=testUtf8.getEncoded();
		
		for ( int i=0; i<utf8Encoded.length; i++ )
		{
			System.out.println(Integer.toString((utf8Encoded[i]&0x0000ff),16));
		}
	}
	
	public void setValue(Object value)
	{
		// Values that are not strings are ignored.
		if (value instanceof String)
		{
		try {
			this.utf8Value=(String)value;
		} catch (Exception e) {
			this.utf8Value=null;
		}
		}
	}
	
	public void decodeContents(byte[] buffer)
	{
		Asn1TagInfo tagInfo=decodeTag(buffer,0);
		setTagClass(tagInfo.tagClass);

		setConstructed(tagInfo.isConstructed);
		setTagNumber(tagInfo.tagNumber);
		setDefaultTag(Asn1TagInfo.UTF8STRING);
	
	// A charset failure prints a warning and leaves that field as it was, so each decoding stands
	// on its own.
	try {
	   this.utf8Value=new String(buffer,tagInfo.contentOffset,tagInfo.contentLength,"UTF-8");
		} catch (Exception e) {
	System.err.println("<WARN> unsupported charset: "+e);
	}
	try {
		this.eucKrValue=new String(buffer,tagInfo.contentOffset,tagInfo.contentLength,"euc-kr");
		} catch (Exception e) {
	System.err.println("<WARN> unsupported charset: "+e);
	}

	}
	
	public Object getValue()
	{
	  	return utf8Value;
	}

	protected byte[] encodeContents()
	{
		byte[] utf8Encode;
		try {
			// When no value is set, the exception is caught and null is returned instead of
			// content octets.
			utf8Encode=utf8Value.getBytes("UTF8");
		} catch (Exception e) {
			utf8Encode=null;
		}
	return utf8Encode;
	}



public Object getEucKrValue()
{
	return eucKrValue;
}
public String toString()
{
  return (utf8Value!=null)?utf8Value:(new String(super.toString()));
}

  }
