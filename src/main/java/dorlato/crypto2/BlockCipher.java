/*
 * Wraps a CryptoClient in a streaming cipher API whose algorithm, mode and padding codes come from
 * a "name/mode/padding" string accepting SEED, PKCS1 or AES. init stores the mode, key and IV, and
 * each update or doFinal variant prepends the leftover bytes held in pending to its new input. The
 * buffering paths go through processBlocks, which ciphers only whole blocks with baseOpCode and
 * chains the IV, while finish ciphers the leftover with algorithmCode and paddingCode. Other
 * overloads send all joined bytes in one padded call. Update, doFinal and finish throw
 * IllegalStateException while mode is still MODE_NONE, so init must come first.
 */
package dorlato.crypto2;

import dorlato.util.BytesUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.crypto.NoSuchPaddingException;

public class BlockCipher {
    /**
     * Values for init; every branch below treats any mode other than MODE_ENCRYPT as decryption.
     */
    public static final int MODE_ENCRYPT = 2;
    public static final int MODE_DECRYPT = 1;
    private static final int MODE_NONE = 0;

    protected static int OP_UPDATE = 11;
    protected static int OP_FINAL = 12;
    protected static int OP_INIT = 13;

    /**
     * Stored by reference from init; processBlocks and update(byte[], int, int) overwrite its
     * first 16 bytes in place, so the caller's array changes too.
     */
    byte[] iv;
    /**
     * Its length doubles as the block size for splitting input in processBlocks and for
     * getOutputSize.
     */
    byte[] key;
    int mode = MODE_NONE;

    /**
     * Used only by processBlocks for whole blocks, while algorithmCode pairs with paddingCode
     * elsewhere; only the SEED choice and the no-arg constructor set it, so it stays zero for
     * PKCS1 and AES.
     */
    int baseOpCode;
    int algorithmCode;
    int modeCode;
    int paddingCode;

    /**
     * Bytes left after the last whole block, fewer than key.length when set by processBlocks, or
     * null when nothing is held; every input path prepends it to new data.
     */
    byte[] pending;

    CryptoClient client = new CryptoClient();
    static final boolean TRACE = false;

    protected BlockCipher() {
        // Same codes as the transformation "SEED/CBC/NullPadding".
        algorithmCode = CryptoClient.SEED_ENCRYPT_PKCS5;
        baseOpCode = CryptoClient.SEED_ENCRYPT_NOPAD;
        modeCode = CryptoClient.MODE_CBC;
        paddingCode = CryptoClient.PADDING_NONE;
    }

    protected BlockCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        String algorithmName;
        String modeName;
        String paddingName;

        StringTokenizer st = new StringTokenizer(transformation, "/");
        // "AES/ECB/PKCS5Padding" yields three tokens; more than three parts overflows this array
        // with ArrayIndexOutOfBoundsException, and fewer leaves null entries, so the equals calls
        // below throw NullPointerException.
        String[] tokens = new String[3];
        int i = 0;
        while (st.hasMoreTokens()) {
            tokens[i] = st.nextToken();
            ++i;
        }

        algorithmName = tokens[0];
        modeName = tokens[1];
        paddingName = tokens[2];

        // Names match exactly and case-sensitively, and every rejection, including an unknown
        // padding, is reported as NoSuchAlgorithmException.
        if (algorithmName.equals("SEED")) {
            algorithmCode = CryptoClient.SEED_ENCRYPT_PKCS5;
            baseOpCode = CryptoClient.SEED_ENCRYPT_NOPAD;
        } else if (algorithmName.equals("PKCS1")) {
            algorithmCode = 1;
        } else if (algorithmName.equals("AES")) {
            algorithmCode = CryptoClient.AES_ALGORITHM;
        } else {
            throw new NoSuchAlgorithmException(new StringBuffer("Unsupported algorithm: ").append(algorithmName).toString());
        }


