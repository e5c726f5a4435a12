/*
 * Holds a PKCS#8 private key: version, key algorithm, key octets, and an optional attributes
 * member kept as a generic value. Setters for the first three replace a child and then clear and
 * redefine the components; attributes has only a getter, so it is filled by decoding or by
 * changing the returned object.
 */
package dorlato.asn1.pkcs.pkcs8;

import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PKCS#8 PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] IMPLICIT Attributes OPTIONAL }; the attributes are kept
 * as their whole encoding.
 */
public class PrivateKeyInfo extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private AlgorithmIdentifier2 privateKeyAlgorithm = new AlgorithmIdentifier2("privateKeyAlgorithm");
    private OctetStringValue privateKey = new OctetStringValue("privateKey");
    /**
     * Kept as a generic value rather than a parsed set of attributes, so callers must interpret
     * its contents themselves.
     */
    private AnyType attributes = new AnyType("attributes");

    public PrivateKeyInfo(String name) {
        super(name);
        defineFields();
    }

    public Asn1Integer getVersion() {
        return version;
    }

    public void setVersion(Asn1Integer v) {
        version = v;
        clearComponents();
        defineFields();
    }

    public AlgorithmIdentifier2 getPrivateKeyAlgorithm() {
        return privateKeyAlgorithm;
    }

    public void setPrivateKeyAlgorithm(AlgorithmIdentifier2 v) {
        privateKeyAlgorithm = v;
        clearComponents();
        defineFields();
    }

    public OctetStringValue getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(OctetStringValue v) {
        privateKey = v;
        clearComponents();
        defineFields();
    }

    public AnyType getAttributes() {
        return attributes;
    }

    /**
     * setOptional runs after addComponent on each rebuild and marks only the last member, so an
     * encoding without attributes is allowed while the first three members are required.
     */
    protected void defineFields() {
        addComponent(version);
        addComponent(privateKeyAlgorithm);
        addComponent(privateKey);
        addComponent(attributes);
        attributes.setOptional(true);
    }
}
