/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns each response body as
 * text. Every request method opens a connection from createHttpURLConnection and writes any
 * request body. It then records the status code and message through the inherited setters, reads
 * the whole body as UTF-8 lines joined with "\n", and closes the streams and connection in a
 * finally block. Parameter overloads build an encoded query or body from name-value pairs. Each
 * Stream method runs the matching text request and wraps the result, re-encoded as UTF-8, in an
 * in-memory stream.
 */
package kr.co.beltevan.lib.http;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kr.co.beltevan.android.BFARelease;

import org.apache.http.NameValuePair;

public class BFHttpURLConnection extends BFHttpConnection {

	/**
	 * Plain GET of an already-built URL, where the other GET overloads end. Unlike the POST
	 * methods, it wraps every failure in a new Exception whose cause is the original one.
	 */
	@Override
	public String getHttpGet(String http_url) throws Exception {
		resetResponse();
		URL url = new URL(http_url);
		HttpURLConnection urlConn = null;
		String line = "";
		String returnStr = "";
		InputStream is = null;
		BufferedReader br = null;
		try {
			urlConn = createHttpURLConnection(url, false);
			urlConn.setDoOutput(false);
			urlConn.setRequestMethod("GET");
			// The code and message are stored before the body is read because getInputStream
			// throws an IOException for statuses of 400 and above, so they are already recorded
			// when that exception ends the call.
			setResponseCode(urlConn.getResponseCode());
			setResponseMessage(urlConn.getResponseMessage());
			is = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			// readLine drops line terminators and each line gets "\n" back, so "a\r\nb" comes out
			// as "a\nb\n" and an empty body yields "".
			while ((line = br.readLine()) != null) {
				returnStr += line + "\n";
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return returnStr;
	}

	@Override
	public String getHttpGet(String http_url, List<NameValuePair> param, String encName) throws Exception {
		// Builds name=value pairs joined by "&", encoding only the values with encName; names go
		// in as given. For [(q, "a b"), (n, "1")] with UTF-8 the result is "q=a+b&n=1"; a null or
		// empty list leaves it empty.
		String params = "";
		if (param != null) {
			for (int i = 0; i < param.size(); i++) {
				if (!params.equals("")) {
					params += "&";
				}
				params += param.get(i).getName();
				params += "=";
				params += URLEncoder.encode(param.get(i).getValue(), encName);
			}
		}
		String temp_url = "";
		if (http_url.indexOf("?") > 0) {
			temp_url += http_url + (params.equals("") ? "" : "&" + params);
		} else {
			temp_url += http_url + (params.equals("") ? "" : "?" + params);
		}
		if (BFARelease.isLogEnabled)
			Log.e(getClass().getName(), "getHttpGet : " + temp_url);
		return getHttpGet(temp_url);
	}

	@Override
	public String getHttpGet(String http_url, List<NameValuePair> param) throws Exception {
		return getHttpGet(http_url, param, "utf-8");
	}

	@Override
	public String getHttpPost(String http_url, List<NameValuePair> param) throws Exception {
		resetResponse();
		URL url = new URL(http_url);
		HttpURLConnection urlConn = null;
		String line = "";
		String returnStr = "";
		InputStream is = null;
		BufferedReader br = null;
		try {
			urlConn = createHttpURLConnection(url, true);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			// A null list sends the POST with no body bytes written. Values here are always
			// encoded as UTF-8, matching the charset in the Content-Type header.
			if (param != null) {
				OutputStream os = urlConn.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(os);
				String params = "";
				for (int i = 0; i < param.size(); i++) {
					if (!params.equals("")) {
						params += "&";
					}
					params += param.get(i).getName();
					params += "=";
					params += URLEncoder.encode(param.get(i).getValue(), "utf-8");
				}
				// The body is flushed and closed before getResponseCode, which sends the request
				// and waits for the reply.
				bos.write(params.getBytes("utf-8"));
				bos.flush();
				bos.close();
				if (BFARelease.isLogEnabled)
					Log.e(getClass().getName(), "getHttpPost : " + http_url + ";" + params);
			}
			setResponseCode(urlConn.getResponseCode());
			setResponseMessage(urlConn.getResponseMessage());
			is = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while ((line = br.readLine()) != null) {
				returnStr += line + "\n";
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return returnStr;
	}

	@Override
	public String getHttpPost(String http_url, byte[] param) throws Exception {
		URL url = new URL(http_url);
		resetResponse();
		HttpURLConnection urlConn = null;
		String line = "";
		String returnStr = "";
		InputStream is = null;
		BufferedReader br = null;
		try {
			urlConn = createHttpURLConnection(url, true);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			if (param != null) {
				OutputStream os = new BufferedOutputStream(urlConn.getOutputStream());
				os.write(param);
				os.flush();
				os.close();
			}
			if (BFARelease.isLogEnabled)
				Log.e(getClass().getName(), "getHttpPost : " + http_url + ";" + (param == null ? "" : new String(param)));
			setResponseCode(urlConn.getResponseCode());
			setResponseMessage(urlConn.getResponseMessage());
			is = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while ((line = br.readLine()) != null) {
				returnStr += line + "\n";
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return returnStr;
	}

	@Override
	public InputStream getHttpGetStream(String http_url) throws Exception {
		if (BFARelease.isLogEnabled)
			Log.e(getClass().getName(), "getHttpGetStream : " + http_url);
		// The stream is filled only after the whole response is read into a String, so its bytes
		// are the UTF-8 form of that text with line endings turned into "\n", not the raw response
		// bytes.
		return new ByteArrayInputStream(getHttpGet(http_url).getBytes("utf-8"));
	}

	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> param, String encName) throws Exception {
		String returnStr = getHttpGet(http_url, param, encName);
		return new ByteArrayInputStream(returnStr.getBytes("utf-8"));
	}

	@Override
	public InputStream getHttpGetStream(String http_url, List<NameValuePair> param) throws Exception {
		return getHttpGetStream(http_url, param, "utf-8");
	}

	@Override
	public InputStream getHttpPostStream(String http_url, List<NameValuePair> param) throws Exception {
		String returnStr = getHttpPost(http_url, param);
		return new ByteArrayInputStream(returnStr.getBytes("utf-8"));
	}

	@Override
	public InputStream getHttpPostStream(String http_url, byte[] param) throws Exception {
		String returnStr = getHttpPost(http_url, param);
		return new ByteArrayInputStream(returnStr.getBytes("utf-8"));
	}

	/**
	 * Shared setup for every request; body selects chunked streaming for requests that send data.
	 * It only configures the connection, and nothing is sent until a body stream or the response
	 * is requested.
	 */
	private HttpURLConnection createHttpURLConnection(URL url, boolean body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		// Chunked mode with 0 uses the default chunk length. This lets a request body stream without a
		// Content-Length header; a GET has no body and streams nothing.
		if (body) http.setChunkedStreamingMode(0);
		// timeout read time
		http.setReadTimeout(15000);
		// timeout connect time
		http.setConnectTimeout(3000);
		http.setRequestProperty("Connection", "Keep-Alive");
		http.setRequestProperty("Accept-Charset", "utf-8");
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		http.setAllowUserInteraction(true);
		return http;
	}

	/**
	 * Posts a string body as UTF-8 under a JSON Content-Type; a null string sends no body.
	 */
	@Override
	public String getHttpPost(String http_url, String param) throws Exception {
		resetResponse();
		URL url = new URL(http_url);
		HttpURLConnection urlConn = null;
		String line = "";
		String returnStr = "";
		InputStream is = null;
		BufferedReader br = null;
		try {
			urlConn = createHttpURLConnection(url, true);
			// setRequestProperty replaces the form Content-Type set in createHttpURLConnection. It
			// has to come before getOutputStream, because headers cannot be changed once the
			// connection is open.
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			if (param != null) {
				OutputStream os = urlConn.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(os);
				bos.write(param.getBytes("utf-8"));
				bos.flush();
				bos.close();
				if (BFARelease.isLogEnabled)
					Log.e(getClass().getName(), "getHttpPost String : " + http_url + ";" + param);
			}
			setResponseCode(urlConn.getResponseCode());
			setResponseMessage(urlConn.getResponseMessage());
			is = urlConn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			while ((line = br.readLine()) != null) {
				returnStr += line + "\n";
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return returnStr;
	}

	@Override
	public InputStream getHttpPostStream(String http_url, String param) throws Exception {
		String returnStr = getHttpPost(http_url, param);
		return new ByteArrayInputStream(returnStr.getBytes("utf-8"));
	}

}
