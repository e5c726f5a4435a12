/*
 * Set whose elements decode as RecipientInfo.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1SetOf;

import java.util.Vector;

/**
 * RecipientInfos ::= SET OF RecipientInfo.
 */
public class RecipientInfos extends Asn1SetOf {

    public RecipientInfos(String name) {
        super(name, RecipientInfo.class);
    }

    /**
     * Replaces the whole element list with the Vector given.
     */
    public void setRecipients(Vector recipients) {
        setValue(recipients);
    }
}
