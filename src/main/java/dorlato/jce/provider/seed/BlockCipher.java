/*
 * Turns a subclass's single-block function into a JCE cipher through CipherEngine callbacks. Every
 * init path ends in start. start chooses the block function's direction and stores the key and IV,
 * then calls restart, which resets the chaining register, the keystream and the pending buffer.
 * ECB and CBC run through blockProcess in whole blocks, with leftover bytes kept in pending
 * between update calls. The four stream modes run through streamProcess byte by byte and never
 * buffer. doFinalBytes adds or checks padding and always calls reset, so the next operation starts
 * again from the stored IV.
 */
package dorlato.jce.provider.seed;

import dorlato.jce.provider.key.RawSecretKey;
import dorlato.xcrypto.CipherEngine;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Block cipher base: the modes ECB, CBC, OFB, CFB8, CFB128 (CFB) and CTR and the paddings
 * NoPadding and PKCS5Padding over a subclass's single-block function. The default is
 * ECB/NoPadding. update keeps the bytes that do not fill a block (and, when decrypting with
 * padding, the last full block) for the next call; doFinal finishes and returns to the state
 * right after init, so the same key and IV can be used again.
 */
public abstract class BlockCipher extends CipherEngine {

    /**
     * Mode codes chosen by setMode. isBlockMode splits the two buffered block modes, which can be
     * padded, from the four stream modes.
     */
    private static final int ECB = 0;
    private static final int CBC = 1;
    private static final int OFB = 2;
    private static final int CFB8 = 3;
    private static final int CFB128 = 4;
    private static final int CTR = 5;

    private final String name;
    private final int blockSize;

    private int cipherMode = ECB;
    /**
     * The padding flag affects only ECB and CBC; the stream modes never pad.
     */
    private boolean pkcs5 = false;

    /**
     * The key is kept so reset can set up the block function again after each doFinal.
     */
    private Key key;
    private boolean encryption;
    /**
     * Either the caller's IV or a zero block. restart copies it into register, so changes to
     * register during processing never alter it.
     */
    private byte[] initialIv;
    private boolean keyed = false;

    /** CBC/CFB chaining block, OFB feedback or CTR counter. */
    private byte[] register;
    /** Keystream of the stream modes and how much of it is used. */
    private byte[] stream;
    /**
     * A value equal to blockSize means the keystream block is used up, so the next byte triggers a
     * new block.
     */
    private int streamUsed;

    /**
     * Holds ECB and CBC input that is not yet processed. That is fewer than blockSize bytes, or
     * one full block held back while decrypting with padding.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    protected BlockCipher(String name, int blockSize) {
        this.name = name;
        this.blockSize = blockSize;
    }

    /**
     * Sets the key and the direction of processBlock.
     */
    abstract void init(Key key, boolean encryption) throws InvalidKeyException;

    /**
     * Transforms one block in the direction given to init.
     */
    abstract void processBlock(byte[] in, int inOffset, byte[] out, int outOffset);

    @Override
    protected void setMode(String mode) throws NoSuchAlgorithmException {
        // OFB and CFB also accept the full-block bit count. For a 16-byte block, OFB128 and CFB128
        // are accepted, while CFB64 is rejected, because only 8-bit and full-block feedback exist
        // here.
        String m = mode.toUpperCase();
        if (m.equals("ECB")) cipherMode = ECB;
        else if (m.equals("CBC")) cipherMode = CBC;
        else if (m.equals("OFB") || m.equals("OFB" + blockSize * 8)) cipherMode = OFB;
        else if (m.equals("CFB8")) cipherMode = CFB8;
        else if (m.equals("CFB") || m.equals("CFB" + blockSize * 8)) cipherMode = CFB128;
        else if (m.equals("CTR")) cipherMode = CTR;
        else throw new NoSuchAlgorithmException(name + ": unsupported mode " + mode);
    }

