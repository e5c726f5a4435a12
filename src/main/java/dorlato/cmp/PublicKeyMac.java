/*
 * Builds a fixed two-part sequence of an algorithm identifier and a bit string. With no setters,
 * both components are defined once in the constructor and never replaced.
 */
package dorlato.cmp;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.BitString;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PKMACValue ::= SEQUENCE { algId AlgorithmIdentifier, value BIT STRING }.
 */
public class PublicKeyMac extends Asn1Sequence {

    private AlgorithmIdentifier2 algId = new AlgorithmIdentifier2("algId");
    private BitString value = new BitString("value");

    public PublicKeyMac(String name) {
        super(name);
        addComponent(algId);
        addComponent(value);
    }
}
