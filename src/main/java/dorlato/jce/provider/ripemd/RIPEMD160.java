/*
 * Computes a 20-byte message digest by buffering input into 64-byte blocks and folding each block
 * into five 32-bit chaining words. Both update overloads route bytes through writeBytes, which
 * keeps a 64-bit bit count and calls processBlock each time the buffer fills. processBlock runs
 * four rounds of twenty steps over the block's sixteen words plus four XOR-derived words, then
 * adds the result back into state. digest pads the message, appends the count it captured first,
 * emits the chaining words byte-reversed and resets, so the object starts a new message at once.
 */
package dorlato.jce.provider.ripemd;

import dorlato.util.Mem;

import java.security.DigestException;

/**
 * Overrides the DigestEngine hooks for reset, update, digest and length; being Cloneable lets a
 * caller copy a partly hashed message and finish the two copies separately.
 */
public class RIPEMD160 extends dorlato.xcrypto.DigestEngine implements Cloneable
{

    /**
     * Output size in bytes: digest sizes its result array by it and digestInto rejects any shorter
     * output window. As a static field it is shared by every instance.
     */
    public static int digestLength = 20;

    @Override
    protected int getDigestLength()
    {
        return digestLength;
    }

    /**
     * Five 32-bit chaining words: reset sets them to fixed initial values, each processed block
     * adds into them, and digest turns them into the output.
     */
    private int state[] = new int[5];

    /**
     * Message length in bits as a 64-bit count split over two ints, low word at index 0 and high
     * word at index 1; bits 3 to 8 of the low word also give the fill position in buffer.
     */
    private int bitCount[] = new int[2];


    /**
     * Holds the bytes of the current incomplete 64-byte block, and is also the staging area for
     * full blocks inside writeBytes.
     */
    private byte buffer[] = new byte[64];

    /**
     * Left-rotation amount applied to a at each of the twenty steps; every round reuses this same
     * sequence, indexed by step number.
     */
    public static int shifts[] = {
        5, 11, 7, 15, 6, 13, 8, 14, 7, 12,
        9, 11, 8, 15, 6, 12, 9, 14, 5, 13
    };

    /**
     * Additive constant for each round, index 0 to 3 for rounds one to four; round one adds zero.
     */
    private static int roundConstants[] = {
        0, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc
    };

    @Override
    public Object clone() {
        try {
            // The constructor resets the new instance, and the three arrays are then replaced by
            // copies, so later updates to either object leave the other unchanged.
            RIPEMD160 r = new RIPEMD160();
            r.state = state.clone();
            r.bitCount = bitCount.clone();
            r.buffer = buffer.clone();
            return r;
        } catch (Throwable t) {
            throw t;
        }
    }

    public RIPEMD160()
    {
        reset();
    } // RIPEMD160()

    /**
     * Compresses one 64-byte block starting at offset into state; data must hold 64 bytes from
     * offset. Its only caller, writeBytes, passes buffer with offset 0.
     */
    private void processBlock(byte data[], int offset)
    {
        int i, k, a, b, c, d, e, temp1;

        // Initialize local variables.
        a = state[0];
        // a to e are working copies; state is read only here and written only at the end, when
        // each is added back.
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];

        // Indexes 0 to 15 hold the block's sixteen words and 16 to 19 the derived XOR words that
        // are rebuilt before each round.
        int work[] = new int[21];

        // bytes, temparray and temp are scratch space for reversing the byte order of one word at
        // a time.
        byte bytes[] = new byte[4];

        byte temparray[] = new byte[4];

        int temp[] = new int[1];

        // Copy data into work array.
        Mem.copyArray(work, 0, data, offset, 64);

        // Swap byte order.
        for (i = 0; i < 16; i++) {
            Mem.copyArray(bytes, 0, work, i, 4);

            // temparray gets the bytes in reverse order: k = 4 copies bytes[3] to temparray[0],
            // and k = 1 copies bytes[0] to temparray[3].
            for(k=4;k>0;k--) {
                Mem.copyArray(temparray, 4-k, bytes, k-1, 1);
            }

            // The reversed bytes are read back as one int and stored over the original word.
            Mem.copyArray(temp, 0, temparray, 0, 4);

            work[i] = temp[0];
        } // for

