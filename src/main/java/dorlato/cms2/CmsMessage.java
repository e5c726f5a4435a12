/*
 * Defines the shared state and factory methods for a signing message. Both factories return a
 * `dorlato.cms.pkcs7.SignedMessage`. The certificate, algorithm name, content and private key are
 * held in protected fields that subclasses can read when they implement `sign2` and `verify2`.
 */
package dorlato.cms2;

import java.security.PrivateKey;

public 
abstract class CmsMessage extends ContentInfoCodec {
	public static boolean koscomMode = false;
	/**
	 * Any exception thrown while constructing or calling `setAlgorithm` is rethrown as an
	 * `IllegalArgumentException`. Its message is only the exception's string form, with no cause
	 * attached.
	 */
	public static CmsMessage create(String algorithm) {
		CmsMessage msg = null;
		
		try {
			msg = new dorlato.cms.pkcs7.SignedMessage();
			msg.setAlgorithm(algorithm);

			return msg;
		} catch (Exception e) {
			throw new IllegalArgumentException(""+e);
		}
		
	}
	
	public static final int ALG_MD5 = 1;
	public static final int ALG_SHA1 = 2;
	public static final int ALG_SHA256 = 3;
	
	public static CmsMessage createDefault() {
		CmsMessage msg = null;
		
		try {
			msg = new dorlato.cms.pkcs7.SignedMessage();
		} catch (Exception e) {
			throw new IllegalArgumentException(""+e);
		}
		// Assigns the field directly rather than through `setAlgorithm`. The value is the standard
		// JCA name for RSA signatures over SHA-1.
		msg.algorithm = "SHA1withRSA";

		return msg;
	}
	
	protected byte[] certificate;
	protected String algorithm;
	protected byte[] content;
	protected PrivateKey privateKey;
	
	public void setPrivateKey(PrivateKey key) {
		this.privateKey = key;
	}
	
	public abstract void setSignedAttrs(boolean signedAttrs);
	
	public byte[] getCertificate() {
		return certificate;
	}
	
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public void setContent(byte[] content) {
		this.content = content;
	}
	
	public byte[] getContent() {
		return content;
	}
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public abstract boolean verify2(byte[] toBeVerified);

	public void setCertificate(byte[] certBytes) {
		this.certificate = certBytes;
	}
	
	public abstract byte[] sign2();
	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

}
