package dorlato.jce.provider.key;

/**
 * Random AES keys; default 128 bits.
 */
public class AesKeyGenerator extends RawKeyGenerator {

    public AesKeyGenerator() {
        // The default is 128 bits, and init accepts only 128, 192 or 256.
        super("AES", 128, new int[] {128, 192, 256});
    }
}
