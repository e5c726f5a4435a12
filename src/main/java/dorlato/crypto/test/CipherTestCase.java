package dorlato.crypto.test;

import dorlato.util.HexUtil;

import java.util.Arrays;

/**
 * Base of the self-contained crypto test cases that TestRunner runs: setUp, runTest and
 * tearDown, assertions that throw AssertionError, and a log that prints when verbose.
 */
public abstract class CipherTestCase {

    /** Skips the raw single-block vectors. */
    public boolean skipOneBlockTests = false;

    /** Skips the slower parts of a case. */
    public boolean quickRun = false;

    /** Runs the extra cases that need more setup. */
    public boolean extendedMode = false;

    /** Prints log lines to standard output. */
    public boolean verbose = false;

    private final String name;

    protected CipherTestCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void runTest() throws Exception;

    public void setUp() {
    }

    public void tearDown() {
    }

    /** Clears per-run state; nothing here. */
    public void reset() {
    }

    /**
     * Lines are printed only when verbose and dropped otherwise.
     */
    public void log(String msg) {
        if (verbose) System.out.println(msg);
    }

    public void printBytes(byte[] b) {
        log(HexUtil.toString(b));
    }

    /**
     * Every failure is an AssertionError tagged with the case name, so whoever catches it from
     * TestRunner can see which case stopped the run.
     */
    private void fail(String what) {
        throw new AssertionError("[" + name + "] " + what);
    }

    public void assertEquals(int expected, int actual) {
        if (expected != actual) fail("expected " + expected + " but was " + actual);
    }

    public void assertEquals(boolean expected, boolean actual) {
        if (expected != actual) fail("expected " + expected + " but was " + actual);
    }

    public void assertEquals(String expected, String actual) {
        // Two nulls are equal, but null and any string are not.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            fail("expected <" + expected + "> but was <" + actual + ">");
        }
    }

    public void assertEquals(byte[] expected, byte[] actual) {
        // Arrays.equals treats two nulls as a match, but null and an empty array do not match.
        if (!Arrays.equals(expected, actual)) {
            fail("expected " + HexUtil.toString(expected) + " but was " + HexUtil.toString(actual));
        }
    }

    public void assertNotNull(Object o) {
        if (o == null) fail("unexpected null");
    }
}
