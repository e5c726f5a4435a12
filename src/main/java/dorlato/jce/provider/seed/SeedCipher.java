package dorlato.jce.provider.seed;

import java.security.InvalidKeyException;
import java.security.Key;

import dorlato.jce.provider.key.RawSecretKey;

public class SeedCipher extends dorlato.jce.provider.seed.BlockCipher {

  private static final int BLOCK_SIZE = 16;
  
  private static final int UNINITIALIZED = 0;
  private static final int DECRYPT       = 1;
  private static final int ENCRYPT       = 2;

  private SeedEngine engine;

  private boolean encrypting  = false;
  private int     mode        = UNINITIALIZED;

/**

   Creates a SEED cipher instance.

*/

  public SeedCipher() {
    super("SEED", BLOCK_SIZE);
  }

/**

   Constructor allowing subclasses to use a different name and size.

   @param key    Textual (internal) name of this cipher

   @param size   Size passed on to the base cipher

*/

  public SeedCipher(final String key, final int size) {
    super(key, size);
  }

/**

   Initializes this cipher instance.  The key must be in RAW format

   and provide its raw key bytes.

   @throws InvalidKeyException    if the key is missing, is not in RAW format

   or has no raw bytes.

*/

  @Override
  void init(final Key key, final boolean encryption) throws InvalidKeyException {
    if (key == null) throw new InvalidKeyException("Key missing");
    // The format check runs before any key bytes are read, so a key in any other format is
    // rejected even if it could supply encoded bytes.
    if (!key.getFormat().equalsIgnoreCase("RAW")) throw new InvalidKeyException("Wrong format: RAW bytes needed");
    byte[] k;
    // A RawSecretKey has its bytes taken through RawKeyExtractor; any other RAW key falls back to
    // getEncoded().
    if (key instanceof RawSecretKey) {
      k = (new RawKeyExtractor((RawSecretKey) key)).getKeyBytes();
    } else {
      k = key.getEncoded();
    }
    // A null result from either path is rejected here, before any field of this cipher is changed.
    if (k == null) throw new InvalidKeyException("RAW bytes missing");
    this.encrypting = encryption;
    // A new engine is built on every init, so reinitializing replaces the previous key.
    this.engine = new SeedEngine(k, null);
    if (this.encrypting) {
      this.mode = ENCRYPT;
    } else {
      this.mode = DECRYPT;
    }
    if (this.mode == UNINITIALIZED) { }
  }

/**

   Process the payload, which is an integral number of blocks.

     

   @param in        Input data buffer

   @param inOffset  Starting offset within input buffer.

   @param out       Where output will go

   @param outOffset Starting offset within output buffer.

*/

  @Override
  void processBlock(final byte[] in, final int inOffset, final byte[] out, final int outOffset) {
    // The direction comes from the last init call; processing before init fails because the engine
    // is still null.
    if (this.encrypting) this.engine.encryptBlock(in, inOffset, out, outOffset); else this.engine.decryptBlock(in, inOffset, out, outOffset);
  }

/**

   Returns the key size in bits of a key.

   This is the key length in bytes multiplied by 8.

   @param key  Key whose length is to be determined.

*/

  protected int getKeySizeBits(final Key key) throws InvalidKeyException {
    // For example, a 16-byte key gives 8 * 16 = 128 bits.
    final int octets = key.getEncoded().length;
    return 8 * octets;
  }

}
