/*
 * Talks to a DRM server over HTTP/1.1, opening a new socket for each request, posting an encoded
 * XML ReqMessage and parsing the reply into a RespMessage. The action methods run in order:
 * handshakeInit gets a certificate and nonce, and handshakeKex wraps a freshly made session key in
 * an envelope and keeps it in sessionKey. Later actions (login, license listing, download info,
 * activation) encrypt their request and decrypt the response with that key. A JSESSIONID cookie
 * taken from Set-Cookie is kept in sessionCookie and sent back on every later request. Each action
 * returns result code, result message and a payload that is null on failure, while static helpers
 * read HTTP headers and read and split a length-prefixed "IDS-" content header.
 */
package dorlato.drm.client;

import dorlato.drm.message.ReqMessage;
import dorlato.drm.message.RespMessage;
import dorlato.drm.util.IOUtil;
import dorlato.drm.util.SecurityHelper;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Client for the IDS DRM service
 */
public class IDSDRMClient {
	
	/**
	 * Used by readHeader to rebuild the header text line by line.
	 */
	public static final String CRLF = "\r\n";
	public static final int CR = 13;
	public static final int LF = 10;
	
	/**
	 * Global switch for every log call, including the plain request and response bodies.
	 */
	public static boolean TRACE_LOG = false;
	public static int LINE_BUFFER_SIZE = 2048;
	
	/**
	 * Replaced on every sendRequest; input and output are always bound to the current socket.
	 */
	private Socket socket = null;
	private String host = null;
	private int port = 80;
	private String path = null;
	/**
	 * Holds the Set-Cookie value from "JSESSIONID=" to its end, and is null until a response
	 * carries one.
	 */
	private String sessionCookie = null;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Null until handshakeKex runs; every encrypting action after it shares this key.
	 */
	private byte[] sessionKey = null;

	/** constructor */
	public IDSDRMClient(String host, int port, String path){
		this.host = host;
		this.port = port;
		this.path = path;
	}
	
	private void sendRequest(ReqMessage msg) throws Exception{
		// Each request sends "Connection: Close", so the server ends the connection after one
		// response and the old socket is closed before a new one is opened.
		if(socket != null){
			try { socket.close(); } catch (IOException ignore) {}
		}
		socket = new Socket(this.host, this.port);
		output = new BufferedOutputStream(socket.getOutputStream());
		input = new BufferedInputStream(socket.getInputStream());
		byte[] xmlBytes = msg.encode();
		// Host carries the port only when it is not 80. Content-Length is the byte count of the
		// encoded XML, so 312 bytes gives "Content-Length: 312". The Cookie header appears only
		// once a session id has been captured, and the blank line ends the headers.
		String headers = "POST " + path + " HTTP/1.1\r\n" + "Host: " + host + (port != 80 ? (":" + port) : "") + "\r\n" + "Connection: Close\r\n" + "Content-Type: text/xml\r\n" + "Content-Length: " + xmlBytes.length
				+ "\r\n" + (sessionCookie != null ? ("Cookie: " + sessionCookie + "\r\n") : "") + "\r\n";
		// String.getBytes() uses the platform default charset, which matches the wire bytes only
		// for ASCII path and host values.
		output.write(headers.getBytes());
		output.write(xmlBytes);
		output.flush();
		if(TRACE_LOG) log("DEBUG", "-> send req-msg: \n" + headers + new String(xmlBytes, "UTF-8") + " <--");
	}
	
