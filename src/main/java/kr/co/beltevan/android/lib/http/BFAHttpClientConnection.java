/*
 * Android subclass of BFHttpClientConnection. Each override forwards unchanged to the parent
 * method, except the byte-array POST stream, which takes the parent's POST entity and returns its
 * content stream.
 */
package kr.co.beltevan.android.lib.http;

import java.io.InputStream;
import java.util.List;

import kr.co.beltevan.lib.http.BFHttpClientConnection;

import org.apache.http.NameValuePair;

public class BFAHttpClientConnection extends BFHttpClientConnection {
	public BFAHttpClientConnection() {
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
	 * For this overload the response is read through getHttpPostEntity and HttpEntity.getContent,
	 * not through the parent's getHttpPostStream.
	 */
	@Override
	public InputStream getHttpPostStream(String http_url, byte[] content) throws Exception {
		return super.getHttpPostEntity(http_url, content).getContent();
	}
}
