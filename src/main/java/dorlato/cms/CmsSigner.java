/*
 * Builds and verifies CMS SignedData over one encapsulated content, signing with RSA or KCDSA.
 * create returns an instance whose SigningState is either a shallow clone of one stored under the
 * same name by cacheState, or fresh defaults of sha-1 with rsaEncryption. Setters fill that state
 * and the shared signedData and signerInfo, and encode adds optional signed attributes, the
 * signature and the ContentInfo wrapper. For checking, parseSignedData must run before verify,
 * which takes each SignerInfo through certificate lookup, attribute checks and signature
 * verification.
 */
package dorlato.cms;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.cms.AsnSequence;
import dorlato.asn1.cms.EncapsulatedContentInfo;
import dorlato.asn1.cms.EncryptedContentInfo;
import dorlato.asn1.cms.IssuerAndSerialNumber;
import dorlato.asn1.cms.SignedAttributes;
import dorlato.asn1.cms.SignedData;
import dorlato.asn1.cms.SignerInfo;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1SetOf;
import dorlato.asn1.ObjectID;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.UtcTimeValue;
import dorlato.x509.AlgorithmIdentifier;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Asn1Attribute;
import dorlato.x509.AttributeType;
import dorlato.x509.Certificate;
import dorlato.asn1.cms.CertificateSet;
import dorlato.x509.Name;
import dorlato.jce.provider.kcdsa.KcdsaSignature;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signer;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
*	Creates and verifies CMS SignedData.
*/
public class CmsSigner implements Cloneable {
	public static final boolean DEBUG = false;

	private static final boolean TRACE = false;

	/**
	 * Static, so all instances share it: cacheState writes named states and create reads them.
	 */
	private static Hashtable cache = new Hashtable();

	private String name;

	/**
	 * Assigned only by create; the constructor leaves it null, so the state-based setters and
	 * encode need an instance obtained from create.
	 */
	private SigningState state;

	/**
	 * Starts at 0 so the constructor's setVersion(1) counts as a change and writes version 1 into
	 * both structures; parseSignedData later overwrites it with the decoded version.
	 */
	private int version = 0;

	/**
	 * Filled by encode, decoded into by parseSignedData, and read by all verification methods.
	 */
	private SignedData signedData = new SignedData("signedData");

	private SignerInfo signerInfo = new SignerInfo("signerInfo");

	/**
	 * Built by initSignedAttrs during encode, or replaced by the decoded attributes of the
	 * SignerInfo being checked.
	 */
	private SignedAttributes signedAttrs;

	/**
	 * Each successful findSignerCert lookup appends here, so verifying twice lists a certificate
	 * twice.
	 */
	private Vector signers = new Vector();
	
	private CmsSigner (String name) {
		this.name = name;
		setVersion(1);
	}

	/**
	 * Scans the carried certificates in order and returns the first whose issuer matches and whose
	 * serial number is numerically equal, or null. Before returning a match it clears its changed
	 * flag, stores its fresh encoding and records it in signers.
	 */
	private Certificate findSignerCert (IssuerAndSerialNumber ias)
		{
		Name iss1 = ias.getIssuer();
		BigInteger sn1 = (BigInteger) ias.getSerialNumber().getValue();

		Vector certs = (Vector) signedData.getCertificates().getValue();
		for (int i = 0; i < certs.size(); i++)
			{
			Certificate cert = (Certificate) certs.elementAt(i);
			Name iss = cert.getTbsCertificate().getIssuer();
			BigInteger sn = (BigInteger) cert.getTbsCertificate().getSerialNumber().getValue();
			if (iss1.matches(iss) && sn1.compareTo(sn) == 0) {
				cert.setChanged(false);
				cert.setEncoded(cert.encode());
				signers.add(cert);
				return cert;
				}
			}
		return null;
		}

