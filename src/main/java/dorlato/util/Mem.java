/*
 * Static helpers for clearing, joining and copying primitive arrays, and for rotating the bits of
 * a byte, char, short or int. The copyArray overloads that change element width pack and unpack
 * values high byte first (big-endian), and their count is then in bytes, so a count that is not a
 * whole number of wider elements has its remainder silently dropped. Overloads without offsets
 * work from index 0 of both arrays.
 */
package dorlato.util;

public final class Mem
{
    /**
     * These masks keep a rotation distance within one width: 0x7 for bytes (0 to 7), 0xf for chars
     * and shorts (0 to 15), and 0x1f for ints (0 to 31).
     */
    static final int     charBitMask = 0xf;

    static final int     byteBitMask = 0x7;

    static final int     halfWordMask = 0xf;

    static final int     intBitMask = 0x1f;

    public Mem()
    {
    }

    /**
     * Zeros each element in place; an empty array is left as is.
     */
    public static void clearArray(byte x[]) {
	for(int i=0;i<x.length;i++) x[i] = 0;       
    }

    public static void clearArray(char x[]) {
	for(int i=0;i<x.length;i++) x[i] = 0;       
    }

    public static void clearArray(int x[]) {
	for(int i=0;i<x.length;i++) x[i] = 0;       
    }

    public static void clearArray(short x[]) {
	for(int i=0;i<x.length;i++) x[i] = 0;       
    }

    /**
     * Returns a new array holding all of x followed by all of y; for example {1,2} and {3} give
     * {1,2,3}, and the inputs are not changed.
     */
    public static byte[] combineArray(byte x[], byte y[])
    {
        byte temp[] = new byte[x.length + y.length];
        for(int i = 0; i < x.length; i++)       
            temp[i] = x[i];

        for(int j = 0; j < y.length; j++)
            temp[x.length + j] = y[j];

        return temp;
    }

    public static int[] combineArray(int x[], int y[])
    {
        int temp[] = new int[x.length + y.length];
        for(int i = 0; i < x.length; i++)       
            temp[i] = x[i];

        for(int j = 0; j < y.length; j++)
            temp[x.length + j] = y[j];

        return temp;
    }

    /**
     * For same-type copies, count is a number of elements and the offsets are element indices into
     * each array.
     */
    public static void copyArray(byte dst[], int dstOffset, byte src[],
     int srcOffset, int count) {
	for(int i=0;i<count;i++) dst[i+dstOffset] = src[i+srcOffset];
    }

    public static void copyArray(byte dst[], int dstOffset, char src[],
     int srcOffset, int count) {
	// Count is in bytes, so it is halved to get the number of chars; each char is written as its
	// high byte, then its low byte, so a count of 5 writes 2 chars (4 bytes).
	count = count / 2;
	for(int i=0;i<count;i++) {
	    dst[i*2+dstOffset] = (byte)(src[i+srcOffset] >> 8);
	    dst[i*2+1+dstOffset] = (byte)(src[i+srcOffset]);
	}
    }

    public static void copyArray(byte dst[], int dstOffset, int src[],
     int srcOffset, int count) {
	// Each int becomes four bytes, most significant first; 0x11223344 is written as 0x11, 0x22,
	// 0x33, 0x44, and a count of 10 bytes converts only 2 ints.
	count = count / 4;
	for(int i=0;i<count;i++) {
	    dst[i*4+dstOffset] = (byte)(src[i+srcOffset] >> 24);
	    dst[i*4+1+dstOffset] = (byte)(src[i+srcOffset] >> 16);
	    dst[i*4+2+dstOffset] = (byte)(src[i+srcOffset] >> 8);
	    dst[i*4+3+dstOffset] = (byte)(src[i+srcOffset]);
	}
    }

    public static void copyArray(byte dst[], int dstOffset, short src[],
     int srcOffset, int count) {
	count = count / 2;
	for(int i=0;i<count;i++) {
	    dst[i*2+dstOffset] = (byte)(src[i+srcOffset] >> 8);
	    dst[i*2+1+dstOffset] = (byte)(src[i+srcOffset]);
	}
    }

    public static void copyArray(byte dst[], byte src[], int count) {
	for(int i=0;i<count;i++) dst[i] = src[i];
    }

    public static void copyArray(byte dst[], char src[], int count) {
	// The shift equals division by 2 for a count that is not negative.
	count = count >> 1;
	for(int i=0;i<count;i++) {
	    dst[i*2] = (byte)(src[i] >> 8);
	    dst[i*2+1] = (byte)(src[i]);
	}
    }

