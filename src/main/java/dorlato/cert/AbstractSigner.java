/*
 * Signs data with a certificate entry's private key and selects certificates, while subclasses
 * load and store the keys and certificates through the abstract methods. computeSignature returns
 * a bare Base64 signature and is used by signData and signTemplate. signWithKey builds a CMS
 * message that holds the certificate, and generateSignature and wrapData are built on it. Both
 * signing paths take the key at keyIndex and choose the algorithm from useCertSigAlg and
 * defaultSigAlg, which are statics shared by every instance.
 */
package dorlato.cert;

import dorlato.cmp.HashContentHolder;
import dorlato.asn1.Asn1PrintableString;
import dorlato.asn1.BitString;
import dorlato.cms2.CmsMessage;
import dorlato.cms2.ContentInfoCodec;
import dorlato.security.cert.CertInfoException;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.Signer;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.List;

public abstract class AbstractSigner extends CertUtil
{
	/**
	 * Uses the algorithm named in the certificate when useCertSigAlg is set, otherwise
	 * defaultSigAlg. A certificate whose algorithm has no name, or any failure while initialising,
	 * updating or signing, ends in an IllegalArgumentException.
	 */
	private String computeSignature(CertEntry certentry, PrivateKey privatekey, byte data[])
	{
		Signer signer;
		byte signature[];
		String sigAlgOid;
		X509CertInfo x509certinfo;
		if(useCertSigAlg)
		{
			x509certinfo = certentry.getCertInfo();
			sigAlgOid = x509certinfo.getSigAlgOID();
			String sigAlgName = x509certinfo.getSigAlgName();
			if(sigAlgName == null)
				throw new IllegalArgumentException(new StringBuffer("unsupported signature algorithm: ").append(sigAlgOid).toString());
			signer = Signer.getInstance(sigAlgName);
		} else
		{
			signer = Signer.getInstance(defaultSigAlg);
		}
		try
		{
			signer.initSign(privatekey);
			signer.update(data);
			signature = signer.sign();
		}
		catch(Exception exception)
		{
			throw new IllegalArgumentException(new StringBuffer("_generateSignature() failed: ").append(exception).toString());
		}
		return Base64.encode(signature);
	}

	public AbstractSigner()
	{
		// The default is read once here, so a later change to defaultPolicy affects only signers
		// built after it.
		policy = defaultPolicy;
	}

	public abstract List loadCertificates()
		throws Exception;

	public abstract String getKind();

	public abstract void storeKey(CertEntry certentry, String oldPassword, String newPassword)
		throws IOException;

	public abstract boolean checkValidity(CertEntry certentry)
		throws IOException;

	public abstract PrivateKey loadPrivateKey(CertEntry certentry, int index, String password);

	public abstract Object[] loadKeyPair(CertEntry certentry, int index, String password);

	/**
	 * Returns the first loaded entry whose subject DN is exactly equal (case-sensitive) to subjectDN.
	 * Returns null when none match or the list is empty.
	 */
	public CertEntry findBySubjectDN(String subjectDN)
		throws Exception
	{
		List list = loadCertificates();
		for(int i = 0; i < list.size(); i++)
		{
			CertEntry certentry = (CertEntry)list.get(i);
			if(certentry.getCertInfo().getSubjectDN().equals(subjectDN))
				return certentry;
		}

		return null;
	}

	/**
	 * Requires at least minPasswordLength characters, at least one ASCII digit and at least one
	 * ASCII letter of either case; any other character counts only toward the length. With the
	 * default of 8, "abcdefg1" passes, while "abcdefgh" and "12345678" fail.
	 */
	public static boolean isStrongPassword(String password)
	{
		if(password == null || password.length() < minPasswordLength)
			return false;
		int lowerCount = 0;
		int upperCount = 0;
		int digitCount = 0;
		for(int index = 0; index < password.length(); index++)
		{
			char c = password.charAt(index);
			if(c >= 'a' && c <= 'z')
				lowerCount++;
			else
			if(c >= 'A' && c <= 'Z')
				upperCount++;
			else
			if(c >= '0' && c <= '9')
				digitCount++;
		}

		return digitCount != 0 && lowerCount + upperCount != 0;
	}

