package dorlato.jce.provider.key;

/**
 * Random 24-byte triple-DES keys with odd parity.
 */
public class DesEdeKeyGenerator extends RawKeyGenerator {

    public DesEdeKeyGenerator() {
        // The default is 192 bits, or 24 bytes, and 128 gives a 16-byte key.
        super("DES-EDE", 192, new int[] {128, 192});
    }

    @Override
    void adjust(byte[] key) {
        setOddParity(key);
    }
}
