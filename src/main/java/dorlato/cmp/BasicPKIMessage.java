/*
 * Models a two-part ASN.1 SEQUENCE, a header followed by a body, that is rebuilt from its current
 * fields every time it is encoded. Objects swapped in through the setters therefore take effect
 * without any further call.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

public class BasicPKIMessage extends Asn1Sequence {
  private PKIHeader header = new PKIHeader("header"); // Mandatory
  private PKIBody body = new PKIBody("body"); // Mandatory

  public BasicPKIMessage(String name) {
    super(name);
    initFields();
  }

  public void setHeader(PKIHeader header) {
    this.header = header;
  }

  public void setBody(PKIBody body, int tagNumber) {
    this.body = body;
    this.body.setTagging(2); // explicit
    this.body.setTagClass(TagClass.CONTEXT); // context-specific
    this.body.setTagNumber(tagNumber);
  }

  @Override
  public byte[] getEncoded() {
    // Clearing first keeps components from piling up across repeated encodings.
    super.clearComponents();
    initFields();
    return super.getEncoded();
  }

  public PKIBody getBody() {
    return this.body;
  }

  public PKIHeader getHeader() {
    return this.header;
  }

  protected void initFields() {
    super.addComponent(header);
    super.addComponent(body);
  }
}
