package dorlato.xutil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * The stack trace of t as printStackTrace writes it.
     */
    public static String getStackTrace(Throwable t) {
        // Nothing needs closing, because StringWriter holds no resource.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        // Flushing first makes everything printed reach sw.
        pw.flush();
        return sw.toString();
    }
}
