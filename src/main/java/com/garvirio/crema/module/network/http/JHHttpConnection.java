/*
 * Runs one HTTP GET, form POST, raw-string POST, single-file upload or multipart upload on an
 * AsyncTask worker thread and hands the response stream to a caller-supplied IDataSet parser. Each
 * full get, post, uploadFile or multipart overload stores its arguments through setCommonParam,
 * picks the method and body mode, then calls execute, so the fields must be set before execute.
 * doInBackground builds the client, loads saved cookies, builds and sends the request, then copies
 * response cookies into the WebView CookieManager. onPostExecute reports the dataset or the stored
 * error code to the IConnListener on the UI thread. Static fields hold defaults and a captured
 * session cookie shared by every instance.
 */
package com.garvirio.crema.module.network.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The varargs maps select the body: no map for GET, raw-string and file POSTs, one map for form
 * POSTs, two maps (text parts, file parts) for multipart. The result is the dataset on success and
 * null on any failure.
 */
public class JHHttpConnection extends AsyncTask<HashMap<String, String>, Integer, JHHttpConnection.IDataSet> {
	/**
	 * Keys in the "cookie" preference file; saveCookie writes both, while setCookie reads only the
	 * cookie string.
	 */
	private static final String COOKIE_STRING = "cookie_string";
	private static final String COOKIE_TIME = "cookie_time";
	/**
	 * Error codes handed to connectionFailed; doInBackground chooses them from the exception type
	 * it catches.
	 */
	public static final int CONNECTION_SUCCESS = 0;
	public static final int CONNECTION_FAIL = 1;
	public static final int CONNECTION_TIMEOUT = 2;
	public static final int CONNECTION_SOCKET_TIMEOUT = 3;
	public static final int CONNECTION_MALFORM_FAIL = 4;
	public static final int CONNECTION_ACTION_FAIL = 5;
	public static final int CONNECTION_PARSING_FAIL = 6;
	public static final int CONNECTION_NOT_USE_INTERNET = 7;
    /**
     * Connect timeout in milliseconds passed by the get and post overloads that take no timeout.
     */
    public static final int _defaultTimeout = 10000;
	
	public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_KEY_ENCTYPE = "ENCTYPE";
	public static final String HEADER_KEY_CONTENT_LENGTH = "Content-Length";
	
	public static final String HEADER_VALUE_CONTENT_TYPE_TEXT = "text";	
	public static final String HEADER_VALUE_CONTENT_TYPE_JSON = "text/json";	
	public static final String HEADER_VALUE_CONTENT_TYPE_BINARY = "application/x-www-form-urlencoded";
	public static final String HEADER_VALUE_CONTENT_TYPE_XML = "text/xml";
	public static final String HEADER_VALUE_ENCTYPE_MULTIPART = "multipart/form-data";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

    /**
     * Path passed by overloads that take none; syncCookie compares cookie paths with it before
     * capturing a session cookie.
     */
    static String	_defaultPath 				= null;
	private static String	_defaultCharset			= "UTF-8";
	/**
	 * Static, so setCommonParam's write here is seen by every instance that reads it afterward.
	 */
	private static int 		_timeout 				= _defaultTimeout;
	/**
	 * Timeout in milliseconds used by the uploadFile and multipart overloads that take none.
	 */
	private static int 		_defaultFileUploadTimeout = 30000;
	/**
	 * Port for the https scheme in getNewHttpClient; a non-numeric value makes parseInt throw, and
	 * that method then falls back to a default client.
	 */
	private static String	_defaultSSLPort			= "443";
	/**
	 * Holds the cookie store of the client that last ran syncCookie with cookies enabled.
	 */
	public static CookieStore _cookie				= null;
	/**
	 * Session cookie as "name=value", captured by syncCookie; the empty string means none has been
	 * captured yet.
	 */
	static String			_sessionId				= "";
	/**
	 * Domain the session cookie came from; doInBackground attaches the cookie only to requests
	 * whose domain equals it.
	 */
	static String			_sessionDomain			= null;
	static boolean			_sessionSecure			= false;
	
