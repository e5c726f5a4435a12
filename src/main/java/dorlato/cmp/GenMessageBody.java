package dorlato.cmp;

import dorlato.asn1.SequenceOf;

import java.util.Vector;

/**
 * GenMsgContent ::= SEQUENCE OF InfoTypeAndValue, the body of genm and genp messages.
 */
public class GenMessageBody extends SequenceOf {

    public GenMessageBody(String name) {
        super(name, GeneralInfoEntry.class);
    }

    public void setGeneralInfo(Vector entries) {
        // A null vector is ignored, leaving the entries already held.
        if (entries != null) {
            setValue(entries);
        }
    }
}