        // Fill in new work data.

        work[16] = work[0] ^ work[1] ^ work[2] ^ work[3];

        // Each derived word is the XOR of four consecutive words in the order the coming round
        // reads the message; for round one that order is 0 to 15, so work[16] covers words 0 to 3
        // and work[19] words 12 to 15.
        work[17] = work[4] ^ work[5] ^ work[6] ^ work[7];

        work[18] = work[8] ^ work[9] ^ work[10] ^ work[11];

        work[19] = work[12] ^ work[13] ^ work[14] ^ work[15];

        // Apply the mixer function (round 1, rotate by 10).

        temp1 = Mem.rotateLeftBits(a, shifts[0]) + choose(b, c, d) + e + work[18] + roundConstants[0];
        // Each step sets the new a to rotl(a, shifts[j]) + f(b, c, d) + e + word + constant,
        // wrapping modulo 2 to the 32 as Java int addition does, and moves the other words down
        // one place, rotating b by 10 bits on its way into c. Derived words enter at steps 0, 5,
        // 10 and 15 (work[18], work[19], work[16], work[17]); the sixteen message words fill the
        // other steps.
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[1]) + choose(b, c, d) + e + work[0] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[2]) + choose(b, c, d) + e + work[1] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[3]) + choose(b, c, d) + e + work[2] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[4]) + choose(b, c, d) + e + work[3] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[5]) + choose(b, c, d) + e + work[19] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[6]) + choose(b, c, d) + e + work[4] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[7]) + choose(b, c, d) + e + work[5] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[8]) + choose(b, c, d) + e + work[6] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[9]) + choose(b, c, d) + e + work[7] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[10]) + choose(b, c, d) + e + work[16] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[11]) + choose(b, c, d) + e + work[8] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[12]) + choose(b, c, d) + e + work[9] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[13]) + choose(b, c, d) + e + work[10] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[14]) + choose(b, c, d) + e + work[11] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[15]) + choose(b, c, d) + e + work[17] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[16]) + choose(b, c, d) + e + work[12] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[17]) + choose(b, c, d) + e + work[13] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[18]) + choose(b, c, d) + e + work[14] + roundConstants[0];
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[19]) + choose(b, c, d) + e + work[15] + roundConstants[0];
        // After the twentieth step a to e carry this round's result straight into round two;
        // nothing is saved between rounds.
        e = d; d = c; c = Mem.rotateLeftBits(b, 10); b = a; a = temp1;

        // Fill in new work data.

        work[16] = work[3] ^ work[6] ^ work[9] ^ work[12];

        // Round two reads message words with a stride of 3 modulo 16 (3, 6, 9, 12, 15, 2, ...),
        // and each derived word again XORs four consecutive words of that order, e.g. work[16]
        // takes words 3, 6, 9 and 12.
        work[17] = work[15] ^ work[2] ^ work[5] ^ work[8];

        work[18] = work[11] ^ work[14] ^ work[1] ^ work[4];

        work[19] = work[7] ^ work[10] ^ work[13] ^ work[0];

        // Apply the mixer function (round 2, rotate by 17).

        temp1 = Mem.rotateLeftBits(a, shifts[0]) + xorOf3(b, c, d) + e + work[18] + roundConstants[1];
        // Same step shape as round one, but with xorOf3 as the mixing function, roundConstants[1],
        // and b rotated by 17 into c.
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[1]) + xorOf3(b, c, d) + e + work[3] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[2]) + xorOf3(b, c, d) + e + work[6] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[3]) + xorOf3(b, c, d) + e + work[9] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[4]) + xorOf3(b, c, d) + e + work[12] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[5]) + xorOf3(b, c, d) + e + work[19] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[6]) + xorOf3(b, c, d) + e + work[15] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[7]) + xorOf3(b, c, d) + e + work[2] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[8]) + xorOf3(b, c, d) + e + work[5] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[9]) + xorOf3(b, c, d) + e + work[8] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[10]) + xorOf3(b, c, d) + e + work[16] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[11]) + xorOf3(b, c, d) + e + work[11] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[12]) + xorOf3(b, c, d) + e + work[14] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[13]) + xorOf3(b, c, d) + e + work[1] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[14]) + xorOf3(b, c, d) + e + work[4] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[15]) + xorOf3(b, c, d) + e + work[17] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[16]) + xorOf3(b, c, d) + e + work[7] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[17]) + xorOf3(b, c, d) + e + work[10] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[18]) + xorOf3(b, c, d) + e + work[13] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[19]) + xorOf3(b, c, d) + e + work[0] + roundConstants[1];
        e = d; d = c; c = Mem.rotateLeftBits(b, 17); b = a; a = temp1;

        // Fill in new work data.

        work[16] = work[12] ^ work[5] ^ work[14] ^ work[7];

        // Round three uses a stride of 9: 12, then 12 + 9 = 21 which wraps to 5, then 14, 7, 0 and
        // so on; the derived words follow the same grouping by fours.
        work[17] = work[0] ^ work[9] ^ work[2] ^ work[11];

        work[18] = work[4] ^ work[13] ^ work[6] ^ work[15];

        work[19] = work[8] ^ work[1] ^ work[10] ^ work[3];

        // Apply the mixer function (round 3, rotate by 25).

        temp1 = Mem.rotateLeftBits(a, shifts[0]) + notOrXor(b, c, d) + e + work[18] + roundConstants[2];
        // The mixing function here is notOrXor, the constant is roundConstants[2], and b is
        // rotated by 25 into c.
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[1]) + notOrXor(b, c, d) + e + work[12] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[2]) + notOrXor(b, c, d) + e + work[5] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[3]) + notOrXor(b, c, d) + e + work[14] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[4]) + notOrXor(b, c, d) + e + work[7] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[5]) + notOrXor(b, c, d) + e + work[19] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[6]) + notOrXor(b, c, d) + e + work[0] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[7]) + notOrXor(b, c, d) + e + work[9] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[8]) + notOrXor(b, c, d) + e + work[2] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[9]) + notOrXor(b, c, d) + e + work[11] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[10]) + notOrXor(b, c, d) + e + work[16] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[11]) + notOrXor(b, c, d) + e + work[4] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[12]) + notOrXor(b, c, d) + e + work[13] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[13]) + notOrXor(b, c, d) + e + work[6] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[14]) + notOrXor(b, c, d) + e + work[15] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[15]) + notOrXor(b, c, d) + e + work[17] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[16]) + notOrXor(b, c, d) + e + work[8] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[17]) + notOrXor(b, c, d) + e + work[1] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[18]) + notOrXor(b, c, d) + e + work[10] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[19]) + notOrXor(b, c, d) + e + work[3] + roundConstants[2];
        e = d; d = c; c = Mem.rotateLeftBits(b, 25); b = a; a = temp1;

        // Fill in new work data.

        work[16] = work[7] ^ work[2] ^ work[13] ^ work[8];

        // Round four uses a stride of 11: 7, then 18 which wraps to 2, then 13, 8, 3 and so on,
        // again grouped by fours into the derived words.
        work[17] = work[3] ^ work[14] ^ work[9] ^ work[4];

        work[18] = work[15] ^ work[10] ^ work[5] ^ work[0];

        work[19] = work[11] ^ work[6] ^ work[1] ^ work[12];

        // Apply the mixer function (round 4, rotate by 30).

        temp1 = Mem.rotateLeftBits(a, shifts[0]) + xorOf3Round(b, c, d) + e + work[18] + roundConstants[3];
        // xorOf3Round yields the same value as xorOf3; the constant is roundConstants[3] and b is
        // rotated by 30 into c.
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[1]) + xorOf3Round(b, c, d) + e + work[7] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[2]) + xorOf3Round(b, c, d) + e + work[2] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[3]) + xorOf3Round(b, c, d) + e + work[13] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[4]) + xorOf3Round(b, c, d) + e + work[8] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[5]) + xorOf3Round(b, c, d) + e + work[19] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[6]) + xorOf3Round(b, c, d) + e + work[3] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[7]) + xorOf3Round(b, c, d) + e + work[14] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[8]) + xorOf3Round(b, c, d) + e + work[9] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[9]) + xorOf3Round(b, c, d) + e + work[4] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[10]) + xorOf3Round(b, c, d) + e + work[16] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[11]) + xorOf3Round(b, c, d) + e + work[15] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[12]) + xorOf3Round(b, c, d) + e + work[10] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[13]) + xorOf3Round(b, c, d) + e + work[5] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[14]) + xorOf3Round(b, c, d) + e + work[0] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[15]) + xorOf3Round(b, c, d) + e + work[17] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[16]) + xorOf3Round(b, c, d) + e + work[11] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[17]) + xorOf3Round(b, c, d) + e + work[6] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[18]) + xorOf3Round(b, c, d) + e + work[1] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;
        temp1 = Mem.rotateLeftBits(a, shifts[19]) + xorOf3Round(b, c, d) + e + work[12] + roundConstants[3];
        e = d; d = c; c = Mem.rotateLeftBits(b, 30); b = a; a = temp1;

        // Update state.

        state[0] += a;
        // Together with state[0] above, these additions chain the blocks: each block's output
        // depends on every earlier block through state.
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;

    } // processBlock()

    /**
     * Bitwise select: where x has a 1 the bit comes from y, else from z. With x = 0xF0, y = 0xAA,
     * z = 0x55 the result is (0xFF & 0xF0) ^ 0x55 = 0xA5, the high nibble from y and the low from
     * z.
     */
    private static int choose(int x, int y, int z) { return (((y ^ z) & x) ^ z); }

    /**
     * Used in round three; each result bit is set where x is set or z is clear, then flipped
     * wherever y is set.
     */
    private static int notOrXor(int x, int y, int z) { return ((~z | x) ^ y); }

    private static int xorOf3(int x, int y, int z) { return (x ^ y ^ z); }

    /**
     * Computes the same as xorOf3; only round four calls it.
     */
    private static int xorOf3Round(int x, int y, int z) { return (x ^ y ^ z); }

    @Override
    protected void reset()
    {
        // Returns the object to the empty-message state: zero bit count, the fixed initial
        // chaining words and a zeroed buffer. The constructor and digest both call it.
        bitCount[0] = bitCount[1] = 0;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        Mem.clearArray(buffer);
    } // reset()

    @Override
    protected void update(byte b) {
        // Wraps the byte in a one-element array so single-byte and array input share the counting
        // and buffering in writeBytes.
        writeBytes(new byte[]{b});
    }

    /**
     * Appends every byte of the array to the message; an empty array leaves count and buffer
     * unchanged.
     */
    protected void writeBytes(byte bytes[])
    {
        int offset = 0, length = bytes.length;

        // Determine wStart.

        int wStart = bitCount[0] >> 3 & 0x3F;

        // Update bit counts.

        int oldCount = bitCount[0];
        // wStart above must come from the count before this update. The low word gains length * 8,
        // and if the unsigned sum is below the old value it wrapped, so the high word takes the
        // carry: old low 0xFFFFFFF8 plus 16 bytes (128 bits) gives 0x00000078, so bitCount[1] goes
        // up by one.
        if(((bitCount[0] += (length << 3)) & 0xFFFFFFFFL) < (oldCount & 0xFFFFFFFFL)) bitCount[1]++;
        // length << 3 drops the top three bits of length; length >> 29 adds them to the high word,
        // so lengths past 2 to the 29 bytes still count in full.
        bitCount[1] += (length >> 29);

        // Bytes still needed to complete the current block.
        int partLength = 64 - wStart;

        // Example: wStart = 60 and length = 70 give partLength = 4, so bytes 0 to 3 fill
        // buffer[60..63] and that block is processed; 4 + 63 < 70 then copies bytes 4 to 67 as a
        // full block, partLength becomes 68, the loop stops, and the last 2 bytes land at
        // buffer[0..1].
        if (length >= partLength) {
            // Process beginning of bytes.
            System.arraycopy(bytes, 0, buffer, wStart, partLength);

            processBlock(buffer, 0);

            // Process bytes in 64-byte chunks.
            while (partLength + 63 < length) {
                // The loop runs while at least 64 unprocessed bytes remain after partLength; each
                // full chunk is staged in buffer before processBlock.
                System.arraycopy(bytes, partLength, buffer, 0, 64);

                processBlock(buffer, 0);

                partLength += 64;

            } // while

        } else {

            // The input fits inside the current block: nothing is processed, and all of it is
            // appended at wStart.
            partLength = 0;

            offset = wStart;

        } // if

        // Store any remaining bytes.

        System.arraycopy(bytes, partLength, buffer, offset, length - partLength);

    } // writeBytes()

    @Override
    protected void update(byte input[], int offset, int len) {
        // Copies the requested slice into its own array, because writeBytes reads a whole array
        // from index 0.
        byte input1[] = new byte[len];
        System.arraycopy(input, offset, input1, 0, len);
        writeBytes(input1);
    }

    @Override
    protected int digestInto(byte output[], int offset, int len)
        throws DigestException
    {
        // The window must fit the full 20 bytes; len is checked here but not used for the copy
        // length.
        if (len < getDigestLength())
            throw new DigestException();
        // digest also resets, so after this call the object starts a new message.
        byte b[] = digest();
        System.arraycopy(b, 0, output, offset, b.length);
        // Returns the number of bytes written, which equals the digest length.
        return b.length;
    }

    @Override
    protected byte[] digest()
    {
        // Eight bytes: the two byte-reversed count words, low word first.
        byte postfixLength[] = new byte[8];

        byte digest[] = new byte[digestLength];

        byte b[] = new byte[4];

        byte b1[] = new byte[4];

        int i1[] = new int[1];

        // Fill position in the current block before any padding is written.
        int wStart = bitCount[0] >> 3 & 0x3F;

        // Padding brings the message to 56 bytes into a block, leaving room for the 8 length
        // bytes: wStart = 10 gives 46, wStart = 60 gives 56 + 64 - 60 = 60 and spills into a
        // second block, and wStart = 56 gives 64. The result is never below 1, so pad[0] always
        // exists.
        int wPad = wStart >= 56 ? 56 + 64 - wStart : 56 - wStart;

        // The length is captured here, before padding, because the writeBytes calls below raise
        // bitCount; each count word is byte-reversed the same way as the message words in
        // processBlock.
        for (int i = 0; i < 2; i++) {
            Mem.copyArray(b, 0, bitCount, i, 4);

			for(int k=4;k>0;k--) {
			    Mem.copyArray(b1, 4-k, b, k-1, 1);
			}

            Mem.copyArray(i1, 0, b1, 0, 4);

            // Word i lands at postfixLength[i * 4], so the low count word comes first.
            Mem.copyArray(postfixLength, i*4, i1, 0, 4);

        } // for i

        byte pad[] = new byte[wPad];
        // Padding is a single 0x80 byte followed by zeros.
        pad[0] = -128;
        writeBytes(pad);

        // Append bitcount.

        writeBytes(postfixLength);

		// Each chaining word is byte-reversed in place; state is overwritten here, and the reset
		// below restores it before the object is used again.
		for(int i=0;i<5;i++) {
	        Mem.copyArray(b, 0, state, i, 4);

			for(int k=4;k>0;k--) {
			    Mem.copyArray(b1, 4-k, b, k-1, 1);
			}

            Mem.copyArray(i1, 0, b1, 0, 4);

	        state[i] = i1[0];
		}

        // Store digest.

        Mem.copyArray(digest, 0, state, 0, digestLength);

        // Reset state.

        reset();

        // The returned array is new to this call, and the object has already been reset for the
        // next message.
        return digest;

    } // digest()

} // RIPEMD160
