package dorlato.jce.provider.kcdsa;

import dorlato.asn1.Asn1Integer;
import dorlato.asn1.Asn1Sequence;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * KCDSA domain parameters p, q, g (q divides p - 1, g of order q). Parameters of the right form
 * are taken from the platform's DSA parameter set for the key size.
 */
public final class KcdsaParams {

    final BigInteger p;
    final BigInteger q;
    final BigInteger g;

    /**
     * p, q and g are taken as given, with no checks.
     */
    KcdsaParams(BigInteger p, BigInteger q, BigInteger g) {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    /**
     * DER of SEQUENCE { p INTEGER, q INTEGER, g INTEGER }, the parameters field of a KCDSA
     * AlgorithmIdentifier.
     */
    public byte[] encode() {
        // The order p, q, g must match decodeParams in KcdsaSignature.
        Asn1Sequence seq = new Asn1Sequence("kcdsaParams");
        seq.addComponent(new Asn1Integer("p", p));
        seq.addComponent(new Asn1Integer("q", q));
        seq.addComponent(new Asn1Integer("g", g));
        return seq.getEncoded();
    }

    static KcdsaParams forSize(int bits) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
            kpg.initialize(bits);
            // A throwaway DSA key pair is generated only to read its p, q and g.
            DSAParams dp = ((DSAPublicKey) kpg.generateKeyPair().getPublic()).getParams();
            return new KcdsaParams(dp.getP(), dp.getQ(), dp.getG());
        } catch (Exception e) {
            // A size that the platform DSA generator rejects ends here.
            throw new IllegalArgumentException("no KCDSA parameters for " + bits + " bits: " + e);
        }
    }
}
