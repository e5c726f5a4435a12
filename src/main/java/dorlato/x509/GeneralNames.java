/*
 * A SEQUENCE OF whose elements are created and decoded as GeneralName instances.
 */
package dorlato.x509;

import dorlato.asn1.SequenceOf;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName.
 */
public class GeneralNames extends SequenceOf {

    public GeneralNames() {
        this("generalNames");
    }

    public GeneralNames(String name) {
        super(name, GeneralName.class);
    }
}
