/*
 * write derives the header from bitLength and the body from BigIntUtil.getMagnitude.
 */
package dorlato.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes multi-precision integers: a two-byte big-endian bit count followed by the unsigned
 * magnitude bytes.
 */
public class MPIOutputStream extends FilterOutputStream {

    public MPIOutputStream(OutputStream out) {
        super(out);
    }

    public void write(BigInteger value) throws IOException {
        int bits = value.bitLength();
        // Two header bytes hold at most 65535 bits; a larger value is refused before anything is
        // written.
        if (bits > 0xFFFF) {
            throw new IOException("MPI too large: " + bits + " bits");
        }
        out.write((bits >>> 8) & 0xFF);
        out.write(bits & 0xFF);
        byte[] mag = BigIntUtil.getMagnitude(value);
        // Zero gives header 00 00 and no body; 255 gives 00 08 FF.
        if (bits == 0) return;
        out.write(mag);
    }
}
