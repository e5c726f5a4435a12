/*
 * Computes a 20-byte SHA-1 digest over bytes supplied in one or more pieces. update copies input
 * into a 64-byte block buffer, counts the total bytes, and calls compress each time the buffer
 * fills. digest pads the final partial block with a marker byte, zeros and the message length in
 * bits, compresses it, and writes the five state words out big-endian. It then resets, so the same
 * instance can hash a new message. All update calls for one message must come before its digest
 * call, because buffer, counters, state and schedule are fields reused across calls.
 */
package dorlato.codesign;

public final class Sha1Digest {
    /**
     * 20 bytes, matching the five 32-bit state words that writeState emits.
     */
    private final static int DIGEST_SIZE = 20;
    private final static int BLOCK_SIZE = 64;

    /**
     * This is the variant the constructor selects, so the usual path pads with 0x80 and writes the
     * length most significant byte first.
     */
    final static int ENDIAN_BIG = 1;
    /**
     * Makes doFinal start padding with 0x01 instead of 0x80; since it differs from ENDIAN_BIG, the
     * length is then also written least significant byte first.
     */
    final static int MODE_PAD_01 = 2;

    final static int ENDIAN_LITTLE = 0;
    /**
     * Total bytes passed to update since the last reset; doFinal multiplies it by 8 to get the bit
     * length it appends.
     */
    private long byteCount;
    private byte[] buffer;
    private int variant;
    /**
     * Count of bytes waiting in buffer; update always leaves it below blockSize, so doFinal has
     * room for the marker byte.
     */
    private int bufferPos;
    private int blockSize;

    private int digestSize;
    private int[] state;


    private int[] schedule;

    /**
     * state must be allocated before initState runs; init only sets up the buffer fields, so
     * calling it first is harmless.
     */
    Sha1Digest()
    {
        init(DIGEST_SIZE, ENDIAN_BIG);
        state = new int[5];
        schedule = new int[80];
        initState();
    }

    /**
     * Used for steps 60 to 79: the XOR of the three words plus a fixed offset, folded in here so
     * the call site adds no constant.
     */
    private static int sha1Parity(int x, int y, int z){
        return (x ^ y ^ z) - 899497514;
    }

    /**
     * Used for steps 20 to 39; same XOR as sha1Parity but with its own fixed offset.
     */
    private static int parity(int x, int y, int z){
        return (x ^ y ^ z) + 1859775393;
    }

    /**
     * Pads the buffered tail, compresses the last block or blocks, and writes digestSize bytes at
     * outOff. For a 64-byte block the length occupies the last 8 bytes, so the marker byte plus
     * any data must end by byte 56.
     */
    private int doFinal(byte[] out, int outOff, int len)
    {

        buffer[bufferPos++] = (variant == MODE_PAD_01) ? (byte)1 : (byte)-0x80;
        int lenPos = blockSize == 128 ? 16 : 8;
        int endPos = blockSize - lenPos;
        // When the tail does not leave room for the length, a whole extra block is needed. With 56
        // data bytes, the marker lands at index 56 and bufferPos becomes 57, which is over 56. The
        // rest is zero-filled and compressed, and the length goes in a fresh block. With 55 bytes,
        // bufferPos is 56 and one block suffices.
        if (bufferPos > endPos)
        {
            while (bufferPos < blockSize)
            {
                buffer[bufferPos++] = (byte)0;
            }
            compress(buffer, 0);
            bufferPos = 0;
        }
        while (bufferPos < endPos)
        {
            buffer[bufferPos++] = (byte)0;
        }
        // Example: a 3-byte message gives size 24, written as seven zero bytes then 0x18 on the
        // big-endian path.
        long size = byteCount * 8;
        // 128-byte blocks reserve 16 length bytes; the upper 8 are written as zero.
        if (blockSize == 128)
        {
            for (int i = 0; i < 8; i++) {
                buffer[bufferPos++] = (byte) 0x00;
            }
        }
        if (variant == ENDIAN_BIG)
        {
            for (int i = 56; i >= 0; i -= 8) {
                buffer[bufferPos++] = (byte) (size >>> i);
            }
        }
        else
        {
            for (int i = 0; i < 64; i += 8) {
                buffer[bufferPos++] = (byte) (size >>> i);
            }
        }
        // reset runs after the output is written, so digest leaves the instance ready for a new
        // message.
        compress(buffer, 0);
        writeState(out, outOff);
        reset();
        return digestSize;
    }

