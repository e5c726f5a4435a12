package dorlato.util;

import java.math.BigInteger;

/**
 * A discrete-log group: prime modulus p, subgroup order q (may be null) and generator g.
 */
public final class Group {

    public final BigInteger p;

    public final BigInteger q;

    public final BigInteger g;

    /**
     * The values are stored as given, with no checks.
     */
    public Group(BigInteger p, BigInteger q, BigInteger g) {
        this.p = p;
        this.q = q;
        this.g = g;
    }
}
