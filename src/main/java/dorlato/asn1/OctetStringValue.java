/*
 * Holds an ASN.1 OCTET STRING as a raw byte array, tagged in the universal class with
 * Asn1TagInfo.OCTET_STRING. decodeContents copies the contents out of a complete encoding,
 * setValue stores a caller's array, and encodeContents hands the stored array back for encoding.
 */
package dorlato.asn1;

/**
 * OctetString object.
 */
public class OctetStringValue extends BaseASN1Object {

	public OctetStringValue() {
		super("");
		// universal class, tag 4
		setTagClass( TagClass.UNIVERSAL) ; 
		setTagging(0);
		setDefaultTag(Asn1TagInfo.OCTET_STRING);
		setTagNumber(Asn1TagInfo.OCTET_STRING);
	}
	
	public OctetStringValue(String name) {
		super(name);
		setTagClass( TagClass.UNIVERSAL) ; 
		setTagging(0);
		setDefaultTag(Asn1TagInfo.OCTET_STRING);
		setTagNumber(Asn1TagInfo.OCTET_STRING);
	}
	
	public OctetStringValue(String name, Object value) {
		super(name);
		setTagClass( TagClass.UNIVERSAL) ; 
		setTagging(0);
		setDefaultTag( Asn1TagInfo.OCTET_STRING ) ; 
		setTagNumber(Asn1TagInfo.OCTET_STRING);
		// Values that are not byte[] are dropped here, because setValue would fail its cast on
		// them.
		if ( value instanceof byte[] ) setValue(value) ; 
	}

	private byte [] octets;
	
	public static void selfTest( String[] args)
	{
		// Builds an encoding with tag 4 and length 6 by hand, then decodes it, prints it and
		// hex-dumps the re-encoding.
		int tag = 0x4,
			length = 6;
	  byte[] totalBytes = new byte[2 + length];
	  totalBytes[0] = (byte)tag;
	  totalBytes[1] = (byte)length;
	  totalBytes[2] = 'd';
	  totalBytes[3] = 'a';
	  totalBytes[4] = 't';
	  totalBytes[5] = 'i';
	  totalBytes[6] = 'd';
	  OctetStringValue os = new OctetStringValue("TestOctetString");
	
	  os.decodeContents(totalBytes);
	  System.out.println(os.toString());
		byte [] enc = os.getEncoded();
	  for (int i = 0; i < enc.length; i++)
		System.out.println(Integer.toString(enc[i] & 0xFF, 16));
	
	}
	
	/**
	 * Sets the value.
	 */
	@Override
	public void setValue( Object idx) {
		log("OctetString.setValue: setting value to " + idx);
		// Stores the caller's array itself, so later changes to that array show up in the
		// encoding. An argument that is not byte[] throws ClassCastException.
		this.octets = (byte[]) idx;
	}

	@Override
	public void decodeContents(byte[] ebuf) {
		Asn1TagInfo atag = decodeTag(ebuf, 0);
		setName(atag.name);
		setConstructed(atag.isConstructed);
		setTagNumber(atag.tagNumber);
		// Keeps the default tag at OCTET_STRING even when the decoded tag number differs.
		setDefaultTag( Asn1TagInfo.OCTET_STRING ); 
		
		octets = new byte[atag.contentLength];
		System.arraycopy(ebuf, atag.contentOffset, octets, 0, atag.contentLength);
	}

	/**
	 * Return the object's value as an Object.
	 * 
	 * @return the Object.
	 */
	@Override
	public Object getValue() {
		return octets;
	}

	@Override
	protected byte[] encodeContents() {
		if ( octets == null ) {
			log("OctetString.getContentEncoding: value is null!");
		}
		
		// Returns null when nothing was set; the null case is only logged.
		return octets;
	}
	
	@Override
	public String toString() {
		if ( octets != null ) {
			return new String(super.toString() + " length =\t" + octets.length);
		} else {
			return new String(super.toString());
		}
	}
}