    /**
     * Used for steps 0 to 19: each result bit comes from y where x has a 1 and from z where x has
     * a 0, plus a fixed offset.
     */
    private static int choose(int x, int y, int z){
        return ((y ^ z) & x ^ z) + 1518500249;
    }

    /**
     * Used for steps 40 to 59: each bit is set where at least two of the three inputs have it set,
     * plus a fixed offset.
     */
    private static int majority(int x, int y, int z){
        return (x & y | (x | y) & z) - 1894007588;
    }

    protected void initState() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
    }

    protected void init(int len, int endian) {
        setup(BLOCK_SIZE, len, endian);
    }

    /**
     * Mixes one 64-byte block starting at off into state. The 80 steps never shuffle the five
     * locals; instead the roles of a to e rotate every step, repeating every five steps.
     */
    protected void compress(byte[] input, int off)
    {
        int[] W = schedule;
        for (int i = 0; i < 16; i++) {
            // Reads four bytes as one big-endian word. The first byte needs no mask, because
            // shifting left by 24 discards its sign-extension bits.
            W[i] = (((input[off++]) << 24) | ((input[off++] & 255) << 16) | ((input[off++] & 255) << 8) | (input[off++] & 255));
        }

        expandMessage(W);

        int a, b, c, d, e;
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];

        // Java shifts an int by the count modulo 32, so a>>>(-5) shifts right by 27 and the pair
        // rotates a left by 5. Sums wrap modulo 2^32.
        e += (((a<<5) | (a>>>(-5))) + choose(b, c, d) + W[0]);
        // Likewise a shift by -30 acts as 2, so this rotates b left by 30.
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + choose(a, b, c) + W[1]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + choose(e, a, b) + W[2]);
        e = (e<<30) | (e>>>(-30));
        b += (((c<<5) | (c>>>(-5))) + choose(d, e, a) + W[3]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + choose(c, d, e) + W[4]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + choose(b, c, d) + W[5]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + choose(a, b, c) + W[6]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + choose(e, a, b) + W[7]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + choose(d, e, a) + W[8]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + choose(c, d, e) + W[9]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + choose(b, c, d) + W[10]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + choose(a, b, c) + W[11]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + choose(e, a, b) + W[12]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + choose(d, e, a) + W[13]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + choose(c, d, e) + W[14]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + choose(b, c, d) + W[15]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + choose(a, b, c) + W[16]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + choose(e, a, b) + W[17]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + choose(d, e, a) + W[18]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + choose(c, d, e) + W[19]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + parity(b, c, d) + W[20]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + parity(a, b, c) + W[21]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + parity(e, a, b) + W[22]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + parity(d, e, a) + W[23]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + parity(c, d, e) + W[24]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + parity(b, c, d) + W[25]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + parity(a, b, c) + W[26]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + parity(e, a, b) + W[27]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + parity(d, e, a) + W[28]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + parity(c, d, e) + W[29]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + parity(b, c, d) + W[30]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + parity(a, b, c) + W[31]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + parity(e, a, b) + W[32]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + parity(d, e, a) + W[33]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + parity(c, d, e) + W[34]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + parity(b, c, d) + W[35]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + parity(a, b, c) + W[36]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + parity(e, a, b) + W[37]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + parity(d, e, a) + W[38]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + parity(c, d, e) + W[39]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + majority(b, c, d) + W[40]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + majority(a, b, c) + W[41]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + majority(e, a, b) + W[42]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + majority(d, e, a) + W[43]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + majority(c, d, e) + W[44]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + majority(b, c, d) + W[45]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + majority(a, b, c) + W[46]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + majority(e, a, b) + W[47]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + majority(d, e, a) + W[48]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + majority(c, d, e) + W[49]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + majority(b, c, d) + W[50]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + majority(a, b, c) + W[51]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + majority(e, a, b) + W[52]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + majority(d, e, a) + W[53]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + majority(c, d, e) + W[54]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + majority(b, c, d) + W[55]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + majority(a, b, c) + W[56]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + majority(e, a, b) + W[57]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + majority(d, e, a) + W[58]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + majority(c, d, e) + W[59]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + sha1Parity(b, c, d) + W[60]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + sha1Parity(a, b, c) + W[61]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + sha1Parity(e, a, b) + W[62]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + sha1Parity(d, e, a) + W[63]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + sha1Parity(c, d, e) + W[64]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + sha1Parity(b, c, d) + W[65]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + sha1Parity(a, b, c) + W[66]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + sha1Parity(e, a, b) + W[67]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + sha1Parity(d, e, a) + W[68]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + sha1Parity(c, d, e) + W[69]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + sha1Parity(b, c, d) + W[70]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + sha1Parity(a, b, c) + W[71]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + sha1Parity(e, a, b) + W[72]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + sha1Parity(d, e, a) + W[73]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + sha1Parity(c, d, e) + W[74]);
        c = (c<<30) | (c>>>(-30));

        e += (((a<<5) | (a>>>(-5))) + sha1Parity(b, c, d) + W[75]);
        b = (b<<30) | (b>>>(-30));

        d += (((e<<5) | (e>>>(-5))) + sha1Parity(a, b, c) + W[76]);
        a = (a<<30) | (a>>>(-30));

        c += (((d<<5) | (d>>>(-5))) + sha1Parity(e, a, b) + W[77]);
        e = (e<<30) | (e>>>(-30));

        b += (((c<<5) | (c>>>(-5))) + sha1Parity(d, e, a) + W[78]);
        d = (d<<30) | (d>>>(-30));

        a += (((b<<5) | (b>>>(-5))) + sha1Parity(c, d, e) + W[79]);
        c = (c<<30) | (c>>>(-30));

        // Adding the mixed words to the previous state, rather than replacing it, chains each
        // block's result into the next.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
    }

    /**
     * If len is smaller than the space left, the bytes are just buffered. Otherwise the buffer is
     * topped up, compressed and emptied, and the loop repeats. An exact fill compresses, then
     * returns on a zero-length copy.
     */
    void update(byte[] input, int inOff, int len)
    {

        byteCount += len;
        while (true)
        {
            int tail = blockSize - bufferPos;
            if (len < tail) {
                System.arraycopy(input, inOff, buffer, bufferPos, len);
                bufferPos += len;
                return;
            }
            System.arraycopy(input, inOff, buffer, bufferPos, tail);
            compress(buffer, 0);
            len -= tail;
            inOff += tail;
            bufferPos = 0;
        }
    }

    /**
     * Fills words 16 to 79 in place from the 16 loaded words. Each new word is the XOR of the
     * words 3, 8, 14 and 16 places back, rotated left by 1.
     */
    protected void expandMessage(int[] block) {
        for (int i = 16; i < 80; i++) {
            int t = block[i - 16] ^ block[i - 14] ^ block[i - 8] ^ block[i - 3];
            block[i] = (t << 1) | (t >>> 31);
        }
    }

    /**
     * The old buffer bytes are not cleared; setting bufferPos to zero means they are overwritten
     * before being read.
     */
    void reset()
    {
        bufferPos = 0;
        byteCount = 0;
        initState();
    }

    /**
     * Writes each state word most significant byte first. For example, 0x67452301 becomes 67 45 23
     * 01 at output offsets 0 to 3. output needs 20 bytes from outOff.
     */
    protected void writeState(byte[] output, int outOff)
    {
        int i, j;
        for (i = 0; i < state.length; i++) {
            for (j = 0; j < 4; j++) {
                output[(i*4)+(3-j)+outOff] = (byte)(state[i]>>>(j*8));
            }
        }
    }

    /**
     * Any size other than 64 or 128 throws RuntimeException. The state words are not touched here;
     * the constructor's initState and reset handle them.
     */
    protected void setup(int blockSize, int digestSize, int variant)
    {
        if ((blockSize != 64) && (blockSize != 128)) {
            throw new RuntimeException("blockSize must be 64 or 128!");
        }
        this.blockSize = blockSize;
        this.digestSize = digestSize;
        buffer = new byte[blockSize];
        bufferPos = 0;
        byteCount = 0;
        this.variant = variant;
    }

    /**
     * Finishes the current message into a new 20-byte array; the instance is reset afterward.
     */
    byte[] digest() {
        byte[] temp = new byte[digestSize];
        doFinal(temp, 0, digestSize);
        return temp;
    }
}
