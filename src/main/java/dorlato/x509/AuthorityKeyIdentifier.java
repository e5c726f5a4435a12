/*
 * Declares the ASN.1 layout of an authority key identifier as three optional components registered
 * with the Asn1Sequence base. Only the key identifier gets its context tag [0] set here, and it
 * alone has a getter.
 */
package dorlato.x509;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

/**
 * AuthorityKeyIdentifier ::= SEQUENCE { keyIdentifier [0] IMPLICIT KeyIdentifier OPTIONAL,
 * authorityCertIssuer [1] GeneralNames OPTIONAL, authorityCertSerialNumber [2] OPTIONAL },
 * the value of extension 2.5.29.35. The last two are kept as their encodings.
 */
public class AuthorityKeyIdentifier extends Asn1Sequence {

    private KeyIdentifier keyIdentifier = new KeyIdentifier("keyIdentifier");
    private AnyType authorityCertIssuer = new AnyType("authorityCertIssuer");
    private AnyType authorityCertSerialNumber = new AnyType("authorityCertSerialNumber");

    public AuthorityKeyIdentifier(String name) {
        super(name);
        // Components are registered in the order the SEQUENCE lists them.
        addComponent(keyIdentifier);
        keyIdentifier.setOptional(true);
        keyIdentifier.setTagging(1);
        keyIdentifier.setTagClass(TagClass.CONTEXT);
        keyIdentifier.setTagNumber(0);
        // The issuer and serial number get no tag settings here, only optionality.
        addComponent(authorityCertIssuer);
        authorityCertIssuer.setOptional(true);
        addComponent(authorityCertSerialNumber);
        authorityCertSerialNumber.setOptional(true);
    }

    public KeyIdentifier getKeyIdentifier() {
        return keyIdentifier;
    }
}
