package dorlato.jce.provider.key;

/**
 * Random SEED keys; default 128 bits.
 */
public class SeedKeyGenerator extends RawKeyGenerator {

    public SeedKeyGenerator() {
        // 128 bits is the only size that init accepts.
        super("SEED", 128, new int[] {128});
    }
}
