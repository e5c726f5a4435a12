package dorlato.jce.provider.key;

/**
 * Random 8-byte DES keys with odd parity.
 */
public class DesKeyGenerator extends RawKeyGenerator {

    public DesKeyGenerator() {
        // 64 bits is 8 bytes, with one parity bit in each byte.
        super("DES", 64, new int[] {64});
    }

    @Override
    void adjust(byte[] key) {
        setOddParity(key);
    }
}
