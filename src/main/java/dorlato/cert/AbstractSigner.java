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
	 * Signs with the certificate's own signature algorithm when useCertSigAlg is set, otherwise
	 * with defaultSigAlg. Any failure in init, update or sign becomes an IllegalArgumentException.
	 * The result is the raw signature in Base64.
	 */
	private String computeSignature(CertEntry certentry, PrivateKey privatekey, byte abyte0[])
	{
		Signer signer1;
		byte abyte1[];
		String s;
		X509CertInfo x509certinfo;
		if(useCertSigAlg)
		{
			x509certinfo = certentry.getCertInfo();
			s = x509certinfo.getSigAlgOID();
			String s1 = x509certinfo.getSigAlgName();
			// A null name means no algorithm name is known for the certificate's OID, so the OID
			// goes into the message.
			if(s1 == null)
				throw new IllegalArgumentException(new StringBuffer("unsupported signature algorithm: ").append(s).toString());
			signer1 = Signer.getInstance(s1);
		} else
		{
			signer1 = Signer.getInstance(defaultSigAlg);
		}
		try
		{
			signer1.initSign(privatekey);
			signer1.update(abyte0);
			abyte1 = signer1.sign();
		}
		catch(Exception exception)
		{
			throw new IllegalArgumentException(new StringBuffer("_generateSignature() failed: ").append(exception).toString());
		}
		return Base64.encode(abyte1);
	}

	public AbstractSigner()
	{
		// Each instance copies defaultPolicy when it is built, so a later change to the static
		// field reaches only signers created after it.
		policy = defaultPolicy;
	}

	public abstract List loadCertificates()
		throws Exception;

	public abstract String getKind();

	public abstract void storeKey(CertEntry certentry, String s, String s1)
		throws IOException;

	public abstract boolean checkValidity(CertEntry certentry)
		throws IOException;

	public abstract PrivateKey loadPrivateKey(CertEntry certentry, int i, String s);

	public abstract Object[] loadKeyPair(CertEntry certentry, int i, String s);

	/**
	 * Returns the first loaded entry whose subject DN is exactly equal (case-sensitive) to s.
	 * Returns null when none match or the list is empty.
	 */
	public CertEntry findBySubjectDN(String s)
		throws Exception
	{
		List list = loadCertificates();
		for(int i = 0; i < list.size(); i++)
		{
			CertEntry certentry = (CertEntry)list.get(i);
			if(certentry.getCertInfo().getSubjectDN().equals(s))
				return certentry;
		}

		return null;
	}

	/**
	 * Passes only with at least minPasswordLength characters, at least one ASCII digit and at
	 * least one ASCII letter of either case. Other characters count only toward the length. With
	 * the default of 8, "abcdefg1" passes and "abcdefgh" fails.
	 */
	public static boolean isStrongPassword(String s)
	{
		if(s == null || s.length() < minPasswordLength)
			return false;
		int i = 0;
		int j = 0;
		int k = 0;
		for(int l = 0; l < s.length(); l++)
		{
			char c = s.charAt(l);
			if(c >= 'a' && c <= 'z')
				i++;
			else
			if(c >= 'A' && c <= 'Z')
				j++;
			else
			if(c >= '0' && c <= '9')
				k++;
		}

		return k != 0 && i + j != 0;
	}

	/**
	 * Sorting runs before filtering, so each CA group produced by the filter keeps the
	 * latest-expiring certificates first.
	 */
	public List selectCertificates(List list)
	{
		list = sortByExpiry(list);
		list = filterByIssuerCodes(policy, list);
		return list;
	}

	/**
	 * A null argument keeps the current policy.
	 */
	public void setPolicy(String s)
	{
		if(s != null)
			policy = s;
	}

	public String getPolicy()
	{
		return policy;
	}

	public String signData(CertEntry certentry, String s, byte abyte0[])
	{
		return computeSignature(certentry, loadPrivateKey(certentry, keyIndex, s), abyte0);
	}

	/**
	 * Only the Base64 CMS message is returned; the second element from signWithKey is dropped.
	 */
	public String generateSignature(CertEntry certentry, String s, byte abyte0[])
	{
		String as[] = signWithKey(certentry, s, abyte0);
		return as[0];
	}

	/**
	 * Rebuilds the HashContent from s and abyte0 and compares its digest with the hash stored in
	 * the certificate. The digest is chosen by the stored OID from MD5, SHA1 and SHA256; any other
	 * OID throws.
	 */
	public static boolean verifyVid(X509CertInfo x509certinfo, String s, byte abyte0[])
	{
		Object aobj[] = x509certinfo.getVIDInfo();
		String s1 = (String)aobj[0];
		byte abyte1[] = (byte[])aobj[1];
		if(s1 == null)
			throw new IllegalArgumentException("VID information is null");
		String s2;
		if("1.2.840.113549.2.5".equals(s1))
			s2 = "MD5";
		else
		if("1.3.14.3.2.26".equals(s1))
			s2 = "SHA1";
		else
		if("2.16.840.1.101.3.4.2.1".equals(s1))
			s2 = "SHA256";
		else
			throw new IllegalArgumentException("unsupported algorithm");
		CryptoDigest cryptodigest = CryptoDigest.create(s2);
		HashContentHolder hashcontentholder = new HashContentHolder("HashContent");
		hashcontentholder.addPrintableString(new Asn1PrintableString("idn", s));
		hashcontentholder.addBitString(new BitString("bs", abyte0));
		// The VID is the digest applied twice to the encoded HashContent
		byte abyte2[] = cryptodigest.digest(cryptodigest.digest(hashcontentholder.encode()));
		return BytesUtil.equals(abyte1, abyte2);
	}

	/**
	 * Returns two strings: the Base64 CMS signed message, and the Base64 of the key pair's second
	 * element, or null when that element is null. The CMS message carries the certificate and
	 * content but no signed attributes.
	 */
	public String[] signWithKey(CertEntry certentry, String s, byte abyte0[])
	{
		byte abyte1[];
		try
		{
			// The certificate is encoded before loadKeyPair runs, so an unencodable certificate
			// fails before any private key is loaded.
			abyte1 = certentry.getCertInfo().getEncoded();
		}
		catch(CertInfoException certinfoexception)
		{
			throw new IllegalArgumentException(new StringBuffer("invalid certificate: ").append(certinfoexception).toString());
		}
		Object aobj[] = loadKeyPair(certentry, keyIndex, s);
		PrivateKey privatekey = (PrivateKey)aobj[0];
		byte abyte2[] = (byte[])aobj[1];
		String s1 = null;
		CmsMessage cmsmessage;
		if(useCertSigAlg)
		{
			X509CertInfo x509certinfo = certentry.getCertInfo();
			String s2 = x509certinfo.getSigAlgOID();
			String s3 = x509certinfo.getSigAlgName();
			if(s3 == null)
				throw new IllegalArgumentException(new StringBuffer("unsupported signature algorithm: ").append(s2).toString());
			cmsmessage = CmsMessage.create(s3);
		} else
		{
			cmsmessage = CmsMessage.create(defaultSigAlg);
		}
		cmsmessage.setSignedAttrs(false);
		cmsmessage.setPrivateKey(privatekey);
		cmsmessage.setCertificate(abyte1);
		cmsmessage.setContent(abyte0);
		byte abyte3[] = cmsmessage.sign2();
		String s4 = Base64.encode(abyte3);
		if(abyte2 != null)
			s1 = Base64.encode(abyte2);
		return (new String[] {
			s4, s1
		});
	}

	/**
	 * Signs the data, decodes the resulting ContentInfo, and returns only its second element in
	 * Base64.
	 */
	public String wrapData(CertEntry certentry, String s, byte abyte0[])
	{
		String s1 = generateSignature(certentry, s, abyte0);
		byte abyte1[] = Base64.decode(s1);
		Object aobj[] = ContentInfoCodec.decodeContentInfo(abyte1);
		byte abyte2[] = (byte[])aobj[1];
		return Base64.encode(abyte2);
	}

	// Fills the ${subject-dn}, ${b64-r} and ${hex-r} placeholders before signing
	public Object[] signTemplate(CertEntry certentry, String s, String s1, String s2)
	{
		// replaceAll reads its replacement as a regex replacement string, so a '$' or '\' in the
		// subject DN is treated specially rather than copied as-is.
		Object aobj[] = loadKeyPair(certentry, keyIndex, s);
		PrivateKey privatekey = (PrivateKey)aobj[0];
		byte abyte0[] = (byte[])aobj[1];
		if(s1.indexOf("${subject-dn}") >= 0)
			s1 = s1.replaceAll("\\$\\{subject-dn\\}", certentry.getCertInfo().getSubjectDN());
		if(s1.indexOf("${b64-r}") >= 0)
			s1 = s1.replaceAll("\\$\\{b64-r\\}", Base64.encode(abyte0));
		if(s1.indexOf("${hex-r}") >= 0)
			s1 = s1.replaceAll("\\$\\{hex-r\\}", HexUtil.toString(abyte0));
		byte abyte1[];
		try
		{
			// s2 names the charset. An unknown name becomes an IllegalArgumentException. These
			// exact bytes are both signed and returned.
			abyte1 = s1.getBytes(s2);
		}
		catch(Exception exception)
		{
			throw new IllegalArgumentException(new StringBuffer().append(exception).toString());
		}
		String s3 = computeSignature(certentry, privatekey, abyte1);
		return (new Object[] {
			s3, abyte1
		});
	}

	protected String policy;
	public static String defaultSigAlg = "SHA1withRSA";
	public static boolean useCertSigAlg = true;
	public static int keyIndex = 0;
	public static int altKeyIndex = 1;
	public static int minPasswordLength = 8;
	public static String specialChars = "!@#$^&*_";
	public static String punctuationChars = " ~`%()-=+[]{}\\|;:'\",.<>/?";
	public static String defaultPolicy = "201E";

}