	/**
	 * Names ending in "RSA" verify with the certificate's RSA public key; names starting with
	 * "kcdsa1" give the certificate's subject public key info to KcdsaSignature. Any exception
	 * inside, including the NullPointerException from a null name, is printed and rethrown as
	 * IllegalArgumentException.
	 */
	private static boolean verifySignature (String algName, Object signer, byte[] data, byte[] signature)
		{
		try {
			if (algName.endsWith("RSA"))
				{
				PublicKey pubKey = toPublicKey((Certificate)signer);
				Signer verifier = Signer.getInstance(algName);
				verifier.initVerify(pubKey);
				verifier.update(data);
				return verifier.verify(signature);
				}
			if (algName.startsWith("kcdsa1"))
				{
				AlgorithmIdentifier kcdsaKeyInfo = ((Certificate)signer).getTbsCertificate().getSubjectPublicKeyInfo();
				KcdsaSignature kcdsaEngine = new KcdsaSignature(algName);
				kcdsaEngine.initVerify(kcdsaKeyInfo);
				kcdsaEngine.update(data);
				return kcdsaEngine.verify(signature);
				}
			}
		catch (Exception e) {
			System.err.println("<!> in _verify(), exception occurs.");
			e.printStackTrace();
			throw new IllegalArgumentException(e.toString());
			}
		throw new IllegalArgumentException("in _verify(), unsupported alg : " + algName);
		}

	private static byte[] padBytes (int nextLength, byte[] content)
		{
		return null;
		}

	/**
	 * Every exception from the signer is printed and rethrown as IllegalArgumentException.
	 */
	private static byte[] signData (String algName, PrivateKey key, byte[] data)
		{
		try {
			Signer signer = Signer.getInstance(algName);
			signer.initSign(key);
			signer.update(data);
			return signer.sign();
			}
		catch (Exception e)
			{
			System.err.println("<!> in _sign(), exception occurs.");
			e.printStackTrace();
			throw new IllegalArgumentException(e.toString());
			}
		}

	/**
	 * An unknown JCA digest name is printed and turned into IllegalArgumentException, so callers
	 * see only unchecked failures.
	 */
	private static byte[] digest (String algName, byte[] data) 
		{
		MessageDigest dig = null;
		try {
			dig = MessageDigest.getInstance(algName);
			}
		catch (NoSuchAlgorithmException e) {
			System.err.println("<!> in _digest(), exception occurs.");
			e.printStackTrace();
			throw new IllegalArgumentException(e.toString());
			}

		dig.reset();
		dig.update(data);
		return dig.digest();
		}
	
	/**
	 * clone is Object's shallow copy, so a clone shares the key, certificates, KCDSA engine and
	 * algorithm identifier objects with its source; changes made inside those objects show in
	 * both.
	 */
	class SigningState implements Cloneable
		{
		int version;

		EncryptedContentInfo encryptionInfo;

		X509Certificate certificate;

		Certificate signerCert;

		PrivateKey privateKey;

		KcdsaSignature kcdsaSigner = null;

		boolean includeCerts = true, signedAttrsEnabled = false, includeSigningTime = false;

		/**
		 * They record which short name each identifier was built from; starting null, the first
		 * setter call always builds one.
		 */
		String digestName = null, signatureName = null;		
		
		AlgorithmIdentifier2 digestAlg = null, signatureAlg = null;

		void initDefaults ()
			{
			setDigest("sha-1");
			setSignatureAlgorithm("rsaEncryption");			
			}

		/**
		 * Rebuilds digestAlg only when the name differs. For example setDigest("sha256") stores
		 * OID 2.16.840.1.101.3.4.2.1 and digestName "sha256"; an unlisted name throws before
		 * digestName changes.
		 */
		void setDigest (String name)
			{
			if (! name.equals(digestName))
				{
				if (name.equals("md5"))
					digestAlg = AlgorithmIdentifier2.create("mdAlgid", "1.2.840.113549.2.5");
				else if (name.equals("sha-1"))
					digestAlg = AlgorithmIdentifier2.create("mdAlgid", "1.3.14.3.2.26");
				else if (name.equals("sha256"))
					digestAlg = AlgorithmIdentifier2.create("mdAlgid", "2.16.840.1.101.3.4.2.1");
				else if (name.equals("has160"))
					digestAlg = AlgorithmIdentifier2.create("mdAlgid", "1.2.410.200004.1.2");
				else
					throw new IllegalArgumentException("unsupported digest alg : " + name);					
				digestName = name;
				}
			}

		/**
		 * Same pattern as setDigest; only "rsaEncryption" and "kcdsa1" are accepted.
		 */
		void setSignatureAlgorithm (String name)
			{
			if (! name.equals(signatureName))
				{
				if (name.equals("rsaEncryption"))
					signatureAlg = AlgorithmIdentifier2.create("signatureAlgid", "1.2.840.113549.1.1.1");
				else if (name.equals("kcdsa1"))
					signatureAlg = AlgorithmIdentifier2.create("signatureAlgid", "1.2.410.200004.1.21");
				else
					throw new IllegalArgumentException("unsupported signature alg : " + name);
				signatureName = name;
				}
			}