	/**
	 * Request built in doInBackground; _header entries are added to it before it is sent.
	 */
	HttpRequestBase			_httpMethod 			= null;
	/**
	 * Extra headers from addHeader; a repeated key keeps only the last value.
	 */
	HashMap<String, String>	_header					= new HashMap<String, String>();
	String 					_url 					= null;
	String 					_identifier 			= null;
	IDataSet 				_dataSet 				= null;
	boolean 				_useCookie 				= false;
	String 					_method 				= METHOD_GET;
	boolean 				_useMutlipart 			= false;
	boolean				 	_useFileUpload 			= false;
	String					_fileParam				= null;
	/**
	 * Host derived from _url by getUrlDomainName; it keys the CookieManager and the session-domain
	 * match.
	 */
	String					_domain					= null;
	String					_charset				= _defaultCharset;
	/**
	 * Error state written on the worker thread and read by onPostExecute; it starts as success.
	 */
	int						_errorCode				= CONNECTION_SUCCESS;
	String					_errorMessage			= "통신 성공";
	/**
	 * Body text for the raw-string POST; a null value is sent as an empty body.
	 */
	String					_stringParam			= null;
	HttpContext				_httpContext			= null;
	/**
	 * Content-Type set on every POST; it is removed whenever a form, file or multipart entity is
	 * set, so the client adds the entity's own type.
	 */
	String					_contentType			= "text/plane";
	DefaultHttpClient		_httpClient				= null;
	IConnListener			_listener				= null;
	Context					_context				= null;
	String					_path					= null;

	/**
	 * When true, the socket read timeout also gets _timeout; otherwise only multipart requests set
	 * it.
	 */
	boolean mUseSetSoTimeout = false;

	public static void setDefaultPath(String value){
		_defaultPath = value;
	}

	public void setSotimeout(boolean on){
		mUseSetSoTimeout = on;
	}

	public void setPath(String value){
		_path = value;
	}
	
	public void setContentType(String value) {
		_contentType = value;
	}
	
	public void setListener(IConnListener listener) {
		_listener 	= listener;
	}
	
	public IConnListener getListener() {
		return _listener;
	}
	
	public String getIdentifier() {
		return _identifier;
	}
	
	public String getUrlDomainName(String url) {
		String domainName = new String(url);
		
		int index = domainName.indexOf("://");
		
		if (index != -1) {
			// keep everything after the "://"
			domainName = domainName.substring(index+3);
		}
		
		// The first colon after the scheme is taken as the port separator, and everything from it
		// on is cut.
		index = domainName.indexOf(":");
		if (index != -1) {
			domainName = domainName.substring(0, index);
		}
		
		index = domainName.indexOf('/');
		
		if (index != -1) {
			// keep everything before the '/'
			domainName = domainName.substring(0, index);
		}
	
		// check for and remove a preceding 'www'
		// followed by any sequence of characters (non-greedy)
		// followed by a '.'
		// from the beginning of the string
		domainName = domainName.replaceFirst("^www.*?\\.", "");
		return domainName;
	}
	
	public void setCharset(String charset) {
		_charset = charset;
	}
	
	public static void setDefaultCharset(String charset) {
		_defaultCharset = charset;
	}

    /** 네트워크 타임아웃을 정한다.
     *
     * @param timeout 타임아웃 시간(단위 : 밀리세컨드)
     */

    public static void setDefaultTimeout(int timeout) {
        // Every request overload passes a timeout to setCommonParam, which writes this same field,
        // so a value set here lasts only until the next request starts.
        _timeout = timeout;
    }
	
	public static void setDefaultSSLPort(String port) {
		_defaultSSLPort = port;
	}
	
