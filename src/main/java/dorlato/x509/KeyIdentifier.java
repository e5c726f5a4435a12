/*
 * Gives the X.509 KeyIdentifier type a named octet-string value.
 */
package dorlato.x509;

import dorlato.asn1.OctetStringValue;

/**
 * KeyIdentifier ::= OCTET STRING.
 */
public class KeyIdentifier extends OctetStringValue {

    public KeyIdentifier(String name) {
        super(name);
    }
}
