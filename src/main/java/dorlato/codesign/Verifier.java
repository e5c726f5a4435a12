package dorlato.codesign;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

/**
 * Verifies the signature of the crypto module jar.
 */
public interface Verifier {

    /** Directories searched for the module jar when no system property names it. */
    String EXT_DIRS = System.getProperty("java.ext.dirs", System.getProperty("java.home") + File.separator + "lib" + File.separator + "ext");

    /**
     * Finds the module jar through a system property or, failing that, EXT_DIRS.
     */
    boolean verifyDefault() throws FileNotFoundException, IOException,
            IllegalArgumentException, InvalidKeyException, SignatureException;

    boolean verify(int rType, Object rsc) throws FileNotFoundException, IOException,
            IllegalArgumentException, InvalidKeyException, SignatureException;
}
