/*
 * Reads and writes a PKCS#1 RSA private key as a sequence of nine integer components in fixed
 * order. initFields re-adds the current field objects each time decode or encode runs. For that
 * reason the setters do no rebuilding of their own, and a replaced integer takes part from the
 * next decode or encode onward. After decode, callers read the values through the getters, as
 * RSAPrivateCrtKeyDorlato does.
 */
package dorlato.asn1.spki;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

/**
 * PKCS#1 RSAPrivateKey: SEQUENCE { version, modulus, publicExponent, privateExponent, prime1,
 * prime2, exponent1, exponent2, coefficient }, all INTEGER.
 */
public class RsaPrivateKeyDecoder extends Asn1Sequence {

    private Asn1Integer version = new Asn1Integer("version");
    private Asn1Integer modulus = new Asn1Integer("modulus");
    private Asn1Integer publicExponent = new Asn1Integer("publicExponent");
    private Asn1Integer privateExponent = new Asn1Integer("privateExponent");
    private Asn1Integer prime1 = new Asn1Integer("prime1");
    private Asn1Integer prime2 = new Asn1Integer("prime2");
    private Asn1Integer exponent1 = new Asn1Integer("exponent1");
    private Asn1Integer exponent2 = new Asn1Integer("exponent2");
    private Asn1Integer coefficient = new Asn1Integer("coefficient");

    public RsaPrivateKeyDecoder(String name) {
        super(name);
        initFields();
    }

    /**
     * Clearing first matters because decode and encode both call this. Without it, every call
     * would append another nine components.
     */
    private void initFields() {
        clearComponents();
        addComponent(version);
        addComponent(modulus);
        addComponent(publicExponent);
        addComponent(privateExponent);
        addComponent(prime1);
        addComponent(prime2);
        addComponent(exponent1);
        addComponent(exponent2);
        addComponent(coefficient);
    }

    /**
     * Decodes a DER RSAPrivateKey into the components.
     */
    public void decode(byte[] encoding) {
        // Re-adding the fields first means objects installed by setters receive the decoded
        // values. Cloning gives decodeContents its own copy of the input. A null encoding fails at
        // clone with a NullPointerException.
        initFields();
        decodeContents(encoding.clone());
        // Only the modulus and the last integer are checked. If decoding leaves either without a
        // value, the input is rejected. The values in between get no check here.
        if (modulus.getValue() == null || coefficient.getValue() == null) {
            throw new IllegalArgumentException("not a PKCS#1 RSA private key");
        }
    }

    /**
     * The DER encoding of the components.
     */
    public byte[] encode() {
        // Rebuilding the list before encoding makes the output use the objects set through the
        // setters, in the nine-integer order.
        initFields();
        return getEncoded();
    }

    public Asn1Integer getVersion() { return version; }
    public Asn1Integer getModulus() { return modulus; }
    public Asn1Integer getPublicExponent() { return publicExponent; }
    public Asn1Integer getPrivateExponent() { return privateExponent; }
    public Asn1Integer getPrime1() { return prime1; }
    public Asn1Integer getPrime2() { return prime2; }
    public Asn1Integer getExponent1() { return exponent1; }
    public Asn1Integer getExponent2() { return exponent2; }
    public Asn1Integer getCoefficient() { return coefficient; }

    /**
     * Plain assignments: the list built by initFields still holds the previous object until decode
     * or encode runs again.
     */
    public void setVersion(Asn1Integer v) { version = v; }
    public void setModulus(Asn1Integer v) { modulus = v; }
    public void setPublicExponent(Asn1Integer v) { publicExponent = v; }
    public void setPrivateExponent(Asn1Integer v) { privateExponent = v; }
    public void setPrime1(Asn1Integer v) { prime1 = v; }
    public void setPrime2(Asn1Integer v) { prime2 = v; }
    public void setExponent1(Asn1Integer v) { exponent1 = v; }
    public void setExponent2(Asn1Integer v) { exponent2 = v; }
    public void setCoefficient(Asn1Integer v) { coefficient = v; }
}
