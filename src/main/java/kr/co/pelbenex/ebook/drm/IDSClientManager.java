/*
 * Client side of a DRM service for downloaded e-books: it handshakes with a DRM server to agree on
 * a session key, logs the user in, lists and downloads licensed books, and later verifies a book's
 * license and decrypts EPUB, C-PUB and PDF content for reading. One process-wide instance holds
 * the shared session state: the handshake key, the server session id and a profile map. Handshake
 * must succeed before login, and login or loadProfile must fill the profile map before downloads
 * or decryption can work. Server replies carry result codes, and several public methods retry once
 * after a fresh handshake and login when codes such as 203 come back. Login results are saved as
 * an encrypted profile file per library and user, and the verify methods reload that file before
 * checking rights.xml and unwrapping the content key.
 */
package kr.co.pelbenex.ebook.drm;

import com.soltetor.viewer.provider.item.LibraryItem;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import dorlato.drm.client.IDSDRMClient;
import dorlato.drm.client.XMLUtil;
import dorlato.drm.message.ReqMessage;
import dorlato.drm.message.RespMessage;
import dorlato.drm.util.SecurityHelper;
import dorlato.drm.util.TimeUtil;
import dorlato.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.drm.net.SocketManager;
import kr.co.pelbenex.ebook.drm.net.SocketResultSet;
import kr.co.pelbenex.utils.AndroidZipUtil4IDS;
import kr.co.pelbenex.utils.JpegConverter;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Singleton whose methods share the fields below; apart from instance creation in getInstance, no
 * access to them is locked.
 */
@SuppressLint("DefaultLocale")
public class IDSClientManager {

	public static final String TAG = "[KREADER:drm]";	// for debug logging
	/**
	 * Written into every saved profile and compared with both the profile's and the license's
	 * service name, so a mismatch makes loadProfile and the verify methods fail. Because it equals
	 * neither of the two names tested in the verify methods, those methods always take the
	 * getTimeStamp_0900 branch.
	 */
	protected static final String SERVICE_NAME = "IDS-demo";
	protected static final String SERVICE_VERSION = "1.5";


	// for user profile
	// user id
	public static final String SESSION_USER_ID = "session.user.id";

	// user password
	public static final String SESSION_USER_PASS = "session.user.pass";

	// user password mac (for profile encryption)
	public static final String SESSION_USER_PASS_MAC = "session.user.pass.mac";

	// id used for login in library
	public static final String LOGIN_USER_INPUT_ID = "library.user.input.id";

	// ids drm user-id for IDSC API call
	protected static final String IDS_UNIQUE_ID = "ids.user.unique-id";

	// IDS-DRM response parameters
	// and used internally
	protected static final String IDS_DRM_CERT = "ids.km.cert";
	protected static final String IDS_DRM_NONCE = "ids.secure.nonce";
	protected static final String IDS_DRM_HND_FINISH = "ids.hnd.finished";
	public static final String IDS_LICENSE_ID = "ids.license.id";
	protected static final String IDS_USER_KEK_PUB = "ids.user.kek-pub";
	protected static final String IDS_USER_KEK_PRIV = "ids.user.kek-pbe-priv";
	protected static final String IDS_SERVER_KID = "ids.server.sign-pub.kid";
	public static final String IDS_EBOOK_FILE_NAME = "ids.ebook.filename";
	public static final String IDS_EBOOK_DOWNLOAD_URI = "ids.ebook.download-uri";
	public static final String IDS_EBOOK_ID = "ids.ebook.id";



	// license status condition used when listing licenses after login
	public static final String CODE_STATUS = "STATUS in (2, 3, 4)";

	/**
	 * Created lazily by getInstance(Context) and stays null until the first call that supplies a
	 * context.
	 */
	private static IDSClientManager instance = null;
	private static Object lock = new Object();

	/**
	 * Set to true only after both handshake steps return 000. It is reset to false at the start of
	 * every handshake, so a failed attempt makes the next userLogin_license handshake again.
	 */
	private boolean isHandshake = false;
	/**
	 * Session key returned by applyEnvelop during handshakeKex. Every later request is encrypted
	 * with it and every successful response decrypted with it, so it has no use until a handshake
	 * has completed.
	 */
	private byte[] keyInfo;
	/**
	 * Server session id captured in initHandshake and passed to every following SocketManager so
	 * that requests belong to the same handshake.
	 */
	private String sessionId;
	/**
	 * True only after the most recent saveProfile or loadProfile finished successfully; both
	 * methods clear it first.
	 */
	private boolean profileLoadState = false;
	private Context mContext;
	/**
	 * Current user's session data. Login replaces the whole map with the server's values,
	 * loadProfile overwrites its keys from the decrypted profile, and processDownloadBook may seed
	 * it from the library account. Request methods take the user id from IDS_UNIQUE_ID and fall
	 * back to SESSION_USER_ID.
	 */
	private Map<String, String> profileInfo = new HashMap<String, String>();


	protected IDSClientManager(Context context) {
		mContext = context;
	}

	/**
	 * Works only after an earlier getInstance(Context) call; otherwise the null context makes it
	 * throw IllegalArgumentException.
	 */
	public static IDSClientManager getInstance() {
		return getInstance(null);
	}

	public static IDSClientManager getInstance(Context context) {
		// The outer null check avoids locking once the instance exists, and the inner check under
		// the lock stops two threads from both creating one. A context passed after creation is
		// ignored.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					if (context == null) {
						throw new IllegalArgumentException("context-wrapper required");
					}
					instance = new IDSClientManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Returns true only for code 0, which userLogin_license leaves in place only on its success
	 * path.
	 */
	public boolean userLogin(String LibraryId, String userId, String userPass, String drmUrl, boolean retry) {
		SocketResultSet resultSet = userLogin_license(LibraryId, userId, userPass, drmUrl, retry);

		return resultSet.getResCode().equals("0");
	}

	/**
	 * Result codes: 0 means success with the license list attached, 1 means the handshake failed,
	 * 2 means the login request threw, and 3 means the server refused the login. On a 203 reply it
	 * handshakes again and calls itself once with retry set, so there is at most one extra
	 * attempt.
	 */
	public SocketResultSet userLogin_license(String LibraryId, String userId, String userPass, String drmUrl, boolean retry) {
		SocketResultSet resultSet = new SocketResultSet();
		// Starts as success and is overwritten on every failure branch; the success path keeps 0
		// but replaces the message with the server's.
		resultSet.setResCode("0");
    	resultSet.setResMessage("error");


		// A handshake runs only when none has succeeded yet, and a failed handshake skips the
		// login request entirely.
		if (!isHandshake && !handshake(drmUrl)) {
			resultSet.setResCode("1");
	    	resultSet.setResMessage("서버 연결에 실패하였습니다");
	    	
		} else {
            Log.e(TAG, "userLogin_license >> isHandshake : " + isHandshake);


            SocketResultSet loginResult;
			try {
				loginResult = userLogin_v1_5(userId, userPass, drmUrl);
			} catch (Exception e1) {
	    		Log.e(TAG, "[userLogin.00] user-login.. FAILED : " + e1);
	    		e1.printStackTrace();
	    		resultSet.setResCode("2");
		    	resultSet.setResMessage("ID/Password를 확인하시고 다시 접속하시기 바랍니다.");

		    	return resultSet;
			}


			// Both 000 and 001 count as success, matching userLogin_v1_5, which decrypts the key
			// material only for these two codes.
			if (loginResult.getResCode().equals("000") || loginResult.getResCode().equals("001")) {

                /*
                 * OK !
                 */

                String uniqueId = loginResult.getValue("ids.user.unique-id");
                // When the reply carries no unique id, the typed login id is used instead for the
                // password MAC, the profile file name and the session user id.
                if (uniqueId == null) {
                    uniqueId = userId;
                }

                String g_passwd = userPass;
				// saveProfile writes only this MAC to disk. The plain password stays in the
				// in-memory map under SESSION_USER_PASS so that re-logins can reuse it.
				String g_b64PasswdMac = SecurityHelper.makeHMACPasswd(uniqueId, userPass);

                // Example: library L01 and unique id 77 give L01_77.xml, the same name that the
                // verify methods rebuild from LibraryId and idsUserId.
                String profilePath = String.valueOf(LibraryId + "_" + uniqueId + ".xml");

				// The server's value map itself becomes the profile map, and saveProfile then
				// installs it as profileInfo, replacing whatever was there before.
				Map<String, String> profileMap = loginResult.getValueSet();
				profileMap.put(LOGIN_USER_INPUT_ID, userId);

				profileMap.put(SESSION_USER_ID, uniqueId);
				profileMap.put(SESSION_USER_PASS, g_passwd);
				profileMap.put(SESSION_USER_PASS_MAC, g_b64PasswdMac);



				// 차후에 다시 로그인할수 있도록 저장해둔다
				saveProfile(LibraryId, profilePath, profileMap);

	    		resultSet.setResMessage(loginResult.getResMessage());
	    		// The license list is fetched with the map just built and CODE_STATUS. A null list
	    		// means the listing failed even though the login succeeded.
	    		resultSet.setLicenseList(selectLicenseInfo(profileMap, LibraryId, drmUrl, CODE_STATUS));
			} else {

                /*
                 * NG...
                 */

                Log.e(TAG, "[userLogin.00] user-login.. FAILED : (err." + loginResult.getResCode() + ") " + loginResult.getResMessage());
                // Only code 203 leads to a second handshake and one retried login, and the retried
                // call's result replaces the whole result set.
                if (!retry && loginResult.getResCode().equals("203") && handshake(drmUrl)) {
	            	resultSet = userLogin_license(LibraryId, userId, userPass, drmUrl, true);

                } else {
                	resultSet.setResCode("3");
                	// Code 290 is shown as the ID/password prompt; any other refusal passes the
                	// server's own message through.
                	if(loginResult.getResCode().equals("290")) {
						resultSet.setResMessage("ID/Password를 확인하시고 다시 접속하시기 바랍니다.");
					} else {
						resultSet.setResMessage(loginResult.getResMessage());
					}
                }
			}
		}
		return resultSet;
	}

