/*
 * Builds the header SEQUENCE from three mandatory parts (version, sender, recipient) and nine
 * optional ones. Setters only replace field objects. getEncoded clears the component list and
 * calls initFields, which re-adds each field in a fixed order and re-applies the optional flag and
 * tag to each optional one. Because tagging happens there, a caller may pass an untagged object to
 * any optional setter and it is still encoded with its proper tag. Sender and recipient are the
 * exception: their tags are set in their own setters and kept as given.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1GeneralizedTime;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.asn1.SequenceOf;
import dorlato.asn1.TagClass;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.GeneralName;
import dorlato.x509.KeyIdentifier;

public class PKIHeader extends Asn1Sequence {
  /**
   * This field and the two GeneralName fields below are the only ones initFields never marks
   * optional.
   */
  private Asn1Integer protocolVersion = new Asn1Integer("pvno"); // mandatory
  private GeneralName sender = new GeneralName("sender"); // Mandatory
  private GeneralName recipient = new GeneralName("recipient"); // Mandatory
  private Asn1GeneralizedTime messageTime = new Asn1GeneralizedTime("messageTime"); // optional
  private AlgorithmIdentifier2 protectionAlg = new AlgorithmIdentifier2("protectionAlg"); // Optional
  private KeyIdentifier senderKid = new KeyIdentifier("senderKID"); // Optional
  private KeyIdentifier recipientKid = new KeyIdentifier("recipKID"); // Optional
  private OctetStringValue transactionId = new OctetStringValue("transactionID"); // Optional
  private OctetStringValue senderNonce = new OctetStringValue("senderNonce"); // Optional
  private OctetStringValue recipNonce = new OctetStringValue("recipNonce"); // Optional
  private FreeText freeText = new FreeText("freeText"); // Optional
  private SequenceOf generalInfo = new SequenceOf("generalInfo"); // Optional

  public PKIHeader(String name) {
    super(name);
    initFields();
  }

  /**
   * Tagging of the new object is left to initFields, which sets it to explicit [0] at the next
   * encoding.
   */
  public void setMessageTime(Asn1GeneralizedTime messageTime) {
    this.messageTime = messageTime;
  }

  /**
   * Uses implicit context tagging with the caller's tag number and forces primitive form, so the
   * GeneralName's own tag is replaced rather than wrapped.
   */
  public void setRecipient(GeneralName recipient, int tagNumber) {
    this.recipient = recipient;
    this.recipient.setTagging(1); // implicit
    this.recipient.setTagClass(TagClass.CONTEXT); // context-specific
    this.recipient.setConstructed(false);
    this.recipient.setTagNumber(tagNumber);
  }

  public void setSenderKid(KeyIdentifier senderKid) {
    this.senderKid = senderKid;
  }

  /**
   * Same tagging as setRecipient: implicit, context-specific, primitive, with the caller's number;
   * initFields does not touch these settings.
   */
  public void setSender(GeneralName sender, int tagNumber) {
    this.sender = sender;
    this.sender.setTagging(1);
    this.sender.setTagClass(TagClass.CONTEXT);
    this.sender.setConstructed(false);
    this.sender.setTagNumber(tagNumber);
  }

  public void setRecipientKid(KeyIdentifier recipientKid) {
    this.recipientKid = recipientKid;
  }

  public void setFreeText(FreeText freeText) {
    this.freeText = freeText;
  }

  @Override
  public byte[] getEncoded() {
    // Clearing first keeps components from being added twice when the header is encoded more than
    // once.
    super.clearComponents();
    initFields();
    return super.getEncoded();
  }

  /**
   * The sequence gets explicit [8] and the optional flag at the next encoding, replacing any
   * tagging it came with.
   */
  public void setGeneralInfo(SequenceOf generalInformation) {
    this.generalInfo = generalInformation;
  }

  public void setRecipNonce(OctetStringValue recipientNonce) {
    this.recipNonce = recipientNonce;
  }

  public void setSenderNonce(OctetStringValue senderNonce) {
    this.senderNonce = senderNonce;
  }

  /**
   * Gets explicit tag [4] at the next encoding.
   */
  public void setTransactionId(OctetStringValue octetStringValue) {
    this.transactionId = octetStringValue;
  }

  public void setProtectionAlg(AlgorithmIdentifier2 protectionAlgorithm) {
    this.protectionAlg = protectionAlgorithm;
  }

  /**
   * Not tagged by initFields; the object is added exactly as given.
   */
  public void setProtocolVersion(Asn1Integer protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public OctetStringValue getSenderNonce() {
    return senderNonce;
  }

  public Asn1Integer getProtocolVersion() {
    return protocolVersion;
  }

  public OctetStringValue getRecipNonce() {
    return recipNonce;
  }

  public GeneralName getRecipient() {
    return recipient;
  }

  public KeyIdentifier getRecipientKid() {
    return recipientKid;
  }

  public FreeText getFreeText() {
    return freeText;
  }

  public AlgorithmIdentifier2 getProtectionAlg() {
    return this.protectionAlg;
  }

  public OctetStringValue getTransactionId() {
    return this.transactionId;
  }

  public GeneralName getSender() {
    return this.sender;
  }

  public SequenceOf getGeneralInfo() {
    return generalInfo;
  }

  public Asn1GeneralizedTime getMessageTime() {
    return this.messageTime;
  }

  public KeyIdentifier getSenderKid() {
    return senderKid;
  }

  /**
   * The order of addComponent calls fixes the order in the SEQUENCE. Optional fields take explicit
   * context tags numbered 0 to 8 in the order they are added; for example, transactionId becomes
   * [4] and generalInfo [8]. Changing this order or a number changes the encoding.
   */
  protected void initFields() {
    super.addComponent(protocolVersion);
    super.addComponent(sender);
    super.addComponent(recipient);
    super.addComponent(messageTime);
    messageTime.setOptional(true);
    messageTime.setTagging(2); // explicit
    messageTime.setTagClass(TagClass.CONTEXT); // context-specific
    messageTime.setTagNumber(0);

    super.addComponent(protectionAlg);
    protectionAlg.setOptional(true);
    protectionAlg.setTagging(2);
    protectionAlg.setTagClass(TagClass.CONTEXT);
    protectionAlg.setTagNumber(1);

    super.addComponent(senderKid);
    senderKid.setOptional(true);
    senderKid.setTagging(2);
    senderKid.setTagClass(TagClass.CONTEXT);
    senderKid.setTagNumber(2);

    super.addComponent(recipientKid);
    recipientKid.setOptional(true);
    recipientKid.setTagging(2);
    recipientKid.setTagClass(TagClass.CONTEXT);
    recipientKid.setTagNumber(3);

    super.addComponent(transactionId);
    transactionId.setOptional(true);
    transactionId.setTagging(2);
    transactionId.setTagClass(TagClass.CONTEXT);
    transactionId.setTagNumber(4);

    super.addComponent(senderNonce);
    senderNonce.setOptional(true);
    senderNonce.setTagging(2);
    senderNonce.setTagClass(TagClass.CONTEXT);
    senderNonce.setTagNumber(5);

    super.addComponent(recipNonce);
    recipNonce.setOptional(true);
    recipNonce.setTagging(2);
    recipNonce.setTagClass(TagClass.CONTEXT);
    recipNonce.setTagNumber(6);

    super.addComponent(freeText);
    freeText.setOptional(true);
    freeText.setTagging(2);
    freeText.setTagClass(TagClass.CONTEXT);
    freeText.setTagNumber(7);

    super.addComponent(generalInfo);
    generalInfo.setOptional(true);
    generalInfo.setTagging(2);
    generalInfo.setTagClass(TagClass.CONTEXT);
    generalInfo.setTagNumber(8);
  }
}
