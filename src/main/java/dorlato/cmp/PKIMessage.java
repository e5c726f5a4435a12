/*
 * Builds the outer message SEQUENCE: header, body, then optional protection and extra
 * certificates. getEncoded rebuilds the component list from the current fields. The body's tag
 * from setBody and the tags set in initFields therefore apply to whatever objects the setters
 * installed.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.SequenceOf;
import dorlato.asn1.TagClass;

public class PKIMessage extends Asn1Sequence {
  private PKIHeader pkiHeader = new PKIHeader("header"); // Mandatory
  private PKIBody pkiBody = new PKIBody("body"); // Mandatory
  private PKIProtection protection = new PKIProtection("protection"); // Optional
  private SequenceOf extraCerts = new SequenceOf("extraCerts"); // Optional

  public PKIMessage(String name) {
    super(name);
    initFields();
  }

  /**
   * Any tag on the new object is overwritten with explicit [0] at the next encoding.
   */
  public void setProtection(PKIProtection protection) {
    this.protection = protection;
  }

  public void setHeader(PKIHeader header) {
    this.pkiHeader = header;
  }

  /**
   * The body gets an explicit context tag carrying the caller's number; initFields does not retag
   * it.
   */
  public void setBody(PKIBody body, int tagNumber) {
    this.pkiBody = body;
    this.pkiBody.setTagging(2); // explicit
    this.pkiBody.setTagClass(TagClass.CONTEXT); // context-specific
    this.pkiBody.setTagNumber(tagNumber);
  }

  @Override
  public byte[] getEncoded() {
    super.clearComponents();
    initFields();
    return super.getEncoded();
  }

  public void setExtraCerts(SequenceOf extraCertificates) {
    this.extraCerts = extraCertificates;
  }

  public SequenceOf getExtraCerts() {
    return this.extraCerts;
  }

  public PKIBody getBody() {
    return this.pkiBody;
  }

  public PKIHeader getHeader() {
    return this.pkiHeader;
  }

  public PKIProtection getProtection() {
    return this.protection;
  }

  /**
   * Protection is tagged explicit [0] and extraCerts explicit [1], both optional; header and body
   * are never marked optional.
   */
  protected void initFields() {
    super.addComponent(pkiHeader);
    super.addComponent(pkiBody);
    super.addComponent(protection);
    protection.setOptional(true);
    protection.setTagging(2);
    protection.setTagClass(TagClass.CONTEXT);
    protection.setTagNumber(0);

    super.addComponent(extraCerts);
    extraCerts.setOptional(true);
    extraCerts.setTagging(2);
    extraCerts.setTagClass(TagClass.CONTEXT);
    extraCerts.setTagNumber(1);
  }
}
