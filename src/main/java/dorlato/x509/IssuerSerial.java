package dorlato.x509;

import dorlato.asn1.Asn1Integer;

/**
 * CertificateSerialNumber ::= INTEGER.
 */
public class IssuerSerial extends Asn1Integer {

    public IssuerSerial(String name) {
        super(name);
    }

    public IssuerSerial(String name, Object serial) {
        super(name, serial);
    }
}
