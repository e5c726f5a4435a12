package dorlato.jce.provider.rng;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * FIPS 186-2 generator with G built on ARIA-128.
 */
public class DSARNGAriaEngine extends BlockCipherRngEngine {

    /**
     * The name fixes the cipher key, so renaming it changes every output.
     */
    public DSARNGAriaEngine() {
        super(new ARIAEngine(), "DSA-RNG-ARIA");
    }
}
