/*
 * Contract for an HTTP client. GET and POST calls return the body either as a String or as an
 * InputStream. Parameters are passed as NameValuePair lists, and a POST can instead send a raw
 * String or byte body. The response code and message are held by the implementation and describe
 * whichever call set them last.
 */
package kr.co.beltevan.lib.http;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP GET and POST as text or as a stream, with the status of the last response.
 */
public interface BFHttp {

	public String getHttpGet(String http_url) throws Exception;

	public String getHttpGet(String http_url, List<NameValuePair> parameters) throws Exception;

	/**
	 * encName names a character encoding for this call, which the shorter GET overloads do not
	 * take.
	 */
	public String getHttpGet(String http_url, List<NameValuePair> parameters, String encName) throws Exception;

	public String getHttpPost(String http_url, List<NameValuePair> parameters) throws Exception;

	public String getHttpPost(String http_url, String content) throws Exception;

	public String getHttpPost(String http_url, byte[] content) throws Exception;

	public InputStream getHttpGetStream(String http_url) throws Exception;

	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters) throws Exception;

	public InputStream getHttpGetStream(String http_url, List<NameValuePair> parameters, String encName) throws Exception;

	public InputStream getHttpPostStream(String http_url, List<NameValuePair> parameters) throws Exception;

	public InputStream getHttpPostStream(String http_url, String content) throws Exception;

	public InputStream getHttpPostStream(String http_url, byte[] content) throws Exception;

	/**
	 * The setters sit beside the getters so an implementation can record the status after each
	 * request.
	 */
	public int getResponseCode();

	public void setResponseCode(int code);

	public String getResponseMessage();

	public void setResponseMessage(String msg);
}
