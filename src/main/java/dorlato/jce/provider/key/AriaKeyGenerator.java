package dorlato.jce.provider.key;

/**
 * Random ARIA keys; default 128 bits.
 */
public class AriaKeyGenerator extends RawKeyGenerator {

    public AriaKeyGenerator() {
        // The default is 128 bits, and init accepts 128, 192 or 256 only.
        super("ARIA", 128, new int[] {128, 192, 256});
    }
}