	@SuppressLint("DefaultLocale")
	public SocketResultSet processDownloadBook(LibraryItem library, SocketManager.DownloadCallBack callback, String licenseId, boolean retry) throws Exception {

		Log.i(TAG, "[downloadEBook] get-download-uri.. : " + licenseId);
		SocketResultSet resultSet;
		String userId = profileInfo.get(SESSION_USER_ID);
		Log.i(TAG, "@@@ ==> profileInfo.get(SESSION_USER_ID) : " + profileInfo.get(SESSION_USER_ID));
		Log.i(TAG, "@@@ ==> library.getUserId() : " + library.getUserId());

		// profileInfo가 비어 있으면 라이브러리 계정 정보로 다시 로그인하도록 한다.
		if (TextUtils.isEmpty(userId)) {
			// 로그인시에 사용한 ID를 저장해둔다.
			profileInfo.put(LOGIN_USER_INPUT_ID, library.getUserId());
			profileInfo.put(SESSION_USER_ID, library.getUserId());
			profileInfo.put(SESSION_USER_PASS, library.getUserPass());
			// When no user is in memory, for example when the singleton was created afresh, the
			// map is seeded from the library account. The local code 8138 then makes the retry
			// branch below handshake and log in before any download.
			resultSet = new SocketResultSet();
			resultSet.setResCode("8138");
			resultSet.setResMessage("idscMgr is reinstantiated");
		} else {

			resultSet = getDownloadUri(library.getDRMUrl(), licenseId);
		}
		String resCode = resultSet.getResCode();
		if (!resCode.equals("000")) {
			Log.e(TAG, "[downloadEBook] get-download-uri.. FAILED : (err." + resultSet.getResCode() + ") " + resultSet.getResMessage());
			// The retry runs only when retry is false, so the recursive call made with true cannot
			// repeat it. If the handshake or login fails, the failing result is returned
			// unchanged.
			if(!retry && (resCode.equals("203") || resCode.equals("239") || resCode.equals("255") || resCode.equals("8138")) && handshake(library.getDRMUrl())) {
				boolean isLogin = userLogin(library.getLibraryId(), library.getUserId(), library.getUserPass(), library.getDRMUrl(), true);
				if (isLogin) {
					resultSet = processDownloadBook(library, callback, licenseId, true);
				}
			}

			return resultSet;
		} else {

        	/*
        	 * step.2. download ebook
        	 */

			String fileName = resultSet.getValue(IDS_EBOOK_FILE_NAME);
			// These values exist because getDownloadUri copies them only for a 000 reply, and the
			// branch above guarantees that code.
			String downloadUri = resultSet.getValue(IDS_EBOOK_DOWNLOAD_URI);
			String eBookId = resultSet.getValue(IDS_EBOOK_ID);
			String licenseId_same = resultSet.getValue(IDS_LICENSE_ID);


			Log.i(TAG, "[downloadEBook] get-download-uri.. ok,\n" +
					" -> filename     : " + fileName + "\n" +
					" -> download-uri : " + downloadUri + "\n" +
					" -> ebook-id     : " + eBookId + "\n" +
					" -> license-id   : " + licenseId_same + "\n");

			try {
				// The book is written to the per-library, per-user books directory under the
				// server-given file name, and repackAndSave and pdfSave read it back from there.
				// The stream is closed only when downloadBook returns normally.
				File bookFolder = FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId());
				File contentFile = new File(bookFolder, fileName);
				FileOutputStream fos = new FileOutputStream(contentFile);
			    downloadBook(downloadUri, fos, callback);
			    fos.close();
			} catch (Exception e) {
			    e.printStackTrace();
			    return new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
			}

			/*
			 * download-key
			 */
			try {
				// The key data is requested only after the file is fully on disk, using the same
				// license id.
				resultSet = getDownloadInfo(library.getDRMUrl(), licenseId);
			} catch (Exception e) {
				e.printStackTrace();
				return new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
			}
			if (!resultSet.getResCode().equals("000")) {
				Log.e(TAG, "[downloadEBook] get-download-info.. FAILED : (err." + resCode + ") " + resultSet.getResMessage());

				return resultSet;
			} else {

				// Both values arrive Base64-encoded. The decoded key bytes form an XML
				// EncryptedKey element, and the rights bytes become META-INF/rights.xml; both are
				// logged as UTF-8 text.
				String b64_encKeyData = resultSet.getValue("ids.ebook.enckey-data");
				String b64_rightsData = resultSet.getValue("ids.ebook.rights-data");
				byte[] encKeyData = Base64.decode(b64_encKeyData);
				byte[] rightsData = Base64.decode(b64_rightsData);
				Log.e(TAG, "[downloadEBook] get-download-info.. ok,\n" +
						" -> encKeyData : \n" + new String(encKeyData, "UTF-8") + "\n<-\n" +
						" -> rightsData : \n" + new String(rightsData, "UTF-8") + "\n<-\n");

				/*
				 * step.3. insert encKey into epub (add '/META-INF/rights.xml', '/META-INF/encryption.xml' files)
				 */
				try {
					// The extension chooses the format: .pdf files get a side folder holding
					// META-INF files, and any other name is treated as a ZIP/EPUB and repacked in
					// place. A failure here is only logged, so the license is still marked
					// activated below.
					if (fileName.toLowerCase().endsWith(".pdf")) {
						pdfSave(library, fileName, encKeyData, rightsData, eBookId);
					} else {
						repackAndSave(library, fileName, encKeyData, rightsData, eBookId);
					}
					Log.i(TAG, "[downloadEBook] repack and save.. ok : " + fileName);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "[downloadEBook] repack and save.. failed : " + fileName);
				}


				/*
				 * mark license as activated
				 */
				try {
					resultSet = setLicenseAsActivated(library.getDRMUrl(), licenseId);
				} catch (Exception e) {
					Log.e(TAG, "[downloadEBook] set-license-as-activated.. FAILED : " + e);
					e.printStackTrace();
					return new SocketResultSet("1", "도서 다운로드에 실패하였습니다.\n다시한번 시도해 주시기 바랍니다.");
				}
				// If activation fails, the activation reply itself is returned; only a 000 reply
				// becomes the Y result.
				if (!resultSet.getResCode().equals("000")) {
					Log.e(TAG, "[downloadEBook] set-license-as-activated.. FAILED : (err." + resCode + ") " + resultSet.getResMessage());
				} else {
					resultSet = new SocketResultSet("Y", "다운로드가 완료되었습니다.");
					resultSet.putValue("Keph:Key:Name", fileName);

					Log.e(TAG, "[downloadEBook] set-license-as-activated.. ok : " + licenseId);
				}


			}
		}

		return resultSet;
	}
	

	/**
	 * verify-only for C-PUB : verify RIGHTS.XML
	 * 
	 * @param idsUserId
	 * @param rightsXmlBytes
	 * @param encXmlBytes
	 * @return
	 * 		1. 파일 읽기 성공
	 * 		2. 사용자 정보 읽기 성공
	 * 		3. xrml signature 검증 성공
	 * 		4. xrml validity 검증 성공
	 * 		5. xrml ebook-id 검증 성공
	 * 		6. xrml user-id 검증 성공
	 * 		7. xrml service-name 검증 성공
	 * 		8. content-key와 라이선스 컨텐트키 매칭 성공(successful modulue)
	 */
	public int verifyForCPUB(String LibraryId, String idsUserId, byte[] rightsXmlBytes, byte[] encXmlBytes) {
		// Checks a C-PUB license without decrypting any content. It loads the user's profile,
		// verifies the rights.xml signature and fields, then unwraps the content key. It returns 0
		// on success and a negative code for each failed check: -1 signature, -3 expired, -4
		// e-book id, -5 user id, -6 service name, -7 missing user id, -8 key unwrap.
		Log.i(TAG, " ---------- [ DRM verifyForCPUB() start ] ---------- : " + idsUserId);
		
		IDSClientApiImpl idscApi = new IDSClientApiImpl();
		String profilePath = String.valueOf(LibraryId + "_" + idsUserId + ".xml");
		// The profile has to exist and decrypt for this user because it supplies the server key
		// id, the password MAC and the wrapped private key used below. A missing profile raises an
		// exception rather than a return code.
		if(!loadProfile(LibraryId, idsUserId, profilePath)) {
			throw new IllegalArgumentException("user's profile required: " + idsUserId);
		}
		

		/*
		 * verify rights
		 */

		Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
		// parseAndVerifyXRML reports problems through a fail.code entry instead of an exception,
		// and any non-null code ends the check.
		String failCode = (String)verifyInfo.get("fail.code");
		if (failCode != null) {
			String failMsg = (String)verifyInfo.get("fail.msg");
			Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
			
			return -1;
		}
		
		// The timestamps are compared as strings, so the ordering is correct only when both share
		// one fixed-width layout with the most significant part first. UNLIMITED skips the check;
		// a current time that sorts after notAfter means the license has expired.
		String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
		String curTime;
		if (SERVICE_NAME.equalsIgnoreCase("IDS-KT") || SERVICE_NAME.equalsIgnoreCase("IDS-IN3")) {
			curTime = TimeUtil.getTimeStamp_utc();
		} else {
			curTime = IDSClientApiImpl.getTimeStamp_0900();
		}
		if (!notAfter.equals("UNLIMITED")) {
			if (curTime.compareTo(notAfter) > 0) {
				Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
				
				return -3;
			}
		}
		
		String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
		String eBookId_from_ebook = String.valueOf(eBookId_from_rights);
		if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
			return -4;
		}
		
		String keyName = (String)verifyInfo.get("ids-xrml-keyname");
		// The user id is the part of the key name before the first colon; for u77:k1 that is u77,
		// which must equal idsUserId exactly. A key name with no colon makes substring throw.
		String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
		String userId_from_profile = idsUserId;
		if (!userId_from_rights.equals(userId_from_profile)) {
			return -5;
		}
		
		String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
		String serviceName_from_profile = SERVICE_NAME;
		if (!serviceName_from_rights.equals(serviceName_from_profile)) {
			Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights + ", current service-name: " + serviceName_from_profile);
			
			return -6;
		}
		
		
		/*
		 * get-Kek-Priv and decrypt CEK
		 */

		Document encXmlDoc = XMLUtil.decodeDocument(encXmlBytes);
		Element encXmlElm = encXmlDoc.getRootElement();
		Element encKeyElm = encXmlElm.element("EncryptedKey");
		// The wrapped content key is the text of EncryptedKey/CipherData/CipherValue, which
		// repackAndSave or pdfSave appended to encryption.xml at download time.
		String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
		if(idscApi == null || idsUserId == null || idsUserId == "") {
			Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
			return -7;
		}


		// sys-mode 1, sys-type 14 (android)
		int resCode = idscApi.decryptCEK(1, 14,
				idsUserId, profileInfo.get(SESSION_USER_PASS_MAC), profileInfo.get(IDS_USER_KEK_PRIV), b64EK);
		// A non-zero result means the profile's password MAC and wrapped private key could not
		// unwrap this content key.
		if(resCode != 0) {
			Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
			return -8;
		}

		return 0;
	}

	/**
	 * verify and decrypt for C-PUB : verify RIGHTS.XML and decrypt a part of the ePub
	 * 
	 * @param idsUserId
	 * @param rightsXmlBytes
	 * @param encXmlBytes
	 * @return
	 * 		1. 파일 읽기 성공
	 * 		2. 사용자 정보 읽기 성공
	 * 		3. xrml signature 검증 성공
	 * 		4. xrml validity 검증 성공
	 * 		5. xrml ebook-id 검증 성공
	 * 		6. xrml user-id 검증 성공
	 * 		7. xrml service-name 검증 성공
	 * 		8. content-key와 라이선스 컨텐트키 매칭 성공(successful modulue)
	 */
	public byte[] DecryptForCPUB(String LibraryId, String idsUserId, byte[] rightsXmlBytes, byte[] encXmlBytes, String entryPath, byte[] encryptByte) {
		
		// Runs the same checks as verifyForCPUB but reports every failure as null, then decrypts a
		// single resource. The algorithm for entryPath is looked up in encryption.xml, and 0 means
		// the entry is not encrypted, which also returns null. Decryption errors are printed and
		// likewise give null.
		IDSClientApiImpl idscApi = new IDSClientApiImpl();
		String profilePath = String.valueOf(LibraryId + "_" + idsUserId + ".xml");
		if(!loadProfile(LibraryId, idsUserId, profilePath)) {
			throw new IllegalArgumentException("user's profile required: " + idsUserId);
		}
		

		/*
		 * verify rights
		 */

		Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
		String failCode = (String)verifyInfo.get("fail.code");
		if (failCode != null) {
			String failMsg = (String)verifyInfo.get("fail.msg");
			Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
			
			return null;
		}
		
		String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
		String curTime;
		if (SERVICE_NAME.equalsIgnoreCase("IDS-KT") || SERVICE_NAME.equalsIgnoreCase("IDS-IN3")) {
			curTime = TimeUtil.getTimeStamp_utc();
		} else {
			curTime = IDSClientApiImpl.getTimeStamp_0900();
		}
		if (!notAfter.equals("UNLIMITED")) {
			if (curTime.compareTo(notAfter) > 0) {
				Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
				
				return null;
			}
		}
		
		String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
		String eBookId_from_ebook = String.valueOf(eBookId_from_rights);
		if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
			return null;
		}
		
		String keyName = (String)verifyInfo.get("ids-xrml-keyname");
		String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
		String userId_from_profile = idsUserId;
		if (!userId_from_rights.equals(userId_from_profile)) {
			return null;
		}
		
		String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
		String serviceName_from_profile = SERVICE_NAME;
		if (!serviceName_from_rights.equals(serviceName_from_profile)) {
			Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights + ", current service-name: " + serviceName_from_profile);
			
			return null;
		}
		
		
		/*
		 * get-Kek-Priv and decrypt CEK
		 */

		Document encXmlDoc = XMLUtil.decodeDocument(encXmlBytes);
		Element encXmlElm = encXmlDoc.getRootElement();
		Element encKeyElm = encXmlElm.element("EncryptedKey");
		String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
		if(idscApi == null || idsUserId == null || idsUserId == "") {
			Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
			return null;
		}


		int resCode = idscApi.decryptCEK(1, 14, idsUserId, profileInfo.get(SESSION_USER_PASS_MAC), profileInfo.get(IDS_USER_KEK_PRIV), b64EK);
		if(resCode != 0) {
			Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
			return null;
		}
		
		byte[] decryptData = null;
		
		// GET Algorithm
		int ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, entryPath);
		
		// decryptContent receives only the algorithm and the bytes, and it runs after decryptCEK
		// has succeeded on the same idscApi object.
		if (ceAlg == 0) {
			Log.i(TAG, "this resource is not encrypted : " + entryPath);
			
		} else {
			
			try {
				decryptData = idscApi.decryptContent(ceAlg, encryptByte);				
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}

		return decryptData;
	}
	/**
	 * verify and decrypt for EPUB : verify RIGHTS.XML, DECRYPT CEK, DECRYPT CONTENT
	 * 
	 * @param idsUserId
	 * @param idsInternalId
	 * @param file
	 * @return
	 */
	public File verifyAndDecrypt(String LibraryId, String idsUserId, String idsInternalId, File file, boolean extractContent) {
		
		// Unpacks a DRM EPUB into cache/epub/<idsInternalId>, runs the same rights checks as
		// verifyForCPUB, then decrypts in place every resource listed in encryption.xml and
		// returns the folder. Failed checks return null; profile, folder and I/O problems throw.
		IDSClientApiImpl idscApi = new IDSClientApiImpl();
		String profilePath = String.valueOf(LibraryId + "_" + idsUserId + ".xml");
		if(!loadProfile(LibraryId, idsUserId, profilePath)) {
			throw new IllegalArgumentException("user's profile required: " + idsUserId);
		}
		
		
		// prepare for content-extracting
		File appCacheFile = mContext.getCacheDir();
		File extractDir = new File(appCacheFile, "epub" + File.separator + idsInternalId);
		
		/*
		 * strategy: if extracting directory is exist, then remove-delete first
		 */
		if (extractDir.exists()) {
			// Stale content from an earlier open is deleted first. If deletion fails, the error is
			// only printed, and mkdirs below then returns false because the folder still exists.
			try {
				FileManager.deleteFiles(extractDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// mkdirs returns false both when the folder already exists and when it cannot be created,
		// so either case throws.
		boolean res = extractDir.mkdirs();
		if (!res) {
			throw new RuntimeException("mkdir failed : " + extractDir.getPath());
		}
		
		byte[] rightsXmlBytes;
		byte[] encXmlBytes;
		try {
			// The archive must contain META-INF/rights.xml and META-INF/encryption.xml. A missing
			// file surfaces as an IOException and is rethrown as a RuntimeException.
			AndroidZipUtil4IDS.decompressFile(file, extractDir);
		    rightsXmlBytes = readFile(extractDir.getPath() + "/META-INF/rights.xml", false);
		    encXmlBytes = readFile(extractDir.getPath() + "/META-INF/encryption.xml", false);
		} catch (IOException e) {
			throw new RuntimeException("unexpected exception occured: " + e, e);
		}
		
		
		/*
		 * verify rights
		 */

		Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
		String failCode = (String)verifyInfo.get("fail.code");
		if (failCode != null) {
			String failMsg = (String)verifyInfo.get("fail.msg");
			Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);
			
			return null;
		}
		
		String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
		String curTime;
		if (SERVICE_NAME.equalsIgnoreCase("IDS-KT") || SERVICE_NAME.equalsIgnoreCase("IDS-IN3")) {
			curTime = TimeUtil.getTimeStamp_utc();
		} else {
			curTime = IDSClientApiImpl.getTimeStamp_0900();
		}
		if (!notAfter.equals("UNLIMITED")) {
			if (curTime.compareTo(notAfter) > 0) {
				Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");
				
				return null;
			}
		}
		
		String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
		String eBookId_from_ebook = String.valueOf(eBookId_from_rights);
		if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
			return null;
		}
		
		String keyName = (String)verifyInfo.get("ids-xrml-keyname");
		String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
		String userId_from_profile = idsUserId;
		if (!userId_from_rights.equals(userId_from_profile)) {
			return null;
		}
		

		String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
		String serviceName_from_profile = SERVICE_NAME;
		if (!serviceName_from_rights.equals(serviceName_from_profile)) {
			Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights + ", current service-name: " + serviceName_from_profile);
			
			return null;
		}
		
		
		/*
		 * get-Kek-Priv and decrypt CEK
		 */

		Document encXmlDoc = XMLUtil.decodeDocument(encXmlBytes);
		Element encXmlElm = encXmlDoc.getRootElement();
		Element encKeyElm = encXmlElm.element("EncryptedKey");
		String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
		if(idscApi == null || idsUserId == null || idsUserId == "") {
			Log.e(TAG, "decrypt cek.. FAILED idsUserId : (" + idsUserId + ")");
			return null;
		}
		int resCode = idscApi.decryptCEK(1, 14, idsUserId, profileInfo.get(SESSION_USER_PASS_MAC), profileInfo.get(IDS_USER_KEK_PRIV), b64EK);
		if (resCode != 0) {
			Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");
			return null;
		}
		
		/*
		 * content decryption
		 */

		int ceAlg;
		@SuppressWarnings("unchecked")
		Iterator<Element> i = (Iterator<Element>)encXmlElm.elements("EncryptedData").iterator();
		// Each EncryptedData element names its file through the CipherReference URI attribute,
		// relative to the extract folder; a URI of OEBPS/ch1.xhtml means
		// <extractDir>/OEBPS/ch1.xhtml.
		while (i.hasNext()) {
			Element foo = (Element)i.next();
			String entryPath = foo.element("CipherData").element("CipherReference").attributeValue("URI");
			
			File entryFile;
			byte[] encData;
			try {
				// A URI that resolves outside the extract folder, such as ../../x, is skipped, so
				// that file is neither read nor overwritten.
				entryFile = resolveInsideDir(extractDir, entryPath);
				if (entryFile == null) {
					Log.e(TAG, "resource path outside of the extract directory : " + entryPath);
					continue;
				}
				encData = readFile(entryFile.getPath(), false);
			} catch (Exception e) {
				e.printStackTrace();

				throw new RuntimeException("unexpected io-exception occured: " + e, e);
			}
			
			// GET Algorithm
			ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, entryPath);
			// Algorithm 0 means the entry is not encrypted, so its file is left as it is.
			if (ceAlg == 0) {
				Log.i(TAG, "this resource is not encrypted : "+ entryPath);
				continue;
			}

			byte[] decData;
			try {
				// A decryption failure skips only this entry and leaves its encrypted bytes on
				// disk; the loop continues with the next entry.
				decData = idscApi.decryptContent(ceAlg, encData);
			} catch (Exception e) {
				e.printStackTrace();

				continue;
			}
			
			try {
				// The plaintext overwrites the encrypted file at the same path, so after the loop
				// the folder holds decrypted content for every entry that succeeded.
				writeFile(decData, entryFile.getPath(), false);
			} catch (IOException e) {
				throw new RuntimeException("unexpected io-exception occured: " + e, e);
			}
		}
		setPermission(extractDir, true, true, true, false);

		return extractDir;
	}

	/**
	 * extract EPUB (NONE-DRM Book) into the cache directory
	 *
	 * @param idsUserId
	 * @param idsInternalId
	 * @param file
	 * @return
	 */
	public File verifyAndDecryptNoneDrm(String LibraryId, String idsUserId, String idsInternalId, File file, boolean extractContent) {

		// prepare for content-extracting
		File appCacheFile = mContext.getCacheDir();
		// Uses the same cache/epub/<idsInternalId> folder as verifyAndDecrypt, but only unzips,
		// without loading a profile or checking rights.
		File extractDir = new File(appCacheFile, "epub" + File.separator + idsInternalId);

		/*
		 * strategy: if extracting directory is exist, then remove-delete first
		 */
		if (extractDir.exists()) {
			try {
				FileManager.deleteFiles(extractDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean res = extractDir.mkdirs();
		if (!res) {
			throw new RuntimeException("mkdir failed : " + extractDir.getPath());
		}

		try {
			AndroidZipUtil4IDS.decompressFile(file, extractDir);
		} catch (IOException e) {
			throw new RuntimeException("unexpected exception occured: " + e, e);
		}
		setPermission(extractDir, true, true, true, false);


		return extractDir;
	}

	/**
	 * verify and decrypt for PDF : verify RIGHTS.XML, DECRYPT CEK, DECRYPT CONTENT
	 * 
	 * @param idsUserId
	 * @param ebookId
	 * @param file
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public File verifyAndDecryptForPDF(String LibraryId, String idsUserId, String ebookId, File file, boolean extractContent) {
		
		// Verifies a DRM PDF, decrypts it to cache/pdf/pdf.pdf and returns the cache/pdf folder.
		// rights.xml and encryption.xml come from the side folder that pdfSave left in the books
		// directory at download time. The encrypted PDF bytes follow an IDS header at the start of
		// the file.
		Log.i(TAG, " ---------- [ DRM verifyAndDecrypt() start ] ---------- : " + idsUserId + ", " + file.getPath());
		// Example: for /data/books/abc.pdf the built name is /data/books/abc.pdf/abc.pdf, whose
		// last segment abc.pdf becomes strFileName and whose extension pdf becomes dcType.
		String eBookName = file.getAbsolutePath() + "/" + file.getName();
		Log.i(TAG, " ---------- [ DRM verifyAndDecrypt() start ] ---------- " + "eBookName: " + eBookName);
		int pos = eBookName.lastIndexOf(".");
		String dcType = eBookName.substring(pos + 1);		
		
		String strPath = "";
		String strFileName = "";
		String strEBookID = "";
		String strEncoding = "";
		Element contentElm = null;
		
		int idx = eBookName.lastIndexOf("/");
		if (idx >= 0) {
			strFileName = eBookName.substring(idx + 1);
			strPath = eBookName.substring(0, idx + 1);
		} else {
			strFileName = eBookName;
		}
		
		String strExtractPathRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.oekCache/";
		int tmpPos = strFileName.lastIndexOf(".");
		strEBookID = strFileName.substring(0, tmpPos);
		strEncoding = strFileName.substring(tmpPos + 1);		
		
		/**
		 * verify rights
		 */
		
		IDSClientApiImpl idscApi = new IDSClientApiImpl();
		String profilePath = String.valueOf(LibraryId + "_" + idsUserId + ".xml");		
		if (!loadProfile(LibraryId, idsUserId, profilePath)) {
			throw new IllegalArgumentException("user's profile required: " + idsUserId);
		}
		
		// prepare for content-extracting
		File appCacheFile = mContext.getCacheDir();
		// All PDFs share one cache/pdf folder, so opening another PDF deletes the previous
		// decrypted copy.
		File extractDir = new File(appCacheFile, "pdf");

		if (extractDir.exists()) {
			try {
				FileManager.deleteFiles(extractDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean res = extractDir.mkdirs();
		if (!res) {
			throw new RuntimeException("mkdir failed : " + extractDir.getPath());
		}		
		
		String tempName = strFileName + "__tmp";
		// Rebuilds the side-folder name that pdfSave used. abc.pdf gives abc.pdf__tmp, and cutting
		// at its last dot leaves abc, the name pdfSave gave the folder holding META-INF.
		File tempDir = new File(FileManager.getBooksDirectory(mContext, LibraryId, idsUserId), tempName.substring(0, tempName.lastIndexOf(".")));
		if(!tempDir.exists()) {
			tempDir.mkdirs();
		}
		
		try {
			byte[] rightsXmlBytes = readFile(tempDir +  "/META-INF/rights.xml", false);
			byte[] encXmlBytes = readFile(tempDir + "/META-INF/encryption.xml", false);

			String fileData = new String(rightsXmlBytes);

			// 여기서 eBook 정보파일 오픈
			Log.d("INFO ", " [2-1] read eBook.. : " + eBookName);
			FileInputStream fis = new FileInputStream(file);
			// The header bytes are kept so that their length can be skipped when the content is
			// decrypted below; the stream is closed before verification starts.
			byte[] header = IDSDRMClient.readIDSHeader(fis);
			Map<String, String> decryptInfo = IDSDRMClient.extractIDSHeader(header);
			fis.close();

			Map verifyInfo = idscApi.parseAndVerifyXRML(14, rightsXmlBytes, profileInfo.get(IDS_SERVER_KID));
			String failCode = (String)verifyInfo.get("fail.code");
			if (failCode != null) {
				String failMsg = (String)verifyInfo.get("fail.msg");
				Log.e(TAG, "verify XrML.. FAILED : (" + failCode + ") " + failMsg);

				return null;
			}

			String notAfter = (String)verifyInfo.get("ids-xrml-notAfter");
			String curTime;
			if (SERVICE_NAME.equalsIgnoreCase("IDS-KT") || SERVICE_NAME.equalsIgnoreCase("IDS-IN3")) {
				curTime = TimeUtil.getTimeStamp_utc();
			} else {
				curTime = IDSClientApiImpl.getTimeStamp_0900();
			}
			if (!notAfter.equals("UNLIMITED")) {
				if (curTime.compareTo(notAfter) > 0) {
					Log.e(TAG, "check validity.. FAILED : notAfter (" + notAfter + ")");

					return null;
				}
			}

			String eBookId_from_rights = (String)verifyInfo.get("ids-xrml-eBookId");
			String eBookId_from_ebook = String.valueOf(eBookId_from_rights);
			if (dcType.equalsIgnoreCase("DIR")) {
				eBookId_from_ebook = contentElm.element("eBookId").getText();
			}
			if (!eBookId_from_rights.equals(eBookId_from_ebook)) {
				return null;
			}

			String keyName = (String)verifyInfo.get("ids-xrml-keyname");
			String userId_from_rights = keyName.substring(0, keyName.indexOf(":"));
			String userId_from_profile = idsUserId;
			if (!userId_from_rights.equals(userId_from_profile)) {
				return null;
			}


			String serviceName_from_rights = (String)verifyInfo.get("ids-xrml-serviceName");
			String serviceName_from_profile = SERVICE_NAME;
			if (!serviceName_from_rights.equals(serviceName_from_profile)) {
				Log.e(TAG, "invalid license's service-name: " + serviceName_from_rights + ", current service-name: " + serviceName_from_profile);

				return null;
			}


			/*
			 * get-Kek-Priv and decrypt CEK
			 */

			Document encXmlDoc = XMLUtil.decodeDocument(encXmlBytes);
			Element encXmlElm = encXmlDoc.getRootElement();
			Element encKeyElm = encXmlElm.element("EncryptedKey");
			String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
			int resCode = idscApi.decryptCEK(1, 14, idsUserId, profileInfo.get(SESSION_USER_PASS_MAC), profileInfo.get(IDS_USER_KEK_PRIV), b64EK);
			if (resCode != 0) {
				Log.e(TAG, "decrypt cek.. FAILED : (" + resCode + ")");

				return null;
			}

			/*
			 * content decryption - pdf 파일 복호
			 */
			int ceAlg;

			// GET Algorithm
			ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDoc, ebookId);
			// The algorithm is looked up with ebookId as the entry path. For 0 nothing is written,
			// and the returned folder stays empty.
			Log.d("INFO ", " [5-2] content-encryption alg. : " + ceAlg);
			if (ceAlg == 0) {
				Log.d("ERROR ", " [5-3] this resource is not encrypted !");
			} else {
			    FileInputStream fin = null;
			    FileOutputStream fout = null;
			    try {
			    	fin = new FileInputStream(file);
			    	fout = new FileOutputStream(new File(extractDir.getAbsolutePath(), "pdf.pdf"));

			    	// Skipping the header leaves only ciphertext. remain counts the bytes after
			    	// the header: a 1000-byte file with a 64-byte header gives 936.
			    	fin.skip(header.length);
			    	int remain = (int) file.length() - header.length;
			    	idscApi.decryptContent(ceAlg, fin, remain, fout);
			    } catch (Exception e) {
			    	e.printStackTrace();

			    	throw new RuntimeException("unexpected io-exception occured: " + e, e);
			    } finally {
			    	if (fin != null) {
			    		try { fin.close(); } catch (Exception e) {}
			    	}
			    	if (fout != null) {
			    		try { fout.close(); } catch (Exception e) {}
			    	}
			    }
			}
			setPermission(extractDir, true, true, true, false);
		} catch (Exception e) {
			throw new RuntimeException("unexpected exception occured: " + e, e);
		}
		Log.e("[KREADER:drm]", extractDir.getAbsolutePath());
		return extractDir;
		
	}

	public File verifyAndDecryptNoneDrmForPDF(String LibraryId, String idsUserId, File file) {

		Log.i(TAG, " ---------- [ NONE-DRM verifyAndDecryptNoneDrmForPDF() start ] ---------- : " + idsUserId + ", " + file.getPath());


		// prepare for content-extracting
		File appCacheFile = mContext.getCacheDir();
		// Unzips the file into the shared cache/pdf folder without any license check, so the
		// unprotected input must be a ZIP archive.
		File extractDir = new File(appCacheFile, "pdf");


		if (extractDir.exists()) {
			try {
				FileManager.deleteFiles(extractDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean res = extractDir.mkdirs();
		if (!res) {
			throw new RuntimeException("mkdir failed : " + extractDir.getPath());
		}

		try {
			AndroidZipUtil4IDS.decompressFile(file, extractDir);
		} catch (IOException e) {
			throw new RuntimeException("unexpected exception occured: " + e, e);
		}
		setPermission(extractDir, true, true, true, false);


		return extractDir;
	}

	/**
	 * Deletes the three cache folders that the open methods fill: epub, cpub and pdf.
	 */
	public static void removeAppCacheDirectory(Context context) {
		removeEpubCacheDirectory(context);
		removeCpubCacheDirectory(context);
		removePdfCacheDirectory(context);
	}

	public static void removeEpubCacheDirectory(Context context) {
		File appCacheFile = context.getCacheDir();
		File epubDir = new File(appCacheFile, "epub");
		IDSClientManager.setPermission(epubDir, true, true, true, false);

		// Deletion errors are printed and swallowed, so cache cleanup never throws to its caller.
		try {
			if (epubDir.exists()) {
				FileManager.deleteFiles(epubDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeCpubCacheDirectory(Context context) {
		File appCacheFile = context.getCacheDir();
		File cpubDir = new File(appCacheFile, "cpub");
		IDSClientManager.setPermission(cpubDir, true, true, true, false);

		try {
			if (cpubDir.exists()) {
				FileManager.deleteFiles(cpubDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removePdfCacheDirectory(Context context) {
		File appCacheFile = context.getCacheDir();
		File pdfDir = new File(appCacheFile, "pdf");
		IDSClientManager.setPermission(pdfDir, true, true, true, false);

		try {
			if (pdfDir.exists()) {
				FileManager.deleteFiles(pdfDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 ********************************************
	 * private methods
	 ********************************************
	 */

	/**
	 * 1단계: download-uri, ebook-id, filename, license-id
	 */
	private SocketResultSet getDownloadUri(String drmUrl, String licenseId) throws Exception {

		// Sends get-download-uri-v1_5 with the license id, encrypted with the session key and tied
		// to the handshake's session id. Only a 000 reply is decrypted and has its file name,
		// download URI, e-book id and license id copied; any other code carries just the code and
		// message.
		SocketResultSet resultSet = new SocketResultSet();
		List<String[]> param = new ArrayList<String[]>();
		param.add(new String[]{ IDS_LICENSE_ID, licenseId });
		// The unique id from login is preferred, and the session user id covers profiles that lack
		// one.
		String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
		if (TextUtils.isEmpty(idsUserId)) {
			idsUserId = profileInfo.get(SESSION_USER_ID);
		}
		ReqMessage reqMsg = new ReqMessage(idsUserId, "get-download-uri-v1_5", param);
		reqMsg.applyEncrypt(keyInfo);
		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);

		byte[] respContent;
		respContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(respContent);
		resultSet.setResCode(respMsg.getResultCode());
		resultSet.setResMessage(respMsg.getResultMessage());

		if (resultSet.getResCode().equals("000")) {
			respMsg.applyDecrypt(keyInfo);

			// The index argument 0 picks the first value of each parameter, the same indexing that
			// _selectLicenseInfo walks through with 0, 1, 2 and so on.
			resultSet.putValue(IDS_EBOOK_FILE_NAME, respMsg.getParamValue(IDS_EBOOK_FILE_NAME, "0"));
			resultSet.putValue(IDS_EBOOK_DOWNLOAD_URI, respMsg.getParamValue(IDS_EBOOK_DOWNLOAD_URI, "0"));
			resultSet.putValue(IDS_EBOOK_ID, respMsg.getParamValue(IDS_EBOOK_ID, "0"));
			resultSet.putValue(IDS_LICENSE_ID, respMsg.getParamValue(IDS_LICENSE_ID, "0"));
		}

		return resultSet;

	}

	/**
	 * 2단계 eBook 다운로드
	 */

	private int downloadBook(String downloadUri, OutputStream os, SocketManager.DownloadCallBack callback) throws Exception {

		// A plain GET of the download URI without the DRM session. sendNDownload writes the body
		// to os, reports progress through callback and returns the content length, which
		// processDownloadBook does not use.
		SocketManager sm = new SocketManager(downloadUri, "GET");

		int contentLength = sm.sendNDownload(os, callback);

		return contentLength;
	}

	/**
	 * 3단계: get license-info
	 */
	private SocketResultSet getDownloadInfo(String drmUrl, String licenseId) throws Exception {
		// Sends get-download-info for the license. On 000 it copies the Base64 encrypted-key and
		// rights data, plus both ids, for processDownloadBook to decode.
		SocketResultSet resultSet = new SocketResultSet();
		String userId = profileInfo.get(IDS_UNIQUE_ID);
		if (TextUtils.isEmpty(userId)) {
			userId = profileInfo.get(SESSION_USER_ID);
		}
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{ IDS_LICENSE_ID, licenseId });
		ReqMessage reqMsg = new ReqMessage(userId, "get-download-info", params);
		reqMsg.applyEncrypt(keyInfo);

		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
		byte[] respContent;
		respContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(respContent);
		resultSet.setResCode(respMsg.getResultCode());
		resultSet.setResMessage(respMsg.getResultMessage());
		if (resultSet.getResCode().equals("000")) {
			respMsg.applyDecrypt(keyInfo);

			resultSet.putValue("ids.ebook.enckey-data", respMsg.getParamValue("ids.ebook.enckey-data", "0"));
			resultSet.putValue("ids.ebook.rights-data", respMsg.getParamValue("ids.ebook.rights-data", "0"));
			resultSet.putValue("ids.ebook.id", respMsg.getParamValue("ids.ebook.id", "0"));
			resultSet.putValue("ids.license.id", respMsg.getParamValue("ids.license.id", "0"));	
		}   	

		return resultSet;
	}


	private void pdfSave(LibraryItem library, String fileName, byte[] encKeyData, byte[] rightsData, String coverId) throws Exception {

		// Builds <cache>/<fileName>__tmp/META-INF with rights.xml and encryption.xml, then moves
		// the folder into the books directory under the file name without its extension, where
		// verifyAndDecryptForPDF looks for it. The PDF file itself is not changed.
		String extractName = fileName + "__tmp";
		File extractDir = new File(FileManager.getCacheDirectory(mContext), extractName);

		if (!extractDir.exists()) {
			boolean res = extractDir.mkdirs();
			if (!res) {
				throw new RuntimeException("mkdir failed : " + extractDir.getPath());
			}
		}

		File metaDir = new File(extractDir.getPath() + "/META-INF/");
		if (!metaDir.isDirectory()) {
			metaDir.mkdirs();
		}
		File fRights = new File(extractDir.getPath() + "/META-INF/rights.xml");
		File fEncryption = new File(extractDir.getPath() + "/META-INF/encryption.xml");
		

		// createNewFile only ensures that both files exist; writeFile below replaces their
		// contents in any case.
		if(!fRights.exists())
			fRights.createNewFile();
		if(!fEncryption.exists())
			fEncryption.createNewFile();
		
		File file = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
		FileInputStream fis = new FileInputStream(file);
		// The base encryption.xml is carried inside the downloaded file's IDS header under
		// ids.header.encryption-xml.
		Map<String, String> idsHeaderInfo = IDSDRMClient.extractIDSHeader(IDSDRMClient.readIDSHeader(fis));
		fis.close();

		Document encXmlDoc = XMLUtil.decodeDocument(idsHeaderInfo.get("ids.header.encryption-xml").getBytes("UTF-8"));

		Element encKeyElm = XMLUtil.decodeDocument(encKeyData).getRootElement();

		// Adding the EncryptedKey element as a child of the root is what lets the verify methods
		// find EncryptedKey/CipherData/CipherValue later.
		encXmlDoc.getRootElement().add(encKeyElm);
		byte[] encXmlData2 = XMLUtil.encodeXmlObject(encXmlDoc);
		String LogString = new String(encXmlData2,"UTF-8");
		Log.d("LogString", "============================ LogeString : "+LogString);
		Log.e(TAG, extractDir.getPath());
		writeFile(rightsData, extractDir.getPath() + "/META-INF/rights.xml", false);
		writeFile(encXmlData2, extractDir.getPath() + "/META-INF/encryption.xml", false);

		// Example: for abc.pdf the folder is renamed to <books>/abc.
		File file1 = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName.substring(0, fileName.lastIndexOf(".")));
		extractDir.renameTo(file1);
	}



	// unzip the epub, insert key and rights, extract the cover image and zip it again
	private void repackAndSave(LibraryItem library, String fileName, byte[] encKeyData, byte[] rightsData, String coverId) throws IOException {

		// Unzips the downloaded EPUB into <cache>/<fileName>__tmp, adds the EncryptedKey to
		// META-INF/encryption.xml and writes rights.xml. It then decrypts the cover into the cover
		// directory as a PNG, zips the folder back over the original file and deletes the
		// temporary folder.
		String extractName = fileName + "__tmp";
		File extractDir = new File(FileManager.getCacheDirectory(mContext), extractName);
		if (!extractDir.exists()) {
			boolean res = extractDir.mkdirs();
			if (!res) {
				throw new RuntimeException("mkdir failed : " + extractDir.getPath());
			}
		}
		File file = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
		AndroidZipUtil4IDS.decompressFile(file, extractDir);
		Document encXmlDoc = XMLUtil.decodeDocument(readFile(extractDir.getPath() + "/META-INF/encryption.xml", false));

		Element encKeyElm = XMLUtil.decodeDocument(encKeyData).getRootElement();

		encXmlDoc.getRootElement().add(encKeyElm);
		byte[] encXmlData2 = XMLUtil.encodeXmlObject(encXmlDoc);

		writeFile(encXmlData2, extractDir.getPath() + "/META-INF/encryption.xml", false);
		writeFile(rightsData, extractDir.getPath() + "/META-INF/rights.xml", false);

		IDSClientApiImpl idscApi = new IDSClientApiImpl();

		// Re-reading the written file gives a document that already contains the new key element;
		// it is used for the cover's algorithm lookup.
		Document encXmlDocReloaded = XMLUtil.decodeDocument(readFile(extractDir.getPath() + "/META-INF/encryption.xml", false));

		String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
		if (TextUtils.isEmpty(idsUserId)) {
			idsUserId = profileInfo.get(SESSION_USER_ID);
		}
		String b64EK = encKeyElm.element("CipherData").element("CipherValue").getText();
		// The content key is unwrapped here so that the cover can be decrypted below. The result
		// is only logged and does not stop the repack.
		int resCode = idscApi.decryptCEK(1, 14, idsUserId, profileInfo.get(SESSION_USER_PASS_MAC), profileInfo.get(IDS_USER_KEK_PRIV), b64EK);
		Log.d(TAG, "decryptCEK >> result : " + resCode);


		Log.w("__XPC2__", "try to scan .opf: " + extractDir.getPath() + " (" + coverId + ")");
		// The first .opf found in a depth-first walk is used as the package document. Without one,
		// cover extraction is skipped and the book is only rezipped.
		File opf = scanFile(extractDir, ".opf", "");
		if (opf != null) {
			File coverFile = null;
			String cover = null;
			String coverStr = null;
			String coverPath = null;
			Log.w("__XPC2__", "OPF : " + opf.getAbsolutePath());
			byte[] opfBytes = readFile(opf.getAbsolutePath(), false);
			Document opfDoc = getContentAsXMLOpf(opfBytes);
			if (opfDoc != null) {
				Element packageElm = opfDoc.getRootElement();
				Element metadataElm = packageElm.element("metadata");
				String title = null;

				Element titleElm = metadataElm.element("title");
				if (titleElm != null) {
					title = titleElm.getText();
				}
				@SuppressWarnings("unchecked")
				Iterator<Element> i = metadataElm.elementIterator("meta");
				// A meta element named cover or thumbnail supplies the manifest id of the cover;
				// if both appear, the later one in document order wins.
				while (i.hasNext()) {
					Element foo = (Element)i.next();
					String name = foo.attributeValue("name");
					if (name != null) {
						if (name.equals("cover")) {
							cover = foo.attributeValue("content");
							Log.w("__XPC2__", "cover.1-a : " + cover);						
						}
						if(name.equals("thumbnail")) {
							cover = foo.attributeValue("content");
							Log.w("__XPC2__", "cover.1-b : " + cover);
						}
					}
				}
				metadataElm = packageElm.element("manifest");
				@SuppressWarnings("unchecked")
				Iterator<Element> iter = metadataElm.elementIterator("item");
				// The manifest item whose id equals that cover id gives the href. If several
				// match, the last wins; if none matches, coverStr stays null and the cover step is
				// skipped.
				while (iter.hasNext()) {
					Element foo = (Element)iter.next();
					if(foo.attributeValue("id").equals(cover)) {
						coverStr = foo.attributeValue("href");
					}
				}

				coverPath = opf.getParentFile().getPath() + "/" + coverStr;
				Log.w("__XPC2__", "cover.2 : " + coverStr + " -> " + coverPath);							
				boolean oebps_used = opf.getParentFile().getName().toUpperCase().equals("OEBPS");
				boolean ops_used = opf.getParentFile().getName().toUpperCase().equals("OPS");

				// Paths in encryption.xml are relative to the archive root, so an OPF inside OEBPS
				// or OPS adds that folder name. OEBPS/content.opf with href images/c.jpg gives
				// OEBPS/images/c.jpg, and any other parent folder adds nothing.
				String entryPath = (oebps_used || ops_used ? opf.getParentFile().getName() + "/" : "") + coverStr;
				Log.w("__XPC2__", "entry path : " + entryPath);
				if(coverStr != null) {
					int ceAlg = IDSClientApiImpl.getAlgorithmWithEntryPath(encXmlDocReloaded, entryPath);
					Log.d("INFO ", " [5-2] content-encryption alg. : " + ceAlg);
					if (ceAlg != 0) {

						// The decrypted cover goes to the app's external cache under the href's
						// last segment, so images/c.jpg becomes c.jpg.
						String externalCover = mContext.getExternalCacheDir().getAbsolutePath() + "/" + coverStr.substring(coverStr.lastIndexOf("/") + 1);
						FileInputStream fin = null;
						FileOutputStream fout = null;
						try {
							coverFile = new File(coverPath);
							fin = new FileInputStream(coverFile);
							fout = new FileOutputStream(new File(externalCover));
							// The whole cover file is ciphertext, with no header to skip, so
							// remain is its full length.
							int remain = (int) coverFile.length();

							idscApi.decryptContent(ceAlg, fin, remain, fout);
						} catch (Exception e) {
							e.printStackTrace();							
							throw new RuntimeException("unexpected io-exception occured: " + e, e);
						} finally {
							if (fin != null) {
								try { fin.close(); } catch (Exception e) {}
							}
							if (fout != null) {
								try { fout.close(); } catch (Exception e) {}
							}
						}
						

						// On API level 18 and lower, names that contain jpg after the first
						// character are run through JpegConverter before decoding.
						if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && externalCover.toLowerCase().lastIndexOf("jpg") > 0) {
							JpegConverter converter = new JpegConverter();
							converter.convFile(externalCover);
						}

						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
							Bitmap bitmap = BitmapFactory.decodeFile(externalCover, options);
							if(bitmap != null) {
								// The cover file is named by the hashCode of
								// libraryId_userId_fileName, so the same book for the same account
								// always maps to the same cover file name.
								String hashFileName = library.getLibraryId().concat("_").concat(library.getUserId()).concat("_").concat(fileName);
								File copyFile = new File(FileManager.getCoverDirectory(mContext, false), String.valueOf(hashFileName.hashCode()));
								copyFile.createNewFile();
								OutputStream out = new FileOutputStream(copyFile);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							}
							if(bitmap != null) {
								bitmap.recycle();
							}

							// The temporary decrypted cover is removed whether or not a bitmap
							// could be decoded.
							File externalCoverFile = new File(externalCover);
							if(externalCoverFile.exists()) {
								externalCoverFile.delete();
							}
						} catch (IOException e) {
							throw new RuntimeException("unexpected io-exception occured: " + e, e);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else {
						Log.d("ERROR ", " [5-3] this resource is not encrypted !");
					}
				}
			}
		}

		Map<String, String> cfg = new HashMap<String, String>();
		// EPUB requires the mimetype entry to be stored uncompressed, so it is marked
		// METHOD.STORED.
		cfg.put("/mimetype", "METHOD.STORED");
		File file1 = new File(FileManager.getBooksDirectory(mContext, library.getLibraryId(), library.getUserId()), fileName);
		// Rezipping overwrites the downloaded file in the books directory with the repacked
		// archive.
		AndroidZipUtil4IDS.compressFile(cfg, extractDir, new FileOutputStream(file1));
		FileManager.deleteFiles(extractDir);
		System.gc();		
	}

	/**
	 * 한번에 모두 읽는다.
	 * 
	 * @param path
	 * @return byte[]
	 * @throws IOException
	 */
	private byte[] readFile(String path, boolean useAppPrivPath) throws IOException {
		// With useAppPrivPath the name is opened in the app's private files area and sized by
		// available(); otherwise it is a plain path sized by File.length(). The loop repeats read
		// because a single call may return fewer bytes. If the file ends early, for example 60
		// bytes delivered for a 100-byte buffer, an EOFException is thrown.
		byte[] buf;
		FileInputStream fis;

		if(useAppPrivPath) {
			fis = mContext.openFileInput(path);
			buf = new byte[fis.available()];
		} else {
			File file = new File(path);
			fis = new FileInputStream(file);
			buf = new byte[(int)file.length()];
		}

		for(int idx=0; idx<buf.length;) {
			int read = fis.read(buf, idx, buf.length - idx);
			if(read < 0) throw new EOFException("illegal eof reached in _readFile() : " + path);

			idx += read;
		}

		fis.close();

		return buf;
	}
	/**
	 * Resolves entryPath against baseDir and returns null when the canonical result is not under
	 * baseDir. With base /cache/epub/7 the prefix is /cache/epub/7/, so ../x resolves to
	 * /cache/epub/x and is rejected. The added separator also stops a sibling such as
	 * /cache/epub/70 from passing.
	 */
	private static File resolveInsideDir(File baseDir, String entryPath) throws IOException {
		File target = new File(baseDir, entryPath);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			return null;
		}
		return target;
	}

	/**
	 * Depth-first search returning the first file, in listFiles order, whose lower-cased name ends
	 * with lext. indent only grows the log prefix, and the not-found message is logged only at the
	 * top level.
	 */
	private static File scanFile(File dir, String lext, String indent) {
		File[] files = dir.listFiles();
		for (int x=0; x<files.length; x++) {
			if (files[x].isDirectory()) {
				File file = scanFile(files[x], lext, indent + "  ");
				if (file != null) return file;
			} else {
				if (files[x].getName().toLowerCase().endsWith(lext)) {
					Log.d(TAG, indent + "  - sub-files[" + x + "]: '" + lext + "' has detected !");
					
					return files[x];
				}
			}
		}

		if (indent.length() == 0) {
			Log.d(TAG, indent + "+ dir: " + dir.getPath() + ", '" + lext + "' has not detected !!");
		}

		return null;
	}

	/**
	 * Parses OPF bytes with SAXReader and returns null for null input. External general and
	 * parameter entities are turned off where the parser supports those features; otherwise the
	 * settings are silently skipped. Any parse error becomes an IllegalArgumentException.
	 */
	private Document getContentAsXMLOpf(byte[] contentBytes) throws IOException {
		if (contentBytes == null) {
			return null;
		}

		Document document;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(contentBytes);
			SAXReader reader = new SAXReader();
			// do not resolve external entities of downloaded content
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}

			document = reader.read(bais);
		} catch (Exception e) {
			throw new IllegalArgumentException("unexpected error occurs in xml decoding : " + e);
		}

		return document;
	}

	/**
	 * 4단계: library to mark as downloaded
	 */
	private SocketResultSet setLicenseAsActivated(String drmUrl, String linceseId) throws Exception {
		// Step 4: sends set-license-as-activated for the license and returns only the reply's code
		// and message; the reply body is not decrypted.
		String idsUserId = profileInfo.get(IDS_UNIQUE_ID);
		if (TextUtils.isEmpty(idsUserId)) {
			idsUserId = profileInfo.get(SESSION_USER_ID);
		}
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{ IDS_LICENSE_ID, linceseId });
		ReqMessage reqMsg = new ReqMessage(idsUserId, "set-license-as-activated", params);
		reqMsg.applyEncrypt(keyInfo);

		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
		byte[] respContent;
		respContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(respContent);
		return new SocketResultSet(respMsg.getResultCode(), respMsg.getResultMessage());
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes affect later requests.
	 */
	public Map<String, String> getProfileInfo() {
		return profileInfo;
	}

	/**
	 * handshake
	 * 
	 * @param drmUrl
	 */
	private boolean handshake(String drmUrl) {
		// Two round trips: initHandshake obtains the server certificate and a nonce along with the
		// session id, then handshakeKex returns the nonce and sets keyInfo. It returns true only
		// when both reply 000. Exceptions are logged and give false.
		boolean result = false;
		Log.d(TAG, "handshake >> drmUrl : " + drmUrl);
		
		
		isHandshake = false;
		
		SocketResultSet resultset;
		try {
			resultset = initHandshake(drmUrl);
		} catch (Exception e) {
			Log.e(TAG, "handshake : " + e.toString());
			return result;
		}
		if (resultset.getResCode().equals("000")) {
			try {
				resultset = handshakeKex(drmUrl, resultset);
			} catch (Exception e) {
				Log.e(TAG, "handshake : " + e.toString());
				return result;
			}
			if (resultset.getResCode().equals("000")) {
				Log.d(TAG, "[handshake] handshake-kex.. ok" +
						", hnd-finished  : " + resultset.getValue(IDS_DRM_HND_FINISH) + "\n");
				
				isHandshake = true;
				result = true;
			}
		}
		
		return result;
	}
	
	
	/**
	 * init handshake
	 * 
	 * @param drmUrl
	 * @return ids.km.cert, ids.secure.nonce
	 * @throws Exception
	 */
	private SocketResultSet initHandshake(String drmUrl) throws Exception {
		Log.d(TAG, "initHandshake >> drmUrl : " + drmUrl);

		
		// Sends handshake-init with no user and no parameters. It always stores the new session
		// id, even when the reply code is not 000. On 000 the certificate and nonce are copied for
		// handshakeKex.
		SocketResultSet resultset = new SocketResultSet();
		byte[] resContent;
		ReqMessage reqMsg = new ReqMessage(null, "handshake-init", null);
		SocketManager sm = new SocketManager(drmUrl, "POST");
		resContent = sm.send(reqMsg.encode());
		sessionId = sm.getSessionId();
		
		RespMessage respMsg = new RespMessage(resContent);
		resultset.setResCode(respMsg.getResultCode());
		resultset.setResMessage(respMsg.getResultMessage());
		Log.d(TAG, "initHandshake >> result code : " + resultset.getResCode());
		
		if (resultset.getResCode().equals("000")) {
			resultset.putValue(IDS_DRM_CERT, respMsg.getParamValue(IDS_DRM_CERT));
			resultset.putValue(IDS_DRM_NONCE, respMsg.getParamValue(IDS_DRM_NONCE));
		}

		return resultset;
	}
	
	
	/**
	 * handshaking
	 * @param drmUrl
	 * @param resultset
	 * @return ids.km.cert, ids.secure.nonce, ids.hnd.finished
	 * @throws Exception
	 */
	private SocketResultSet handshakeKex(String drmUrl, SocketResultSet resultset) throws Exception {
		Log.d(TAG, "handshakeKex >> drmUrl : " + drmUrl);

		
		// Echoes the server nonce in handshake-kex. applyEnvelop seals the request with the server
		// certificate and returns the session key, which is stored in keyInfo before the request
		// is sent. That key is then used to decrypt the 000 reply and every later request and
		// reply.
		byte[] resContent;
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{ IDS_DRM_NONCE, resultset.getValue(IDS_DRM_NONCE) });
		ReqMessage reqMsg = new ReqMessage(null, "handshake-kex", params);
		this.keyInfo = reqMsg.applyEnvelop(resultset.getValue(IDS_DRM_CERT));
		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
		resContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(resContent);
		resultset.setResCode(respMsg.getResultCode());
		resultset.setResMessage(respMsg.getResultMessage());
		Log.d(TAG, "handshakeKex >> result code : " + resultset.getResCode());
		
		if (resultset.getResCode().equals("000")) {
			
			respMsg.applyDecrypt(keyInfo);
			resultset.putValue(IDS_DRM_HND_FINISH, respMsg.getParamValue(IDS_DRM_HND_FINISH));
		}

		return resultset;
	}

	/**
	 * user login
	 * 
	 * @param userId
	 * @param passwd
	 * @return user-login result for protocol 1.5 series
	 * @throws Exception 
	 */
	private SocketResultSet userLogin_v1_5(String userId, String passwd, String drmUrl) throws Exception {
		// Sends the user id, password, system type 14 and ANDROID_ID as user-login-v1_5, encrypted
		// with the session key. For 000 or 001 it decrypts the reply and copies the public and
		// wrapped private key, the server signing key id and the unique id; these become the
		// profile fields.
		SocketResultSet resultSet = new SocketResultSet();
		byte[] resContent;
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{ "ids.user.id", userId });
		params.add(new String[]{ "ids.user.passwd-ext", passwd });	
		params.add(new String[]{ "ids.user.sys-type", String.valueOf(14) });
		params.add(new String[]{ "ids.user.sys-info", getAndroidId() });
		ReqMessage reqMsg = new ReqMessage(userId, "user-login-v1_5", params);
		reqMsg.applyEncrypt(keyInfo);
		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
		resContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(resContent);
		Log.d("IDSClienetManager", "mSessionId : " + sm.getSessionId());
		resultSet.setResCode(respMsg.getResultCode());
		resultSet.setResMessage(respMsg.getResultMessage());
		Log.d(TAG, "userLogin_v1_5 >> result code : " + resultSet.getResCode());
		
		if (resultSet.getResCode().equals("000") || resultSet.getResCode().equals("001")) {
			respMsg.applyDecrypt(keyInfo);
			resultSet.putValue(IDS_USER_KEK_PUB, respMsg.getParamValue(IDS_USER_KEK_PUB));
			resultSet.putValue(IDS_USER_KEK_PRIV, respMsg.getParamValue("ids.user.kek-pbe-priv"));
			resultSet.putValue("ids.server.sign-pub.kid", respMsg.getParamValue("ids.server.sign-pub.kid"));
			resultSet.putValue("ids.user.unique-id", respMsg.getParamValue("ids.user.unique-id"));
		}

		return resultSet;
	}
	
	
	
	/*
	 ********************************************
	 * internal methods
	 ********************************************
	 */

	/**
	 * save user-profile
	 * 
	 * @param profilePath
	 * @return
	 */
	private boolean saveProfile(String LibraryId, String profilePath, Map<String, String> profileInfo) {
		// Installs the given map as profileInfo before writing, so the in-memory session changes
		// even if the file write fails. The XML omits the plain password and, when present,
		// includes LoginUserInputID and UniqueID.
		this.profileInfo = profileInfo;
		
		profileLoadState = false;


		// build up xml-profile
		Log.d(TAG, "[saveProfile] write profile.. : " + profilePath);
		
		String profileXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "\r\n"
			+ "<ViewerProfile version=\"1.5\">\r\n"
			+ "  <ServiceName>" + SERVICE_NAME + "</ServiceName>\r\n"
			+ "  <UserID>" + profileInfo.get(SESSION_USER_ID) + "</UserID>\r\n"
			+ (profileInfo.get(LOGIN_USER_INPUT_ID) != null ? "  <LoginUserInputID>" + profileInfo.get(LOGIN_USER_INPUT_ID) + "</LoginUserInputID>\r\n" : "")
			+ (profileInfo.get(IDS_UNIQUE_ID) != null ? "  <UniqueID>" + profileInfo.get(IDS_UNIQUE_ID) + "</UniqueID>\r\n" : "")
			+ "  <PasswdHash>" + profileInfo.get(SESSION_USER_PASS_MAC) + "</PasswdHash>\r\n"
			+ "  <SignPubKid>" + profileInfo.get(IDS_SERVER_KID) + "</SignPubKid>\r\n"
			+ "  <KekPub>" + profileInfo.get(IDS_USER_KEK_PUB) + "</KekPub>\r\n"
			+ "  <KekPriv>" + profileInfo.get(IDS_USER_KEK_PRIV) + "</KekPriv>\r\n"
			+ "</ViewerProfile>\r\n";
		
		try {
			byte[] profile = profileXml.getBytes("UTF-8");

			// encrypt profile-xml-content using ids's profile-protection-algorithm
			String profileKeyId = profileInfo.get(IDS_UNIQUE_ID) != null ? profileInfo.get(IDS_UNIQUE_ID) : profileInfo.get(SESSION_USER_ID);
			byte[] encProfileData = new IDSClientApiImpl().encryptProfile(1, 14, profileKeyId, profile);

			// Written to app-private storage with MODE_PRIVATE under the plain profile name,
			// replacing any earlier profile for the same library and user.
			this.writeFile(encProfileData, profilePath, true);

			Log.d(TAG, "[saveProfile] write profile.. ok : " + profilePath);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		profileLoadState = true;
		
		return true;
	}
	
	/**
	 * load user-profile
	 * 
	 * @param profilePath
	 * @return
	 */
	public boolean loadProfile(String LibraryId, String idsUserId, String profilePath) {
		// Reads and decrypts the profile for idsUserId. It accepts the profile only when its
		// UniqueID, or UserID when UniqueID is absent, equals idsUserId and its service name
		// matches SERVICE_NAME. Example: UserID u1 with no UniqueID passes only for idsUserId u1.
		// On success it overwrites the profile keys in profileInfo and leaves other keys such as
		// SESSION_USER_PASS untouched.
		profileLoadState = false;
		
		Log.i(TAG, "[loadProfile] read profile ..(" + idsUserId + ") : " + profilePath);
		
		byte[] encProfile;
		try {
			encProfile = this.readFile(profilePath, true);
			Log.i(TAG, "[loadProfile] read profile.. ok, " + encProfile.length + " bytes");

		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
		// call idsc-api
		byte[] profileBytes = new IDSClientApiImpl().decryptProfile(1, 14, idsUserId, encProfile);
		// decryptProfile signals failure with null, for example when the profile was encrypted
		// under a different user id.
		if (profileBytes == null) {
			Log.e(TAG, "[loadProfile] decrypt profile.. FAILED");
			
			return false;
		} else {
			Log.i(TAG, "[loadProfile] decrypt profile.. ok, " + profileBytes.length + " bytes");
		}
		
		Document profileDoc = XMLUtil.decodeDocument(profileBytes);
		Element profileElm = profileDoc.getRootElement();
		String p_serviceName = profileElm.element("ServiceName").getText();
		String p_userId = profileElm.element("UserID").getText();
		Element loginUserInputIdElm = profileElm.element("LoginUserInputID");
		String p_loginUserInputId;
		if (loginUserInputIdElm != null) {
			p_loginUserInputId = loginUserInputIdElm.getText();
		} else {
			p_loginUserInputId = null;
		}
		Element uniqueIdElm = profileElm.element("UniqueID");
		String p_uniqueId;
		if (uniqueIdElm != null) {
			p_uniqueId = uniqueIdElm.getText();
		} else {
			p_uniqueId = null;
		}
		String p_passwdHash = profileElm.element("PasswdHash").getText();
		String p_signPubKid = profileElm.element("SignPubKid").getText();
		String p_kekPub = profileElm.element("KekPub").getText();
		String p_kekPriv = profileElm.element("KekPriv").getText();
		
		String p_idsUserId;
		if (p_uniqueId != null) {
			p_idsUserId = p_uniqueId;
		} else {
			p_idsUserId = p_userId;
		}
		
		if (p_idsUserId == null || !p_idsUserId.equals(idsUserId)) {
			Log.e(TAG, "[loadProfile] invalid profile's user-id: " + p_idsUserId + ", current user-id: " + idsUserId);
			
			return false;
		} else {
			if (!p_serviceName.equals(IDSClientManager.SERVICE_NAME)) {
				Log.e(TAG, "[loadProfile] invalid profile's service-name: " + p_serviceName + ", current service-name: " + IDSClientManager.SERVICE_NAME);
				
				return false;
			} else {

				profileInfo.put(SESSION_USER_ID, p_userId);
				profileInfo.put(SESSION_USER_PASS_MAC, p_passwdHash);
				profileInfo.put(IDS_USER_KEK_PUB, p_kekPub);
				profileInfo.put(IDS_USER_KEK_PRIV, p_kekPriv);
				profileInfo.put(IDS_SERVER_KID, p_signPubKid);
				// A profile without UniqueID stores null here, so request methods fall back to
				// SESSION_USER_ID.
				profileInfo.put(IDS_UNIQUE_ID, p_uniqueId);
				profileInfo.put(LOGIN_USER_INPUT_ID, p_loginUserInputId);
				
				
				profileLoadState = true;

				Log.i(TAG, "[loadProfile] read profile.. ok (" + idsUserId + ") -> userId: " + p_userId);
				
				return true;
			}
		}
	}
	
	


	/**
	 * write file, either into application-private storage or to the given path
	 * 
	 * @param data
	 * @param path
	 */
	private void writeFile(byte[] data, String path, boolean useAppPrivPath) throws IOException {
		// With useAppPrivPath the name is opened in the app's private files area in MODE_PRIVATE;
		// otherwise it is a plain path. Either way the file is replaced, not appended to.
		FileOutputStream fos;

		if(useAppPrivPath) {
			fos = mContext.openFileOutput(path, Context.MODE_PRIVATE);
		} else {
			fos = new FileOutputStream(path);
		}

		fos.write(data);
		fos.close();
	}

	
	/*
	 ********************************************
	 * ids-1.5 specific methods
	 ********************************************
	 */

	public List<LicenseItem> selectLicenseInfo(String LibraryId, String drmUrl, String condStr) {
		// Lists licenses for the current profileInfo; returns null on failure, which callers must
		// handle.
		return selectLicenseInfo(profileInfo, LibraryId, drmUrl, condStr);
	}
	
	/**
	 * 
	 * @param sessionInfo
	 * @param condStr
	 * 	- "ALL" => all licenses
	 * 	- "status in (2, 3)" => activated and purchased
	 * @return list of LicenseItem
	 */
	private List<LicenseItem> selectLicenseInfo(Map<String, String> sessionInfo, String LibraryId, String drmUrl, String condStr) {
		return selectLicenseInfo(sessionInfo, LibraryId, drmUrl, condStr, false);
	}
	
	/**
	 * Returns the license list, or null when the request throws or fails and cannot be recovered.
	 * Codes 203, 239 and the local 8138 for a map without a user id lead to one handshake, a login
	 * with the stored input id and password, and a recursive call with retry set.
	 */
	private List<LicenseItem> selectLicenseInfo(Map<String, String> sessionInfo, String LibraryId, String drmUrl, String condStr, boolean retry) {
		SocketResultSet resultSet = new SocketResultSet();
		try{
			if(sessionInfo.get(IDSClientManager.SESSION_USER_ID) != null) {
				resultSet = _selectLicenseInfo(sessionInfo, drmUrl, condStr);
			}
			else {
				resultSet.setResCode("8138");
				resultSet.setResMessage("idscMgr is reinstantiated");
			}
		}catch(Exception e){
			e.printStackTrace();
	    	return null;
	    }

		if (!resultSet.getResCode().equals("000")) {
			Log.d(TAG, "[*] select-license-info.. FAILED : (err." + resultSet.getResCode() + ") " + resultSet.getResMessage());
			if (!retry && (resultSet.getResCode().equals("203") || resultSet.getResCode().equals("239") || resultSet.getResCode().equals("8138"))) {
				if(handshake(drmUrl)) {
					Log.i(TAG, "@@@ userLogin >> sessionInfo.get(LOGIN_USER_INPUT_ID) : " + sessionInfo.get(LOGIN_USER_INPUT_ID));
					boolean isLogin = userLogin(LibraryId, sessionInfo.get(LOGIN_USER_INPUT_ID), sessionInfo.get(SESSION_USER_PASS), drmUrl, true);
					if (isLogin) {
						return selectLicenseInfo(sessionInfo, LibraryId, drmUrl, condStr, true);
					}
				}
			}
			return null;
		}

		return resultSet.getLicenseList();
	}

	private SocketResultSet _selectLicenseInfo(Map<String, String> sessionInfo, String drmUrl, String cond) throws Exception {
		// Sends select-license-info with the status condition, using ALL when cond is null. On 000
		// it decrypts the reply and reads ids.license.info at index 0, 1, 2 and so on until a
		// value is missing; two licenses give indexes 0 and 1, and the loop stops at 2.
		SocketResultSet resultSet = new SocketResultSet();
		List<String[]> params = new ArrayList<String[]>();
		if (cond == null) {
			params.add(new String[]{ "ids.license-cond.status", "ALL" });
		} else {
			params.add(new String[]{ "ids.license-cond.status", cond });
		}
		
		String idsUserId;
		if(sessionInfo.get(IDSClientManager.IDS_UNIQUE_ID) != null) {
			idsUserId = sessionInfo.get(IDSClientManager.IDS_UNIQUE_ID);
		}
		else {
			idsUserId = sessionInfo.get(IDSClientManager.SESSION_USER_ID);
		}
		ReqMessage reqMsg = new ReqMessage(idsUserId, "select-license-info", params);
		reqMsg.applyEncrypt(keyInfo);
		SocketManager sm = new SocketManager(drmUrl, "POST", sessionId);
		byte[] respContent;
		respContent = sm.send(reqMsg.encode());

		RespMessage respMsg = new RespMessage(respContent);
		resultSet.setResCode(respMsg.getResultCode());
		resultSet.setResMessage(respMsg.getResultMessage());
		if (resultSet.getResCode().equals("000")) {
			respMsg.applyDecrypt(keyInfo);

			List<LicenseItem> licenseList = new ArrayList<LicenseItem>();
			for(int i=0; ; i++) {
				String licenseInfo_i = respMsg.getParamValue("ids.license.info", String.valueOf(i));
				if (licenseInfo_i == null) {
				    break;
				} else {
					licenseList.add(LicenseItem.parserLicenseFromXmlText(licenseInfo_i));
				}
			}
			resultSet.setLicenseList(licenseList);
		}

		return resultSet;
	}
	
	/**
	 * Returns ANDROID_ID, or a fixed test id when it is not available.
	 * 
	 * @return Android ID
	 */
	public static String getAndroidId() {
		// Needs the singleton to exist already, because it reads the context through
		// getInstance(). When ANDROID_ID is null it returns a fixed test id.
		String android_id = Settings.Secure.getString(getInstance().mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_id == null) {
			android_id = "1111-TEST-ANDROID";
		}
        
		return android_id;
	}
	
	public static void setPermission(File f, boolean readable, boolean writable, boolean executable, boolean ownerOnly) {
	}

	public String FolderMaker(String strPath) {
		
		// Builds PDF/<id>/META-INF beside the given file and returns its absolute path, or an
		// empty string on any exception. Example: /a/b/book.pdf creates /a/b/PDF, /a/b/PDF/book
		// and /a/b/PDF/book/META-INF. Each level uses mkdir, so the parent must be created first,
		// which is why the calls run in this order.
		String strRootPathF = "";
		String strFileName = "";
		String strEBookID = "";
		int tmpPos;

		try {
			int idx = strPath.lastIndexOf("/");
			if (idx >= 0) {
				strFileName = strPath.substring(idx + 1);
				strRootPathF = strPath.substring(0, idx + 1);
			} else {
				strFileName = strPath;
			}

			// A name with no dot gives -1 here, so substring throws and the method returns an
			// empty string.
			tmpPos = strFileName.lastIndexOf(".");
			strEBookID = strFileName.substring(0, tmpPos);

			File pdfDir = new File(strRootPathF, "PDF");
			if (!pdfDir.exists()) pdfDir.mkdir();

			File pdfFileDir = new File(strRootPathF + "PDF/", strEBookID);
			if (!pdfFileDir.exists()) pdfFileDir.mkdir();

			File pdfMataDir = new File(strRootPathF + "PDF/" + strEBookID + "/", "META-INF");
			if (!pdfMataDir.exists()) pdfMataDir.mkdir();

			strRootPathF = pdfMataDir.getAbsolutePath();
		} catch(Exception e){
			e.printStackTrace();
			strRootPathF = "";
		}
		
		return strRootPathF;
	}
}
