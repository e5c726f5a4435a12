/*
 * Wraps one parsed X.509 certificate. Each constructor gets DER bytes and hands them to decode,
 * which runs the Certificate parser and keeps its TBSCertificate part; nearly every getter reads
 * from that part. getExtensionValue scans the extension list by OID string, and the
 * key-identifier, policy and VID getters decode the raw value it returns. The validity dates are
 * cached on first read. The getters need a successful decode first: with the no-argument
 * constructor, parsedInfo stays null until decode is called. main prints the main fields of a DER
 * certificate file.
 */
package dorlato.security.cert;

import dorlato.asn1.OctetStringValue;
import dorlato.cmp.CertEvidenceBuilder;
import dorlato.asn1.x509.CertificatePolicies;
import dorlato.asn1.x509.PolicyInformation;
import dorlato.x509.AuthorityKeyIdentifier;
import dorlato.x509.Certificate;
import dorlato.x509.CertificateInfo;
import dorlato.x509.DistinguishedName2;
import dorlato.x509.Extension;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class X509CertInfo {

  /**
   * Created once per object and reused by every later decode call.
   */
  Certificate derParser;
  
  CertificateInfo parsedInfo;
  
  Date notBefore;
  Date notAfter;
  
  /**
   * The bytes last passed to decode, returned as they are by getEncoded without encoding again.
   */
  byte[] encoded;
  
  public X509CertInfo() {
    derParser = new Certificate("x509");
  }
  
  /**
   * Load DER certificate bytes from the input stream, and parsing the X509Cert.
   */
  public X509CertInfo(InputStream certIn) throws IOException, CertInfoException {
    this();
    
    byte[] certBytes;
    certBytes = BytesUtil.readAll(certIn);
    
    decode(certBytes);
  }
  
  public X509CertInfo(String fileName) throws IOException, CertInfoException {
    this();
    
    // loading the certificate.
    FileInputStream fis = new FileInputStream(fileName);
    // The array is sized from fis.available() and filled by a single read call before decoding.
    byte[] certBytes = new byte[fis.available()];
    fis.read(certBytes);
    decode(certBytes);
    
    fis.close();
  }
  
  public X509CertInfo(byte[] certBytes) throws CertInfoException {
    this();
    
    decode(certBytes);
  }
  
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("Usage: java dorlato.security.cert.X509CertInfo DER_CERT_FILE");
      System.exit(0);
    }
    
    String certFileName = args[0];
    FileInputStream fis = new FileInputStream(certFileName);
    byte[] certBytes = new byte[fis.available()];
    
    fis.read(certBytes);
    fis.close();
    
    X509CertInfo certInfo = new X509CertInfo(certBytes);
    
    System.out.println("[Certificate filename]: " + certFileName);
    System.out.println("version: " + certInfo.getVersion());
    System.out.println("serialNumber: " + certInfo.getSerialNumber().intValue());
    System.out.println("signature alg oid: " + certInfo.getSigAlgOID());
    System.out.println("issuer: " + certInfo.getIssuerDN());
    System.out.println("notBefore: " + certInfo.getNotBefore());
    System.out.println("notAfter: " + certInfo.getNotAfter());
    System.out.println("subject: " + certInfo.getSubjectDN());
    System.out.println("Policy OID: " + certInfo.getPolicyOID());
    
    byte[] vid = certInfo.getVID();
    if (vid != null) {
      System.out.println("VID: " + HexUtil.toString(vid));
    }
    
    byte[] authKeyID = certInfo.getAuthorityKeyID();
    if (authKeyID != null) {
      System.out.println("AuthorityKeyID: " + HexUtil.toString(authKeyID));
    }
    
    byte[] subjKeyID = certInfo.getSubjectKeyID();
    if (subjKeyID != null) {
      System.out.println("SubjectKeyID: " + HexUtil.toString(subjKeyID));
    }
  }
  
  public int checkValidity() {
    return checkValidity(new Date());
  }

  /**
   * Return value are
   *  0: valid time
   *  1: expired
   * -1: not yet valid
   */
  public int checkValidity(Date date) {
    // These calls fill the cached fields, because the comparisons below read notAfter and
    // notBefore directly.
    getNotAfter();
    getNotBefore();

    int validity = 0;
    // Both bounds count as valid: a date equal to notAfter is not after it, so the result stays 0.
    // The notAfter test runs first, so a date that fails both tests reports 1.
    if (date.after(notAfter)) {
      validity = 1;
    } else if (date.before(notBefore)) {
      validity = -1;
    }

    return validity;
  }
  
  public void decode(byte[] certBytes) throws CertInfoException {
    try {
      derParser.decode(certBytes); // parsing the certificate
      parsedInfo = derParser.getTbsCertificate();
      // Stored only after parsing succeeds; any exception from the parser, checked or not, becomes
      // a CertInfoException with the original message.
      encoded = certBytes;
    } catch (Exception e) {
      throw new CertInfoException("Certificate decoding fail: " + e.getMessage());
    }
    
  }
  
  public byte[] getAuthorityKeyID() {
    byte[] ext_akid = this.getExtensionValue("2.5.29.35");

    if (ext_akid != null) {
      AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier("aki");
      aki.decode(ext_akid);
      ext_akid = (byte[]) aki.getKeyIdentifier().getValue();
    }
    
    return ext_akid;
  }
  
  public byte[] getEncoded() throws CertInfoException {
    try {
      if (encoded == null) {
        // Only reached when decode never stored bytes; the parser encodes the structure and the
        // result is cached for later calls.
        encoded = derParser.getEncoded();
      }
    } catch (Exception e) {
      throw new CertInfoException("Certificate encoding fail: " + e.getMessage());
    }
    
    return encoded;
  }
  
  public byte[] getExtensionValue(String extensionOID) {
    byte[] value = null;
    // The first extension whose OID string matches wins, and its extnValue bytes are returned as
    // the parser holds them; the result is null when nothing matches.
    Enumeration ext_enu = ((Vector) parsedInfo.getExtensions().getValue()).elements();

    while (ext_enu.hasMoreElements()) {
      Extension certExt = (Extension) ext_enu.nextElement();
      if (((String) certExt.getExtnId().getValue()).equals(extensionOID)) {
        value = (byte[]) certExt.getExtnValue().getValue();
        break;
      }
    }

    return value;
  }
  
  public String getIssuerDN() {
    return DistinguishedName2.formatName(parsedInfo.getIssuer(), false);
  }
  
  public String getIssuerDN(boolean onlyCN) {
    return DistinguishedName2.formatName(parsedInfo.getIssuer(), onlyCN);
  }
  
  public Date getNotAfter() {
    if (notAfter == null) {
      // Read once and cached, so later calls return the same Date without going back to the
      // parser.
      notAfter = (Date) parsedInfo.getValidity().getNotAfter().getValue();
    }

    return notAfter;
  }

  public Date getNotBefore() {
    if (notBefore == null) {
      notBefore = (Date) parsedInfo.getValidity().getNotBefore().getValue();
    }

    return notBefore;
  }
  
  public String getPolicyOID() {
    String oidString = null;
    byte[] policies = getExtensionValue("2.5.29.32");
    
    if (policies != null) {
      try {
        CertificatePolicies certPolicies = new CertificatePolicies("cp");
        certPolicies.decode(policies);
        
        Vector policyVector = (Vector) certPolicies.getValue();
        for (int i = 0; i < policyVector.size(); i++) {
          PolicyInformation policyInfo = (PolicyInformation) policyVector.elementAt(i);
          
          String oid = (String) policyInfo.getPolicyIdentifier().getValue();
          if (oidString != null) oidString += ";" + oid;
          else oidString = oid;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return oidString;
  }
  
  public byte[] getPublicKey() {
    // The raw subjectPublicKey bytes from the subject public key info, as the parser returns them.
    return (byte[]) parsedInfo.getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
  }
  
  public PublicKey getPublicKey_rsa() {
    // The key bytes are always read as RSA, whatever algorithm the certificate names.
    return new RSAPublicKeyDorlato(getPublicKey());
  }
  
  public BigInteger getSerialNumber() {
    return (BigInteger) parsedInfo.getSerialNumber().getValue();
  }
  
  public String getSigAlgName() {
    String sigAlgOID = getSigAlgOID();
    String algName = null;
    
    // Only these three PKCS#1 OIDs are mapped; any other OID leaves algName null, which verify
    // rejects.
    if (sigAlgOID.equals("1.2.840.113549.1.1.5"))
      algName = "SHA1withRSA";
    else if (sigAlgOID.equals("1.2.840.113549.1.1.11"))
      algName = "SHA256withRSA";
    else if (sigAlgOID.equals("1.2.840.113549.1.1.4"))
      algName = "MD5withRSA";
    
    return algName;
  }
  
  public String getSigAlgOID() {
    // Taken from the signature field inside the TBS part, not from the outer certificate's
    // algorithm field.
    return (String) parsedInfo.getSignatureAlgorithm().getAlgorithm().getValue();
  }
  
  public byte[] getSignature() {
  
    // The signature value comes from the outer certificate structure, not from the TBS part.
    return (byte[]) derParser.getSignature().getValue();
  }
  
  public String getSubjectDN() {
    return DistinguishedName2.formatName(parsedInfo.getSubject(), false);
  }
  
  public String getSubjectDN(boolean onlyCN) {
    return DistinguishedName2.formatName(parsedInfo.getSubject(), onlyCN);
  }
  
  public byte[] getSubjectKeyID() {
    byte[] ext_skid = this.getExtensionValue("2.5.29.14");

    if (ext_skid != null) {
      OctetStringValue os = new OctetStringValue("extValue");
      os.decode(ext_skid);

      ext_skid = (byte[]) os.getValue();
    }

    return ext_skid;
  }
  
  public byte[] getTBSCertificate() {
    // These are the exact bytes that verify checks the signature against.
    return parsedInfo.getEncoded();
  }
  
  public byte[] getVID() {
    byte[] vidString = null;

    String oid = "2.5.29.17";
    byte[] extValue = getExtensionValue(oid);
    if (extValue != null) {
      byte[] vidOID = HexUtil.fromString("2A831A8C9A440A0101"); // VID
      int idx = BytesUtil.indexOf(extValue, vidOID);
      if (idx < 0)
        return null;

      // The byte right after the pattern is skipped and the next one is read as a one-byte length
      // L, and the L bytes after it are returned; e.g. a 9-byte pattern at index 10 makes byte 20
      // the length and the slice start at 21.
      vidString = BytesUtil.subBytes(extValue, idx + vidOID.length + 2, idx
          + vidOID.length + 2 + extValue[idx + vidOID.length+1]);
    }

    return vidString;
  }
  
  public Object[] getVIDInfo() {
    String oid = "2.5.29.17";

    byte[] extValue = getExtensionValue(oid);
    if (extValue == null)
      return null;

    // A longer fixed pattern than getVID's; everything after it is decoded as a
    // CertEvidenceBuilder structure.
    byte[] vidOid = HexUtil.fromString("2A831A8C9A440A010101");

    int idx = BytesUtil.indexOf(extValue, vidOid);
    if (idx < 0)
      return null;

    byte[] vidBytes = BytesUtil.subBytes(extValue, idx + vidOid.length);

    CertEvidenceBuilder builder = new CertEvidenceBuilder("vid");
    builder.decode(vidBytes);

    String vid_oid = (String) builder.getVidOid().getAlgorithm().getValue();
    byte[] vid_d = (byte[]) builder.getVidValue().getValue();

    // The array holds the OID String first, then the value bytes; null is returned when the
    // extension or the pattern is missing.
    return new Object[] {vid_oid, vid_d};
  }
  
  public int getVersion() {
    return ((BigInteger) parsedInfo.getVersion().getValue()).intValue();
  }
  
  // verifies the certificate's signature with the certificate's own public key
  public void verify(byte[] IKEMessage) throws Exception {
    // The certificate's own public key checks its TBS bytes against its own signature, using the
    // name from getSigAlgName; an unmapped algorithm is rejected before any Signer is made.
    byte[] signKey = getPublicKey();
    byte[] toBeSigned = parsedInfo.getEncoded();
    byte[] sig = getSignature();
    String sigAlgorithmName = getSigAlgName();
    
    if ( sigAlgorithmName == null)
      throw new IllegalArgumentException("unsupported signature algorithm: " + getSigAlgOID());
    
    Signer signer = Signer.getInstance(sigAlgorithmName);
    signer.initVerify(new RSAPublicKeyDorlato(signKey));

    signer.update(toBeSigned);

    signer.verify(sig);
  }
}
