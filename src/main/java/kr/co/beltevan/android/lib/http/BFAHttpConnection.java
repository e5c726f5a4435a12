/*
 * Wraps a BFHttpConnection with a network check and result callbacks. Each request first runs
 * isNetworkVerify, which uses BFADevice to throw BFAHttpException(-1) when no network is up. It
 * then delegates to the instance held in connection and reports the outcome to the optional
 * listener. Failures are never rethrown, despite the throws clause: the caller gets null, and a
 * listener, if set, gets an error callback. That callback carries -1 for no network, or the
 * delegate's response message and code for any other failure. Overloads without an encoding
 * default to "utf-8".
 */
package kr.co.beltevan.android.lib.http;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.lib.http.BFHttpConnection;

import org.apache.http.NameValuePair;

/**
 * Requests go to the separate instance that BFHttpConnection.newInstance creates in the
 * constructor. None of these overrides call the inherited implementation.
 */
public class BFAHttpConnection extends BFHttpConnection {
	/**
	 * Callback pair fired after each request. success gets the delegate's response message and
	 * code plus the returned String or InputStream; error gets a message and a code.
	 */
	public interface BFAHttpErrorListener {
		public abstract void error(String msg, int code);
		public abstract void success(String msg, int code, Object obj);
	}
	
	private Context ctx;
	private BFHttpConnection connection;
	/**
	 * Optional: every callback site checks it for null, so with none set the return value is the
	 * only result.
	 */
	private BFAHttpErrorListener listener;
	
	/**
	 * Starts with no listener; one can be added later through setErrorListener, and until then a
	 * failure shows up only as a null return.
	 */
	public BFAHttpConnection(Context ctx) {
		this(ctx, null);
	}
	
	public BFAHttpConnection(Context ctx, BFAHttpErrorListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		this.connection = BFHttpConnection.newInstance();
	}
	
	public void setErrorListener(BFAHttpErrorListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Throws only when a Context is present and BFADevice reports no Wi-Fi, mobile or WiMAX
	 * network. With a null Context the check is skipped and the request goes ahead.
	 */
	public void isNetworkVerify() throws BFAHttpException {
		if (ctx != null) {
			BFADevice device = new BFADevice(ctx);
			
			if (device.isNetworkAlived() == false)
				throw new BFAHttpException(-1);
		}
	}

	@Override
	public String getHttpGet(String http_url) throws Exception {
		try {
			isNetworkVerify();
			
			String obj = connection.getHttpGet(http_url);
			
			// Success is reported with the response message and code read from the delegate after
			// its call has returned.
			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), obj);
			
			return obj;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			// Any other failure reports whatever message and code the delegate holds at that
			// point, then falls through to return null.
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}
	
	@Override
	public String getHttpGet(String http_url, List<NameValuePair> parameters) throws Exception {
		// Delegates to the three-argument overload with "utf-8", so this call gets the same
		// network check and callbacks.
		return getHttpGet(http_url, parameters, "utf-8");
	}
	
	@Override
	public String getHttpGet(String http_url, List<NameValuePair> parameters, String encName) throws Exception {
		try {
			isNetworkVerify();
			
			String obj = connection.getHttpGet(http_url, parameters, encName);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), obj);
			
			return obj;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}

	@Override
	public String getHttpPost(String http_url, List<NameValuePair> parameters) throws Exception {
		try {
			isNetworkVerify();
			
			String obj = connection.getHttpPost(http_url, parameters);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), obj);
			
			return obj;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}

	@Override
	public String getHttpPost(String http_url, byte[] content) throws Exception {
		try {
			isNetworkVerify();

			String obj = connection.getHttpPost(http_url, content);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), obj);
			
			return obj;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}

	@Override
	public InputStream getHttpGetStream(String http_url) throws Exception {
		try {
			isNetworkVerify();
			
			InputStream is = connection.getHttpGetStream(http_url);

			// For stream requests the listener and the caller receive the same InputStream object,
			// and nothing reads from it here before it is returned.
			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), is);
			
			return is;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}
	
	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters) throws Exception {
		// Same "utf-8" default as the String GET overload.
		return getHttpGetStream(http_url, parameters, "utf-8");
	}
	
	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters, String encName) throws Exception {
		try {
			isNetworkVerify();
			
			InputStream is = connection.getHttpGetStream(http_url, parameters, encName);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), is);
			
			return is;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}

	@Override
	public InputStream getHttpPostStream(String http_url, List<NameValuePair> parameters) throws Exception {
		try {
			isNetworkVerify();
			
			InputStream is = connection.getHttpPostStream(http_url, parameters);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), is);
			
			return is;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}

	@Override
	public InputStream getHttpPostStream(String http_url, byte[] content) throws Exception {
		try {
			isNetworkVerify();
			
			InputStream is = connection.getHttpPostStream(http_url, content);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), is);
			
			return is;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}

		return null;
	}
	
	/**
	 * The String-content overloads follow the same sequence as the byte-array ones: check,
	 * delegate, callback, and null on failure.
	 */
	@Override
	public String getHttpPost(String http_url, String content) throws Exception {
		try {
			isNetworkVerify();

			String obj = connection.getHttpPost(http_url, content);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), obj);
			
			return obj;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}
		
		return null;
	}
	
	@Override
	public InputStream getHttpPostStream(String http_url, String content) throws Exception {
		try {
			isNetworkVerify();
			
			InputStream is = connection.getHttpPostStream(http_url, content);

			if (listener != null)
				listener.success(connection.getResponseMessage(), connection.getResponseCode(), is);
			
			return is;
		} catch (BFAHttpException e) {
			if (listener != null)
				listener.error("No Internet connection.", -1);
		} catch (Exception e) {
			if (listener != null)
				listener.error(connection.getResponseMessage(), connection.getResponseCode());
		}

		return null;
	}
}
