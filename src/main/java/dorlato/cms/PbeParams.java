package dorlato.cms;

/**
 * What parsing a PBE-encrypted structure gives: the scheme and its parameters, and the
 * encrypted bytes.
 */
class PbeParams {
    /** The encrypted bytes. */
    byte[] encryptedData;
    /** PBES2 (key derivation function and encryption scheme given separately). */
    boolean isPbes2;
    /** The older SEED-CBC scheme with its own salt-and-count parameters. */
    boolean legacy;
    /** Encryption algorithm, or PBE scheme when not PBES2. */
    String algOid;
    /**
     * Key derivation and pseudorandom function OIDs, held as strings like algOid.
     */
    String kdfOid;
    String prfOid;
    byte[] salt;
    int iterationCount;
    /** Derived key length in bytes; 0 when not given. */
    int keyLength;
    /**
     * Initialization vector for the encryption algorithm.
     */
    byte[] iv;
}
