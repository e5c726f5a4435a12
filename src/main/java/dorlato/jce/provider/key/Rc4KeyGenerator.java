package dorlato.jce.provider.key;

/**
 * Random RC4 keys; default 128 bits.
 */
public class Rc4KeyGenerator extends RawKeyGenerator {

    public Rc4KeyGenerator() {
        // Only 40 or 128 bits are accepted, and the default of 128 gives a 16-byte key.
        super("RC4", 128, new int[] {40, 128});
    }
}
