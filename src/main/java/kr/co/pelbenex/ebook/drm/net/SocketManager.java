package kr.co.pelbenex.ebook.drm.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 키프  HTTP Socket 통신 Client 관리 객체
 */
public class SocketManager {


	/* 상수 정의- start */
	private static final String CRLF = "\r\n";
	/**
	 * Byte values readLine uses to detect the CR LF line ending.
	 */
	private static final int CR = 13;
	private static final int LF = 10;
	
	private static final String TYPE_XML = "text/xml";
	
	private static final int LINE_BUFFER_SIZE = 2048;
	/* 상수 정의- end */

	/* Inner Callback Interface */
	public interface DownloadCallBack{
		/**
		 * START is sent once with recv_len 0. PROGRESS is sent per read, carrying the offset
		 * before that chunk. DONE is sent only after the full body arrives.
		 */
		int STATE_START = 0;
		int STATE_PROGRESS = 1;
		int STATE_DONE = 2;
		
		void callBackDownload( int state, int recv_len, int total_size );
	}
	
	/* method 구분 */
	public static final String GET = "GET";
	public static final String POST = "POST";

	/* 소켓 멤버변수 - start */
	private String mUrl;
	private String mMethod;

	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	/**
	 * Holds the "JSESSIONID=..." text, which is sent back as the Cookie header.
	 */
	private String mSessionId;
	/* 소켓 멤버변수 - end */

	/* POST 헤더구성 관련 멤버변수 - start */
	private static final int SOCKET_TIMEOUT = 80 * 1000; // 타임아웃 한도
	
	/**
	 * Params are sent in insertion order, and duplicate names are kept.
	 */
	private List<BasicNameValuePair> mParamList = new ArrayList<BasicNameValuePair>();
	private String mContentType = TYPE_XML;

	/* POST 헤더구성 관련 멤버변수 - end */

	/**
	 * constructor, url, method parameter를 지정
	 * 
	 * @param url			요청할 url
	 * @param method		전송 method (GET, POST)
	 */
	public SocketManager(String url, String method) {
		mUrl = url;
		mMethod = method;
	}

	/**
	 * constructor, url, method, session parameter를 지정
	 * 
	 * @param url			요청할 url
	 * @param method		전송 method (GET, POST)
	 * @param sessionId		인증이 필요한 기능을 위해 기존의 sessionId를 지정 (null 지정시 미사용) 
	 */
	public SocketManager(String url, String method, String sessionId) {
		this(url, method);
		mSessionId = sessionId;
	}

	/**
	 * Content-Type 지정
	 */
	public void setContentType(String type) {
		mContentType = type;
	}

	/**
	 * 네트워크 전송용 파라미터 추가
	 */
	public void addParam(String name, String value) {
		mParamList.add(new BasicNameValuePair(name, value));
	}

	/**
	 * 내부 변수로 저장된 파라미터를 content로 취급하여 URL접속 결과값(byte[])을 return함.
	 * 
	 * @throws Exception
	 */
	public byte[] send() throws Exception {
		// With no params the content is null, which only GET accepts.
		return send(makeContentFromParams());
	}

	/**
	 * parameter에 지정된 값을 content로 전송함. Content-Type은 기본값(text/xml)또는 별도 지정값
	 * 으로 전송됨.
	 * 
	 * @param content
	 *            POST방식으로 전송할 data (GET방식에서는 사용하지 않음)
	 * 
	 * @throws Exception
	 */
	public byte[] send(byte[] content) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The whole response body is held in memory.
		sendNWrite(content, baos, null);

		baos.flush();
		
		content = baos.toByteArray();
		baos.close();

