/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK, not served by any
 * registry). Only the two static gzip helpers JHHttpConnection calls, done with Apache HttpClient
 * and java.util.zip.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /** Asks the server for a gzip-compressed body. */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /** The body stream, unzipped when the entity says it is gzip; null for no entity. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        // A null entity gives null here; Android's version throws on it.
        if (entity == null) {
            return null;
        }
        InputStream responseStream = entity.getContent();
        if (responseStream == null) {
            return null;
        }
        Header header = entity.getContentEncoding();
        if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }
}
