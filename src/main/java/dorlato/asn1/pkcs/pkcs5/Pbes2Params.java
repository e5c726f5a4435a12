/*
 * Holds the two algorithm identifiers of PBES2, the key-derivation function followed by the
 * encryption scheme, as an ordered sequence. Setting either child replaces it and rebuilds the
 * component list so encoding and decoding see the new object.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Sequence;
import dorlato.x509.AlgorithmIdentifier2;

/**
 * PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier,
 * encryptionScheme AlgorithmIdentifier }.
 */
public class Pbes2Params extends Asn1Sequence {

    private AlgorithmIdentifier2 keyDerivationFunc = new AlgorithmIdentifier2("keyDerivationFunc");
    private AlgorithmIdentifier2 encryptionScheme = new AlgorithmIdentifier2("encryptionScheme");

    public Pbes2Params(String name) {
        super(name);
        defineFields();
    }

    public AlgorithmIdentifier2 getKeyDerivationFunc() { return keyDerivationFunc; }
    public void setKeyDerivationFunc(AlgorithmIdentifier2 v) { keyDerivationFunc = v; rebuild(); }
    public AlgorithmIdentifier2 getEncryptionScheme() { return encryptionScheme; }
    public void setEncryptionScheme(AlgorithmIdentifier2 v) { encryptionScheme = v; rebuild(); }

    /**
     * Without clearing first, defineFields would append the children after the old ones and the
     * sequence would hold four members.
     */
    private void rebuild() {
        clearComponents();
        defineFields();
    }

    protected void defineFields() {
        addComponent(keyDerivationFunc);
        addComponent(encryptionScheme);
    }
}