    @Override
    protected void setPadding(String padding) throws NoSuchPaddingException {
        // PKCS7Padding is handled exactly like PKCS5Padding.
        if (padding.equalsIgnoreCase("NoPadding")) pkcs5 = false;
        else if (padding.equalsIgnoreCase("PKCS5Padding") || padding.equalsIgnoreCase("PKCS7Padding")) pkcs5 = true;
        else throw new NoSuchPaddingException(name + ": unsupported padding " + padding);
    }

    @Override
    protected int getBlockSize() {
        return blockSize;
    }

    private boolean isBlockMode() {
        return cipherMode == ECB || cipherMode == CBC;
    }

    @Override
    protected int getOutputSizeFor(int inputLen) {
        // For example, with a 16-byte block, 5 pending bytes and 20 new ones give 25. Padded
        // encryption returns (25/16 + 1) * 16 = 32, and an exact 32 grows to 48 because a full
        // padding block is added. All other cases return the unpadded total.
        int total = pending.size() + inputLen;
        if (isBlockMode() && pkcs5 && encryption) {
            return (total / blockSize + 1) * blockSize;
        }
        return total;
    }

    @Override
    protected byte[] getIV() {
        return initialIv == null ? null : initialIv.clone();
    }

    @Override
    protected AlgorithmParameters getParams() {
        // No parameters object is built even when an IV is set; the IV is available from getIV.
        return null;
    }

    @Override
    protected int getKeyOutputSize(Key key) {
        // Sized from the key's encoding, the same bytes wrapKey encrypts.
        return getOutputSizeFor(key.getEncoded().length);
    }

    @Override
    protected void initKey(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // No IV is generated here, so start falls back to the zero block.
        start(opmode, key, null);
    }

    @Override
    protected void initWithSpec(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] iv = null;
        // Null parameters mean no IV, and start then uses a zero block. Any spec type other than
        // IvParameterSpec is rejected.
        if (params != null) {
            if (!(params instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException("IvParameterSpec required");
            }
            iv = ((IvParameterSpec) params).getIV();
        }
        start(opmode, key, iv);
    }