		@Override
		protected Object clone () throws CloneNotSupportedException
			{
			return super.clone();
			}
		}

	/**
	 * Builds an RSA key from the certificate's raw public key bits; a construction failure is only
	 * printed and null is returned, which verifySignature then passes to initVerify.
	 */
	private static PublicKey toPublicKey (Certificate cert)
		{
		byte[] pubKeyBytes = (byte[]) cert.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
		RSAPublicKeyDorlato pubKey = null;
		try {
			pubKey = new RSAPublicKeyDorlato(pubKeyBytes);
			}
		catch (Exception e) {
			e.printStackTrace();			
			}
		return pubKey;
		}

	/**
	 * Fixed order: content type at index 0, message digest at index 1 and, if enabled, signing
	 * time at index 2. The add methods below fill values by those indices, so they need this call
	 * first.
	 */
	private void initSignedAttrs (boolean enableSigningTime)
		{
		signedAttrs = new SignedAttributes("signedAttrs");

		Asn1Attribute ct = new Asn1Attribute("attr_ct");
		ct.setType(new AttributeType("attr_ct_type", "1.2.840.113549.1.9.3")); 
		signedAttrs.addAttribute(ct);

		Asn1Attribute md = new Asn1Attribute("attr_md");
		md.setType(new AttributeType("attr_md_type", "1.2.840.113549.1.9.4"));
		signedAttrs.addAttribute(md);

		if (enableSigningTime)
			{
			Asn1Attribute signingTime = new Asn1Attribute("attr_st");
			signingTime.setType(new AttributeType("attr_st_type", "1.2.840.113549.1.9.5"));
			signedAttrs.addAttribute(signingTime);
			}
		}

	/**
	 * Skips an identifier that already matches, so encoding again does not list the same digest
	 * twice.
	 */
	private void addAlgorithm (AlgorithmIdentifier2 algId)
		{
		Asn1SetOf algIds = signedData.getDigestAlgorithms();
		Vector algs = (Vector) algIds.getValue();
		for (int i = 0; i < algs.size(); i++)
			{
			if (algId.matches((AlgorithmIdentifier2)algs.elementAt(i), false)) return;
			}

		algs.addElement(algId);
		algIds.setValue(algs);
		signedData.setDigestAlgorithms(algIds);
		}
	
	private void addContentTypeAttr (String contentType)
		{
		Asn1SetOf values = new Asn1SetOf("attr_ct_values", new ObjectID("any"));
		values.addElement(new ObjectID("attr_ct_value", contentType));
		((Asn1Attribute)((Vector)signedAttrs.getValue()).elementAt(0)).setValues(values);
		}

	private void addMessageDigestAttr (byte[] digestBytes)
		{
		Asn1SetOf values = new Asn1SetOf("attr_md_values", new OctetStringValue("any"));
		values.addElement(new OctetStringValue("attr_md_value", digestBytes));
		((Asn1Attribute)((Vector)signedAttrs.getValue()).elementAt(1)).setValues(values);
		}

	/**
	 * Index 2 exists only when initSignedAttrs got true; encode bases both decisions on
	 * includeSigningTime, so they agree.
	 */
	private void addSigningTimeAttr (Date signingTime)
		{
		Asn1SetOf values = new Asn1SetOf("attr_md_values", new UtcTimeValue("any"));
		UtcTimeValue st = new UtcTimeValue("attr_st_value");
		st.setValue(signingTime);

		values.addElement(st);
		((Asn1Attribute) ((Vector) signedAttrs.getValue()).elementAt(2)).setValues(values);
		}
	
	/**
	 * Writes one version into both structures, only when it changes; e.g. a non-data content type
	 * moves both from 1 to 3.
	 */
	private void setVersion (int version)
		{
		if (this.version != version)
			{
			signedData.setVersion(new Asn1Integer("ver", BigInteger.valueOf(version)));
			signerInfo.setVersion(new Asn1Integer("ver", BigInteger.valueOf(version)));
			this.version = version;
			}	
		}

	public Vector getSigners () {
		return signers;
		}

	/**
	 * Replaces the whole certificate set, so only the last call's certificate remains.
	 */
	public void addCertificate (Certificate signerCert)
		{
		CertificateSet certs = new CertificateSet("certs");
		certs.add(signerCert);	
		signedData.setCertificates(certs);
		}

