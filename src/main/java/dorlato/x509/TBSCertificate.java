/*
 * Builds the to-be-signed certificate SEQUENCE and caches its encoding. When no cache is held,
 * getEncoded re-adds every field in order, applies the tags in initFields and stores the bytes.
 * Later calls, and calls after setEncodedCache with non-null bytes, return the stored bytes
 * without re-encoding. Setters therefore affect the output only before the first encoding or after
 * the cache is set to null.
 */
package dorlato.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

public class TBSCertificate extends Asn1Sequence {
  private Version version = new Version("version");
  private IssuerSerial serialNumber = new IssuerSerial("serialNumber");
  private AlgorithmIdentifier2 signature = new AlgorithmIdentifier2("signature");
  private Name issuer = new Name("issuer");
  private Validity validity = new Validity("validity");
  private Name subject = new Name("subject");
  /**
   * Held as an untyped AnyType, so its contents are whatever value was set on it.
   */
  private AnyType subjectPublicKeyInfo = new AnyType("subjectPublicKeyInfo");
  private UniqueIdentifier issuerUniqueId = new UniqueIdentifier("issuerUniqueID");
  private UniqueIdentifier subjectUniqueId = new UniqueIdentifier("subjectUniqueID");
  private AnyType extensions = new AnyType("extensions");

  public TBSCertificate(String name) {
    super(name);
    initFields();
  }

  public TBSCertificate() {
    super("tBSCertificate");
    initFields();
  }

  public void setValidity(Validity validity) {
    this.validity = validity;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  public void setSubjectUniqueId(UniqueIdentifier uniqueId) {
    this.subjectUniqueId = uniqueId;
  }

  public void setIssuerUniqueId(UniqueIdentifier uniqueId) {
    this.issuerUniqueId = uniqueId;
  }

  public void setSerialNumber(IssuerSerial serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setSubject(Name subject) {
    this.subject = subject;
  }

  public void setIssuer(Name issuer) {
    this.issuer = issuer;
  }

  public void setExtensions(AnyType extensions) {
    this.extensions = extensions;
  }

  /**
   * Cleared only by initFields or by setEncodedCache(null); no setter touches it.
   */
  private byte[] encodedCache;

  /**
   * Preset bytes are returned by getEncoded as given, bypassing the field objects entirely.
   */
  public void setEncodedCache(byte[] enc) {
    this.encodedCache = enc;
  }

  public void setSubjectPublicKeyInfo(AnyType anyType) {
    this.subjectPublicKeyInfo = anyType;
  }

  public void setSignature(AlgorithmIdentifier2 signature) {
    this.signature = signature;
  }

  @Override
  public byte[] getEncoded() {
    byte[] ret = null;
    if (encodedCache != null) {
      ret = encodedCache;
    } else {
      // Rebuilding from scratch stops components from being added twice and picks up replaced
      // field objects.
      super.clearComponents();
      initFields();
      encodedCache = super.getEncoded();
      ret = encodedCache;
    }
    return ret;
  }

  public AnyType getExtensions() {
    return extensions;
  }

  public Version getVersion() {
    return version;
  }

  public Validity getValidity() {
    return validity;
  }

  public UniqueIdentifier getSubjectUniqueId() {
    return subjectUniqueId;
  }

  public Name getSubject() {
    return subject;
  }

  public Name getIssuer() {
    return issuer;
  }

  public UniqueIdentifier getIssuerUniqueId() {
    return issuerUniqueId;
  }

  /**
   * The component order matches the field order. Version is explicit [0] but is not marked
   * optional, and the six fields after it get no tag changes here. The unique identifiers are
   * optional and implicit, [1] for issuer and [2] for subject, while extensions is optional and
   * explicit [3].
   */
  protected void initFields() {
    super.addComponent(version);
    version.setTagging(2); // explicit
    version.setTagClass(TagClass.CONTEXT); // context-specific
    version.setTagNumber(0);

    super.addComponent(serialNumber);
    super.addComponent(signature);
    super.addComponent(issuer);
    super.addComponent(validity);
    super.addComponent(subject);
    super.addComponent(subjectPublicKeyInfo);
    super.addComponent(issuerUniqueId);
    issuerUniqueId.setOptional(true);
    issuerUniqueId.setTagging(1); // implicit
    issuerUniqueId.setTagClass(TagClass.CONTEXT);
    issuerUniqueId.setTagNumber(1);

    super.addComponent(subjectUniqueId);
    subjectUniqueId.setOptional(true);
    subjectUniqueId.setTagging(1);
    subjectUniqueId.setTagClass(TagClass.CONTEXT);
    subjectUniqueId.setTagNumber(2);

    super.addComponent(extensions);
    extensions.setOptional(true);
    extensions.setTagging(2);
    extensions.setTagClass(TagClass.CONTEXT);
    extensions.setTagNumber(3);
    // On a cache miss this reset runs before super.getEncoded, and the new result is stored right
    // after.
    encodedCache = null;
  }

  public IssuerSerial getSerialNumber() {
    return this.serialNumber;
  }

  public AnyType getSubjectPublicKeyInfo() {
    return subjectPublicKeyInfo;
  }

  public AlgorithmIdentifier2 getSignature() {
    return this.signature;
  }
}
