/*
 * Builds one revocation entry: the certificate template, then optional reason flags and invalidity
 * time. Setters replace a child and rebuild the list, which reapplies the optional flags, so a
 * replaced reason or time stays optional.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1GeneralizedTime;
import dorlato.asn1.Asn1Sequence;
import dorlato.x509.FailInfoBits;

/**
 * RevDetails of a revocation request: the template naming the certificate, the revocation
 * reason flags and the invalidity time, the last two optional.
 */
public class CertRepBuilder extends Asn1Sequence {

    /**
     * The template encodes under the name certDetails, the flags as reason and the time as
     * invalidityDate.
     */
    private CertTemplate certTemplate = new CertTemplate("certDetails");
    private FailInfoBits status = new FailInfoBits("reason");
    private Asn1GeneralizedTime messageTime = new Asn1GeneralizedTime("invalidityDate");

    public CertRepBuilder() {
        this("revDetails");
    }

    public CertRepBuilder(String name) {
        super(name);
        defineFields();
    }

    public void setCertTemplate(CertTemplate v) { certTemplate = v; rebuild(); }
    public CertTemplate getCertTemplate() { return certTemplate; }
    public void setStatus(FailInfoBits v) { status = v; rebuild(); }
    public FailInfoBits getStatus() { return status; }
    public void setMessageTime(Asn1GeneralizedTime v) { messageTime = v; rebuild(); }
    public Asn1GeneralizedTime getMessageTime() { return messageTime; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * Order is template, reason, time; only the last two are marked optional, so the template must
     * be present.
     */
    protected void defineFields() {
        addComponent(certTemplate);
        addComponent(status);
        status.setOptional(true);
        addComponent(messageTime);
        messageTime.setOptional(true);
    }
}
