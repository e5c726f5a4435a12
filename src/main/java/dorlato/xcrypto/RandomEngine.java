package dorlato.xcrypto;

/**
 * Service interface of a random generator run by CryptoSecureRandom.
 */
public abstract class RandomEngine {

    /**
     * This must be on for setKatSeed, which replaces the state outright, whereas setSeed only adds
     * to it.
     */
    protected abstract void setKatMode(boolean katMode);

    /**
     * Known-answer mode only: replaces the whole state with the given seed.
     */
    protected abstract void setKatSeed(byte[] seed);

    /**
     * Mixes more seed material into the state.
     */
    protected abstract void setSeed(byte[] seed);

    protected abstract void nextBytes(byte[] out);
}
