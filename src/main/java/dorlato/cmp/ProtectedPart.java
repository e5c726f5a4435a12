package dorlato.cmp;

import dorlato.asn1.ChoiceType;
import dorlato.asn1.TagClass;
import dorlato.util.BytesUtil;
import dorlato.x509.GeneralName;

/**
 * A choice between sender [0] and publicKeyMac [1], both implicit.
 */
public class ProtectedPart extends ChoiceType {
  private GeneralName sender = new GeneralName("sender");
  private PublicKeyMac publicKeyMac = new PublicKeyMac("publicKeyMAC");

  public ProtectedPart(String name) {
    super(name);
    initFields();
  }

  @Override
  public byte[] getEncoded() {
    byte[] enc = super.getEncoded();
    // prepend a constructed [0] header with the content's length and retag the content as primitive [1]
    byte[] choiceTag = BytesUtil.add(new byte[] { (byte) 0xA0 }, encodeLength(enc));
    // The first byte is overwritten with 0x81, a context-specific primitive [1] (rfc822Name, the
    // IA5String name the sender carries).
    enc[0] = -127;

    return BytesUtil.add(choiceTag, enc);
  }

  /** Chooses the sender alternative, implicit [0]. */
  public void setSender(GeneralName sender) {
    this.sender = sender;
    sender.setTagging(1);
    sender.setTagClass(TagClass.CONTEXT);
    sender.setTagNumber(0);
    setChosen(sender);
  }

  protected void initFields() {
    super.addChoice(sender);
    sender.setTagging(1); // implicit
    sender.setTagClass(TagClass.CONTEXT); // context-specific
    sender.setTagNumber(0);

    super.addChoice(publicKeyMac);
    publicKeyMac.setTagging(1);
    publicKeyMac.setTagClass(TagClass.CONTEXT);
    publicKeyMac.setTagNumber(1);
  }
}
