package dorlato.asn1.tbs;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.AnyType;
import dorlato.asn1.TagClass;
import dorlato.x509.Version;
import dorlato.x509.Name;
import dorlato.x509.AlgorithmIdentifier;

/**
 * Sequence of version, subject, subjectPublicKeyInfo and [0] attributes.
 */
public class TbsCertificate extends Asn1Sequence {
	
	private Version version = new Version("version");
 	private Name subject = new Name("subject");
	private AlgorithmIdentifier subjectPublicKeyInfo = new AlgorithmIdentifier("subjectPublicKeyInfo");
	
	private AnyType attributes = new AnyType("attributes");
	
	/**
	 * set-of-attributes 
	 * @param any
	 */
	public void setAttributes(AnyType any) {
		this.attributes = any ; 
		encoded = null ; 
	}
	
	/**
	 * set-version
	 * @param version
	 */
	public void setVersion(Version version) {
		this.version = version ; 
		encoded = null ; 
	}
	
	/**
	 * set-subject-public-key-info
	 * @param pki
	 */
	public void setSubjectPublicKeyInfo(AlgorithmIdentifier pki) {
		this.subjectPublicKeyInfo = pki;
		encoded = null ; 
	}
	
	byte [] encoded ; 
	
	/**
	 * constructor
	 * @param name
	 */
	public TbsCertificate(String name) {
		super(name);
		initFields() ; 
		encoded = null ; 		
	}
	
	/**
	 * decode-content
	 * @param data
	 */
	@Override
	public void decodeContents(byte[] data) {
		super.decodeContents(data) ; 
		encoded = data ; 
	}
	
	/**
	 * set-subject
	 * @param subject
	 */
	public void setSubject(Name subject) {
		this.subject = subject;
		encoded = null ; 
	}
	
	
	/**
	 * Returns the cached encoding, or encodes the fields again.
	 */
	@Override
	public byte[] getEncoded() {
		byte [] result = null ; 
		if ( encoded != null ) {
			result = encoded ; 
		} else {
			super.clearComponents() ; 
			initFields() ; 
			encoded = super.getEncoded() ; 
			result = encoded ; 
		}
		
		return result;
	}
	
	/**
	 * get-version
	 * @return version
	 */
	public Version getVersion() {
		return version ; 
	}
	
	/**
	 * get-subject
	 * @return subject
	 */
	public Name getSubject() {
		return subject;
	}
	
	/**
	 * init-fields
	 */
	protected void initFields() {
		super.addComponent(this.version);
		super.addComponent(this.subject);
		super.addComponent(this.subjectPublicKeyInfo);
		super.addComponent(this.attributes);
		// attributes carry the context-specific tag [0]
		this.attributes.setTagging(1);
		this.attributes.setTagClass(TagClass.CONTEXT);
		this.attributes.setTagNumber(0);

	}

	/**
	 * get-attributes
	 * @return attributes
	 */
	public AnyType getAttributes() {
		return attributes;
	}

	/**
	 * get-subject-public-key-info
	 * @return subjectPublicKeyInfo
	 */
	public AlgorithmIdentifier getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo;
	}
	
}
