package dorlato.jce.provider.rng;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * FIPS 186-2 generator with G built on SEED.
 */
public class DSARNGSeedEngine extends BlockCipherRngEngine {

    /**
     * The name fixes the cipher key, so renaming it changes every output.
     */
    public DSARNGSeedEngine() {
        super(new SEEDEngine(), "DSA-RNG-SEED");
    }
}
