/*
 * Wraps a single certOrEncCert component in an ASN.1 SEQUENCE and re-adds it on each encoding, so
 * a replacement installed by the setter is the one encoded.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

public class CertifiedKeyPair extends Asn1Sequence {
  private CertOrEncCert certOrEncCert = new CertOrEncCert("certOrEncCert"); // mand

  public CertifiedKeyPair(String name) {
    super(name);
    initFields();
  }

  public CertifiedKeyPair() {
    super("certifiedKeyPair");
    initFields();
  }

  /**
   * The second argument is the tag number, not a tagging mode; tagging is always explicit and
   * context-specific.
   */
  public void setCertOrEncCert(CertOrEncCert certOr, int tagging) {
    this.certOrEncCert = certOr;
    this.certOrEncCert.setTagging(2); // explicit
    this.certOrEncCert.setTagClass(TagClass.CONTEXT); // context-specific
    this.certOrEncCert.setTagNumber(tagging);
  }

  @Override
  public byte[] getEncoded() {
    super.clearComponents();
    initFields();
    return super.getEncoded();
  }

  public CertOrEncCert getCertOrEncCert() {
    return this.certOrEncCert;
  }

  protected void initFields() {
    super.addComponent(certOrEncCert);
  }
}
