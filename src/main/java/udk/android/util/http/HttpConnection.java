/*
 * Wraps HTTP byte-range fetching behind open, read and close calls. Each public call runs its
 * private counterpart through ThreadUtil.checkAndRunOnBackgroundThreadWithJoin and returns the
 * value that the runnable stored. If a ByteServingProcessor factory was set before construction,
 * every call goes to the processor it made. Otherwise a ranged open downloads the whole range into
 * memory, and later reads drain that buffer from a moving offset, so callers open a range, read,
 * then close. getConnectionForUrl builds every connection with the shared TLS overrides, WebView
 * cookies and timeout.
 */
package udk.android.util.http;

import android.webkit.CookieManager;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

@KeepName
public class HttpConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	public static HostnameVerifier hostnameVerifier;
	public static SSLSocketFactory sslSocketFactory;
	public static boolean USE_COOKIE = true;

	/**
	 * Holds the bytes of the last ranged open when no processor is used, while dataOffset is the
	 * next position to read; both are only touched under dataBufferLock.
	 */
	private byte[] data;
	private int dataOffset;
	private Object dataBufferLock = new Object();

	private ByteServingProcessor bsp;
	/**
	 * Consulted only in the constructor, so setting a factory later leaves existing instances on
	 * the in-memory path.
	 */
	private static ByteServingProcessorFactory bspf;

	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";

	/**
	 * Static rather than per instance: every public open, read and close on any connection sets
	 * and clears the same flag and timestamp.
	 */
	private static boolean working;
	private static long lastWorked;

	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();

	/**
	 * 180000 ms, used as both the connect timeout and the read timeout.
	 */
	public static int TIMEOUT = 3 * 60 * 1000;

	public HttpConnection() {
		if (bspf != null) {
			bsp = bspf.newByteServingProcessor();
		}
	}

	/**
	 * With a processor, closing is delegated; otherwise dropping the buffer makes later reads
	 * throw inside the lock, log, and return 0 until another ranged open.
	 */
	private void _close() {
		try {
			if (bsp != null) {
				bsp.close();
			} else {
				synchronized (dataBufferLock) {
					this.data = null;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	/**
	 * For a whole-file probe, returns the body size, negated when Accept-Ranges is not bytes (5000
	 * becomes -5000). A missing Content-Length makes parseLong throw, and any exception yields 0.
	 */
	private long _open(String url) {
		long res = -1;
		try {
			if (bsp != null) {
				res = bsp.open(url);
			} else {
				HttpURLConnection conn = getConnectionForUrl(url, false);
				conn.connect();
				String contentDisposition = conn.getHeaderField("Content-Disposition");
				long contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));
				boolean acceptRanges = "bytes".equals(conn.getHeaderField("Accept-Ranges"));
				if (!acceptRanges) {
					contentLength *= -1;
				}
				conn.disconnect();
				// an error PDF served for a DRM download leaves the result at -1
				if (!(contentLength > -1 && AssignChecker.isAssigned(contentDisposition) && contentDisposition.indexOf("_err.pdf") >= 0 && url.indexOf("drmPdfDownload.ez") >= 0)) {
					res = contentLength;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t);
			res = 0;
		}
		return res;
	}

	/**
	 * The third argument acts as an inclusive end position: it is sent as the last byte of the
	 * Range header, and the expected size is length - offset + 1.
	 */
	private long _open(String url, int offset, int length) {
		long res = -1;
		try {
			if (bsp != null) {
				res = bsp.open(url, offset, length);
			} else {
				HttpURLConnection conn = getConnectionForUrl(url, false);
				conn.setRequestProperty("Range", "bytes=" + offset + "-" + length);
				conn.connect();
				byte[] data = null;
				// An X-WV-ES value of 1 marks an AES body padded to whole 16-byte blocks; for
				// offset 0 and length 99 the raw size is 100, the block-aligned size 112, and the
				// decrypted bytes are trimmed back to 100.
				if ("1".equals(conn.getHeaderField(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM))) {
					int rawSize = length - offset + 1;
					int decryptedDataLength = rawSize;
					if (rawSize % 16 != 0) {
						decryptedDataLength = (rawSize / 16) * 16 + 16;
					}
					// The key is the SHA-256 of the prefix joined with the total size after the
					// slash in Content-Range, so a missing header throws and the open returns 0.
					String contentRange = conn.getHeaderField("Content-Range");
					String contentLength = contentRange.substring(contentRange.indexOf("/") + 1);
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					byte[] key = md.digest(("wvek" + contentLength).getBytes());
					byte[] encryptedData = IOUtil.readBytesFromInputStream(conn.getInputStream());
					data = decryptRange(encryptedData, key);
					if (length - offset + 1 != decryptedDataLength) {
						byte[] ttt = new byte[length - offset + 1];
						System.arraycopy(data, 0, ttt, 0, ttt.length);
						data = ttt;
					}
				} else {
					data = IOUtil.readBytesFromInputStream(conn.getInputStream());
				}
				// Swapping the buffer and resetting the offset in one locked step keeps a
				// concurrent read from pairing the old offset with the new data.
				synchronized (dataBufferLock) {
					this.data = data;
					this.dataOffset = 0;
				}
				conn.disconnect();
				res = data.length;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
			res = 0;
		}
		return res;
	}

	/**
	 * Copies at most requestBytes from the current offset and advances it, so a drained range
	 * returns 0; a whole-file open never fills the buffer.
	 */
	private int _read(ByteBuffer buffer, int requestBytes) {
		int res = 0;
		try {
			if (bsp == null) {
				synchronized (dataBufferLock) {
					int off = this.dataOffset;
					int available = this.data.length - off;
					int remain = Math.min(requestBytes, available);
					buffer.put(this.data, off, remain);
					this.dataOffset += remain;
					res = remain;
				}
			} else {
				res = bsp.readFromOpened(buffer, requestBytes);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return res;
	}

	/**
	 * Same draining rule as the ByteBuffer variant, with the array length as the request size.
	 */
	private int _read(byte[] buffer) {
		int res = 0;
		try {
			if (bsp == null) {
				synchronized (dataBufferLock) {
					int off = this.dataOffset;
					int available = this.data.length - off;
					int remain = Math.min(buffer.length, available);
					System.arraycopy(this.data, off, buffer, 0, remain);
					this.dataOffset += remain;
					res = remain;
				}
			} else {
				res = bsp.readFromOpened(buffer);
			}
		} catch (Throwable t) {
			LogUtil.e(t);
		}
		return res;
	}

	/**
	 * ECB without padding needs input in whole 16-byte blocks, and the 32-byte SHA-256 digest
	 * gives an AES-256 key; the caller trims the extra bytes.
	 */
	private static byte[] decryptRange(byte[] buffer, byte[] key) throws Exception {
		byte[] res = null;
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		res = cipher.doFinal(buffer);
		return res;
	}

	public static long getLastWorked() {
		return lastWorked;
	}

	public static boolean isWorking() {
		return working;
	}

	public static void setByteServingProcessorFactory(ByteServingProcessorFactory bspf) {
		HttpConnection.bspf = bspf;
	}

	@KeepName
	public void close() {
		final HttpConnection self = this;
		working = true;
		// The finally block clears the flag and stamps lastWorked even when the background run
		// throws.
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {

				@Override
				public void run() {
					self._close();
				}
			});
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public long open(final String url) {
		final HttpConnection self = this;
		// The holder starts at 0, which is returned if the runnable never assigns a value.
		final StateObject<Long> res = new StateObject<Long>(Long.valueOf(0));
		working = true;
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {

				@Override
				public void run() {
					res.value = self._open(url);
				}
			});
			return res.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public long open(final String url, final int offset, final int length) {
		final HttpConnection self = this;
		final StateObject<Long> res = new StateObject<Long>(Long.valueOf(0));
		working = true;
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {

				@Override
				public void run() {
					res.value = self._open(url, offset, length);
				}
			});
			return res.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public int read(final ByteBuffer buffer, final int requestBytes) {
		final HttpConnection self = this;
		final StateObject<Integer> res = new StateObject<Integer>(Integer.valueOf(0));
		working = true;
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {

				@Override
				public void run() {
					res.value = self._read(buffer, requestBytes);
				}
			});
			return res.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	@KeepName
	public int read(final byte[] buffer) {
		final HttpConnection self = this;
		final StateObject<Integer> res = new StateObject<Integer>(Integer.valueOf(0));
		working = true;
		try {
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {

				@Override
				public void run() {
					res.value = self._read(buffer);
				}
			});
			return res.value;
		} finally {
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	// HTTPS 대응
	public static HttpURLConnection getConnectionForUrl(String url, boolean enableOutput) throws Exception {
		// The shared verifier and socket factory apply only to HTTPS connections, and each only
		// when set.
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
			if (hostnameVerifier != null) {
				httpsConn.setHostnameVerifier(hostnameVerifier);
			}
			if (sslSocketFactory != null) {
				httpsConn.setSSLSocketFactory(sslSocketFactory);
			}
		}
		// The Cookie header comes from the WebView cookie store for this URL; a failure there is
		// logged, and the request goes out without the header.
		if (USE_COOKIE) {
			try {
				conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
			} catch (Throwable t) {
				LogUtil.e(t);
			}
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		// Output-enabled connections become form-encoded POSTs; this method writes no body.
		if (enableOutput) {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setDoOutput(true);
		}
		return conn;
	}

	/**
	 * Copies each Set-Cookie header back into the WebView store as name=value for the response
	 * URL. Only the first cookie per header is kept, and attributes such as path and expiry are
	 * dropped; a malformed header makes HttpCookie.parse throw out of this method.
	 */
	public void syncResponseCookie(URLConnection conn) {
		List<String> responseCookies = conn.getHeaderFields().get("Set-Cookie");
		if (AssignChecker.isAssigned(responseCookies)) {
			for (String s : responseCookies) {
				String cookieValue = HttpCookie.parse(s).get(0).getName() + "=" + HttpCookie.parse(s).get(0).getValue();
				CookieManager.getInstance().setCookie(conn.getURL().toString(), cookieValue);
			}
		}
	}
}
