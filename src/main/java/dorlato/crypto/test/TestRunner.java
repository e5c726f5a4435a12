package dorlato.crypto.test;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs CipherTestCases in the order added; the first failure stops the run and is thrown.
 */
public class TestRunner {

    private final List<CipherTestCase> tests = new ArrayList<CipherTestCase>();

    public void addTest(CipherTestCase test) {
        tests.add(test);
    }

    /**
     * @return the number of cases run
     */
    public int run() throws Exception {
        for (CipherTestCase t : tests) {
            // If setUp throws, tearDown is not run for that case and the run stops.
            t.setUp();
            try {
                t.runTest();
            } finally {
                t.tearDown();
            }
        }
        // This is reached only when every case passed.
        return tests.size();
    }
}