	/**
	 * Shared by every request overload. It stores the callbacks, URL and options and derives
	 * _domain. It must run before execute because doInBackground reads these fields on the worker
	 * thread.
	 */
	void setCommonParam(Context context, IConnListener listener, String url, String identifier, 
			IDataSet dataSet, boolean useCookie, int timeout, String path) {
		this._context 	= context;
		this._listener 	= listener;
		this._url 		= url;
		this._identifier 	= identifier;
		this._dataSet 		= dataSet;
		this._useCookie 	= useCookie;
		this._timeout 		= timeout;
		this._domain 		= getUrlDomainName(_url);
		this._path = path;
	}
	
	/**
	 * Overloads chain to the full form with the default timeout and path. Because an AsyncTask
	 * runs only once, a second request on the same instance makes execute throw
	 * IllegalStateException.
	 */
	public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, 
			boolean useCookie) {
        get(context, listener, url, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

    public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie, int timeout) {
        get(context, listener, url, identifier, dataSet, useCookie, timeout, _defaultPath);
    }

    public void get(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path) {

		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		
		this._method 		= METHOD_GET;
		this._useMutlipart 	= false;
		
		// execute with no maps leaves params empty, which doInBackground reads as a GET with no
		// body.
		execute();
	}
	
	public void post(Context context, IConnListener listener, String url, HashMap<String, String> params, 
			String identifier, IDataSet dataSet, boolean useCookie) {
        post(context, listener, url, params, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

    public void post(Context context, IConnListener listener, String url, HashMap<String, String> params, String identifier, IDataSet dataSet,
                     boolean useCookie, int timeout) {

        post(context, listener, url, params, identifier, dataSet, useCookie, timeout, _defaultPath);
    }

    public void post(Context context, IConnListener listener, String url, HashMap<String, String> params, String identifier, IDataSet dataSet,
                     boolean useCookie, int timeout, String path){
		
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		
		this._method 		= METHOD_POST;
		this._useMutlipart 	= false;
		
		// A single map reaches doInBackground as params[0] and is sent URL-encoded as form fields.
		execute(params);
	}
	
	public void post(Context context, IConnListener listener, String url, String params, String identifier, 
			IDataSet dataSet, boolean useCookie) {
        post(context, listener, url, params, identifier, dataSet, useCookie, _defaultTimeout, _defaultPath);
	}

	/** 소켓 타임아웃 사용 여부를 함께 지정하는 POST 요청
	 *
	 * @param context 컨텍스트
	 * @param listener 통신 리스너
	 * @param url 주소
	 * @param params 파라미터
	 * @param identifier 통신구분자
	 * @param dataSet 데이터셋
	 * @param useCookie 쿠키셋 사용여부
	 * @param timeout 타임아웃 시간
	 * @param useSetSoTiemout 서버에서 리턴하지 않을경우 true로 사용하세요.
	 */
	public void post(Context context, IConnListener listener, String url, String params, String identifier, IDataSet dataSet,
					 boolean useCookie, int timeout, boolean useSetSoTiemout){
		// The flag stays set on this instance and is read later in doInBackground.
		setSotimeout(useSetSoTiemout);

		post(context, listener, url, params, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

    /**
     * execute without maps makes doInBackground send _stringParam as a StringEntity under
     * _contentType.
     */
    public void post(Context context, IConnListener listener, String url, String params, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path ) {
		
		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		
		this._method 		= METHOD_POST;
		this._useMutlipart 	= false;
		this._stringParam 	= params;
		
		execute();
	}
	
	public void uploadFile(Context context, IConnListener listener, String url, String params, String fileParam, 
			String identifier, IDataSet dataSet, boolean useCookie) {
        uploadFile(context, listener, url, params, fileParam, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
	}
	
	public void uploadFile(Context context, IConnListener listener, String url, String params, String fileParam, 
			String identifier, IDataSet dataSet, boolean useCookie, int timeout) {
        uploadFile(context, listener, url, params, fileParam, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

    /**
     * Sets _useFileUpload, so doInBackground sends the file at path fileParam as one multipart
     * part named after the file name, with a type guessed from that name.
     */
    public void uploadFile(Context context, IConnListener listener, String url, String params, String fileParam, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path ) {

		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		
		this._method 		= METHOD_POST;
		this._useMutlipart 	= false;
		this._useFileUpload = true;
		this._fileParam 	= fileParam;
		this._stringParam 	= params;
		
		execute();
	}
	
	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParams, 
			HashMap<String, String> fileParams, String identifier, IDataSet dataSet, boolean useCookie) {
        multipart(context, listener, url, stringParams, fileParams, identifier, dataSet, useCookie, _defaultFileUploadTimeout, _defaultPath);
	}
	
	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParams, 
			HashMap<String, String> fileParams, String identifier, IDataSet dataSet, boolean useCookie, int timeout) {
        multipart(context, listener, url, stringParams, fileParams, identifier, dataSet, useCookie, timeout, _defaultPath);
	}

    /**
     * Passes both maps, so params.length is 2 in doInBackground. Text entries become string parts,
     * and file entries map a part name to a file path.
     */
    public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> stringParams, HashMap<String, String> fileParams, String identifier, IDataSet dataSet, boolean useCookie, int timeout, String path ) {

		setCommonParam(context, listener, url, identifier, dataSet, useCookie, timeout, path);
		
		this._method 		= METHOD_POST;
		this._useMutlipart 	= true;
		
		execute(stringParams, fileParams);
	}
	
	/**
	 * Loads an empty KeyStore, with a null stream giving an empty store. It registers
	 * MySSLSocketFactory for https on _defaultSSLPort behind a thread-safe connection manager. Any
	 * exception returns a plain DefaultHttpClient without that registry.
	 */
	public DefaultHttpClient getNewHttpClient(HttpParams httpParam) {
	    try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        trustStore.load(null, null);

	        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("https", sf,Integer.parseInt(_defaultSSLPort)));
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParam, registry);
	        return new DefaultHttpClient(ccm, httpParam);
	    } catch (Exception e) {
	        return new DefaultHttpClient();
	    }
	}
	
	/**
	 * Must be called before the request method, because that method calls execute at once and
	 * doInBackground reads _header.
	 */
	public void addHeader(String key, String value) {
		_header.put(key, value);
	}
	
	/**
	 * Copies the WebView cookie string for _domain and the current time into preferences.
	 * onPostExecute calls it only after a successful request with a listener set.
	 */
	public void saveCookie() {
		if (_useCookie && _domain != null) {
			CookieManager mgr = CookieManager.getInstance();
			String cookieString = mgr.getCookie(_domain);
			JHPreferenceManager.getInstance(_context, "cookie").setString(COOKIE_STRING, cookieString);
			JHPreferenceManager.getInstance(_context, "cookie").setLong(COOKIE_TIME, System.currentTimeMillis());			
		}
	}

	/**
	 * Runs after the response arrives. It writes each client cookie into CookieManager under
	 * _domain as "name=value; path=…; domain=…". For example, JSESSIONID=abc with path "/" and
	 * _path "/" becomes the static session cookie, because the lowercased name contains
	 * "sessionid".
	 */
	private void syncCookie() {
		if (_useCookie && _domain != null) {
			List<Cookie> cookies = _httpClient.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				CookieSyncManager.getInstance().startSync();
				for (Iterator<Cookie> iter = cookies.iterator(); iter.hasNext();) {
					Cookie sessionInfo = iter.next();
					String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() 
							+ "; path="+sessionInfo.getPath() + "; domain="+sessionInfo.getDomain();

                    String path = sessionInfo.getPath();
                    boolean matchCookie = false;
                    // Paths match when both are null or they are equal; a cookie with a path never
                    // matches a null _path.
                    if(path == null){
                        if(_path == null)
                            matchCookie = true;
                    }
                    else if(path.equals(_path)){
                        matchCookie = true;
                    }

                    if(matchCookie && sessionInfo.getName().toLowerCase().contains("sessionid")){
                        _sessionId = sessionInfo.getName() + "=" + sessionInfo.getValue();
                        _sessionDomain = _domain;
                        _sessionSecure = sessionInfo.isSecure();
                    }

					CookieManager.getInstance().setCookie(_domain, cookieString);

				}
				CookieSyncManager.getInstance().sync();
			}

			// Assigned even when the store is empty.
			_cookie = _httpClient.getCookieStore();
		}
	}	
	
	/**
	 * Rebuilds cookies from the string saved by saveCookie. It splits on ';' and then on '=', and
	 * keeps only pieces with exactly one '='. "a=1; b=2" yields "a"="1" and " b"="2", keeping the
	 * leading space because nothing is trimmed. Each cookie is bound to _domain.
	 */
	private void setCookie() {
		if (_useCookie && _domain != null) {
			BasicCookieStore cookie = new BasicCookieStore();
			try {
				String cookieSetting = JHPreferenceManager.getInstance(_context, "cookie").getString(COOKIE_STRING, "");
				if (cookieSetting.length() > 0) {
					String[] cookie_parts = cookieSetting.split(";");
					if (cookie_parts.length > 0) {
						for (int t = 0; t < cookie_parts.length; t++) {
							String[] parts = cookie_parts[t].split("=");
							if (parts.length == 2) {
								Cookie login_cookie = new BasicClientCookie(parts[0], parts[1]);
								((BasicClientCookie)login_cookie).setDomain(_domain);
								cookie.addCookie(login_cookie);	
							}
						}
					}
				}
				
				_httpClient.setCookieStore(cookie);
			} catch (NullPointerException ex) {
			}
			// The context gets the same store that was installed on the client.
			_httpContext = new BasicHttpContext();
			_httpContext.setAttribute(ClientContext.COOKIE_STORE, cookie);
		}
	}
	
	/**
	 * Percent-encodes every byte, ASCII included: "a b" in UTF-8 gives "%61%20%62". An unsupported
	 * charset throws before the loop, so the result is "".
	 */
	public static String encode(String text, String charset) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] key_source = text.getBytes(charset);
			String win = new String();
			for (byte b : key_source) {
				win = String.format("%02x", b).toUpperCase();
				sb.append("%");
				sb.append(win);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
	
	/**
	 * Reverses encode. The buffer holds length/3 bytes, and the "%XX" at index i fills slot i/3,
	 * so "%41%42" gives bytes 0x41 and 0x42, which is "AB". An unsupported charset returns "".
	 */
	public static String decode(String hex, String charset) {
		int pos = 0;
	
		byte[] bytes = new byte[hex.length()/3];
		int len = hex.length();
		int i = 0;
		while (i < len) {
			pos = hex.substring(i).indexOf("%");
			if (pos == 0) {
				String hex_code = hex.substring(i+1, i+3);
				bytes[i/3] = (byte) Integer.parseInt(hex_code, 16);
				i = i + 3;
			} else {
				i = i + pos;
			}
		}
		
		String s = "";
		try {
			s = new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
		}
		
		return s;
	}
	
	/**
	 * Encodes and decodes with the same charset, so characters the charset cannot encode come back
	 * as its replacement; others are unchanged.
	 */
	public static String changeCharset(String text, String charset) {
		String s = "";
		try {
			byte[] bytes = text.getBytes(charset);
			s = new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
		}
		
		return s;
	}

	/**
	 * process reads the ungzipped response body on the worker thread; returning false turns the
	 * request into CONNECTION_PARSING_FAIL.
	 */
	public interface IDataSet {
		boolean process(InputStream inputStream);
	}
	
	/**
	 * onPostExecute calls connectionFailed or connectionSuccess on the UI thread with the
	 * identifier given to the request.
	 */
	public interface IConnListener {
		void connectionFailed(int errorCode, String errorMessage, String identifier);
		void connectionSuccess(IDataSet dataSet, String identifier);
		void connectionProgress(int progress, int total);
	}
	
	/**
	 * Builds sockets from its own TLS SSLContext initialized with the platform's default key and
	 * trust managers. Hostname checking still comes from the verifier set in getNewHttpClient.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, 
		        KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// use the platform's default trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an existing socket; this form is used when a connection is
			// tunnelled.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
		@Override
		public Socket createSocket() throws IOException	{
			return sslContext.getSocketFactory().createSocket();
		}
	}
	
	/**
	 * Builds the params, client, cookies, request, headers and session cookie in that order, then
	 * sends the request and passes the body to _dataSet. The timeout catches come before
	 * IOException because both timeout types subclass it; reordering would report them as
	 * CONNECTION_FAIL.
	 */
	@Override
	protected IDataSet doInBackground(HashMap<String, String>... params) {
		 try {
		 	Log.d("netdebug", "url - " + _url);
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, _timeout);
			if(mUseSetSoTimeout)
				HttpConnectionParams.setSoTimeout(httpParam, _timeout);
			HttpProtocolParams.setContentCharset(httpParam, _charset);
			HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);

			if (_url.contains("https://")) {
				_httpClient = getNewHttpClient(httpParam);
			} else {
				_httpClient = new DefaultHttpClient(httpParam);
			}
			
			// Must follow client creation, because it installs the cookie store on _httpClient.
			setCookie();
			
			if (_method.equals(METHOD_GET)) {
				_httpMethod = new HttpGet(_url);
			}
			else if (_method.equals(METHOD_POST)) {
				HttpPost httpPost = new HttpPost(new URI(_url));

				_httpMethod = httpPost;
				httpPost.setHeader(HEADER_KEY_CONTENT_TYPE, _contentType);
				
				if (_useMutlipart == false) {
					// Zero maps leads to the raw-string or file body. One empty map sends no
					// entity and keeps the _contentType header.
					if (params.length != 0) {
						HashMap<String, String> param = params[0];
						if (param.size() > 0) {
							List <NameValuePair> nvps = new ArrayList <NameValuePair>();
							if(param != null) {
								Iterator<String> itr = param.keySet().iterator();
								while (itr.hasNext()) {
									String key = itr.next();
									nvps.add(new BasicNameValuePair(key, param.get(key)));
								}
							}
							
							httpPost.setEntity(new UrlEncodedFormEntity(nvps, _charset));
							// Dropping the explicit header lets the client add the form entity's
							// urlencoded type.
							httpPost.removeHeaders(HEADER_KEY_CONTENT_TYPE);
						}
					} else {
						httpPost.setHeader("Connection", "Keep-Alive");
						
						if (_useFileUpload) {
						    Log.d("netdebug", "url - " + _url);
							File file = new File(_fileParam);
							MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						    multipartEntity.addPart(file.getName(), 
						    		new FileBody(file, URLConnection.guessContentTypeFromName(file.getName())));
						    httpPost.setEntity(multipartEntity);
						    httpPost.removeHeaders(HEADER_KEY_CONTENT_TYPE);
						} else {
							if(_stringParam == null) _stringParam = "";
							httpPost.setEntity(new StringEntity(_stringParam, _charset));
						}
					}
				} else {
					// Multipart needs exactly two maps; any other count sends the POST without an
					// entity.
					if (params.length == 2) {
						httpPost.setHeader("Connection", "Keep-Alive");
						httpPost.setHeader("Accept-Charset", _charset);
						httpPost.setHeader(HEADER_KEY_ENCTYPE, HEADER_VALUE_ENCTYPE_MULTIPART);
						
						httpParam.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
						HttpConnectionParams.setConnectionTimeout(httpParam, _timeout);
						HttpConnectionParams.setSoTimeout(httpParam, _timeout);
						
						// Passing the charset makes part headers, such as names, use _charset
						// rather than the library default.
						MultipartEntity reqEntity = 
		    					new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(_charset));
						
						
						Charset charset = Charset.forName(_charset);
						HashMap<String, String> stringParam = params[0];
		    			Iterator<String> itr = stringParam.keySet().iterator();
		    			while (itr.hasNext()) {
		    				String key = itr.next();
		    				try {
								reqEntity.addPart(key, new StringBody(stringParam.get(key), charset));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		    			}
		    			
		    			HashMap<String, String> fileParams = params[1];
		    			Iterator<String> itr1 = fileParams.keySet().iterator();
		    			while (itr1.hasNext()) {
		    				String key = itr1.next();
							File file = new File(fileParams.get(key));	
							// A FileBody built without a type is sent as application/octet-stream.
							FileBody bin = new FileBody(file);
							reqEntity.addPart(key, bin);
		    			}
						
						httpPost.setEntity(reqEntity);
						httpPost.removeHeaders(HEADER_KEY_CONTENT_TYPE);
					} else {
						assert(false);
					}
				}
			}
			
			// Applied after the body headers with addHeader, so values accumulate and do not
			// replace Content-Type or Connection.
			if (_header.size() > 0) {
				for (String key : _header.keySet()) {
					String value = _header.get(key);			
					_httpMethod.addHeader(key, value);
				}
			}

            // The session cookie captured by an earlier request on any instance is static and is
            // sent with later requests to the same domain, whether or not useCookie is set.
            if(_sessionId != null && _sessionId.length() != 0 && _domain != null && _domain.equals(_sessionDomain)
                    && (!_sessionSecure || _url.startsWith("https://"))){
                _httpMethod.addHeader("Cookie",_sessionId);
                Log.d("netdebug", "session cookie attached");
            }

			// Adds Accept-Encoding for gzip; getUngzippedContent below unwraps the body only when
			// the response says it is gzip-encoded.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(_httpMethod);
			
			// The status code is not checked, so error pages also reach _dataSet.process.
			HttpResponse response = _httpClient.execute(_httpMethod);
			// Runs before the body is read, so cookies from a response that later fails parsing
			// are still copied and may be captured.
			syncCookie();
			
			if (response != null) {
				InputStream inputStream = AndroidHttpClient.getUngzippedContent(response.getEntity());													
				
				if (_dataSet.process(inputStream)) {
					return _dataSet;
				} else {
					_errorCode = CONNECTION_PARSING_FAIL;
					_errorMessage = "파싱에 실패했습니다.";
				}
			}
		} catch (MalformedURLException e) {
			_errorCode = CONNECTION_MALFORM_FAIL;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (ConnectException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			_errorCode = CONNECTION_TIMEOUT;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			_errorCode = CONNECTION_SOCKET_TIMEOUT;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (URISyntaxException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (IOException e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.toString();
			e.printStackTrace();
		} catch (Exception e) {
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.toString();
		} finally {
			// Runs after process has consumed the stream and releases every pooled connection of
			// this one-time client.
			_httpClient.getConnectionManager().shutdown();
		}
		// A null result tells onPostExecute to report _errorCode and _errorMessage.
		return null;
	}

	@Override
    protected void onPostExecute(IDataSet result) {
        super.onPostExecute(result);
        if (_listener != null) {
            if (result == null) {
                Log.d("shoptag", String.format("Connection Fail\nerrorCode=%s\nerrorMessage=%s\nidentifier=%s", _errorCode, _errorMessage, _identifier));
                _listener.connectionFailed(_errorCode, _errorMessage, _identifier);
            } else {
				Log.d("shoptagtest", "onPostExecute - 1", true);
                saveCookie();
				Log.d("shoptagtest", "onPostExecute - 2", true);
                _listener.connectionSuccess(_dataSet, _identifier);
				Log.d("shoptagtest", "onPostExecute - 3", true);
            }
        }
    }
}