	public List selectCertificates(List list)
	{
		// The sort has to come first: filterByIssuerCodes keeps input order within each CA group,
		// so each group comes out with the latest expiry first.
		list = sortByExpiry(list);
		list = filterByIssuerCodes(policy, list);
		return list;
	}

	public void setPolicy(String newPolicy)
	{
		// A null value is ignored and the current policy is kept.
		if(newPolicy != null)
			policy = newPolicy;
	}

	public String getPolicy()
	{
		return policy;
	}

	public String signData(CertEntry certentry, String password, byte data[])
	{
		// Returns a bare Base64 signature, not the CMS message that generateSignature returns.
		return computeSignature(certentry, loadPrivateKey(certentry, keyIndex, password), data);
	}

	public String generateSignature(CertEntry certentry, String password, byte data[])
	{
		// Only the Base64 CMS message is kept; the encoded second element of the key pair is
		// dropped.
		String results[] = signWithKey(certentry, password, data);
		return results[0];
	}

	/**
	 * Rebuilds the HashContent from idn and random and compares its digest with the hash stored in
	 * the certificate. The digest is chosen by the stored OID from MD5, SHA1 and SHA256; any other
	 * OID throws.
	 */
	public static boolean verifyVid(X509CertInfo x509certinfo, String idn, byte random[])
	{
		Object vidInfo[] = x509certinfo.getVIDInfo();
		String hashOid = (String)vidInfo[0];
		byte storedHash[] = (byte[])vidInfo[1];
		if(hashOid == null)
			throw new IllegalArgumentException("VID information is null");
		String digestName;
		if("1.2.840.113549.2.5".equals(hashOid))
			digestName = "MD5";
		else
		if("1.3.14.3.2.26".equals(hashOid))
			digestName = "SHA1";
		else
		if("2.16.840.1.101.3.4.2.1".equals(hashOid))
			digestName = "SHA256";
		else
			throw new IllegalArgumentException("unsupported algorithm");
		CryptoDigest cryptodigest = CryptoDigest.create(digestName);
		// The encoding, and therefore the digest, depends on both fields and on their order, idn
		// before random.
		HashContentHolder hashcontentholder = new HashContentHolder("HashContent");
		hashcontentholder.addPrintableString(new Asn1PrintableString("idn", idn));
		hashcontentholder.addBitString(new BitString("bs", random));
		// The VID is the digest applied twice to the encoded HashContent
		byte computedHash[] = cryptodigest.digest(cryptodigest.digest(hashcontentholder.encode()));
		return BytesUtil.equals(storedHash, computedHash);
	}

	/**
	 * Returns the Base64 CMS message and the Base64 second element of the key pair, or null in
	 * that slot when the key pair has none. The certificate is encoded first, so a bad certificate
	 * fails before any key is loaded.
	 */
	public String[] signWithKey(CertEntry certentry, String password, byte data[])
	{
		byte certEncoded[];
		try
		{
			certEncoded = certentry.getCertInfo().getEncoded();
		}
		catch(CertInfoException certinfoexception)
		{
			throw new IllegalArgumentException(new StringBuffer("invalid certificate: ").append(certinfoexception).toString());
		}
		Object keyPair[] = loadKeyPair(certentry, keyIndex, password);
		PrivateKey privatekey = (PrivateKey)keyPair[0];
		byte publicKey[] = (byte[])keyPair[1];
		String encodedPublicKey = null;
		CmsMessage cmsmessage;
		if(useCertSigAlg)
		{
			X509CertInfo x509certinfo = certentry.getCertInfo();
			String sigAlgOid = x509certinfo.getSigAlgOID();
			String sigAlgName = x509certinfo.getSigAlgName();
			if(sigAlgName == null)
				throw new IllegalArgumentException(new StringBuffer("unsupported signature algorithm: ").append(sigAlgOid).toString());
			cmsmessage = CmsMessage.create(sigAlgName);
		} else
		{
			cmsmessage = CmsMessage.create(defaultSigAlg);
		}
		// The message is built without signed attributes and is given the signer's certificate and
		// the data.
		cmsmessage.setSignedAttrs(false);
		cmsmessage.setPrivateKey(privatekey);
		cmsmessage.setCertificate(certEncoded);
		cmsmessage.setContent(data);
		byte signedMessage[] = cmsmessage.sign2();
		String encodedMessage = Base64.encode(signedMessage);
		if(publicKey != null)
			encodedPublicKey = Base64.encode(publicKey);
		return (new String[] {
			encodedMessage, encodedPublicKey
		});
	}