	/**
	 * Non-data content passes only when the parsed version is 3. Returns false at the first
	 * failing signature and true when all pass, including when there are none; lookup, attribute
	 * and algorithm problems throw instead.
	 */
	public boolean verify () 
		{		
		String eContentType = (String) signedData.getEncapContentInfo().getContentType().getValue();
		if (! (eContentType.equals("1.2.840.113549.1.7.1") || version == 3)) {
			throw new IllegalArgumentException("if eContentType is not 'id-data', signedData.version should be 3");
			}
		
		Asn1SetOf signerInfos = signedData.getSignerInfos();
		Vector vsignerInfos = (Vector) signerInfos.getValue();
		for (int i = 0; i < vsignerInfos.size(); i++) {
			if (! verifySignerInfo(i)) return false;
			}
		return true;
		}

	/**
	 * Finds the signer certificate by issuer and serial, maps the digest OID to a name, checks
	 * content type and message digest attributes, then verifies the signature over the content or
	 * the attribute encoding.
	 */
	public boolean verifySignerInfo (int siIndex)
		{
		Vector signerInfos = (Vector) signedData.getSignerInfos().getValue();
		SignerInfo si = (SignerInfo)signerInfos.elementAt(siIndex);

		IssuerAndSerialNumber signerId = si.getSid();
		Certificate signerCert = findSignerCert(signerId);
		if (signerCert == null) {
			throw new IllegalArgumentException("signerInfo["+siIndex+"] : cannot find signer-certificate.");
			}

		// A certificate signed with sha256WithRSA switches the shared state's digest to sha256;
		// the digest checked here still comes from the SignerInfo's OID.
		AlgorithmIdentifier2 ecSignatureAlg = signerCert.getSignatureAlgorithm();
		if (AlgorithmIdentifier2.create("sha256RsaAlgid", "1.2.840.113549.1.1.11")
				.getAlgorithm().equals(
					ecSignatureAlg.getAlgorithm())) {
			state.setDigest("sha256");
			}

		String eContentType = getContentType();
		byte[] eContent = getEncapContent();
		if (eContent == null) {
			throw new IllegalArgumentException("signerInfo["+siIndex+"] : cannot find encap-content.");
			}
		
		AlgorithmIdentifier2 digestAlg = si.getDigestAlgorithm();
		String dOid = (String) digestAlg.getAlgorithm().getValue();
		
		String dAlgName = null;
		// e.g. OID 1.3.14.3.2.26 becomes "sha-1", used both for hashing and for picking the
		// signature algorithm.
		if (dOid.equals("1.2.840.113549.2.5")) dAlgName = "md5";
		else if (dOid.equals("1.3.14.3.2.26")) dAlgName = "sha-1";
		else if (dOid.equals("2.16.840.1.101.3.4.2.1")) dAlgName = "sha256";
		else if (dOid.equals("1.2.410.200004.1.2")) dAlgName = "has160";
		else throw new IllegalArgumentException("signerInfo["+siIndex+"] : unsupported digest alg : " + dOid);

		// Overwrites the field, so attributes built by an earlier encode on this instance are
		// lost.
		signedAttrs = si.getSignedAttrs();
		Vector attrs = (Vector) signedAttrs.getValue();
		boolean ctAttrFound = false, mdAttrFound = false;

		for (int i = 0; i < attrs.size(); i++)
			{
			Asn1Attribute attr = (Asn1Attribute) attrs.elementAt(i);			
			String attrType = (String) attr.getType().getValue();
			// Only the first value of each attribute is inspected; values arrive as raw AnyType
			// bytes and are decoded before comparison.
			Object attrValue = ((Vector) attr.getValues().getValue()).elementAt(0);

			if (attrType.equals("1.2.840.113549.1.9.3"))
				{
				ObjectID contentType = new ObjectID("oid");
				contentType.decode((byte[])((AnyType) attrValue).getValue());
					if (! eContentType.equals(contentType.getValue())) {
						throw new IllegalArgumentException("signerInfo["+siIndex+"] : in signerInfo.signedAttrs, contentType-attr is not matched eContentType");
						}
				ctAttrFound = true;
				}
			else if (attrType.equals("1.2.840.113549.1.9.4"))
				{
				byte[] messageDigest = digest(dAlgName, eContent);
				OctetStringValue eContentDig = new OctetStringValue("os");
				eContentDig.decode((byte[])((AnyType) attrValue).getValue());
				if (! Arrays.equals(messageDigest, (byte[])eContentDig.getValue())) {
					throw new IllegalArgumentException("signerInfo["+siIndex+"] : in signerInfo.signedAttrs, messageDigest-attr is not matched eContent's one");
					}
				mdAttrFound = true;
				}
			}

		// when signed attributes are present, the signature covers their encoding
		if (attrs.size() > 0) {
			// Both attributes are required whenever any attribute is present; with none, the
			// signature is checked over the raw content.
			if (! (ctAttrFound && mdAttrFound)) {
				throw new IllegalArgumentException("signerInfo["+siIndex+"] : if signerInfo.signedAttrs is present, contentType-attr and messageDigest-attr shoule be included");
				}
			else eContent = signedAttrs.encode();
			}

		AlgorithmIdentifier2 signatureAlg = si.getSignatureAlgorithm();
		String sOid = (String) signatureAlg.getAlgorithm().getValue();
		String sAlgName = null;		
		// e.g. rsaEncryption with "sha256" gives "sha256WithRSA". A pair not listed, such as
		// rsaEncryption with has160, leaves the name null and verifySignature throws.
		if (sOid.equals("1.2.840.113549.1.1.1"))
			{
			if (dAlgName.equals("md5"))
				sAlgName = "md5WithRSA";
			else if (dAlgName.equals("sha-1"))
				sAlgName = "sha1WithRSA";
			else if (dAlgName.equals("sha256"))
				sAlgName = "sha256WithRSA";
			}
		else if (sOid.equals("1.2.410.200004.1.21"))
			{
			if (dAlgName.equals("has160")) sAlgName = "kcdsa1WithHAS160";
			else if (dAlgName.equals("sha-1")) sAlgName = "kcdsa1WithSHA1";
			else if (dAlgName.equals("sha256")) sAlgName = "kcdsa1WithSHA256"; 
			}
		else throw new IllegalArgumentException("signerInfo["+siIndex+"] : unsupported signautre alg : " + sOid);

		byte[] encryptedDigest = (byte[]) si.getSignature().getValue();
		return verifySignature(sAlgName, signerCert, eContent, encryptedDigest);
		}

