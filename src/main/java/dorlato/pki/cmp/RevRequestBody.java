package dorlato.pki.cmp;

import dorlato.asn1.Asn1Sequence;

/**
 * An empty body (PKIConfirmContent ::= NULL is sent here as an empty SEQUENCE).
 */
public class RevRequestBody extends Asn1Sequence {

    public RevRequestBody(String name) {
        super(name);
        // Removes every component, so the body encodes as an empty SEQUENCE.
        clearComponents();
    }
}
