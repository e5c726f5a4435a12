/*
 * Creates and checks CMS signed-data messages with one RSA signer and an MD5, SHA-1 or SHA-256
 * digest. signData puts the content, the signer's certificate and one SignerInfo into a
 * SignedData. It signs either the content itself or a set of content-type, message-digest and
 * signing-time attributes, then wraps the encoding with encodeContentInfo. verifySignedData
 * decodes the same layout and takes the first SignerInfo. It finds the signer certificate in the
 * embedded list, checks the message-digest attribute against the content when attributes exist,
 * and verifies the RSA signature. State inherited from CmsMessage links the calls: verification
 * stores the content, certificate and algorithm it found, setAlgorithm chooses the digest used by
 * sign2, and an inherited mode flag changes how the signer is identified.
 */
package dorlato.cms.pkcs7;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.cms.EncapsulatedContentInfo;
import dorlato.asn1.cms.IssuerAndSerialNumber;
import dorlato.asn1.cms.SignedAttributes;
import dorlato.asn1.cms.SignedData;
import dorlato.asn1.cms.SignerInfo;
import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.ObjectID;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.UtcTimeValue;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Asn1Attribute;
import dorlato.x509.AttributeType;
import dorlato.x509.Certificate;
import dorlato.cms2.CmsMessage;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.Signer;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Calendar;
import java.util.Vector;

public
class SignedMessage extends CmsMessage {
	/**
	 * Decides whether signData signs a set of attributes or the raw content. It is true by
	 * default, and setSignedAttrs refuses true while the inherited mode flag is set, so in that
	 * mode it must be switched off before signing.
	 */
	public boolean signedAttrs = true;
	

	@Override
	public void setSignedAttrs(boolean signedAttrs) {
		if (koscomMode && signedAttrs) {
			throw new IllegalArgumentException("unsupported signed-attrs in KOSCOM_MODE");
		}
		this.signedAttrs = signedAttrs;
	}
	