    @Override
    protected void initWithParams(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec spec = null;
        // Parameters that cannot produce an IvParameterSpec are rejected. Null parameters are
        // passed on and lead to a zero IV.
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException("no IV in parameters: " + e);
            }
        }
        initWithSpec(opmode, key, spec, random);
    }

    private void start(int opmode, Key key, byte[] iv) throws InvalidKeyException {
        // The IV must be exactly one block. With a 16-byte block, for example, an 8-byte IV fails
        // with InvalidKeyException.
        if (iv != null && iv.length != blockSize) {
            throw new InvalidKeyException(name + ": IV must be " + blockSize + " bytes");
        }
        // WRAP_MODE counts as encryption. Every other mode, including DECRYPT_MODE and
        // UNWRAP_MODE, counts as decryption.
        boolean enc = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
        // The stream modes and CBC encryption use the forward function in both directions.
        boolean forward = enc || (cipherMode != ECB && cipherMode != CBC);
        // Only ECB and CBC decryption ask init for the inverse direction. The stream modes only
        // ever encrypt the register to make keystream. Fields change only after init succeeds, so
        // a rejected key leaves the earlier state in place.
        init(key, forward);
        this.key = key;
        this.encryption = enc;
        // With no IV given, the chaining starts from a zero block.
        this.initialIv = iv != null ? iv.clone() : new byte[blockSize];
        this.keyed = true;
        restart();
    }

    private void restart() {
        // Cloning keeps initialIv untouched by processing. Zeroing stream and setting streamUsed
        // to blockSize marks the keystream empty, and clearing pending drops any buffered input.
        register = initialIv.clone();
        stream = new byte[blockSize];
        streamUsed = blockSize;
        pending.reset();
    }

    private void checkKeyed() {
        if (!keyed) throw new IllegalStateException(name + " cipher not initialized");
    }

    /**
     * Runs the stream modes over any length.
     */
    private byte[] streamProcess(byte[] in, int off, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            byte c = in[off + i];
            if (cipherMode == CFB8) {
                // CFB8 runs one full block operation per byte and uses only the first keystream
                // byte.
                processBlock(register, 0, stream, 0);
                byte o = (byte) (c ^ stream[0]);
                byte fed = encryption ? o : c;
                // The register shifts left by one byte and takes the ciphertext byte at its end.
                // That byte is the output when encrypting and the input when decrypting, so both
                // directions feed the same value.
                System.arraycopy(register, 1, register, 0, blockSize - 1);
                register[blockSize - 1] = fed;
                out[i] = o;
                continue;
            }
            if (streamUsed == blockSize) {
                processBlock(register, 0, stream, 0);
                // OFB feeds the keystream block back in as the next register value.
                if (cipherMode == OFB) {
                    System.arraycopy(stream, 0, register, 0, blockSize);
                } else if (cipherMode == CTR) {
                    // Big-endian increment with carry, for example ...01 FF becoming ...02 00. The
                    // keystream was already made from the register before the increment, so the
                    // first block uses the IV unchanged.
                    for (int k = blockSize - 1; k >= 0; k--) {
                        if (++register[k] != 0) break;
                    }
                }
                streamUsed = 0;
            }
            byte o = (byte) (c ^ stream[streamUsed]);
            if (cipherMode == CFB128) {
                // The next register is the ciphertext block.
                register[streamUsed] = encryption ? o : c;
            }
            streamUsed++;
            out[i] = o;
        }
        return out;
    }

    /**
     * Runs ECB or CBC over whole blocks.
     */
    private byte[] blockProcess(byte[] in, int off, int len) {
        byte[] out = new byte[len];
        byte[] tmp = new byte[blockSize];
        // The length must be a multiple of blockSize; processBytes and doFinalBytes only pass such
        // lengths.
        for (int p = 0; p < len; p += blockSize) {
            if (cipherMode == ECB) {
                processBlock(in, off + p, out, p);
            } else if (encryption) {
                // CBC encryption XORs the plaintext with the previous ciphertext block held in
                // register, encrypts, and keeps the result as the next register.
                for (int k = 0; k < blockSize; k++) tmp[k] = (byte) (in[off + p + k] ^ register[k]);
                processBlock(tmp, 0, out, p);
                System.arraycopy(out, p, register, 0, blockSize);
            } else {
                // The register is refilled from the input, which is the ciphertext here, because
                // out now holds plaintext.
                processBlock(in, off + p, tmp, 0);
                for (int k = 0; k < blockSize; k++) out[p + k] = (byte) (tmp[k] ^ register[k]);
                System.arraycopy(in, off + p, register, 0, blockSize);
            }
        }
        return out;
    }

    @Override
    protected byte[] processBytes(byte[] input, int inputOffset, int length) {
        checkKeyed();
        if (!isBlockMode()) {
            return streamProcess(input, inputOffset, length);
        }
        // All buffered and new bytes are combined, so block boundaries do not depend on how the
        // caller split its updates.
        pending.write(input, inputOffset, length);
        byte[] all = pending.toByteArray();
        // For example, with a 16-byte block, 37 bytes give usable 32, with 5 kept. When decrypting
        // with padding, exactly 32 bytes give usable 16, and the last block waits for doFinal,
        // where its padding is checked.
        int usable = all.length - all.length % blockSize;
        // Decrypting with padding keeps the last full block for doFinal.
        if (!encryption && pkcs5 && usable == all.length && usable > 0) {
            usable -= blockSize;
        }
        pending.reset();
        pending.write(all, usable, all.length - usable);
        return blockProcess(all, 0, usable);
    }

    @Override
    protected int processBytesInto(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
            throws ShortBufferException {
        byte[] r = processBytes(input, inputOffset, length);
        if (output.length - outputOffset < r.length) throw new ShortBufferException();
        System.arraycopy(r, 0, output, outputOffset, r.length);
        return r.length;
    }

    @Override
    protected byte[] doFinalBytes(byte[] input, int inputOffset, int length)
            throws IllegalBlockSizeException, BadPaddingException {
        checkKeyed();
        try {
            if (!isBlockMode()) {
                return streamProcess(input, inputOffset, length);
            }
            // In block modes, doFinal sees the held-back bytes followed by the final input.
            pending.write(input, inputOffset, length);
            byte[] all = pending.toByteArray();
            if (encryption && pkcs5) {
                // The padding length is always 1 to blockSize. For example, 20 bytes with a
                // 16-byte block get 12 bytes of 0x0C, making 32. An exact multiple gets a whole
                // extra block.
                int pad = blockSize - all.length % blockSize;
                byte[] padded = new byte[all.length + pad];
                System.arraycopy(all, 0, padded, 0, all.length);
                for (int i = all.length; i < padded.length; i++) padded[i] = (byte) pad;
                all = padded;
            }
            // Unpadded input with a partial block, or ciphertext whose length is not a multiple of
            // the block size, ends here. Because of the finally block, the bytes are discarded.
            if (all.length % blockSize != 0) {
                throw new IllegalBlockSizeException(name + ": input length " + all.length
                        + " is not a multiple of " + blockSize);
            }
            byte[] out = blockProcess(all, 0, all.length);
            if (!encryption && pkcs5) {
                if (out.length == 0) throw new BadPaddingException("no padding block");
                // The last byte gives the padding length. A value of 0x03, for example, requires
                // the last three bytes to be 03 03 03, and those three are removed.
                int pad = out[out.length - 1] & 0xFF;
                if (pad < 1 || pad > blockSize) throw new BadPaddingException("invalid padding");
                for (int i = out.length - pad; i < out.length; i++) {
                    if ((out[i] & 0xFF) != pad) throw new BadPaddingException("invalid padding");
                }
                byte[] r = new byte[out.length - pad];
                System.arraycopy(out, 0, r, 0, r.length);
                out = r;
            }
            return out;
        } finally {
            // Reset runs on success and on failure, so a failed doFinal leaves no buffered bytes
            // behind and the next call starts from the initial IV.
            reset();
        }
    }

    private void reset() {
        try {
            // Repeats start's direction rule with the stored key. This is reached only after
            // checkKeyed has passed, so the key is set.
            init(key, encryption || (cipherMode != ECB && cipherMode != CBC));
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        restart();
    }

    @Override
    protected int doFinalInto(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] r = doFinalBytes(input, inputOffset, length);
        if (output.length - outputOffset < r.length) throw new ShortBufferException();
        System.arraycopy(r, 0, output, outputOffset, r.length);
        return r.length;
    }

    @Override
    protected byte[] wrapKey(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        // Wrapping is a single doFinal over the key's encoding, using the mode and padding chosen
        // for this cipher.
        byte[] encoded = key.getEncoded();
        if (encoded == null) throw new InvalidKeyException("key has no encoding");
        try {
            return doFinalBytes(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
            // BadPaddingException is not in this method's throws clause, so its text is carried in
            // an IllegalBlockSizeException.
            throw new IllegalBlockSizeException("" + e);
        }
    }

    @Override
    protected Key unwrapKey(byte[] wrappedKey, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] encoded;
        try {
            encoded = doFinalBytes(wrappedKey, 0, wrappedKey.length);
        } catch (Exception e) {
            // Any decryption failure, including bad padding or a wrong length, is reported as
            // InvalidKeyException.
            throw new InvalidKeyException("unwrap failed: " + e);
        }
        try {
            // PUBLIC_KEY expects X.509 SubjectPublicKeyInfo bytes and PRIVATE_KEY expects PKCS#8
            // bytes. Every other type gives a RawSecretKey holding a copy of the decrypted bytes
            // and the algorithm name. A missing KeyFactory algorithm propagates as
            // NoSuchAlgorithmException.
            switch (type) {
                case Cipher.PUBLIC_KEY:
                    return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
                case Cipher.PRIVATE_KEY:
                    return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
                default:
                    return new RawSecretKey(encoded, algorithm);
            }
        } catch (java.security.spec.InvalidKeySpecException e) {
            throw new InvalidKeyException("" + e);
        }
    }
}