	/**
	 * Null when nothing was set or decoded; encode and verifySignerInfo both reject that.
	 */
	public byte[] getEncapContent ()
		{		
		return (byte[]) signedData.getEncapContentInfo().getContent().getValue();
		}

	public String getContentType ()
		{		
		return (String) signedData.getEncapContentInfo().getContentType().getValue();
		}
	
	public void setDigestAlgorithm (String digAlgName)
		{
		state.setDigest(digAlgName);
		}

	/**
	 * A non-data type raises the version to 3; id-data leaves the current version rather than
	 * resetting it.
	 */
	public void setEncapContent (byte[] econtent, String contentType)
		{
		if (! contentType.equals("1.2.840.113549.1.7.1")) setVersion(3);

		EncapsulatedContentInfo ecInfo = signedData.getEncapContentInfo();
		ecInfo.setContentType(new AsnNamedValue("ect", contentType));
		ecInfo.setContent(new OctetStringValue("ec", econtent));
		signedData.setEncapContentInfo(ecInfo);
		}

	public void setContent (byte[] content)
		{
		setEncapContent(content, "1.2.840.113549.1.7.1");
		}

	public void setEncapVersion (int version)
		{
		state.version = version;
		}

	public void setSignedAttrsEnabled (boolean signedAttrsEnabled)
		{
		state.signedAttrsEnabled = signedAttrsEnabled;
		}

	public void setIncludeSigningTime (boolean includeSigningTime)
		{
		state.includeSigningTime = includeSigningTime;
		}

	/**
	 * The issuer-and-serial identifier lives in signerInfo, not in state, so cacheState does not
	 * carry it.
	 */
	public void setSignerCertificate (byte[] signerCertBytes)
		{
		Certificate signerCert = new Certificate("cert");
		signerCert.decode(signerCertBytes);
		
		state.signerCert = signerCert;
		IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
		iasn.setIssuer(signerCert.getTbsCertificate().getIssuer());
		iasn.setSerialNumber(signerCert.getTbsCertificate().getSerialNumber());
		iasn.encode();
		
		signerInfo.setSid(iasn);
		}	

