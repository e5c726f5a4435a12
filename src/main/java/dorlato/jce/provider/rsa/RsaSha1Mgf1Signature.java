package dorlato.jce.provider.rsa;

/**
 * SHA1withRSAandMGF1: RSASSA-PSS with SHA-1 and MGF1-SHA-1.
 */
public class RsaSha1Mgf1Signature extends RsaSignatureBase {

    /**
     * The single digest name "SHA-1" is all this class passes to RsaSignatureBase.
     */
    public RsaSha1Mgf1Signature() {
        super("SHA-1");
    }
}
