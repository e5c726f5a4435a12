/*
 * Holds PBKDF2 parameters: salt, iteration count, and the optional key length and pseudo-random
 * function. Salt and count have setters that rebuild the list; key length and PRF are reached only
 * through their getters and filled in place.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER,
 * keyLength INTEGER OPTIONAL, prf AlgorithmIdentifier DEFAULT hmacWithSHA1 }.
 */
public class Pbkdf2Params extends Asn1Sequence {

    private OctetStringValue salt = new OctetStringValue("salt");
    private Asn1Integer iterationCount = new Asn1Integer("iterationCount");
    private Asn1Integer keyLength = new Asn1Integer("keyLength");
    private AlgorithmIdentifier2 prf = new AlgorithmIdentifier2("prf");

    public Pbkdf2Params(String name) {
        super(name);
        defineFields();
    }

    public OctetStringValue getSalt() { return salt; }
    public void setSalt(OctetStringValue v) { salt = v; rebuild(); }
    public Asn1Integer getIterationCount() { return iterationCount; }
    public void setIterationCount(Asn1Integer v) { iterationCount = v; rebuild(); }
    public Asn1Integer getKeyLength() { return keyLength; }
    public AlgorithmIdentifier2 getPrf() { return prf; }

    private void rebuild() {
        clearComponents();
        defineFields();
    }

    /**
     * The two trailing members are flagged optional on every rebuild, after being added, so they
     * may be absent from the encoding while salt and count may not.
     */
    protected void defineFields() {
        addComponent(salt);
        addComponent(iterationCount);
        addComponent(keyLength);
        keyLength.setOptional(true);
        addComponent(prf);
        prf.setOptional(true);
    }
}