	/**
	 * Decrypts with PbeTool, parses a PKCS#8 PrivateKeyInfo and dispatches on its algorithm OID.
	 * An RSA key keeps the current digest and signature choice; a KCDSA key initialises the
	 * engine, forces has160 with kcdsa1 and copies the engine's encoded params into the signature
	 * identifier.
	 */
	public void loadPrivateKey (byte[] bytes, String password)
		{
		PbeTool pbeTool = new PbeTool(password);		
		byte[] decrypted = pbeTool.decryptPbeData(bytes);

		PrivateKeyInfo pkInfo = new PrivateKeyInfo("prvkeyInfo");
		pkInfo.decode(decrypted);

		String algName = (String) pkInfo.getPrivateKeyAlgorithm().getAlgorithm().getValue();
		byte[] keyBytes = (byte[]) pkInfo.getPrivateKey().getValue();
		
		if (algName.equals("1.2.840.113549.1.1.1"))
			{
			setPrivateKey(keyBytes);
			}
		else if (algName.equals("1.2.410.200004.1.21"))
			{
			state.kcdsaSigner = new KcdsaSignature("kcdsa1WithHAS160");
			state.kcdsaSigner.initSign(pkInfo);
			state.setDigest("has160");
			state.setSignatureAlgorithm("kcdsa1");
			state.signatureAlg.getParameters().setValue((Object) state.kcdsaSigner.params.encode());
			}
		else throw new IllegalArgumentException("unsupported private-key alg : " + algName);

		}

	/**
	 * This key is used by encode only when the signature algorithm is rsaEncryption.
	 */
	public void setPrivateKey (byte[] bytes)
		{
		RSAPrivateKeyDorlato privKey = new RSAPrivateKeyDorlato(bytes);
		state.privateKey = privKey;
		}

	public void setIncludeCerts (boolean includeCerts)
		{
		state.includeCerts = includeCerts;
		}

	/**
	 * Needs content, and a signer certificate while includeCerts is true. The key must match the
	 * algorithm: setPrivateKey for rsaEncryption, loadPrivateKey's KCDSA engine for kcdsa1. The
	 * signed bytes are the content, or the attribute encoding when enabled.
	 */
	public byte[] encode ()
		{
		signerInfo.setDigestAlgorithm(state.digestAlg);
		signerInfo.setSignatureAlgorithm(state.signatureAlg);
		addAlgorithm(state.digestAlg);
		if (state.includeCerts) addCertificate(state.signerCert);

		byte[] signedMessageDigest = null;
		byte[] content = getEncapContent();
		if (content == null) throw new RuntimeException("encap-content is null");

		if (state.signedAttrsEnabled)
			{
			initSignedAttrs(state.includeSigningTime);
			addContentTypeAttr(getContentType());
			addMessageDigestAttr(digest(state.digestName, content));
			if (state.includeSigningTime) addSigningTimeAttr(new Date());

			content = signedAttrs.encode();
			// Copying keeps the bytes being signed unchanged while only the stored copy is
			// retagged.
			byte[] content1 = new byte[content.length];
			System.arraycopy(content, 0, content1, 0, content.length);

			// the signature is made over the SET encoding; the SignerInfo stores it as [0]
			content1[0] = (byte) 0xA0;

			SignedAttributes signedAttrs1 = new SignedAttributes("signedAttrs");
			signedAttrs1.setEncoded(content1);
			signerInfo.setSignedAttrs(signedAttrs1);			
			}

		// Only md5, sha-1 and sha256 have an RSA pairing; any other digest leaves the signature
		// null.
		if (state.signatureName.equals("rsaEncryption"))
			{
			if (state.digestName.equals("md5"))
				{
				signedMessageDigest = signData("md5WithRSA", state.privateKey, content);
				}
			else if (state.digestName.equals("sha-1"))
				{
				signedMessageDigest = signData("sha1WithRSA", state.privateKey, content);
				}
			else if (state.digestName.equals("sha256"))
				{
				signedMessageDigest = signData("sha256WithRSA", state.privateKey, content);
				}
			}
		else if (state.signatureName.equals("kcdsa1"))
			{
			try {
				// This engine was keyed in loadPrivateKey; state.privateKey is not used here.
				state.kcdsaSigner.update(content);
				signedMessageDigest = state.kcdsaSigner.sign();
				}
			catch (java.security.SignatureException e) {
				throw new IllegalArgumentException(e.toString());
				}
			}
		
		signerInfo.setSignature(new OctetStringValue("signature", signedMessageDigest)); 
				
		//////////////////////////////////////////
		// make signedData frame
		//////////////////////////////////////////
		
		Asn1SetOf signerInfoSet = signedData.getSignerInfos();
		// Appends rather than replaces, so each encode call adds this SignerInfo once more.
		Vector siSet = (Vector) signerInfoSet.getValue();
		siSet.addElement(signerInfo);
		signerInfoSet.setValue(siSet);
		signedData.setSignerInfos(signerInfoSet);

		AsnSequence result = new AsnSequence("contentInfo");
		result.setContentType(new AsnNamedValue("contentType", "1.2.840.113549.1.7.2"));

		AnyType eContent = new AnyType("ci"); 
		byte[] signedDataBytes = signedData.encode();		

		// [0] EXPLICIT wrapper with a long-form length
		byte[] length0 = BigInteger.valueOf(signedDataBytes.length).toByteArray();
		eContent.setValue(BytesUtil.add(BytesUtil.add(new byte[] {(byte)0xA0, (byte)(length0.length | 0x80) },
					length0), 
				signedDataBytes));

		result.setContent(eContent);

		return result.encode();
		}

