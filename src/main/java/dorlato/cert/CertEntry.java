/*
 * Plain holder for one store entry: a signer, the signing certificate with its private key bytes
 * and source paths, and an optional key-management certificate and key with their paths. Fields
 * start null and are set one by one by whoever reads the store; nothing here checks that they
 * agree.
 */
package dorlato.cert;

import dorlato.security.cert.X509CertInfo;

/**
 * One certificate found in a certificate store: the signing certificate and its PBE-encrypted
 * private key, optionally the key-management (encryption) pair, with the file each came from.
 */
public class CertEntry {

    private AbstractSigner signer;
    private X509CertInfo signCert;
    private String signCertPath;
    /**
     * Raw key bytes as stored; this class does not decrypt them.
     */
    private byte[] signPrivateKey;
    private String signPrivateKeyPath;
    /**
     * Null unless setKmCert is called.
     */
    private X509CertInfo kmCert;
    private String kmCertPath;
    private byte[] kmPrivateKey;
    private String kmPrivateKeyPath;

    public void setSigner(AbstractSigner signer) { this.signer = signer; }
    public AbstractSigner getSigner() { return signer; }

    /** The signing certificate. */
    public X509CertInfo getCertInfo() { return signCert; }
    /**
     * getCertInfo returns the certificate set here.
     */
    public void setSignCert(X509CertInfo cert) { signCert = cert; }
    public String getSignCertPath() { return signCertPath; }
    public void setSignCertPath(String path) { signCertPath = path; }
    /**
     * Returns the array itself, not a copy, so changes made by the caller show up in this entry.
     */
    public byte[] getSignPrivateKey() { return signPrivateKey; }
    public void setSignPrivateKey(byte[] key) { signPrivateKey = key; }
    public String getSignPrivateKeyPath() { return signPrivateKeyPath; }
    public void setSignPrivateKeyPath(String path) { signPrivateKeyPath = path; }

    public X509CertInfo getKmCert() { return kmCert; }
    public void setKmCert(X509CertInfo cert) { kmCert = cert; }
    public void setKmCertPath(String path) { kmCertPath = path; }
    public byte[] getKmPrivateKey() { return kmPrivateKey; }
    public void setKmPrivateKey(byte[] key) { kmPrivateKey = key; }
    public String getKmPrivateKeyPath() { return kmPrivateKeyPath; }
    public void setKmPrivateKeyPath(String path) { kmPrivateKeyPath = path; }
}