	public String wrapData(CertEntry certentry, String password, byte data[])
	{
		String signature = generateSignature(certentry, password, data);
		// generateSignature returns text, so it is Base64-decoded back into ContentInfo bytes;
		// element 1 of the decoded result is then re-encoded and returned.
		byte contentInfo[] = Base64.decode(signature);
		Object decoded[] = ContentInfoCodec.decodeContentInfo(contentInfo);
		byte content[] = (byte[])decoded[1];
		return Base64.encode(content);
	}

	// Fills the ${subject-dn}, ${b64-r} and ${hex-r} placeholders before signing
	public Object[] signTemplate(CertEntry certentry, String password, String template, String charsetName)
	{
		// Returns the Base64 signature together with the exact bytes signed; ${b64-r} and ${hex-r}
		// are both filled from the second element of the key pair, as Base64 and as hex.
		Object keyPair[] = loadKeyPair(certentry, keyIndex, password);
		PrivateKey privatekey = (PrivateKey)keyPair[0];
		byte publicKey[] = (byte[])keyPair[1];
		// Every occurrence is replaced; the indexOf test only skips the regex pass when the
		// placeholder is absent.
		if(template.indexOf("${subject-dn}") >= 0)
			template = template.replaceAll("\\$\\{subject-dn\\}", certentry.getCertInfo().getSubjectDN());
		if(template.indexOf("${b64-r}") >= 0)
			template = template.replaceAll("\\$\\{b64-r\\}", Base64.encode(publicKey));
		if(template.indexOf("${hex-r}") >= 0)
			template = template.replaceAll("\\$\\{hex-r\\}", HexUtil.toString(publicKey));
		byte templateBytes[];
		try
		{
			// charsetName names the charset. An unknown name becomes an IllegalArgumentException. These
			// exact bytes are both signed and returned.
			templateBytes = template.getBytes(charsetName);
		}
		catch(Exception exception)
		{
			throw new IllegalArgumentException(new StringBuffer().append(exception).toString());
		}
		String signature = computeSignature(certentry, privatekey, templateBytes);
		return (new Object[] {
			signature, templateBytes
		});
	}

	/**
	 * Set from defaultPolicy at construction and changed only through setPolicy.
	 */
	protected String policy;
	/**
	 * Used only while useCertSigAlg is false.
	 */
	public static String defaultSigAlg = "SHA1withRSA";
	public static boolean useCertSigAlg = true;
	/**
	 * Index passed to loadPrivateKey and loadKeyPair by every signing method here.
	 */
	public static int keyIndex = 0;
	public static int altKeyIndex = 1;
	public static int minPasswordLength = 8;
	public static String specialChars = "!@#$^&*_";
	public static String punctuationChars = " ~`%()-=+[]{}\\|;:'\",.<>/?";
	/**
	 * filterByIssuerCodes reads this left to right: the groups for codes 2, 0 and 1 come first in
	 * that order. "E" is neither a code nor "X" and is ignored, so all other certificates follow
	 * after those groups.
	 */
	public static String defaultPolicy = "201E";

}
