/*
 * Performs blocking HTTP GET and POST requests through the Apache HttpClient API. The four entity
 * methods do the work: each clears the previous status, builds a fresh DefaultHttpClient with a 3
 * second connect timeout and a 15 second read timeout, executes the request, and stores the status
 * code and reason phrase in the base class before returning the response entity. The string
 * methods read that entity fully into text, and the stream methods hand back its content stream.
 * GET variants that take parameters first append them to the URL as a query string.
 */
package kr.co.beltevan.lib.http;

import android.util.Log;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import kr.co.beltevan.android.BFARelease;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BFHttpClientConnection extends BFHttpConnection {
	public HttpEntity getHttpGetEntity(String http_url) throws Exception {
		// Cleared first so that if execute throws, the code and message read 0 and unknown rather
		// than a previous call's values.
		resetResponse();
		if(BFARelease.isLogEnabled)
			Log.e(getClass().getName(), "getHttpGetEntity : "+http_url);

		HttpGet http_get = new HttpGet(http_url);
		HttpParams httpParameters = new BasicHttpParams();
		// Milliseconds allowed to open the connection; the 15000 below is the longest wait for
		// data once connected.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A new client per call shares no connections or cookies with earlier calls.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpclient.execute(http_get);

		// Stored before the entity is returned, so callers can check getResponseCode even for
		// error statuses, whose body is still returned.
		setResponseCode(response.getStatusLine().getStatusCode());
		setResponseMessage(response.getStatusLine().getReasonPhrase());

		HttpEntity entity = response.getEntity();

		return entity;
	}

	public HttpEntity getHttpPostEntity(String http_url, List<NameValuePair> parameters) throws Exception {
		resetResponse();

		HttpPost http_post = new HttpPost(http_url);
		// Null parameters send a POST with no body.
		if (parameters != null) {
			// Form fields are sent URL-encoded as UTF-8.
			UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(parameters, "utf-8");
			http_post.setEntity(formentity);

			if(BFARelease.isLogEnabled)
				Log.e(getClass().getName(), "getHttpPostEntity : "+formentity.toString());
		}

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpclient.execute(http_post);

		setResponseCode(response.getStatusLine().getStatusCode());
		setResponseMessage(response.getStatusLine().getReasonPhrase());

		return response.getEntity();
	}

	public HttpEntity getHttpPostEntity(String http_url, byte[] content) throws Exception {
		resetResponse();

		HttpPost http_post = new HttpPost(http_url);
		// Null content sends a POST with no body; otherwise the bytes are sent as given.
		if (content != null) {
			http_post.setEntity(new ByteArrayEntity(content));
		}

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpclient.execute(http_post);

		setResponseCode(response.getStatusLine().getStatusCode());
		setResponseMessage(response.getStatusLine().getReasonPhrase());

		return response.getEntity();
	}

	public HttpEntity getHttpPostEntity(String http_url, String content) throws Exception {
		resetResponse();

		HttpPost http_post = new HttpPost(http_url);
		if (content != null) {
			// Text is encoded as UTF-8 before sending; null content sends no body.
			http_post.setEntity(new StringEntity(content, "utf-8"));
		}

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpclient.execute(http_post);

		setResponseCode(response.getStatusLine().getStatusCode());
		setResponseMessage(response.getStatusLine().getReasonPhrase());

		return response.getEntity();
	}

	@Override
	public String getHttpGet(String http_url) throws Exception {
		HttpEntity entity = getHttpGetEntity(http_url);
		// Reads the whole body into memory as a single string.
		return EntityUtils.toString(entity);
	}

	@Override
	public String getHttpGet(String http_url, List<NameValuePair> parameters) throws Exception {
		return getHttpGet(http_url, parameters, "utf-8");
	}
	@Override
	public String getHttpGet(String http_url, List<NameValuePair> parameters, String encName) throws Exception {
		// Names are appended as given and only values are URL-encoded with encName; e.g. [q="a b",
		// n="1"] in UTF-8 gives q=a+b&n=1.
		String query = "";
		if (parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				if (!query.equals("")) {
					query += "&";
				}

				query += parameters.get(i).getName();
				query += "=";
				query += URLEncoder.encode(parameters.get(i).getValue(), encName);
			}
		}

		http_url += ((http_url.indexOf("?") > 0) ? (query.equals("") ? "" : ("&" + query)) : (query.equals("") ? "" : ("?" + query)));

		return getHttpGet(http_url);
	}

	@Override
	public String getHttpPost(String http_url, List<NameValuePair> parameters) throws Exception {
		HttpEntity entity = getHttpPostEntity(http_url, parameters);
		return EntityUtils.toString(entity);
	}

	@Override
	public String getHttpPost(String http_url, byte[] content) throws Exception {
		HttpEntity entity = getHttpPostEntity(http_url, content);
		return EntityUtils.toString(entity);
	}

	@Override
	public String getHttpPost(String http_url, String content) throws Exception {
		HttpEntity entity = getHttpPostEntity(http_url, content);
		return EntityUtils.toString(entity);
	}

	@Override
	public InputStream getHttpGetStream(String http_url) throws Exception {
		// The returned stream belongs to the caller, who reads and closes it to release the
		// connection.
		return getHttpGetEntity(http_url).getContent();
	}

	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters) throws Exception {
		return getHttpGetStream(http_url, parameters, "utf-8");
	}
	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters, String encName) throws Exception {
		// Same query building as getHttpGet, but the response is returned as a stream instead of
		// text.
		String query = "";
		if (parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				if (!query.equals("")) {
					query += "&";
				}

				query += parameters.get(i).getName();
				query += "=";
				query += URLEncoder.encode(parameters.get(i).getValue(), encName);
			}
		}

		http_url += ((http_url.indexOf("?") > 0) ? (query.equals("") ? "" : ("&" + query)) : (query.equals("") ? "" : ("?" + query)));

		return getHttpGetEntity(http_url).getContent();
	}

	@Override
	public InputStream getHttpPostStream(String http_url, List<NameValuePair> parameters) throws Exception {
		return getHttpPostEntity(http_url, parameters).getContent();
	}

	@Override
	public InputStream getHttpPostStream(String http_url, byte[] content) throws Exception {
		return getHttpPostEntity(http_url, content).getContent();
	}

	@Override
	public InputStream getHttpPostStream(String http_url, String content) throws Exception {
		return getHttpPostEntity(http_url, content).getContent();
	}
}