		return content;
	}

	/**
	 * content 없이 URL접속 결과값을 OutputStream에 저장하고 수신된 데이터의 크기를 리턴함.
	 * 
	 * @param os			파일로 데이터를 write할 OutputStream
	 * @param callBack		파일 다운로드의 진행사항을 Caller에 알림
	 * 
	 * @throws Exception
	 */
	public int sendNDownload( OutputStream os, DownloadCallBack callBack ) throws Exception {
		// Content is null, so this suits GET only.
		return sendNWrite(null, os, callBack);
	}
	
	public String getSessionId() {
		return mSessionId;
	}

	/* -------------------------------- inner implements -------------------------------- */

	/**
	 * url 연결 및 전송, 수신을 수행하고 수신된 데이터는 OutputStream을 통해 write함.
	 * 
	 * @param content	전송할 데이터
	 * @param os		write 데이터를 받을 OutputStream
	 * 
	 * @throws Exception
	 */
	private int sendNWrite(byte[] content, OutputStream os, DownloadCallBack callBack) throws Exception {
		// Returns the response Content-Length value, not a count of bytes read.
		int totalLength = 0;
		
		try {
			String serverHost;
			int serverPort = 80;
			String reqURI = "/";

			// splitting 'url'
			if (mUrl.startsWith("http://") == false) {
				throw new IllegalArgumentException("'http://' required");
			}

			String _url = mUrl.substring("http://".length());
			int idx0 = _url.indexOf("/");
			if (idx0 >= 0) {
				reqURI = _url.substring(idx0);
				_url = _url.substring(0, idx0);
			}

			int idx1 = _url.indexOf(":");
			if (idx1 >= 0) {
				// A non-numeric port throws NumberFormatException.
				serverPort = Integer.parseInt(_url.substring(idx1 + 1));
				_url = _url.substring(0, idx1);
			}

			serverHost = _url;

			// connect to server
			mSocket = new Socket(serverHost, serverPort);
			// The 80-second limit applies to each read, not the whole transfer.
			mSocket.setSoTimeout(SOCKET_TIMEOUT); // 타임아웃 지정, read( ) or accept( ) 연산에 제한을 둠
			mOutputStream = new BufferedOutputStream(mSocket.getOutputStream());
			mInputStream = new BufferedInputStream(mSocket.getInputStream());

			String reqHeader = "";
			if (mMethod.equalsIgnoreCase(GET)) {
				// Connection: Close makes the server end after one response. The port is added to
				// Host only when it isn't 80, and the trailing blank line ends the header.
				reqHeader = "GET " + reqURI + " HTTP/1.1" + CRLF + "Host: " + serverHost
						+ ((serverPort != 80) ? (":" + serverPort) : "") + CRLF + "Connection: Close"
						+ CRLF + (mSessionId != null ? ("Cookie: " + mSessionId + CRLF) : "") + CRLF;
			} else if (mMethod.equalsIgnoreCase(POST)) {
				reqHeader = "POST " + reqURI + " HTTP/1.1" + CRLF + "Host: " + serverHost
						+ ((serverPort != 80) ? (":" + serverPort) : "") + CRLF + "Connection: Close"
						+ CRLF + "Content-Type: " + mContentType + CRLF + "Content-Length: " + content.length + CRLF
						+ (mSessionId != null ? ("Cookie: " + mSessionId + CRLF) : "") + CRLF;
			} else {
				throw new IllegalArgumentException("invalid method: " + mMethod);
			}

			// request header 전송
			mOutputStream.write(reqHeader.getBytes());

			// request content(data) 전송
			if (mMethod.equalsIgnoreCase(POST)) {
				mOutputStream.write(content);
			}

			// request 처리
			mOutputStream.flush();

			// 수신 header 수신
			Map<String, String> headerInfo = readHeader(mInputStream);
			String respHeader = headerInfo.get("resp.header");
			Integer respContentLen = Integer.parseInt(headerInfo.get("content.length"));
			// The session is replaced only when the response sets a JSESSIONID cookie.
			if (headerInfo.containsKey("session.id")) {
				mSessionId = headerInfo.get("session.id");
			}

			// response content(data) 수신
			if (respContentLen != null) {
				totalLength = respContentLen.intValue();
				
				if(callBack != null)
					callBack.callBackDownload(DownloadCallBack.STATE_START, 0, respContentLen.intValue());

				// The buffer is capped at 1 MiB. A 300-byte body gets a 300-byte buffer; a
				// 5,000,000-byte body gets a 1,048,576-byte one.
				final int BUF_SIZE = ( totalLength < 1048576 ) ? respContentLen.intValue(): 1048576;
				byte[] readBuf = new byte[BUF_SIZE];
				for ( int offset = 0; offset < totalLength; ) {
					int readLen = mInputStream.read(readBuf);
					// A stream that ends before Content-Length bytes have arrived throws.
					if (readLen < 0) {
						throw new EOFException("illegal eof reached");
					}
					
					os.write(readBuf, 0, readLen);
					
					if(callBack != null)
						callBack.callBackDownload(DownloadCallBack.STATE_PROGRESS, offset, respContentLen.intValue());
					
					offset += readLen;
				}
				
				if(callBack != null ){
					System.gc();
					callBack.callBackDownload(DownloadCallBack.STATE_DONE, totalLength, totalLength);
				}
			}
		} finally {
			// Each close is attempted on its own so one failure doesn't skip the rest. Close
			// errors are ignored.
			try {
				if (mInputStream != null) {
					mInputStream.close();
				}
			} catch (IOException ie) {}

			try {
				if (mOutputStream != null) {
					mOutputStream.close();
				}
			} catch (IOException ie) {}
			
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException ie) {}
		}
		
		return totalLength;
	}

	/**
	 * 입력된 InputStream을 이용하여 header를 읽음(Content portion은 읽지 않음)
	 * 
	 * @param is
	 *            header를 읽을 소스 InputStream
	 * 
	 * @returns 머릿글의 '값' 집합( (Key, Value) : ("resp.header", "실제 수신된 전체 헤더값") ,
	 *          ("content.length", "수신된 content data 길이"), ("session.id" ,
	 *          "JSESSIONID=xxxxxxxxxxxxxxxxxxxxxxxxxx") )
	 * 
	 * @throws IOException
	 */
	private Map<String, String> readHeader(InputStream is) throws IOException {
		// Reads lines up to the blank line or end of stream. A response without Content-Length
		// throws IOException.
		StringBuffer sbuf = new StringBuffer();

		int contentLength = -1;
		String sessionId = null;

		while (true) {
			String line = readLine(is);
			if (line == null) {
				break;
			}

			sbuf.append(line + CRLF);

			// 헤더 마감조건: 빈 라인을 만나면...
			if (line.length() == 0) {
				break;
			}

			int delimIdx = line.indexOf(":");
			if (delimIdx >= 0) {
				String headerName = line.substring(0, delimIdx);
				String headerValue = line.substring(delimIdx + 1).trim();

				if (headerName.equalsIgnoreCase("Content-Length")) {
					// A non-numeric value throws NumberFormatException.
					contentLength = Integer.parseInt(headerValue);
				} else if (headerName.equalsIgnoreCase("Set-Cookie")) {
					// Keeps everything from "JSESSIONID=" to the end. "JSESSIONID=abc; Path=/" is
					// stored whole, and a later Set-Cookie line overwrites an earlier one.
					int s_idx = headerValue.indexOf("JSESSIONID=");
					if (s_idx >= 0) {
						sessionId = headerValue.substring(s_idx);
					}
				}
			}
		}

		if (contentLength < 0) {
			throw new IOException("invalid content-length: none");
		}

		Map<String, String> headerInfo = new HashMap<String, String>();

		headerInfo.put("resp.header", sbuf.toString());
		if (contentLength >= 0) {
			headerInfo.put("content.length", String.valueOf(contentLength));
		}
		if (sessionId != null) {
			headerInfo.put("session.id", sessionId);
		}

		return headerInfo;
	}

	/**
	 * 입력된 InputStream을 이용하여 한 행(line)을 읽음. content는 수신하지 않음.
	 * 
	 * @param is
	 *            수신데이터 읽을 InputStream
	 * 
	 * @returns 행 정보 string
	 * 
	 * @throws IOException
	 */
	private String readLine(InputStream is) throws IOException {
		// CR LF ends a line. After a CR the following byte is kept and the CR dropped, while a
		// lone LF stays in the line. Returns null only if the stream ends before the first byte.
		// Decoding uses the default charset.
		ByteArrayOutputStream lineBuf = new ByteArrayOutputStream(LINE_BUFFER_SIZE);

		int c = is.read();
		if (c < 0) {
			return null;
		}

		do {
			if (c == CR) {
				c = is.read();
				if (c < 0) {
					break;
				} else if (c == LF) {
					break;
				}
			}
			
			lineBuf.write(c);
			c = is.read();
		} while (c >= 0);
		
		return new String(lineBuf.toByteArray());
	}

	/**
	 * 입력된 파라미터(form)를 수집하여 POST 전송용 message body로 생성함
	 * 
	 * @returns message body 데이터(byte[])
	 */
	private byte[] makeContentFromParams() throws Exception {
		byte[] content = null;

		StringBuffer sbuf = new StringBuffer();
		for (BasicNameValuePair vp : mParamList) {
			if (sbuf.length() > 0) {
				sbuf.append("&");
			}

			// Only values are URL-encoded, as UTF-8 with space as '+'. Names go out as given.
			sbuf.append(vp.getName() + "=" + URLEncoder.encode(vp.getValue(), "UTF-8"));
		}

		// An empty param list yields null, not an empty array.
		if (sbuf.length() > 0) {
			content = sbuf.toString().getBytes("UTF-8");
		}

		return content;
	}

}