	/**
     * Calculate signature.
     *
     * @param digestAlgorithm message digest algorithm
     * @param signerCertificate signer's certificate
     * @param signerKey signer's key
     * @param toBeSigned to-be-digested content
     * @return encoded signeData
     * @exception IllegalArgumentException if 'signerCertificate' is null, 'toBeSigned' is null, or signing fails.
     **/
    public byte[] signData(
        int digestAlgorithm,
        byte[] signerCertificate,
        PrivateKey signerKey,
        byte[] toBeSigned) {

        SignedData sdata = null;

        SignerInfo sinfo = null;

        AlgorithmIdentifier2 keyid = null;
        AlgorithmIdentifier2 recid = null;
        // eContent
        EncapsulatedContentInfo ecinfo = null;

        CryptoDigest md = null;

        byte[] signature = null;

        Signer sig;

        sdata = new SignedData("signedData");

        // sinfo
        sinfo = new SignerInfo("signerInfo");

        // Each supported digest constant selects a digest, its digest-algorithm identifier and the
        // RSA signature-algorithm OID. For any other value all three stay unset, and the signer
        // name later comes from getAlgorithm().
        if (digestAlgorithm == ALG_MD5) {
            md = CryptoDigest.create("MD5");
            keyid = AlgorithmIdentifier2.create("digestAlgorithm", "1.2.840.113549.2.5");
            recid = AlgorithmIdentifier2.create("signAlgorithm", "1.2.840.113549.1.1.1");
        }
        else if (digestAlgorithm == ALG_SHA1) {
            md = CryptoDigest.create("SHA1");
            keyid = AlgorithmIdentifier2.create("digestAlgorithm", "1.3.14.3.2.26");
            recid = AlgorithmIdentifier2.create("signAlgorithm", "1.2.840.113549.1.1.1");
        }
        else if (digestAlgorithm == ALG_SHA256) {
            md = CryptoDigest.create("SHA256");
                    keyid = AlgorithmIdentifier2.create("digestAlgorithm", "2.16.840.1.101.3.4.2.1");
                    recid = AlgorithmIdentifier2.create("signAlgorithm", "1.2.840.113549.1.1.1");
        }
        // Version 1 is written for both the SignedData and the SignerInfo, and the chosen digest
        // algorithm is listed once.
        sdata.setVersion(new Asn1Integer("ver", BigInteger.ONE));
        ((Vector)sdata.getDigestAlgorithms().getValue()).addElement(keyid);

        // content Data
        if (toBeSigned == null) {
            // The content and certificate are checked only after the SignedData has started to be
            // filled. That object is local, so an exception simply discards it.
            throw new IllegalArgumentException("encap-content required");
        }

        ecinfo =
            sdata.getEncapContentInfo();
        // The content is embedded, so the output carries the signed bytes, and verifySignedData
        // reads them back from this field.
        ecinfo.setContentType(new AsnNamedValue("ect", "1.2.840.113549.1.7.1"));
        ecinfo.setContent(new OctetStringValue("ec", toBeSigned));

        // put cert. in sinfo certlist
        if (signerCertificate == null) {
            throw new IllegalArgumentException(
                "signer's certificate required");
        }

        Certificate sCert = null;
        sCert = new Certificate();
        // The signer's certificate is embedded in the certificates list so that a verifier can
        // find it by the identifier set below.
        sCert.decode(signerCertificate);
        ((Vector)sdata.getCertificates().getValue()).addElement(sCert);

        sinfo.setVersion(new Asn1Integer("ver", BigInteger.ONE));

        IssuerAndSerialNumber ksi = sinfo.getSignerIdentifier();
        
        // Normally the signer is identified by the certificate's issuer and serial number. With
        // the inherited mode flag set, the subject is written in the issuer slot instead, which is
        // why verifySignedData matches only the serial number in that mode.
        if (!koscomMode) {
	        	ksi.setIssuer(sCert.getTbsCertificate().getIssuer());
		} else {
			ksi.setIssuer(sCert.getTbsCertificate().getSubject());
		}
        ksi.setSerialNumber(sCert.getTbsCertificate().getSerialNumber());

        sinfo.setDigestAlgorithm(keyid);

        // W/ or W/O
        if (this.signedAttrs) {
            // signedAttrs
            SignedAttributes sAttrs = null;
            // With attributes, the signature covers the encoded attribute set instead of the
            // content, and the content is bound to it through the message-digest attribute.
            sAttrs = new SignedAttributes("signedAttrs");

            // content-Type
            Asn1Attribute catp = new Asn1Attribute("attr_ct");
            catp.setType(new AttributeType("attr_ct_type",
                "1.2.840.113549.1.9.3"));
           
            
             // content-Typeの入ってるeContentType OIDでの"1.2.840.113549.1.7.1"が'orginal value'。
            ((Vector)catp.getValues().getValue()).addElement(
                new ObjectID("attr_ct_value", "1.2.840.113549.1.7.1"));
            sAttrs.addAttribute(catp);

            // message-Digest
            byte[] messageDigest = null;
            // The digest is taken over the raw content before toBeSigned is replaced below, so it
            // is the value a verifier recomputes from the embedded content.
            messageDigest = md.digest(toBeSigned);

            Asn1Attribute mdtmp = new Asn1Attribute("attr_md");
            mdtmp.setType(new AttributeType("attr_md_type",
                "1.2.840.113549.1.9.4"));
            ((Vector)mdtmp.getValues().getValue()).addElement(
                new OctetStringValue("attr_md_value", messageDigest));
            sAttrs.addAttribute(mdtmp);

            // signingTime
            UtcTimeValue sttmp = null;
            sttmp = new UtcTimeValue("attr_st_value");
            // The signing time is read from the current clock, so two signatures over the same
            // content differ.
            sttmp.setValue(Calendar.getInstance().getTime());

            Asn1Attribute sttmpa = new Asn1Attribute("attr_st");
            sttmpa.setType(new AttributeType("attr_st_type", "1.2.840.113549.1.9.5"));
           
            ((Vector)sttmpa.getValues().getValue()).addElement(sttmp);
            sAttrs.addAttribute(sttmpa);

             //attribute unit encode; the signature is computed over this SET-tagged encoding
            toBeSigned = sAttrs.encode();
           
            //tag change
            byte[] tagChange = new byte[toBeSigned.length];
            // The stored copy differs only in its first byte: 0xa0 makes it the context-specific
            // [0] signedAttrs field, while toBeSigned keeps the SET tag. The length bytes after
            // the tag stay valid unchanged.
            System.arraycopy(toBeSigned,0,tagChange,0,tagChange.length);
            tagChange[0] = (byte) 0xa0;   //  SET tag change
            sinfo.getSignedAttrs().setEncoded(tagChange);
          
        }
        else {
            // Without attributes an empty encoding is stored, and the signature covers the content
            // bytes themselves.
            byte[] tm = new byte[0];
            sinfo.getSignedAttrs().setEncoded(tm);
        }
        sinfo.setSignatureAlgorithm(recid);

        // The signer name follows digestAlgorithm and falls back to getAlgorithm() for any other
        // constant. A missing or unfit private key fails in initSign and is reported as sign()
        // failed.
        sig = Signer.getInstance(digestAlgorithm == ALG_MD5 ? "MD5withRSA"
            : digestAlgorithm == ALG_SHA1 ? "SHA1withRSA"
            : digestAlgorithm == ALG_SHA256 ? "SHA256withRSA"
            : getAlgorithm());
        try {
            sig.initSign(signerKey);
            sig.update(toBeSigned);
            signature = sig.sign();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("sign() failed: " + e);
        }

        sinfo.setSignature(new OctetStringValue("signature", signature));

        ((Vector)sdata.getSignerInfos().getValue()).addElement(sinfo);

        // The encoded SignedData is wrapped in a ContentInfo with the signed-data content type,
        // the only type verifySignedData accepts.
        return encodeContentInfo("1.2.840.113549.1.7.2", sdata.encode());
    }
	