	/**
	 * Demo: signs a fixed EUC-KR string with signed attributes and signing time, using
	 * certificate, key file and password arguments. It then prints the hex dump, and parses and
	 * verifies the result with a second instance.
	 */
	public static void main (String[] args)
		throws Exception
		{
		if (args.length == 0)
			{
			System.out.println("* usage : java dorlato.tool.SignTool4cms CERT PRIV PASSWD"); 
			System.exit(0); 
			}
		
		byte[] testContent = "사막의 장미여, 너는 왜... (in art of life)".getBytes("euc-kr");

		FileInputStream certIn = new FileInputStream(args[0]);
		byte[] testCert = new byte[certIn.available()]; certIn.read(testCert); certIn.close();
		FileInputStream keyIn = new FileInputStream(args[1]);
		byte[] testPrivate = new byte[keyIn.available()]; keyIn.read(testPrivate); keyIn.close();

		CmsSigner signer = CmsSigner.create("cms_s");
		signer.setSignerCertificate(testCert);
		signer.loadPrivateKey(testPrivate, args[2]);
		signer.setContent(testContent);
		signer.setSignedAttrsEnabled(true);
		signer.setIncludeSigningTime(true);

		byte[] signed = signer.encode();
		System.out.println("<!> signature : "+signed.length);
		System.out.println(HexUtil.dumpString(signed));
		System.out.println();

		CmsSigner verifier = CmsSigner.create("cms_v");
		verifier.parseSignedData(signed);
		byte[] econtent = verifier.getEncapContent();
		boolean verified = verifier.verify();
		System.out.println("<!> encap-data : "+(new String(econtent, "euc-kr")));
		System.out.println("<!> verification ? "+verified);
		System.out.println();
		}

	/**
	 * Only state comes from the cache; signed data, signer info and attributes always start fresh.
	 * Clone failures become RuntimeException.
	 */
	public static CmsSigner create (String name)
		{
		CmsSigner p = new CmsSigner(name);
		if (cache.containsKey(name))
			{
			try {
				p.state = (SigningState) ((SigningState) cache.get(name)).clone();
				} 
			catch (Exception e) { e.printStackTrace(); throw new RuntimeException(e.toString()); }
			}
		else
			{
			p.state = p.new SigningState();
			p.state.initDefaults();
			}
		return p;
		}

	/**
	 * Stores this instance's own state object, not a copy, so later setters here also change what
	 * create will clone under this name.
	 */
	public void cacheState()
		{
		cache.put(this.name, state);		
		}

	/**
	 * Rejects any outer content type other than id-signedData, then decodes the inner bytes and
	 * copies their version into the field that verify checks.
	 */
	public void parseSignedData (byte[] signed)
		{
		AsnSequence contentInfo = new AsnSequence("contentInfo");
		contentInfo.decode(signed);

		String contentType = (String) contentInfo.getContentType().getValue();
		if (! contentType.equals("1.2.840.113549.1.7.2")) {
			throw new IllegalArgumentException("content-type should be 'id-signedData' : " + contentType);
			}

		byte[] signedData = (byte[]) contentInfo.getContent().getValue();

		this.signedData.decode(signedData);
		version = ((BigInteger) this.signedData.getVersion().getValue()).intValue();
		}	
}
