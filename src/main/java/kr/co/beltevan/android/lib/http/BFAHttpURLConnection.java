/*
 * Android subclass of BFHttpURLConnection in which each of the six overrides passes its arguments
 * straight to the parent method with the same signature and adds no behaviour of its own.
 */
package kr.co.beltevan.android.lib.http;

import java.io.InputStream;
import java.util.List;

import kr.co.beltevan.lib.http.BFHttpURLConnection;

import org.apache.http.NameValuePair;

public class BFAHttpURLConnection extends BFHttpURLConnection {
	public BFAHttpURLConnection() {
		super();
	}

	@Override
	public String getHttpGet(String http_url) throws Exception {
		return super.getHttpGet(http_url);
	}

	@Override
	public String getHttpPost(String http_url, List<NameValuePair> parameters) throws Exception {
		return super.getHttpPost(http_url, parameters);
	}

	@Override
	public String getHttpPost(String http_url, byte[] content) throws Exception {
		return super.getHttpPost(http_url, content);
	}

	@Override
	public InputStream getHttpGetStream(String http_url) throws Exception {
		return super.getHttpGetStream(http_url);
	}

	@Override
	public InputStream getHttpPostStream(String http_url, List<NameValuePair> parameters) throws Exception {
		return super.getHttpPostStream(http_url, parameters);
	}

	/**
	 * This byte-array stream overload goes through the parent's getHttpPostStream, unlike the
	 * client-based subclass, which reads the POST entity instead.
	 */
	@Override
	public InputStream getHttpPostStream(String http_url, byte[] content) throws Exception {
		return super.getHttpPostStream(http_url, content);
	}
}
