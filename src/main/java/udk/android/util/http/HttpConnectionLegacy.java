/*
 * Fetches HTTP content, first probing a URL's length and then loading byte ranges that callers
 * drain through read calls and release with close. If a ByteServingProcessorFactory was installed
 * before construction, each private step delegates to that instance's processor; otherwise it uses
 * one cached Apache HttpClient per URL and keeps the loaded range in an in-memory buffer. Each
 * public method runs its private counterpart through ThreadUtil with a join and sets the static
 * busy flag and last-activity time shared by all instances. Headers registered per URL are added
 * to requests until they are 30 minutes old. Ranges flagged by the encrypted-stream header are
 * AES-decrypted before buffering.
 */
package udk.android.util.http;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import udk.android.code.KeepName;
import udk.android.util.AssignChecker;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

/**
 * Public entry points carry KeepName, so their names stay as written.
 */
@KeepName
public class HttpConnectionLegacy implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bytes of the last loaded range; null before a range load and after close without a
	 * processor.
	 */
	private byte[] data;
	/**
	 * Next read position in data; reset to 0 by each range load.
	 */
	private int dataOffset;
	/**
	 * Guards data and dataOffset between range loads, reads and close.
	 */
	private Object dataBufferLock = new Object();

	/**
	 * Set only in the constructor; when non-null, all private steps delegate to it.
	 */
	private ByteServingProcessor bsp;
	private static ByteServingProcessorFactory bspf;

	/**
	 * A value of "1" in this response header marks the range body as encrypted.
	 */
	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";

	/**
	 * Static, so it reflects a call in progress on any instance, not just this one.
	 */
	private static boolean working;
	private static long lastWorked;

	/**
	 * Per-URL request headers; reqTimeMap holds the registration time under the same key.
	 */
	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();

	/**
	 * Read only when a client is first created for a URL, so changing it affects later clients
	 * only.
	 */
	public static int TIMEOUT = 3 * 60 * 1000;

	/**
	 * Uses the factory installed at this moment; a later factory change does not affect this
	 * instance.
	 */
	public HttpConnectionLegacy() {
		if (bspf != null) {
			bsp = bspf.newByteServingProcessor();
		}
	}

	/**
	 * Without a processor, dropping the buffer makes later reads hit a null buffer, which is
	 * caught, so they return 0.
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
	 * Returns the content length, negated when the server does not answer Accept-Ranges: bytes,
	 * e.g. 5000 becomes -5000; any failure returns 0.
	 */
	private long _open(String url) {
		long res = -1;
		HttpGet request = null;
		try {
			if (bsp != null) {
				res = bsp.open(url);
			} else {
				request = new HttpGet(url);
				Map<String, String> headers = getRequestHeadersForUrl(url);
				if (AssignChecker.isAssigned(headers)) {
					for (String key : headers.keySet()) {
						request.setHeader(key, headers.get(key));
					}
				}
				HttpResponse response = lookupHttpClient(url).execute(request);
				HttpEntity requestEntity = response.getEntity();
				long contentLength = requestEntity.getContentLength();
				Header acceptRanges = response.getFirstHeader("Accept-Ranges");
				boolean _acceptRanges = acceptRanges != null && "bytes".equals(acceptRanges.getValue());
				if (!_acceptRanges) {
					contentLength *= -1;
				}
				try {
					requestEntity.consumeContent();
				} catch (Throwable t) {
					LogUtil.e(t);
				}
				res = contentLength;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
			res = 0;
		} finally {
			// The request was used only for its headers, so it is aborted in every case, failure
			// included.
			if (request != null) {
				request.abort();
			}
		}
		return res;
	}

	/**
	 * Loads a range into the buffer and returns its size, or 0 on failure.
	 */
	private long _open(String url, int offset, int length) {
		long res = -1;
		try {
			if (bsp != null) {
				res = bsp.open(url, offset, length);
			} else {
				HttpGet getRequest = new HttpGet(url);
				HttpEntity requestEntity = null;
				// The third argument is sent as the inclusive last byte, so the expected size is
				// length - offset + 1.
				getRequest.setHeader("Range", "bytes=" + offset + "-" + length);
				Map<String, String> headers = getRequestHeadersForUrl(url);
				if (AssignChecker.isAssigned(headers)) {
					for (String key : headers.keySet()) {
						getRequest.setHeader(key, headers.get(key));
					}
				}
				HttpResponse response = lookupHttpClient(url).execute(getRequest);
				requestEntity = response.getEntity();
				byte[] data = null;
				Header header = response.getFirstHeader(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM);
				if (header != null && "1".equals(header.getValue())) {
					int rawSize = length - offset + 1;
					int decryptedDataLength = rawSize;
					// Decrypting yields whole 16-byte AES blocks, so the size is rounded up: 100
					// bytes gives (100 / 16) * 16 + 16 = 112.
					if (rawSize % 16 != 0) {
						decryptedDataLength = (rawSize / 16) * 16 + 16;
					}
					Header contentRange = response.getFirstHeader("Content-Range");
					// Content-Range has the form "bytes 0-99/5000", so the text after "/" is the
					// total resource length.
					String contentLength = contentRange.getValue().substring(contentRange.getValue().indexOf("/") + 1);
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					// The key is the SHA-256 digest of a fixed prefix joined to that total length,
					// so it changes with the file size.
					byte[] key = md.digest(("wvek" + contentLength).getBytes());
					byte[] encryptedData = IOUtil.readBytesFromInputStream(requestEntity.getContent());
					data = decryptRange(encryptedData, key);
					// Drops the block padding, e.g. from 112 back to 100 bytes.
					if (length - offset + 1 != decryptedDataLength) {
						byte[] ttt = new byte[length - offset + 1];
						System.arraycopy(data, 0, ttt, 0, ttt.length);
						data = ttt;
					}
				} else {
					data = IOUtil.readBytesFromInputStream(requestEntity.getContent());
				}
				synchronized (dataBufferLock) {
					this.data = data;
					this.dataOffset = 0;
				}
				try {
					requestEntity.consumeContent();
				} catch (Throwable t) {
					LogUtil.e(t);
				}
				res = data.length;
			}
		} catch (Throwable t) {
			LogUtil.e(t);
			res = 0;
		}
		return res;
	}

	/**
	 * Copies at most requestBytes from the current position and advances it; returns 0 once the
	 * buffer is drained or on any error.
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
	 * Same as the ByteBuffer variant, but the request size is the array length and the copy starts
	 * at index 0.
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
	 * Decrypts without padding, so the input length must be a multiple of 16 or doFinal throws.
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

	/**
	 * Before the lookup, evicts entries older than 30 minutes, oldest first, and stops at the
	 * first one still fresh.
	 */
	private static Map<String, String> getRequestHeadersForUrl(String url) {
		Map<String, String> map = null;
		synchronized (reqHeaderMap) {
			while (reqHeaderMap.size() > 0) {
				long oldest = Long.MAX_VALUE;
				String oldestUrl = null;
				for (String eachUrl : reqTimeMap.keySet()) {
					long timestamp = reqTimeMap.get(eachUrl);
					if (timestamp < oldest) {
						oldest = timestamp;
						oldestUrl = eachUrl;
					}
				}
				if (oldest < System.currentTimeMillis() - 30 * 60 * 1000) { // 유효시간: 30분
					reqHeaderMap.remove(oldestUrl);
					reqTimeMap.remove(oldestUrl);
				} else {
					break;
				}
			}
			map = reqHeaderMap.get(url);
		}
		return map;
	}

	public static boolean isWorking() {
		return working;
	}

	private static Map<String, HttpClient> clients = new HashMap<String, HttpClient>();

	/**
	 * The first unlocked get skips the lock for URLs already cached; the second get under the lock
	 * stops two threads from each creating a client.
	 */
	private static HttpClient lookupHttpClient(String url) {
		HttpClient httpClient = clients.get(url);
		if (httpClient == null) {
			synchronized (clients) {
				httpClient = clients.get(url);
				if (httpClient == null) {
					BasicHttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params, TIMEOUT); // 서버에 접속하는 타임아웃 시간
					HttpConnectionParams.setSoTimeout(params, TIMEOUT); // 서버에서 데이터를 가져오는 타임아웃 시간
					httpClient = new DefaultHttpClient(params);
					clients.put(url, httpClient);
				}
			}
		}
		return httpClient;
	}

	/**
	 * Registering the same URL again replaces its headers and restarts its 30-minute lifetime.
	 */
	public static void registerRequestHeadersForUrl(String url, Map<String, String> headers) {
		synchronized (reqHeaderMap) {
			reqHeaderMap.put(url, headers);
			reqTimeMap.put(url, Long.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * Returns whether a client was cached; the next request to that URL builds a new one.
	 */
	public static boolean releaseHttpClient(String url) {
		synchronized (clients) {
			return clients.remove(url) != null;
		}
	}

	/**
	 * Affects only connections constructed after this call; null returns new ones to the built-in
	 * HTTP path.
	 */
	public static void setByteServingProcessorFactory(ByteServingProcessorFactory bspf) {
		HttpConnectionLegacy.bspf = bspf;
	}

	/**
	 * The finally block clears the busy flag and stamps lastWorked even when the call throws.
	 */
	@KeepName
	public void close() {
		final HttpConnectionLegacy self = this;
		working = true;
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
		final HttpConnectionLegacy self = this;
		// The anonymous Runnable can capture only final variables, so the result comes back
		// through this holder, which stays 0 if run never assigns it.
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

	/**
	 * Same wrapping as open(url), around a range load.
	 */
	@KeepName
	public long open(final String url, final int offset, final int length) {
		final HttpConnectionLegacy self = this;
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

	/**
	 * Same wrapping, returning the byte count from _read.
	 */
	@KeepName
	public int read(final ByteBuffer buffer, final int requestBytes) {
		final HttpConnectionLegacy self = this;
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

	/**
	 * Same wrapping for the byte-array read.
	 */
	@KeepName
	public int read(final byte[] buffer) {
		final HttpConnectionLegacy self = this;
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
}