    public static void copyArray(byte dst[], int src[], int count) {
	count = count >> 2;
	for(int i=0;i<count;i++) {
	    dst[i*4] = (byte)(src[i] >> 24);
	    dst[i*4+1] = (byte)(src[i] >> 16);
	    dst[i*4+2] = (byte)(src[i] >> 8);
	    dst[i*4+3] = (byte)(src[i]);
	}
    }

    public static void copyArray(byte dst[], short src[], int count) {
	count = count >> 1;
	for(int i=0;i<count;i++) {
	    dst[i*2] = (byte)(src[i] >> 8);
	    dst[i*2+1] = (byte)(src[i]);
	}
    }

    public static void copyArray(char dst[], int dstOffset, byte src[],
     int srcOffset, int count) {
	count = count / 2;
	// Masking with 0xff stops a negative byte from sign-extending into the high bits before the
	// two bytes are joined.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (char)((src[i*2+srcOffset] & 0xff) << 8 |
	    (src[i*2+1+srcOffset] & 0xff));
    }

    public static void copyArray(char dst[], int dstOffset, char src[],
     int srcOffset, int count) {
	for(int i=0;i<count;i++) dst[i+dstOffset] = src[i+srcOffset];
    }

    public static void copyArray(char dst[], int dstOffset, int src[],
     int srcOffset, int count) {
	// Count is in bytes, so count/4 ints are read and each fills two dst slots, high 16 bits
	// first; dstOffset is a char index and srcOffset an int index.
	count = count / 4;
	for(int i=0;i<count;i++) {
	    dst[i*2+dstOffset] = (char)(src[i+srcOffset] >> 16);
	    dst[i*2+1+dstOffset] = (char)(src[i+srcOffset]);
	}
    }

    public static void copyArray(char dst[], int dstOffset, short src[],
     int srcOffset, int count) {
	// Chars and shorts are both 16 bits, so the cast keeps the bit pattern and count is in
	// elements.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (char)src[i+srcOffset];
    }

    public static void copyArray(char dst[], byte src[], int count) {
	count = count / 2;
	for(int i=0;i<count;i++) dst[i] = (char)((src[i*2] & 0xff) << 8 |
	    (src[i*2+1] & 0xff));
    }

    public static void copyArray(char dst[], char src[], int count) {
	for(int i=0;i<count;i++) dst[i] = src[i];
    }

    public static void copyArray(char dst[], int src[], int count) {
	count = count / 4;
	for(int i=0;i<count;i++) {
	    dst[i*2] = (char)(src[i] >> 16);
	    dst[i*2+1] = (char)(src[i]);
	}
    }

    public static void copyArray(char dst[], short src[], int count) {
	for(int i=0;i<count;i++) dst[i] = (char)src[i];
    }

    public static void copyArray(int dst[], int dstOffset, byte src[],
     int srcOffset, int count) {
	count = count / 4;
	// Four bytes starting at byte index i*4+srcOffset form one int; bytes 0x11, 0x22, 0x33, 0x44
	// give 0x11223344.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (src[i*4+srcOffset] & 0xff) << 24 |
	    (src[i*4+1+srcOffset] & 0xff) << 16 |
	    (src[i*4+2+srcOffset] & 0xff) << 8 |
	    (src[i*4+3+srcOffset] & 0xff);
    }

    public static void copyArray(int dst[], int dstOffset, char src[],
      int srcOffset, int count) {
	count = count / 4;
	// Count is in bytes, so count/4 ints are built, each from two chars with the first as the high
	// half.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (src[i*2+srcOffset] & 0xffff) << 16 |
	    (src[i*2+1+srcOffset] & 0xffff);
    }

    public static void copyArray(int dst[], int dstOffset, int src[],
      int srcOffset, int count) {
	for(int i=0;i<count;i++) dst[i+dstOffset] = src[i+srcOffset];
    }

    public static void copyArray(int dst[], int dstOffset, short src[],
     int srcOffset, int count) {
	count = count / 4;
	// Masking with 0xffff keeps a negative short from filling the upper half with ones.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (src[i*2+srcOffset] & 0xffff) << 16 |
	    (src[i*2+1+srcOffset] & 0xffff);
    }

    public static void copyArray(int dst[], byte src[], int count) {
	count = count / 4;
	for(int i=0;i<count;i++) dst[i] = (src[i*4] & 0xff) << 24 |
	    (src[i*4+1] & 0xff) << 16 | (src[i*4+2] & 0xff) << 8 |
	    (src[i*4+3] & 0xff);
    }

    public static void copyArray(int dst[], char src[], int count) {
	count = count / 4;
	for(int i=0;i<count;i++) dst[i] = (src[i*2] & 0xffff) << 16 |
	    (src[i*2+1] & 0xffff);
    }

    public static void copyArray(int dst[], int src[], int count) {
	for(int i=0;i<count;i++) dst[i] = src[i];
    }

    public static void copyArray(int dst[], short src[], int count) {
	count = count / 4;
	for(int i=0;i<count;i++) dst[i] = (src[i*2] & 0xffff) << 16 |
	    (src[i*2+1] & 0xffff);
    }

    public static void copyArray(short dst[], int dstOffset, byte src[],
     int srcOffset, int count) {
	count = count / 2;
	for(int i=0;i<count;i++) dst[i+dstOffset] = (short)((src[i*2+srcOffset] & 0xff) << 8 |
	    (src[i*2+1+srcOffset] & 0xff));
    }

    public static void copyArray(short dst[], int dstOffset, char src[],
     int srcOffset, int count) {
	// Same width as the source, so only the type changes and count is in elements.
	for(int i=0;i<count;i++) dst[i+dstOffset] = (short)src[i+srcOffset];
    }

    public static void copyArray(short dst[], int dstOffset, int src[],
     int srcOffset, int count) {
	count = count / 4;
	for(int i=0;i<count;i++) {
	    // The int's upper 16 bits go first, then the lower 16; 0x12345678 gives 0x1234, 0x5678.
	    dst[i*2+dstOffset] = (short)(src[i+srcOffset] >> 16);
	    dst[i*2+1+dstOffset] = (short)(src[i+srcOffset]);
	}
    }

    public static void copyArray(short dst[], int dstOffset, short src[],
     int srcOffset, int count) {
	for(int i=0;i<count;i++) dst[i+dstOffset] = src[i+srcOffset];
    }

    public static void copyArray(short dst[], byte src[], int count) {
	count = count / 2;
	for(int i=0;i<count;i++) dst[i] = (short)((src[i*2] & 0xff) << 8 |
	    (src[i*2+1] & 0xff));
    }

    public static void copyArray(short dst[], char src[], int count) {
	for(int i=0;i<count;i++) dst[i] = (short)src[i];
    }

    public static void copyArray(short dst[], int src[], int count) {
	count = count / 4;
	for(int i=0;i<count;i++) {
	    dst[i*2] = (short)(src[i] >> 16);
	    dst[i*2+1] = (short)(src[i]);
	}
    }

    public static void copyArray(short dst[], short src[], int count) {
	for(int i=0;i<count;i++) dst[i] = src[i];
    }

    public static byte rotateLeftBits(byte x, int n) {
        // After masking, n is 0 to 7, so a distance of 9 rotates by 1.
        n = n & byteBitMask;
        // The left shift can carry sign bits above bit 7, but the byte cast drops them; 0xff
        // masking makes the right shift pull in zeros, so 0x81 rotated by 1 gives 0x03.
        return (byte)((x << n) | ((x & 0xff) >>> (8 - n)));
    }

    public static char rotateLeftBits(char x, int n) {
        n = n & charBitMask;
        // A char is unsigned, so x widens without sign bits and needs no mask before the right
        // shift.
        return (char)((x << n) | (x >>> (16 - n)));
    }

    public static int rotateLeftBits(int x, int n) {
        n = n & intBitMask;
        // When n is 0, Java reduces the shift by 32 to a shift by 0, so both halves equal x and
        // the result is x unchanged.
        return (x << n) | (x >>> (32 - n));
    }

    public static short rotateLeftBits(short x, int n) {
        n = n & halfWordMask;
        // Masking with 0xffff drops the sign extension of a negative short so only its 16 bits
        // move down.
        return (short)((x << n) | ((x & 0xffff) >>> (16 - n)));
    }

    public static byte rotateRightBits(byte x, int n) {
        n = n & byteBitMask;
        return (byte)((x << (8 - n)) | ((x & 0xff) >>> n));
    }

    public static char rotateRightBits(char x, int n) {
        n = n & charBitMask;
        return (char)((x << (16 - n)) | (x >>> n));
    }

    public static int rotateRightBits(int x, int n) {
        // Java uses only the low five bits of an int shift distance, so any n, including 0, acts
        // as n mod 32 here.
        return (x >>> n) | (x << (32 - n));
    }

    public static short rotateRightBits(short x, int n) {
        n = n & halfWordMask;
        // The left shift by 16-n moves the low n bits to the top of the 16, and the cast keeps
        // only those 16 bits.
        return (short)((x << (16 - n)) | ((x & 0xffff) >>> n));
    }
}
