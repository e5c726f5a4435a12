/*
 * Encodes a SEQUENCE of a request id, a template and optional controls, and caches the result.
 * Bytes given to decodeContents are kept and returned by getEncoded as they are. Otherwise the
 * first getEncoded builds the encoding and later calls reuse it, so setters called afterwards do
 * not change the output.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

public class CertRequest extends Asn1Sequence {
  /**
   * Null means no cached bytes; only initFields clears it, never the setters.
   */
  private byte[] encodedCache;
  private Asn1Integer certReqId = new Asn1Integer("certReqId");
  private CertTemplate certTemplate = new CertTemplate("certTemplate");
  private AttributeHolder controls = new AttributeHolder("controls");

  public CertRequest(String name) {
    super(name);
    initFields();
  }

  public void setControls(AttributeHolder controls) {
    this.controls = controls;
  }

  @Override
  public void decodeContents(byte[] enc) {
    super.decodeContents(enc);
    encodedCache = enc;
  }

  public void setCertTemplate(CertTemplate certTemplate) {
    this.certTemplate = certTemplate;
  }

  @Override
  public byte[] getEncoded() {
    byte[] ret = null;
    if (encodedCache != null) {
      ret = encodedCache;
    } else {

      super.clearComponents();
      initFields();
      encodedCache = super.getEncoded();
      ret = super.getEncoded();
    }
    return ret;
  }

  public void setCertReqId(Asn1Integer certRequId) {
    this.certReqId = certRequId;
  }

  public CertTemplate getCertTemplate() {
    return this.certTemplate;
  }

  public Asn1Integer getCertReqId() {
    return this.certReqId;
  }

  public AttributeHolder getControls() {
    return controls;
  }

  protected void initFields() {
    super.addComponent(certReqId);
    super.addComponent(certTemplate);
    super.addComponent(controls);
    // Marked optional again on every rebuild because the field may hold a newly set object.
    controls.setOptional(true);
    encodedCache = null;
  }
}
