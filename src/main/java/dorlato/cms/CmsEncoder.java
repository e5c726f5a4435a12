/*
 * Writes two fixed-shape DER structures, a CMS EncryptedData and a SignedData, directly onto this
 * output stream. The inputs are already-encoded pieces from the caller plus byte constants
 * inherited from DerOutputStream. Each method first sums lengths from the innermost element
 * outward, then writes tags, lengths and contents from the outside in, so the write order must
 * match the order of the sums exactly.
 */
package dorlato.cms;

import java.io.IOException;

public class CmsEncoder extends DerOutputStream {

	/**
	 * Per-instance copies of the inherited algorithm and OID constants that encodeSignedData
	 * writes; both RSA fields hold the same constant.
	 */
	private byte [] contentTypeOid = dataOidBytes;
	private byte [] seedAlgId = seedAlgorithmIdBytes;
	private byte [] sha1WithRsaAlgId = sha1WithRsaAlgorithmIdBytes;
	private byte [] sha1WithRsaAlgIdAlt = sha1WithRsaAlgorithmIdBytes;
	private byte [] sha1AlgId = sha1AlgorithmIdBytes;
	
	public CmsEncoder ()
	{
		super();
	}
	public CmsEncoder (int len)
	{
		super(len);
	}
	
	/**
	 * Only the name "seedCBC" yields an algorithm identifier; any other name writes none, so
	 * cipherParam follows the data OID directly. Each encodedLengthSize term stands for a whole
	 * nested element, so contentInfoLen counts the [0] primitive content element in full.
	 */
	public byte[] encodeEncryptedContent(byte[] encContent, String encAlgName, byte[] cipherParam)
			throws IOException
	{
		byte[] encAlgId = null;
		if (encAlgName.equals("seedCBC")) {
			encAlgId = seedAlgorithmIdBytes;
		} else {
			encAlgId = new byte[0];
		}
		
		int contentLen = encContent.length;
		int contentInfoLen = dataOidBytes.length + encAlgId.length + cipherParam.length + encodedLengthSize(contentLen);
		int encDataLen = integerZeroBytes.length + encodedLengthSize(contentInfoLen);
		int taggedLen = encodedLengthSize(encDataLen);
		int outerLen = encryptedDataOidBytes.length + encodedLengthSize(taggedLen);	
		int outerSize = encodedLengthSize(outerLen);
		
		writeTagAndLength(0x30, outerLen);
		write(encryptedDataOidBytes);
		
		// A0
		writeTagAndLength((byte) 0xA0, taggedLen);
		writeTagAndLength(0x30, encDataLen);
		write(integerZeroBytes);
		writeTagAndLength(0x30, contentInfoLen);
		write(dataOidBytes);
		write(encAlgId);
		write(cipherParam);
		writeTagAndLength((byte) 0x80, contentLen);
		write(encContent);
		
		return toByteArray();
	}

	/**
	 * The signature OCTET STRING is counted in certIdSeqLen and written inside that SEQUENCE. The
	 * signedAttrs bytes are written as the contents of a [0] tag, and the trailing OCTET STRING
	 * sits inside the certificate SEQUENCE.
	 */
	public byte[] encodeSignedData (byte[] certId, byte[] signature,
			byte[] encContent, byte[] cipherParam, byte[] signedAttrs,
			byte[] certs, byte[] encContentInfo)
	throws IOException
	{
		int certsSeqLen = integerOneBytes.length + certs.length + sha1AlgId.length
			+ sha1WithRsaAlgIdAlt.length + encodedLengthSize(encContentInfo.length);
		int certsSetLen = encodedLengthSize(certsSeqLen);
		int contentSeqLen = dataOidBytes.length + seedAlgId.length + cipherParam.length
			+ encodedLengthSize(encContent.length);
		int certIdSeqLen = integerZeroBytes.length + certId.length + sha1WithRsaAlgId.length
			+ encodedLengthSize(signature.length);
		int certIdSetLen = encodedLengthSize(certIdSeqLen);
		int bodyLen = integerOneBytes.length + encodedLengthSize(certIdSetLen)
			+ sha1AlgorithmSetBytes.length + encodedLengthSize(contentSeqLen)
			+ encodedLengthSize(signedAttrs.length) + encodedLengthSize(certsSetLen);
		// taggedLen is the full size of the body SEQUENCE, which the [0] wrapper then contains.
		int taggedLen = encodedLengthSize(bodyLen);
		
		// 30
		writeTagAndLength(0x30,
			signedDataOidBytes.length + encodedLengthSize(taggedLen));
		write(signedDataOidBytes);

		// A0
		writeTagAndLength((byte) 0xA0, taggedLen);	// SignedData
		writeTagAndLength(0x30, bodyLen);

		// version
		write(integerOneBytes);

		writeTagAndLength(0x31, certIdSetLen);     
		writeTagAndLength(0x30, certIdSeqLen);
		write(integerZeroBytes);
		write(certId);
		write(sha1WithRsaAlgId);

		// sign.
		writeTagAndLength(0x04, signature.length);
		write(signature);

		write(sha1AlgorithmSetBytes);
		writeTagAndLength(0x30, contentSeqLen);         
		write(contentTypeOid);
		write(seedAlgId);
		write(cipherParam);
		writeTagAndLength((byte) 0x80, encContent.length);
		write(encContent);

		// sign. attrs.
		writeTagAndLength((byte) 0xA0, signedAttrs.length);
		write(signedAttrs);

		// certs.
		writeTagAndLength(0x31, certsSetLen);
		writeTagAndLength(0x30, certsSeqLen);
		write(integerOneBytes);	// version
		write(certs);	
		write(sha1AlgId);
		write(sha1WithRsaAlgIdAlt); 

		writeTagAndLength(0x04, encContentInfo.length);
		write(encContentInfo);    

		return toByteArray();
	}		
}
