package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.Util;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync20.android.api.XDRM_CTRL_CONTEXT;
import com.talsara.xsync20.android.api.XDRM_KEYOBJ;
import com.talsara.xsync20.android.api.XSync20API;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Wraps one DRM file, or in buffer mode a header and license handed in, and opens decrypting
 * streams over it once the license passes its date check.
 */
public class XSyncContent {
	public static final int MAX_DEVICE_KEY_SIZE = 32;

	/**
	 * Shared by every instance. Running mode 0 needs it set up through initializeKeyObj before any
	 * content is initialized.
	 */
	private static XDRM_KEYOBJ crrKeyObj = new XDRM_KEYOBJ();

	private File drmFile = null;
	private String deviceKey = null;

	private XSyncHeader xSyncHeader = null;
	private XSyncLicense xSyncLicense = null;
	private SimpleLogger log = null;

	private int cipherOffset = 0;
	private int cipherRunningMode = 0;
	private boolean antiRollbackTime = true;
	private boolean bufferBasedMode = false;
	private boolean drmInfoInitialized = false;

	private XDRM_CTRL_CONTEXT crrContext = null;

	/**
	 * A null drmFile switches on buffer mode. initialize() runs last because it reads the fields
	 * set above.
	 */
	public XSyncContent(File drmFile, String deviceKey, int cipherRunningMode)
			throws XSyncException {
		this.log = SimpleLogger.getInstance();
		this.crrContext = new XDRM_CTRL_CONTEXT();

		this.drmFile = drmFile;
		this.deviceKey = deviceKey;
		this.cipherRunningMode = cipherRunningMode;

		if (drmFile == null) {
			log.debug(this, "Buffer-based Mode :: ON");
			this.bufferBasedMode = true;
		} else {
			log.debug(this, "DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
			log.debug(this, "Buffer-based Mode :: OFF");
			this.bufferBasedMode = false;

		}

		initialize();
	}

	/**
	 * Works only while the shared key object has no native pointer. A second call without
	 * uninitializeKeyObj in between throws instead of replacing the key.
	 */
	public static int initializeKeyObj(String deviceKey, int mode)
			throws XSyncException {
		int retval = -1;

		if (0 == crrKeyObj.getCPtr(crrKeyObj)) {
			retval = XSync20API.XDRM_Initialize(deviceKey, crrKeyObj, 0);
			XSyncException.checkError(retval);
		} else {
			throw new XSyncException(
					2147795203L,
					"previous key remains as uninitialized");
		}

		return retval;
	}

	/**
	 * Returns -1 without calling the native layer only when the key object is null.
	 */
	public static int uninitializeKeyObj() {
		int retval = -1;

		if (null != crrKeyObj) {
			retval = XSync20API.XDRM_UnInitialize(crrKeyObj);
		}

		return retval;
	}

	public boolean isBufferBasedMode() {
		return this.bufferBasedMode;
	}

	private void setBufferBasedMode(boolean mode) {
		this.bufferBasedMode = mode;
	}

	/**
	 * Defaults to running mode 1, where decryption uses the content key taken from the license.
	 */
	public XSyncContent(File drmFile, String deviceKey) throws XSyncException {
		this(drmFile, deviceKey, 1);
	}

	/**
	 * 컨텐츠를 초기화 하는 함수
	 * 
	 * @throws XSyncException
	 * 
	 */
	public void initialize() throws XSyncException {
		FileInputStream fis = null;

		BufferedInputStream bis = null;
		try {
			// Buffer mode reads no file. Header and license must be set through setHeader and
			// setLicense first, or the content stays uninitialized and nothing throws.
			if (true == bufferBasedMode) {
				if (xSyncHeader == null || xSyncLicense == null) {
					drmInfoInitialized = false;
					return;
				} else if ((xSyncHeader.isXsyncFile())
						&& (xSyncHeader.isSupportedVersion())) {

					// In buffer mode the encrypted data starts at offset 0.
					cipherOffset = 0;
				}
				drmInfoInitialized = true;
				return;
			} else {
				if (this.drmFile == null) {
					throw new XSyncException(
							2147942487L, "drmFile is null." );
				} else if (this.drmFile.length() == 0) {
					throw new XSyncException(
							2147942487L,
							"drm file doesn not exist or empty. - "
									+ this.drmFile.getAbsolutePath() );
				} else if (this.deviceKey == null) {
					throw new XSyncException(
							2147942487L, "device key is null." );
				}
				fis = new FileInputStream(drmFile);
				bis = new BufferedInputStream(fis);
				
				log.debug(this, "START INITIALIZE DRM FILE :: [" + drmFile.getAbsolutePath() + "]" );
				// Header and license are read in sequence from the same stream, so the header must
				// be parsed first. The license is read only when the header is a supported XSync
				// file.
				this.xSyncHeader = new XSyncHeader(bis, this.deviceKey, 1);
				if ((xSyncHeader.isXsyncFile())
						&& (xSyncHeader.isSupportedVersion())) {

					this.xSyncLicense = new XSyncLicense(bis, this.deviceKey, 0);
					
					// Encrypted data starts right after both blocks, for example a 64-byte header
					// and a 128-byte license give offset 192. For an unsupported file it stays 0.
					cipherOffset = (xSyncHeader.getHeaderSize() + xSyncLicense.getLicenseBlockSize());
				}
				
				// Mode 0 decrypts through the native context, so the shared key object must exist
				// and this context must not be open yet.
				if(this.cipherRunningMode == 0) {
					if (0 == crrKeyObj.getCPtr(crrKeyObj)) {
						throw new XSyncException(
								2147795969L,
								"Key Object is unavailable");
					}
					
					if (0 == crrContext.getCPtr(crrContext)) {
						drmInfoInitialized = true;
					} else {
						throw new XSyncException(
								2147796225L,
								"Double opened, or Context is not initialized correctly");
					}
				}
				drmInfoInitialized = true;
			}

		} catch (NullPointerException npe) {
			if (!npe.equals(drmFile)) {
				log.error(this, "[Err null pointer exception ]");
				throw npe;
			}
			log.error(this, "[Buffer Based - no src DRM File ]");
		} catch (XSyncException e) {
			throw e;
		} catch (Exception e) {
			throw new XSyncException(2147500037L,
					"xsync initialize error.", e );
		} finally {
			// Both streams are closed on every path, so the header and license must hold all they
			// need once parsed.
			Util.close(bis);
			Util.close(fis);
		}
	}

	
	/**
	 * XSync Header를 설정하는 함수
	 * 
	 * @param header
	 *            XSyncHeader
	 * 
	 */
	public void setHeader(XSyncHeader header) {
		this.xSyncHeader = header;
	}
	
	/**
	 * XSync License를 설정하는 함수
	 * 
	 * @param license
	 *            XSyncLicense
	 * 
	 */
	public void setLicense(XSyncLicense license) {
		this.xSyncLicense = license;
	}
	
	/**
	 * drmInfo를 셋팅 하는 함수
	 * 
	 * @param infoData
	 *            drmFile의 일부 데이터
	 * @throws XSyncException
	 * @return 항상 false
	 */
	public boolean setDrmInfo(byte[] infoData) throws XSyncException {
		// Parses only the header, yet marks the content initialized with no license. Later calls
		// that touch the license need it set separately. The result is always false.
		boolean retval = false;
		ByteArrayInputStream ips = new ByteArrayInputStream(infoData);

		try {
			this.xSyncHeader = new XSyncHeader(ips, this.deviceKey, this.cipherRunningMode);
		} catch (XSyncException e) {
			drmInfoInitialized = false;
			throw e;
		}

		this.drmInfoInitialized = true;

		return retval;

	}

	/**
	 * drmInfo를 셋팅 하는 함수
	 * 
	 * @param infoData
	 *            InputStream
	 * @throws XSyncException
	 * @return 항상 false
	 */
	public boolean setDrmInfo(InputStream infoData) throws XSyncException {
		// Same rule as the byte array form. Only the header is read from the stream, and the
		// result is always false.
		boolean retval = false;

		try {
			this.xSyncHeader = new XSyncHeader(infoData, this.deviceKey, this.cipherRunningMode);
		} catch (XSyncException e) {
			drmInfoInitialized = false;
			throw e;
		}
		this.drmInfoInitialized = true;

		return retval;

	}

	/**
	 * 복호화 InputStream을 획득하는 함수
	 * 
	 * @param ctx
	 *            android context
	 * @return InputStream
	 * @throws XSyncException
	 * 
	 */
	public InputStream getInputStream(Context ctx) throws XSyncException {
		return getInputStream(new Date(), ctx);
	}

	/**
	 * 복호화 InputStream을 획득하는 함수
	 * 
	 * @param nowDate
	 *            java.util.Date
	 * @param ctx
	 *            android context
	 * @return InputStream
	 * @throws XSyncException
	 * 
	 */
	public InputStream getInputStream(Date nowDate, Context ctx)
			throws XSyncException {
		// Unlike getRandomAccess, this does not check isDrmInfoInitialized. A missing header or
		// license fails here rather than with an XSync error.
		if (nowDate == null) {
			throw new XSyncException(2147500037L,
					"now date value is null." );
		}

		XSyncInputStream ret = null; // 함수 최종 결과를 리턴할 변수.
		checkXSyncVersion();
		// The license must allow use at nowDate before any stream is built.
		xSyncLicense.usable(nowDate);
		
		// Mode 1 passes the content key. Any other mode passes null and relies on the native
		// context instead.
		if(this.cipherRunningMode == 1) {
			ret = new XSyncInputStream(drmFile, xSyncLicense.getCek(),
					cipherOffset, xSyncHeader.getSkipOffset(),
					xSyncHeader.getCipherMode(), this.cipherRunningMode );
		}
		else {
			
			if(0 == crrContext.getCPtr(crrContext)) {

				throw new XSyncException(2147942487L, "Context is null");
			}
			else {
				ret = new XSyncInputStream(drmFile, null,
						cipherOffset, xSyncHeader.getSkipOffset(),
						xSyncHeader.getCipherMode(), this.cipherRunningMode, this.crrContext );
			}
		}

		return ret;
	}

	/**
	 * XSyncRandomAccess 객체를 획득하는 함수
	 * 
	 * @param ctx
	 *            android context
	 * @return XSyncRandomAccess
	 * @throws XSyncException
	 * 
	 */
	public XSyncRandomAccess getRandomAccessFile(Context ctx)
			throws XSyncException {
		return getRandomAccess(new Date(), ctx);
	}

	/**
	 * XSyncRandomAccess 객체를 획득하는 함수
	 * 
	 * @param ctx
	 *            android context
	 * @return XSyncRandomAccess
	 * @throws XSyncException
	 * 
	 */
	public XSyncRandomAccess getRandomAccess(Context ctx) throws XSyncException {
		// Returns null, instead of throwing, when header or license has not been set.
		if (xSyncHeader == null || xSyncLicense == null) {
			return null;
		}
		return getRandomAccess(new Date(), ctx);
	}

	/**
	 * XSyncRandomAccess 객체를 획득하는 함수
	 * 
	 * @param nowDate
	 *            Date
	 * @param ctx
	 *            android context
	 * @return XSyncRandomAccess
	 * @throws XSyncException
	 * 
	 */
	public XSyncRandomAccess getRandomAccessFile(Date nowDate, Context ctx)
			throws XSyncException {
		return getRandomAccess(nowDate, ctx);
	}

	/**
	 * XSyncRandomAccess 객체를 획득하는 함수
	 * 
	 * @param nowDate
	 *            Date
	 * @param ctx
	 *            android context
	 * @return XSyncRandomAccess
	 * @throws XSyncException
	 * 
	 */
	public XSyncRandomAccess getRandomAccess(Date nowDate, Context ctx)
			throws XSyncException {
		if (nowDate == null) {
			throw new XSyncException(2147500037L,
					"now date value is null." );
		} else if (isDrmInfoInitialized() == false) {
			throw new XSyncException(
					2147795203L,
					"drm info hasn't been initialized." );
		}

		XSyncRandomAccess ret = null;

		checkXSyncVersion();
		
		xSyncLicense.usable(nowDate);
		
		if(1 == this.cipherRunningMode) {
			ret = new XSyncRandomAccess(drmFile, xSyncLicense.getCek(),
					cipherOffset, xSyncHeader.getSkipOffset(),
					xSyncHeader.getCipherMode(), this.cipherRunningMode );
		}
		else {
			
			if(0 == crrContext.getCPtr(crrContext)) {
				throw new XSyncException(2147942487L, "Context is null");
			}
			else {
				ret = new XSyncRandomAccess(drmFile, null,
						cipherOffset, xSyncHeader.getSkipOffset(),
						xSyncHeader.getCipherMode(), this.cipherRunningMode, this.crrContext );
			}
		}

		return ret;
	}

	/**
	 * XSync 컨텐츠 버전 체크 작업
	 * 
	 * @throws XSyncException
	 * 
	 */
	private void checkXSyncVersion() throws XSyncException {
		// xsync 파일인지 아닌지 판단
		if (xSyncHeader.isXsyncFile() == false) {
			throw new XSyncException(
					2147795713L,
					"not xsync file" );
		}

		// xsync 지원 버전인지 아닌지 판단
		if (xSyncHeader.isSupportedVersion() == false) {
			throw new XSyncException(
					2147795714L,
					"not supported xsync version file. Xsync [02.00.01.00] Input XSync File ["
							+ xSyncHeader.getVersion() + "]" );
		}
	}

	/**
	 * XSync 컨텐츠가 맞는지 아닌지 판단 하는 함수
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isXSyncFile() {
		return xSyncHeader.isXsyncFile();
	}

	/**
	 * xsync 지원 버전이냐 아니냐를 판단하는 함수
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isSupportedVersion() {
		return xSyncHeader.isSupportedVersion();
	}

	/**
	 * XSync 컨텐츠의 버전을 조회하는 함수
	 * 
	 * @return String
	 * @throws XSyncException
	 * 
	 */
	public String getVersion() throws XSyncException {
		// drm info로 부터 version을 설정한 경우는 해당파일이 xsync 파일이 아닐 수 있음.
		if (xSyncHeader.isXsyncFile() == false) {
			throw new XSyncException(
					2147795713L,
					"not xsync file" );
		}

		return xSyncHeader.getVersion();
	}

	/**
	 * XSync 컨텐츠의 메타데이터를 조회하는 함수
	 * 
	 * @return String
	 * @throws XSyncException
	 * 
	 */
	public String getMetaData() throws XSyncException {
		checkXSyncVersion();

		return xSyncHeader.getMeta();
	}

	/**
	 * Drm Info를 초기화를 체크하는 메소드
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isDrmInfoInitialized() {
		return drmInfoInitialized;
	}

	/**
	 * XSync 컨텐츠의 권한(permission) 리스트를 조회하는 함수
	 * 
	 * @return List<Permission>
	 * @throws XSyncException
	 * 
	 */
	public List<Permission> copyPermission() throws XSyncException {
		checkXSyncVersion();

		return xSyncLicense.copyPermission();
	}

	/**
	 * 암복호화 코어실행모드를 얻어내는 함수
	 * 
	 * @return int
	 */
	public int getCipherRunningMode() {
		return cipherRunningMode;
	}

	/**
	 * 암복호화 코어실행모드 세팅하는 함수
	 * 
	 * @param mode
	 *            int
	 */
	private void setCipherRunningMode(int mode) {
		this.cipherRunningMode = mode;
	}

	/**
	 * anti rollback time 설정 여부를 얻어내는 함수
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isAntiRollbackTime() {
		return antiRollbackTime;
	}

	/**
	 * anti rollback time 설정 여부를 세팅하는 함수
	 * 
	 * @param antiRollbackTime
	 *            boolean
	 * 
	 */
	public void setAntiRollbackTime(boolean antiRollbackTime) {
		this.antiRollbackTime = antiRollbackTime;
	}

	/**
	 * Drm 파일 객체를 얻어내는 함수
	 * 
	 * @return File
	 * 
	 */
	public File getDrmFile() {
		return drmFile;
	}

	byte[] getRawEncLicense() {
		return this.xSyncLicense.getRawEncLicense();
	}

	String getDeviceKey() {
		return this.deviceKey;
	}

	byte[] getCek() {
		return this.xSyncLicense.getCek();
	}

	/**
	 * Needs a header, either parsed from the file or set in.
	 */
	public String getDomainName() {
		return this.xSyncHeader.getDomainName();
	}
}
