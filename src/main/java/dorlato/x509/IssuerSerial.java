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

    /** True when both hold the same serial number. */
    public boolean matches(Asn1Integer other) {
        // A missing value on this side never matches, even when other also holds none.
        return other != null && getValue() != null && getValue().equals(other.getValue());
    }
}
