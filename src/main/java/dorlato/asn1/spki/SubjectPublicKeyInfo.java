/*
 * Models a sequence of an algorithm field and a subjectPublicKey bit string, and caches its
 * encoding. The setters and initFields clear the cache, and setEncoded installs raw bytes. When no
 * cached bytes exist, getEncoded rebuilds the component list from the current fields and then
 * encodes.
 */
package dorlato.asn1.spki;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.AnyType;
import dorlato.asn1.BitString;

/**
 * SubjectPublicKeyInfo ASN.1 object.
 */
public class SubjectPublicKeyInfo extends Asn1Sequence {

	private AnyType algorithm = new AnyType("algorithm");
	private BitString subjectPublicKey = new BitString("subjectPublicKey") ; 

	public void setSubjectPublicKey(BitString subjectPublicKey) {
		this.subjectPublicKey = subjectPublicKey;
		this.encoded = null;
	}
	public void setAlgorithm(AnyType algorithm) {
		this.algorithm = algorithm;
		this.encoded = null;
	}
		
	public SubjectPublicKeyInfo(String name) {
		super(name);
		initFields();
	}
	
	private byte [] encoded ; 

	@Override
	public byte[] getEncoded() {
		byte [] result = null; 
	
		if ( encoded != null ) {
			result = encoded ; 
		} else {
			// Clearing the components first stops initFields from adding the two components a
			// second time on each rebuild.
			super.clearComponents() ; 
			initFields() ;
			encoded = super.getEncoded() ; 			
			result = encoded;			
		}
		
		return result;
	}
		
	public void setEncoded(byte[] raw) {
		this.encoded = raw ;  
	}

	public BitString getSubjectPublicKey() {
		return subjectPublicKey;
	}
		
	protected void initFields() {
		super.addComponent(this.algorithm);
		super.addComponent(this.subjectPublicKey);
		this.encoded = null ;
	}
	
	public AnyType getAlgorithm() {
		return algorithm;
	}
	
}