        if (modeName.equals("CBC")) {
            modeCode = CryptoClient.MODE_CBC;
        } else if (modeName.equals("ECB")) {
            modeCode = CryptoClient.MODE_ECB;
        } else {
            throw new NoSuchAlgorithmException(new StringBuffer("Unsupported operation mode: ").append(modeName).toString());
        }

        if (paddingName.equals("PKCS5Padding")) {
            paddingCode = CryptoClient.PADDING_PKCS5;
        } else if (paddingName.equals("NullPadding")) {
            paddingCode = CryptoClient.PADDING_NONE;
        } else {
            throw new NoSuchAlgorithmException(new StringBuffer("Unsupported padding scheme: ").append(paddingName).toString());
        }
    }

    public static BlockCipher getInstance() {
        return new BlockCipher();
    }

    public static BlockCipher getInstance(String algorithmName)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new BlockCipher(algorithmName);
    }

    // Ciphers the whole blocks, keeps the remainder in pending and carries the last cipher block over as the next IV.
    private byte[] processBlocks(byte[] oldData) {
        byte[] newData = null;
        int iMod;
        int iSize;

        byte[] oldData2;

        iSize = oldData.length;
        if (iSize < this.key.length) {
            this.pending = oldData;
        }

        // With a 16-byte key and 37 input bytes, iMod is 5, the first 32 bytes are ciphered and
        // the last 5 become pending; with 10 bytes size2 is 0, nothing is ciphered and null is
        // returned.
        iMod = iSize % this.key.length;
        if (iMod != 0) {
            int size2 = iSize - iMod;

            oldData2 = new byte[size2];
            this.pending = new byte[iMod];

            System.arraycopy(oldData, 0, oldData2, 0, size2);
            System.arraycopy(oldData, size2, pending, 0, iMod);
        } else {
            // An exact multiple of the block size leaves nothing pending, so a later finish
            // returns null.
            this.pending = null;
            oldData2 = oldData;
        }

        // Passes CryptoClient.FINAL_MODE in the slot where the other calls pass paddingCode.
        if (oldData2.length >= this.key.length) {
            if (this.mode == MODE_ENCRYPT) {
                newData = this.client.symmetricCipher(this.baseOpCode, this.modeCode, CryptoClient.FINAL_MODE
                        , this.key, this.iv, oldData2);
                // Encryption takes the next IV from the last 16 output bytes, decryption from the
                // last 16 input bytes, so the next call starts from the last ciphertext block; the
                // 16 is fixed whatever key.length is.
                System.arraycopy(newData, newData.length - 16, this.iv, 0, 16);
            } else {
                newData = this.client.symmetricCipherOp(this.baseOpCode, this.modeCode, CryptoClient.FINAL_MODE
                        , this.key, this.iv, oldData2);
                System.arraycopy(oldData2, oldData2.length - 16, this.iv, 0, 16);
            }
        }
        return newData;
    }

    /**
     * When encrypting, rounds up and adds a whole block even for aligned input: with 16-byte
     * blocks, 30 gives 32 and 32 gives 48. Other initialized modes return inputSize. key.length is
     * read first, so before init this throws NullPointerException.
     */
    public int getOutputSize(int inputSize) throws IllegalStateException {
        int outSize = inputSize;
        int blockSize = this.key.length;

        switch (this.mode) {
            case MODE_ENCRYPT:
                int blockCount = inputSize / blockSize;
                ++blockCount;
                outSize = blockCount * blockSize;
                break;

            case MODE_NONE:
                throw new IllegalStateException("Cipher object is not initialized properly");
        }
        return outSize;
    }

    /**
     * Writes only what finish produces from pending; returns 0 and writes nothing when nothing is
     * held.
     */
    public int doFinalInto(byte[] output, int outOffset) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] cryptData = finish();
        if (cryptData == null) {
            return 0;
        }
        int cryptSize = cryptData.length;

        System.arraycopy(cryptData, 0, output, outOffset, cryptSize);

        return cryptSize;
    }


    /**
     * Sends pending plus the slice to CryptoClient in one call with algorithmCode and paddingCode,
     * clears pending, leaves iv as it is and writes at output index 0.
     */
    public int updateInto(byte[] input, int start, int leng, byte[] output) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] input2;

        if (this.pending != null) {
            int size = this.pending.length;
            input2 = new byte[this.pending.length + leng];

            System.arraycopy(this.pending, 0, input2, 0, this.pending.length);
            System.arraycopy(input, start, input2, this.pending.length, leng);
        } else {
            input2 = new byte[leng];
            System.arraycopy(input, start, input2, 0, leng);
        }


        this.pending = null;

        byte[] data = null;
        if (this.mode == MODE_ENCRYPT) {
            data = this.client.symmetricCipher(this.algorithmCode, this.modeCode, this.paddingCode
                    , this.key, this.iv, input2);
        } else {
            data = this.client.symmetricCipherOp(this.algorithmCode, this.modeCode, this.paddingCode
                    , this.key, this.iv, input2);
        }

        int dataLeng = data.length;
        System.arraycopy(data, 0, output, 0, dataLeng);

        return dataLeng;
    }

    /**
     * Goes through processBlocks, so only whole blocks are written at offset; when the total is
     * under one block it returns 0 and the bytes wait in pending.
     */
    public int updateInto(byte[] input, int start, int len, byte[] output, int offset) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] arrayByte = (this.pending != null)
                ? BytesUtil.add(this.pending, Arrays.copyOfRange(input, start, start + len))
                : new byte[len]
        ;

        if (this.pending == null) {
            System.arraycopy(input, start, arrayByte, 0, len);
        }

        byte[] result = processBlocks(arrayByte);
        if (result == null) {
            return 0;
        }
        int size = result.length;
        System.arraycopy(result, 0, output, offset, size);
        return size;
    }

    /**
     * No check of mode or lengths, and pending is not cleared, so bytes left from earlier calls
     * are still prepended after a new init.
     */
    public void init(int mode, byte[] key, byte[] iv) {
        this.mode = mode;
        this.key = key;
        this.iv = iv;
    }

    /**
     * Ciphers all of pending plus the slice in one padded call, then moves the IV on to the last
     * 16 output bytes when encrypting or the last 16 input bytes when decrypting; shorter data
     * leaves iv unchanged.
     */
    public byte[] update(byte[] input, int start, int leng) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] input2;

        if (this.pending != null) {
            int size = (this.pending.length == 0) ? 0 : 0;
            input2 = new byte[this.pending.length + leng];

            System.arraycopy(this.pending, 0, input2, 0, this.pending.length);
            System.arraycopy(input, start, input2, this.pending.length, leng);
        } else {
            input2 = new byte[leng];
            System.arraycopy(input, start, input2, 0, leng);
        }

        this.pending = null;

        byte[] data = null;
        if (this.mode == MODE_ENCRYPT) {
            data = this.client.symmetricCipher(this.algorithmCode, this.modeCode, this.paddingCode,
                    this.key, this.iv, input2);
            if (data != null && data.length >= 16) {
                System.arraycopy(data, data.length - 16, this.iv, 0, 16);
            }
        } else {
            data = this.client.symmetricCipherOp(this.algorithmCode, this.modeCode, this.paddingCode,
                    this.key, this.iv, input2);
            if (input2.length >= 16) {
                System.arraycopy(input2, input2.length - 16, this.iv, 0, 16);
            }
        }

        return data;
    }

    /**
     * Whole blocks go through processBlocks and any remainder is appended from finish; the result
     * is written at output index 0.
     */
    public int doFinal(byte[] input, int start, int len, byte[] output) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] arrayByte = (this.pending != null)
                ? BytesUtil.add(this.pending, Arrays.copyOfRange(input, start, start + len))
                : new byte[len];

        if (this.pending == null) {
            System.arraycopy(input, start, arrayByte, 0, len);
        }

        byte[] result = processBlocks(arrayByte);
        if (this.pending != null) {
            // a partial last block is padded and ciphered the way finish() does
            result = BytesUtil.add(result, finish());
        }
        // Nothing was ciphered, so nothing is written.
        if (result == null) {
            return 0;
        }
        int size = result.length;
        System.arraycopy(result, 0, output, 0, size);
        return size;
    }

    /**
     * Skips processBlocks and ciphers pending plus the slice in one padded call written at offset;
     * iv is not advanced, and pending is cleared only after the copy, so an exception leaves it in
     * place.
     */
    public int doFinal(byte[] input, int start, int leng, byte[] output, int offset) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] input2;

        if (this.pending != null) {
            int size = this.pending.length;
            input2 = new byte[this.pending.length + leng];

            System.arraycopy(this.pending, 0, input2, 0, this.pending.length);
            System.arraycopy(input, start, input2, this.pending.length, leng);
        } else {
            input2 = new byte[leng];
            System.arraycopy(input, start, input2, 0, leng);
        }


        byte[] data = null;
        if (this.mode == MODE_ENCRYPT) {
            data = this.client.symmetricCipher(this.algorithmCode, this.modeCode, this.paddingCode,
                    this.key, this.iv, input2);
        } else {
            data = this.client.symmetricCipherOp(this.algorithmCode, this.modeCode, this.paddingCode,
                    this.key, this.iv, input2);
        }

        int dataLeng = data.length;
        System.arraycopy(data, 0, output, offset, dataLeng);

        this.pending = null;

        return dataLeng;
    }

    /**
     * Ciphers only the leftover in pending with algorithmCode and paddingCode, then clears it;
     * returns null when nothing is held and does not advance iv.
     */
    public byte[] finish() throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] result = null;

        if (this.pending != null) {
            if (this.mode == MODE_ENCRYPT) {
                result = this.client.symmetricCipher(this.algorithmCode, this.modeCode, this.paddingCode
                        , this.key, this.iv, this.pending);
            } else {
                result = this.client.symmetricCipherOp(this.algorithmCode, this.modeCode, this.paddingCode
                        , this.key, this.iv, this.pending);
            }

            this.pending = null;
        }

        return result;
    }

    /**
     * Without pending the caller's array goes straight to processBlocks. With 16-byte blocks and
     * 20 bytes, processBlocks ciphers 16, the other 4 become pending, finish ciphers them and both
     * outputs are joined.
     */
    public byte[] doFinal(byte[] input) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] arrayByte = (this.pending != null)
                ? BytesUtil.add(this.pending, input)
                : input;

        byte[] result = processBlocks(arrayByte);
        // a partial last block is padded and ciphered the way finish() does
        return (this.pending == null) ? result : BytesUtil.add(result, finish());
    }

    /**
     * Same as doFinal(byte[]) applied to input from start up to start + len.
     */
    public byte[] doFinal(byte[] input, int start, int len) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        byte[] arrayByte = (this.pending != null)
                ? BytesUtil.add(this.pending, Arrays.copyOfRange(input, start, start + len))
                : new byte[len];

        if (this.pending == null) {
            System.arraycopy(input, start, arrayByte, 0, len);
        }

        byte[] result = processBlocks(arrayByte);
        return (this.pending == null) ? result : BytesUtil.add(result, finish());
    }

    /**
     * The caller's array becomes pending before processBlocks splits it, which then replaces
     * pending with a fresh remainder copy or null, so the array is not held after return; null
     * comes back while the total is under one block.
     */
    public byte[] update(byte[] input) throws IllegalStateException {
        if (this.mode == MODE_NONE) {
            throw new IllegalStateException("Cipher object is not initialized properly");
        }

        if (this.pending != null) {
            this.pending = BytesUtil.add(this.pending, input);
        } else {
            this.pending = input;
        }

        return processBlocks(this.pending);
    }
}
