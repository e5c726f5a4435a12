package dorlato.cmp;

import dorlato.x509.Certificate;

/**
 * CertOrEncCert, held as its certificate alternative; CertifiedKeyPair gives it the context tag
 * that selects the alternative.
 */
public class CertOrEncCert extends Certificate {

    public CertOrEncCert() {
        this("certOrEncCert");
    }

    /**
     * Encodes exactly as a Certificate; the choice tag is added by the enclosing structure.
     */
    public CertOrEncCert(String name) {
        super(name);
    }
}
