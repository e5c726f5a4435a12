/*
 * Encodes a revocation list's SEQUENCE: optional version, signature algorithm, issuer, thisUpdate,
 * optional nextUpdate, optional revoked entries and optional extensions under explicit [0]. The
 * first getEncoded rebuilds the components from the current fields and stores the bytes. Every
 * later call returns those stored bytes, so setters used after the first encoding do not change
 * the result.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;
import dorlato.asn1.UtcTimeValue;

public class CertificateRevocationList extends Asn1Sequence {
  private Asn1Integer version = new Asn1Integer("version");
  private AlgorithmIdentifier2 signature = new AlgorithmIdentifier2("signature");
  private Name issuer = new Name("issuer");
  private UtcTimeValue thisUpdate = new UtcTimeValue("thisUpdate");
  private UtcTimeValue nextUpdate = new UtcTimeValue("nextUpdate");
  private RevokedCertificate revokedCertificates = new RevokedCertificate("revokedCertificates");
  private Extensions crlExtensions = new Extensions("crlExtensions");

  public CertificateRevocationList(String name) {
    super(name);
    initFields();
  }

  /**
   * Replacing the list after the first getEncoded has no effect on the returned bytes.
   */
  public void setRevokedCertificates(RevokedCertificate revokedCertificates) {
    this.revokedCertificates = revokedCertificates;
  }

  public void setNextUpdate(UtcTimeValue nextUpdate) {
    this.nextUpdate = nextUpdate;
  }

  public void setCrlExtensions(Extensions crlExtensions) {
    this.crlExtensions = crlExtensions;
  }

  public void setThisUpdate(UtcTimeValue thisUpdate) {
    this.thisUpdate = thisUpdate;
  }

  /**
   * Null until the first encoding; initFields resets it, but initFields runs only in the
   * constructor and inside the cache-miss branch.
   */
  private byte[] encoded = null;

  @Override
  public byte[] getEncoded() {
    byte[] encodedBytes = null;
    if (encoded != null) {
      encodedBytes = encoded;
    } else {
      // Re-adding from scratch keeps components from being listed twice and picks up objects set
      // through the setters.
      super.clearComponents();
      initFields();
      encoded = super.getEncoded();
      encodedBytes = encoded;
    }
    return encodedBytes;
  }

  public void setIssuer(Name issuer) {
    this.issuer = issuer;
  }

  public void setSignature(AlgorithmIdentifier2 signature) {
    this.signature = signature;
  }

  public void setVersion(Asn1Integer version) {
    this.version = version;
  }

  public Name getIssuer() {
    return this.issuer;
  }

  public Extensions getCrlExtensions() {
    return this.crlExtensions;
  }

  public UtcTimeValue getNextUpdate() {
    return this.nextUpdate;
  }

  public RevokedCertificate getRevokedCertificates() {
    return this.revokedCertificates;
  }

  public UtcTimeValue getThisUpdate() {
    return this.thisUpdate;
  }

  public AlgorithmIdentifier2 getSignature() {
    return this.signature;
  }

  /**
   * Addition order is the SEQUENCE order, so version must stay first and crlExtensions last. Only
   * crlExtensions gets a tag here; the other fields keep whatever tagging their objects carry.
   */
  protected void initFields() {
    super.addComponent(version);
    version.setOptional(true);
    super.addComponent(signature);
    super.addComponent(issuer);
    super.addComponent(thisUpdate);
    super.addComponent(nextUpdate);
    nextUpdate.setOptional(true);
    super.addComponent(revokedCertificates);
    revokedCertificates.setOptional(true);
    super.addComponent(crlExtensions);
    crlExtensions.setOptional(true);
    crlExtensions.setTagging(2); // explicit
    crlExtensions.setTagClass(TagClass.CONTEXT); // context-specific
    crlExtensions.setTagNumber(0);
    encoded = null;
  }

  public Asn1Integer getVersion() {
    return this.version;
  }

}
