/*
 * Gives the X.509 UniqueIdentifier type a named BIT STRING value.
 */
package dorlato.x509;

import dorlato.asn1.BitString;

/**
 * UniqueIdentifier ::= BIT STRING.
 */
public class UniqueIdentifier extends BitString {

    public UniqueIdentifier(String name) {
        super(name);
    }
}