	private RespMessage receiveResponse() throws Exception{
		// read header
		Map headerMap = readHeader(this.input);
		String header = (String)headerMap.get("resp.header");
		// readHeader has already thrown if Content-Length was missing, so this value is never
		// negative.
		int length = ((Integer)headerMap.get("content.length")).intValue();
		// A new Set-Cookie replaces the stored session; a response without one keeps the old
		// cookie.
		if (headerMap.containsKey("session.id")) {
			sessionCookie = (String) headerMap.get("session.id");
			if (TRACE_LOG)
				log("INFO", "-> session.id: " + sessionCookie + " <--");
		}
		// read body
		byte body[] = new byte[length];
		// read may return fewer bytes than asked, so i advances by each count until the body is
		// full; a length of 1000 might arrive as 600 then 400. A return of -1 means the connection
		// closed early.
		for(int i = 0, len = 0; i < body.length; i += len){
			len = this.input.read(body, i, body.length - i);
			if(len < 0) throw new EOFException("illegal eof reached");
		}
		if(TRACE_LOG) log("INFO", "-> recv req-msg: \n" + header + new String(body, "UTF-8") + " <--");
		// decode respmsg
		RespMessage resp = new RespMessage(body);
		if(TRACE_LOG) log("INFO", ">>>> " + resp.toString());
		return resp;
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] handshakeInit() throws Exception{
		// request msg
		ReqMessage reqMsg = new ReqMessage(null, "handshake-init", null);
		// Sent unencrypted because no session key exists yet.
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		// Only "000" counts as success here; the payload carries the certificate and nonce from
		// the response.
		if(!resultCode.equals("000")){
			return new Object[]{resultCode, resultMessage, null};
		}
		// extract information
		String kmCert = respMsg.getParamValue("ids.km.cert");
		String nonce = respMsg.getParamValue("ids.secure.nonce");
		return new Object[]{resultCode, resultMessage, new String[]{kmCert, nonce}};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] handshakeKex(String envlopStruct, String nonce) throws Exception{
		// request msg
		List paramList = new ArrayList();
		// Echoes the server nonce back inside the enveloped request.
		paramList.add(new String[]{"ids.secure.nonce", nonce});
		ReqMessage reqMsg = new ReqMessage(null, "handshake-kex", paramList);
		// applyEnvelop returns the key it wrapped, and it is stored before sending so the reply
		// can be decrypted with it.
		sessionKey = reqMsg.applyEnvelop(envlopStruct);
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		if(!resultCode.equals("000")){
			return new Object[]{resultCode, resultMessage, null};
		}
		// extract information
		respMsg.applyDecrypt(sessionKey);
		String hndFinished = respMsg.getParamValue("ids.hnd.finished");
		return new Object[]{resultCode, resultMessage, new String[]{hndFinished}};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] userLogin(String userId, String deviceType, String password, int userType, String deviceId) throws Exception{
		// calculate passwd-hash
		String passwdHash = SecurityHelper.makeHMACPasswd(userId, password);

		// request msg
		List paramList = new ArrayList();
		// Sends an HMAC built from user id and password, never the password itself.
		paramList.add(new String[]{"ids.user.id", userId});
		paramList.add(new String[]{"ids.user.passwd-hash", passwdHash});
		paramList.add(new String[]{"ids.user.sys-type", userType+""});
		paramList.add(new String[]{"ids.user.sys-info", deviceId});
		ReqMessage reqMsg = new ReqMessage(deviceType, "user-login", paramList);
		// Needs sessionKey from a finished handshakeKex.
		reqMsg.applyEncrypt(sessionKey);
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		// Both "000" and "001" are treated as success and go on to decryption.
		if(!resultCode.equals("000") && !resultCode.equals("001")){
			return new Object[]{resultCode, resultMessage, null};
		}
		// extract information
		respMsg.applyDecrypt(sessionKey);
		String userKek = respMsg.getParamValue("ids.user.kek-pub");
		String userPriv = respMsg.getParamValue("ids.user.kek-pbe-priv");
		String pubKek = respMsg.getParamValue("ids.server.sign-pub.kid");
		String uniqueId = null;
		// The unique id is optional: any exception from the lookup leaves it null.
		try {
			uniqueId = respMsg.getParamValue("ids.user.unique-id");
		} catch (Exception ignore) {}
		// The hash goes first in the payload, followed by the values from the response.
		return new Object[]{resultCode, resultMessage, new String[]{passwdHash, userKek, userPriv, pubKek, uniqueId}};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] userLoginV15(String userId, String deviceType, String passwdExt, int userType, String deviceId) throws Exception{
		List paramList = new ArrayList();
		paramList.add(new String[]{"ids.user.id", 				userId});
		// The password value is sent exactly as passed in, without the HMAC step userLogin
		// applies.
		paramList.add(new String[]{"ids.user.passwd-ext", 	passwdExt});
		paramList.add(new String[]{"ids.user.sys-type", 		userType+""});
		paramList.add(new String[]{"ids.user.update-viewer", 	"true"});
		paramList.add(new String[]{"ids.user.sys-info", 		deviceId});
		paramList.add(new String[]{"ids.user.handler-skip", 	"true"});
		ReqMessage reqMsg = new ReqMessage(deviceType, "user-login-v1_5", paramList);
		reqMsg.applyEncrypt(sessionKey);
		sendRequest(reqMsg);
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		if(!resultCode.equals("000") && !resultCode.equals("001")){
			return new Object[]{resultCode, resultMessage, null};
		}
		respMsg.applyDecrypt(sessionKey);
		String userKek = respMsg.getParamValue("ids.user.kek-pub");
		String userPriv = respMsg.getParamValue("ids.user.kek-pbe-priv");
		String pubKek = respMsg.getParamValue("ids.server.sign-pub.kid");
		String uniqueId = null;
		String group = null;
		// If the unique-id lookup throws, group is skipped as well and both stay null.
		try {
			uniqueId = respMsg.getParamValue("ids.user.unique-id");
			group = respMsg.getParamValue("ids.user.group");
		} catch (Exception ignore) {}
		// profiles of the other users on this account
		String another_profile_count = respMsg.getParamValue("ids.user.another.profile-count");
		String infor[][] = null;
		// A count that is missing, empty or "0" leaves infor null, so no per-profile keys are
		// read.
		if(another_profile_count != null && !"".equals(another_profile_count) &&
				Integer.parseInt(another_profile_count == null? "0" : another_profile_count) != 0){
			// One row of six columns per profile; a count of "2" reads rows 0 and 1 from keys such
			// as "ids.user.another.profile.0.user.id".
			infor = new String[Integer.parseInt(another_profile_count)][6];
		}
		if(infor != null){
			for(int i = 0; i < Integer.parseInt(another_profile_count); i++){
				infor[i][0] = respMsg.getParamValue("ids.user.another.profile." + i + ".user.id");
				infor[i][1] = respMsg.getParamValue("ids.user.another.profile." + i + ".user.group");
				infor[i][2] = respMsg.getParamValue("ids.user.another.profile." + i + ".user.passwd-hash");
				infor[i][3] = respMsg.getParamValue("ids.user.another.profile." + i + ".user.kek-pub");
				infor[i][4] = respMsg.getParamValue("ids.user.another.profile." + i + ".user.kek-pbe-priv");
				infor[i][5] = respMsg.getParamValue("ids.user.another.profile." + i + ".server.sign-pub.kid");
			}
		}
		// The first payload slot is null where userLogin returns the hash, and the profile rows
		// follow as a fourth element.
		return new Object[] { resultCode, resultMessage,
				new String[] { null, userKek, userPriv, pubKek, uniqueId, group, another_profile_count },
				infor };
	}
	

	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] selectLicenseInfo(String deviceType, String licenseStatus, int fetchingCount, String lastEndTime, boolean bFromListMore) throws Exception{
		// request msg
		List paramList = new ArrayList();
		//
		if(licenseStatus == null)	paramList.add(new String[]{"ids.license-cond.status", "ALL"});
		else						paramList.add(new String[]{"ids.license-cond.status", licenseStatus});
		//
		if(fetchingCount > -1){
			// The page is always 1; a fetchingCount of -1 or less sends no paging, so the whole
			// list is requested.
			paramList.add(new String[]{"ids.license-cond.page.no", 	"1"});
			paramList.add(new String[]{"ids.license-cond.page.size", fetchingCount + ""});
		}
		//
		if(fetchingCount > 50 && !lastEndTime.equals("") && lastEndTime.length() >= 8 && !bFromListMore){
			// Reached only when more than 50 entries are requested, lastEndTime has at least eight
			// characters and the call is not from list-more; the search date sent is the first
			// eight characters of lastEndTime.
			if (TRACE_LOG) log("INFO", "=====================================================================");
			if (TRACE_LOG) log("INFO", "strOrderDate : " + lastEndTime.substring(0, 8));
			if (TRACE_LOG) log("INFO", "isFromListMore : " + bFromListMore);
			if (TRACE_LOG) log("INFO", "=====================================================================");
			paramList.add(new String[] {"ids.license-cond.search.date", lastEndTime.substring(0, 8)});
		}
		//
		ReqMessage reqMsg = new ReqMessage(deviceType, "select-license-info", paramList);
		reqMsg.applyEncrypt(sessionKey);
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		if(resultCode.equals("000")){
			// extract information
			respMsg.applyDecrypt(sessionKey);
			List licenseInfoList = new ArrayList();
			// Values are looked up by index "0", "1", ...; the first missing index ends the loop,
			// so a gap hides any later entries.
			for(int i = 0; true; i++){
				String licenseInfoXml = respMsg.getParamValue("ids.license.info", i+"");
				if(licenseInfoXml == null) break;
				if(TRACE_LOG) log("INFO", "licenseInfo["+i+"] " + licenseInfoXml + " <--");
				if(TRACE_LOG) log("INFO", "licenseInfo["+i+"] " + HexUtil.toString(licenseInfoXml.getBytes("UTF-8")) + " <--");
				// An XML declaration is added in front of each value before it is parsed as a
				// standalone UTF-8 document.
				licenseInfoXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + CRLF + CRLF + licenseInfoXml;
				Document doc = XMLUtil.decodeDocument(licenseInfoXml.getBytes("UTF-8"));
				licenseInfoList.add(doc.getRootElement());
				// Requests a collection at i = 0, 20, 40 and so on while documents pile up.
				if(i % 20 == 0) System.gc();
			}
			// Payload is an Element array of the parsed roots, empty when the first lookup finds
			// nothing.
			return new Object[]{resultCode, resultMessage, licenseInfoList.toArray(new Element[licenseInfoList.size()])};
		}
		else return new Object[]{resultCode, resultMessage, null};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] getDownloadUri(String userId, String deviceType, String licenseId) throws Exception{
		// request msg
		List paramList = new ArrayList();
		paramList.add(new String[]{"ids.license.id", licenseId});
		ReqMessage reqMsg = new ReqMessage(deviceType, "get-download-uri-v1_5", paramList);
		reqMsg.applyEncrypt(sessionKey);

		// A failure while connecting or sending returns code "666" with a fixed message instead of
		// throwing; failures in receiveResponse still propagate.
		try {
			sendRequest(reqMsg);
		} catch (Exception e) {
			// network failure
			e.printStackTrace();
			return new Object[] { "666","네트워크 장애로 인해 서비스 이용이 제한됩니다.", null };
		}
		
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		if(!resultCode.equals("000")){
			return new Object[]{resultCode, resultMessage, null};
		}
		// extract information
		respMsg.applyDecrypt(sessionKey);
		// Only the first indexed value of each key is read.
		String strFileName			= respMsg.getParamValue("ids.ebook.filename", 		0 + "");
		String strContentUrl 		= respMsg.getParamValue("ids.ebook.download-uri", 	0 + "");
		String strContentId 		= respMsg.getParamValue("ids.ebook.id", 			0 + "");
		return new Object[]{resultCode, resultMessage, new String[]{strFileName, strContentUrl, strContentId, licenseId}};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] getDownloadInfo(String deviceType, String licenseId)  throws Exception{
		// request msg
		List paramList = new ArrayList();
		paramList.add(new String[]{"ids.license.id", licenseId});
		ReqMessage reqMsg = new ReqMessage(deviceType, "get-download-info", paramList);
		reqMsg.applyEncrypt(sessionKey);
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		if(!resultCode.equals("000")){
			return new Object[]{resultCode, resultMessage, null};
		}
		// extract information
		respMsg.applyDecrypt(sessionKey);
		// Key data and rights data stay Base64 text here; the caller decodes them.
		String encDataB64 	= respMsg.getParamValue("ids.ebook.enckey-data", 	0 + "");
		String ecnRightsB64 = respMsg.getParamValue("ids.ebook.rights-data", 	0 + "");
		String contentId 	= respMsg.getParamValue("ids.ebook.id", 			0 + "");
		return new Object[]{resultCode, resultMessage, new String[]{encDataB64, ecnRightsB64, contentId, licenseId}};
	}
	
	/** action-request msg */
	@SuppressWarnings("unused")
	private Object[] setLicenseActivated(String deviceType, String licenseId) throws Exception{
		// request msg
		List paramList = new ArrayList();
		paramList.add(new String[]{"ids.license.id", licenseId});
		ReqMessage reqMsg = new ReqMessage(deviceType, "set-license-as-activated", paramList);
		reqMsg.applyEncrypt(sessionKey);
		sendRequest(reqMsg);
		// parse respmsg
		RespMessage respMsg = receiveResponse();
		String resultCode = respMsg.getResultCode();
		String resultMessage = respMsg.getResultMessage();
		// The result code is returned as received; no payload is decrypted even on success.
		return new Object[]{resultCode, resultMessage, null};
	}
	
	/** license-request msg */
	public static Map extractIDSHeader(byte[] idsHeaderMsg){
		if(TRACE_LOG) log("DEBUG", "-> IDS-Header - length: "+idsHeaderMsg.length+" <--");
		// Expects a four-byte "IDS-" marker, four length bytes that are skipped, then Base64 text
		// that decodes to two XML documents placed back to back. Any failure, including fewer than
		// two XML declarations, is rethrown as a RuntimeException.
		try{
			Map result = new HashMap();
			// get marker
			String marker = new String(idsHeaderMsg, 0, 4);
			if(!marker.equals("IDS-")) throw new IllegalArgumentException("invalid header-mark: "+marker);
			// extract rights/encryption info
			byte[] headerBody = new byte[idsHeaderMsg.length - 8];
			System.arraycopy(idsHeaderMsg, 8, headerBody, 0, headerBody.length);
			headerBody = Base64.decode(new String(headerBody));
			String headerBodyStr = new String(headerBody, "UTF-8");
			if(TRACE_LOG) log("DEBUG", "-> IDS-Header - headerBodyStr: "+headerBodyStr+" <--");
			if(TRACE_LOG) log("DEBUG", "-> IDS-Header - Body.length: "+headerBodyStr.length()+" <--");
			// extract rights.xml / encryption.xml
			int idx0 = headerBodyStr.indexOf("<?xml ");
			// The search starts after the first declaration so the same one is not found again.
			int idx1 = headerBodyStr.indexOf("<?xml ", idx0 + "<?xml ".length());
			if(TRACE_LOG) log("DEBUG", "-> IDS-Header - idx0("+idx0+"), idx1("+idx1+") <--");
			// Text before the second declaration is the rights document and the rest is the
			// encryption document.
			String rightsInfo = headerBodyStr.substring(idx0, idx1);
			String encryptionInfo = headerBodyStr.substring(idx1);
			if(TRACE_LOG) log("DEBUG", "-> rights.info\n"+rightsInfo+" <--");
			if(TRACE_LOG) log("DEBUG", "-> encryption.info\n"+encryptionInfo+" <--");
			// return
			result.put("ids.header.right-xml", rightsInfo);
			result.put("ids.header.encryption-xml", encryptionInfo);
			return result;
		}
		catch (Exception e){ throw new RuntimeException(""+e, e); }
	}
	
	/** log-writer */
	public static void log(String level, String msg){
		System.out.println("["+level+"] "+msg);
	}
	
	/** test-entry */
	public static void main(String argv[]){
		// Turns tracing on, then reads and splits the header of a local file; any exception is
		// silently ignored.
		IDSDRMClient.TRACE_LOG = true;
		try{
			File testFile = new File("/Users/mac/Downloads/p130806bogdoo006.pdf");
			FileInputStream fis = new FileInputStream(testFile);
			IDSDRMClient.extractIDSHeader(IDSDRMClient.readIDSHeader(fis));
			fis.close();
		}
		catch (Exception e){}
	}
	
	// static method
	public static Map readHeader(InputStream input) throws IOException {
		StringBuffer header = new StringBuffer();
		String line;
		String sessionCookie = null;
		int contentLength = -1;
		// Reads lines until the blank line that ends the header or until the stream ends.
		while ((line = IOUtil.readLine(input)) != null) {
			// Every line, the blank one included, is kept with CRLF so the full header can be
			// logged.
			header.append(line+CRLF);
			if (line.length() == 0)
				break;
			// Lines without a colon, such as the status line, are only recorded.
			int index = line.indexOf(":");
			if (index >= 0) {
				String key = line.substring(0, index);
				String value = line.substring(index + 1).trim();
				if (key.equalsIgnoreCase("Content-Length")) {
					contentLength = Integer.parseInt(value);
				} else if (key.equalsIgnoreCase("Set-Cookie")) {
					// Keeps everything from "JSESSIONID=" to the end, so "JSESSIONID=abc; Path=/"
					// is stored whole; a later Set-Cookie overwrites an earlier one.
					index = value.indexOf("JSESSIONID=");
					if (index >= 0) {
						sessionCookie = value.substring(index);
					}
				}
			}
		}
		if (TRACE_LOG) log("INFO", "-> sessionId : " + sessionCookie + " <--");
		if (TRACE_LOG) log("INFO", "-> resp.header : " + header.toString() + " <--");
		// Responses without Content-Length are rejected, because the body read depends on it.
		if (contentLength < 0)
			throw new IOException("invalid content-length");
		Map result = new HashMap();
		result.put("resp.header", header.toString());
		result.put("content.length", new Integer(contentLength));
		if (sessionCookie != null) {
			result.put("session.id", sessionCookie);
		}
		return result;
	}
		
	// static method
	public static byte[] readIDSHeader(InputStream input) throws IOException {
		// get marker
		byte[] marker = new byte[4];
		// The marker bytes are returned without checking them here; extractIDSHeader checks them.
		if (input.read(marker) < marker.length)
			throw new IOException("illegal header-mark");
		// get length
		byte[] lengthBytes = new byte[4];
		if (input.read(lengthBytes) < lengthBytes.length)
			throw new IOException("illegal header-length");
		// Big-endian unsigned length: bytes 00 00 01 2C give 300.
		int headerBodyLen = (((lengthBytes[0] & 0x00FF) << 24)
				| ((lengthBytes[1] & 0x00FF) << 16)
				| ((lengthBytes[2] & 0x00FF) << 8) | (lengthBytes[3] & 0x00FF));
		if(TRACE_LOG) log("DEBUG", "-> IDS-Header - headerBodyLen: "+headerBodyLen+" <--");
		// read body
		byte headerBody[] = new byte[headerBodyLen];
		// Loops like receiveResponse so a short read keeps filling the body until it is complete.
		for (int i = 0, len = 0; i < headerBody.length; i += len) {
			len = input.read(headerBody, i, headerBody.length - i);
			if (len < 0)
				throw new EOFException("illegal eof in ids-header");
		}
		// Returns marker, length and body joined back together in the layout extractIDSHeader
		// expects.
		byte[] result = BytesUtil.add(BytesUtil.add(marker, lengthBytes),
				headerBody);
		if(TRACE_LOG) log("DEBUG", "-> IDS-Header : " + result.toString() + " <--");
		return result;
	}
	
}