	@Override
	public void setAlgorithm(String algorithm) {
		super.setAlgorithm(algorithm);
		// After storing the name through the superclass, maps it case-insensitively to the digest
		// constant that sign2 passes to signData.
		if (algorithm.equalsIgnoreCase("MD5withRSA")) {
			this.digestType = ALG_MD5;
		} else if (algorithm.equalsIgnoreCase("SHA1withRSA")) {
			this.digestType = ALG_SHA1;
		} else if (algorithm.equalsIgnoreCase("SHA256withRSA")) {
			this.digestType = ALG_SHA256;
		} else {
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
		}
	}
	
	    @Override
	    public boolean verify2(byte[] sdataBytes) {
	            // Delegates to verifySignedData, so it also updates the content, certificate and
	            // algorithm state.
	            return verifySignedData(sdataBytes);
	    }

	
	public boolean verifySignedData(byte[] toBeVerified)
	{
	    Object[] formatted = null;
	    String contentType = null;
	    byte[] content = null;

	    SignedData sdata = null;

	    SignerInfo signerInfo = null;

	    Signer sig;

	    CryptoDigest md = null;

	    byte[] signerCertificate = null;
	    byte[] signerPubKey = null;
	    IssuerAndSerialNumber rid = null;
	    AlgorithmIdentifier2 recid = null;
	    AlgorithmIdentifier2 digestAlgorithm = null;

	    String mKID = null;

	    // Certificate list
	    Vector certList = null;

	    // infoInAttr
	    Asn1Attribute cattmp = null;
	    Vector dattmp = null;
	    Object aattmp = null;
	    // originalOID
	    String catpOID = null;


	    // toBeVerified must be a full ContentInfo, such as signData returns, and not a bare
	    // SignedData.
	    formatted = this.decodeContentInfo(toBeVerified);
	        
	    contentType = (String)formatted[0];
	    content = (byte[])formatted[1];
	        
	    // check content-type
	    if (! contentType.equals("1.2.840.113549.1.7.2")) {
	        throw new IllegalArgumentException("invalid content-type: " + 
	            contentType);
	    }

	    // open sdata
	    sdata = new SignedData("signedData");
	  
	    // After decoding, only the first SignerInfo is examined and any further signers are
	    // ignored. An empty list makes elementAt throw ArrayIndexOutOfBoundsException.
	    sdata.decode(content);

	    // verify: a single signerInfo(for one invocation)
	    // signerInfo
	    signerInfo = (SignerInfo)((Vector)sdata.getSignerInfos().getValue()).elementAt(0);
	    
	    // signature-algorithm
	    recid = signerInfo.getSignatureAlgorithm();
	    mKID = (String)recid.getAlgorithm().getValue();
	    // The signature-algorithm field must carry the RSA OID that signData writes; the hash is
	    // taken from the separate digest-algorithm field.
	    if (! "1.2.840.113549.1.1.1".equals(mKID)) {
	        throw new IllegalArgumentException(
	            "unsupported signature-algorithm: " +
	            recid.getAlgorithm().getValue());
	    }
	    // digest-algorithm
	    digestAlgorithm = signerInfo.getDigestAlgorithm();

	    mKID = (String)digestAlgorithm.getAlgorithm().getValue();
	    
	    // The digest OID chooses both the digest for the message-digest check and, through
	    // setAlgorithm, the signer name used below. This also changes digestType, so a later sign2
	    // on the same object uses the digest of the last verified message.
	    if ("1.2.840.113549.2.5".equals(mKID)) {
	        md = CryptoDigest.create("MD5");
	        setAlgorithm("MD5withRSA"); 
	    }
	    else if ("1.3.14.3.2.26".equals(mKID)) {
	        md = CryptoDigest.create("SHA1"); 
	    	setAlgorithm("SHA1withRSA");
	    }
	    else if ("2.16.840.1.101.3.4.2.1".equals(mKID)) {
	        md = CryptoDigest.create("SHA256");
	        setAlgorithm("SHA256withRSA");
	    }
	    else {
	        throw new IllegalArgumentException(
	            "unsupported digest-algorithm: " +
	            digestAlgorithm.getAlgorithm().getValue());
	    }

	    // encap-content
	    EncapsulatedContentInfo econtentInfo = null;
	    econtentInfo = sdata.getEncapContentInfo();
	    content = (byte[])(econtentInfo.getContent().getValue());
	    
	    // The embedded content is published through setContent before any check, so it is set even
	    // when verification later throws or returns false.
	    this.setContent(content);

	    // get signer's certificate
	    signerCertificate = null;
	    rid = signerInfo.getSignerIdentifier();

	    certList = (Vector)sdata.getCertificates().getValue();

	    // The loop never breaks, so when several certificates match, the last one is used.
	    // Normally both issuer and serial number must match; with the inherited mode flag set only
	    // the serial number is compared, mirroring signData writing the subject there.
	    for (int iloop = 0; iloop < certList.size(); iloop++) {
	        Certificate tmpCS = (Certificate)certList.
	            elementAt(iloop);
	    
	        if (!koscomMode && tmpCS.getTbsCertificate().getIssuer().matches(rid.getIssuer()) && 
	            tmpCS.getTbsCertificate().getSerialNumber().matches(rid.getSerialNumber())) {
	            signerCertificate = tmpCS.encode();
	    	signerPubKey = (byte[])
	    	    	tmpCS.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
	    	
	        } else if(koscomMode && tmpCS.getTbsCertificate().getSerialNumber().matches(rid.getSerialNumber())) {
	            signerCertificate = tmpCS.encode();
	    	signerPubKey = (byte[])
	    	    	tmpCS.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
	    	   
	        }
	    }
	    // Only embedded certificates are searched, so without a match there is no public key to
	    // verify with.
	    if (signerCertificate == null) {
	        throw new IllegalArgumentException(
	            "cannot find signer's certificate");
	    }
	    this.setCertificate(signerCertificate);

	    byte[] messageDigest = null;

	    SignedAttributes attList =  
	        signerInfo.getSignedAttrs();
	    Vector attVector = (Vector) attList.getValue();


	    // signedAttr is exist
	    if (!attVector.isEmpty()) {
	        // When attributes are present, both content-type and message-digest must appear; for
	        // the content-type attribute only its presence is checked, not its value.
	        boolean conFlag = false;
	        boolean conDigFlag = false;

	        for (int iloop = 0; iloop < attVector.size(); iloop++) {
	            cattmp = (Asn1Attribute)attVector.elementAt(iloop);
	            // get original Value
	            catpOID = (String)cattmp.getType().getValue();

	            // checking content-type, message-digest
	            dattmp = (Vector)cattmp.getValues().getValue();
	            // Only the first value of each attribute is read.
	            aattmp = dattmp.elementAt(0);
	            
	            if (catpOID.equals("1.2.840.113549.1.9.3")) {
	                conFlag = true;
	            }
	            else if (catpOID.equals("1.2.840.113549.1.9.4")) {
	                OctetStringValue olv = new OctetStringValue("octetstring");
	                // Attribute values arrive as AnyType holding encoded bytes, so the
	                // message-digest value is decoded as an OCTET STRING. It is then compared with
	                // a fresh digest of the embedded content.
	                olv.decode((byte[])((AnyType)aattmp).getValue());
	    
	                messageDigest = (byte[])olv.getValue();
	                byte[] toBeVerified2 = md.
	                    digest(content);
	                
	                if (!BytesUtil.equals(messageDigest, toBeVerified2)) {
	                    throw new IllegalArgumentException(
	                        "message-digest attribute's value is not matched");
	                }
	                conDigFlag = true;
	            }
            
	        } // end for
	        // keywdType checking and seqEncode.
	        if (conFlag == false) {
	            throw new IllegalArgumentException(
	                "content-type attribute required");
	        }
	        else if (conDigFlag == false) {
	            throw new IllegalArgumentException(
	                "message-digest attribute  required");
	        }
	        // The signature is then checked over the re-encoded attribute set instead of the
	        // content, mirroring signData, which signs the encoded SignedAttributes.
	        content = attList.encode();
	    }

	    // signature value
	    byte[] signatureValue = (byte[])signerInfo.getSignature().
	        getValue();

	    // The name set by setAlgorithm above picks the signer, so it always agrees with the
	    // digest-algorithm field.
	    sig = Signer.getInstance(getAlgorithm());

	    try {
	    	// verify the signed-data.
	    	RSAPublicKeyDorlato r = new RSAPublicKeyDorlato(signerPubKey);
	        sig.initVerify(r);

	        sig.update(content);

	        return sig.verify(signatureValue);
	    }
	    catch (Exception e) {
	        throw new IllegalArgumentException("verify() failed: " + e);
	    }
	}

	
	@Override
	public byte[] sign2() {
		// Signs the inherited content with the inherited certificate and private key, using
		// digestType, which setAlgorithm or verifySignedData may have changed from its SHA-1
		// default.
		return signData(this.digestType, this.certificate, this.privateKey, this.content);
	}
	
	/**
	 * Digest constant that sign2 hands to signData; it starts as ALG_SHA1 and is changed only by
	 * setAlgorithm.
	 */
	private int digestType = ALG_SHA1;
}
