package dorlato.jce.provider.key;

/**
 * Random RC2 keys; default 128 bits.
 */
public class Rc2KeyGenerator extends RawKeyGenerator {

    public Rc2KeyGenerator() {
        // The default is 128 bits, and 40 bits gives a 5-byte key.
        super("RC2", 128, new int[] {40, 64, 128});
    }
}
