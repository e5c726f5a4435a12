/*
 * Downloads a license for a CD key, stores it as a file and reads it back. startCertificationCheck
 * loads the persisted state through VTLicenseConfig and, only when no license is recorded, starts
 * a CertTherad. That thread runs registerDevice and then saveCertificate off the caller's thread
 * and reports progress to the given Handler. registerDevice leaves the Wi-Fi MAC address in the
 * static wifiMacAddress field, and saveCertificate sends it with the CD key. saveCertificate and
 * getCertificate share the file verification.txt inside db_path, and their failures surface as
 * VwCertificateException with negative codes.
 */
package kr.co.evvitia.license;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.evvitia.cert.VwCertificate;
import kr.co.evvitia.common.IVTUtilDefine;
import kr.co.evvitia.common.VTUtilLogger;
import kr.co.evvitia.common.VwCertificateException;

/***********************************************************************************************************
 * 
 * 
 * Certification RequestFile 로컬 저장하기 위한 클래스 (앱) (1)WifiManager에서 실제 디바이스의 MACADDRESS를 읽어온다. (2)CERTFILE
 * 을 DB_Path에 저장한다. (3) CERTFILE 리턴
 * 
 */

public class CheckLicenseCertification implements IVTUtilDefine {

	private static final String TAG = "CVoiceText";

	/** 로그출력 클래스 */
	private static VTUtilLogger		Logger	= new VTUtilLogger();

	/**
	 * 
	 * Contanst 및 변수선언
	 */

	private static String			wifiMacAddress		= "";

	/**
	 * 
	 * @param _handler
	 * @param _context
	 * @param _cdkey
	 * @param db_path
	 * @throws VwCertificateException
	 */

	public static void startCertificationCheck(Handler _handler, Context _context, String _cdkey, String db_path) throws VwCertificateException {

		// Reloads the flag saved in shared preferences, so a license recorded in an earlier
		// process is seen and no second download starts.
		VTLicenseConfig.loadVwConfig(_context);

		boolean licensed = VTLicenseConfig.getLicensed();

		if (!licensed) {
			setLog(0, "CVoiceText", "startCertificationCheck() : License Downloading....");
			CertTherad cThread = new CertTherad(_handler, _context, _cdkey, db_path);
			cThread.start();
		} else {
			setLog(0, "CVoiceText", "startCertificationCheck() : License already.");
		}

		// Logged on both branches before any started thread ends, so it does not mean success; the
		// outcome arrives only through the Handler.
		setLog(0, "CVoiceText", "startCertificationCheck() : License Check complete.");
	}

	/**
	 * Reads the stored file without checking the licensed flag.
	 */
	public static byte[] getCertLicense(String db_path) throws VwCertificateException {
		return getCertificate(db_path);
	}

	/**
	 * Get MacAddress from WifiManager and store it as device info.
	 * 
	 * @throws VwCertificateException
	 */
	private static void registerDevice(Context context) throws VwCertificateException {

		if (context == null) { throw new VwCertificateException(-156, "Parameter is NULL."); }

		String strWifiMacAddress = "";

		try {

			WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			boolean bWifiEnabled = wfManager.isWifiEnabled();

			setLog(0, TAG, "registerDevice() : WifiManager.isWifiEnabled : ", bWifiEnabled);

			// With Wi-Fi off, it is turned on only to read the connection info, then turned off
			// again.
			if (bWifiEnabled == false) {

				// 2. Wifi 활성화
				wfManager.setWifiEnabled(true);
				WifiInfo wifiInfo = wfManager.getConnectionInfo();

				// 4. Get MacAddress.
				strWifiMacAddress = wifiInfo.getMacAddress();

				// 5. Wifi 비활성화.
				wfManager.setWifiEnabled(false);

			} else {
				WifiInfo wifiInfo = wfManager.getConnectionInfo();

				// 3. Get MacAddress.
				strWifiMacAddress = wifiInfo.getMacAddress();
			}
		} catch (SecurityException se) {
			se.printStackTrace();
			throw new VwCertificateException(-105, "WifiService: Current process has android.permission.ACCESS_WIFI_STATE. , android.permission.CHANGE_WIFI_STATE(" + se.getMessage() + ")");
		}

		wifiMacAddress = strWifiMacAddress;

		VTLicenseConfig.setDeviceInfo(context, wifiMacAddress);
	}

	/**
	 * 1. Save Certificate Contents
	 * 
	 * @param context
	 * @param cd_key
	 * @param db_path
	 * @throws VwCertificateException
	 */
	private static void saveCertificate(Context context, String cd_key, String db_path) throws VwCertificateException {

		// cd_key may be empty but not null; db_path must be non-empty.
		if (context == null || cd_key == null || db_path == null || db_path.length() == 0) { throw new VwCertificateException(-156, "Parameter is NULL."); }

		try {
			String strLicense = VwCertificate.getLicense(cd_key, wifiMacAddress);

			setLog(0, "CVoiceText", "saveCertificate() : Evvitia License Download : ", strLicense == null ? 0 : strLicense.getBytes().length);

			if (strLicense == null || strLicense.length() == 0) { throw new VwCertificateException(-104, "It has no Certificate's contents."); }

			String filePath = db_path;

			// Adds the separator only when missing, so "/data/lic" and "/data/lic/" both give
			// "/data/lic/verification.txt".
			boolean bSuf = filePath.endsWith(File.separator);

			if (bSuf == false) {
				filePath += File.separator;
			}

			filePath += "verification.txt";

			setLog(0, "CVoiceText", "saveCertificate() : License Path : ", filePath);

			// Persisted before the write, so the path is recorded even if writing then fails.
			VTLicenseConfig.setLicensePath(context, filePath);

			File path = new File(filePath);

			FileOutputStream foss = new FileOutputStream(path);
			foss.write(strLicense.getBytes());
			foss.close();

			setLog(0, "CVoiceText", "saveCertificate() : License Download Success!!");
			// The flag is set only after the bytes were written and the stream closed.
			VTLicenseConfig.setLicensed(context, true);

		} catch (IOException ioe) {
			throw new VwCertificateException(-108, "File: Current process has android.permission.WRITE_EXTERNAL_STORAGE.(" + ioe.getMessage() + ")");
		} catch (VwCertificateException vwce) {
			throw new VwCertificateException(vwce.errorCode, vwce.errorMessage);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new VwCertificateException(-155, "It occurres UNKNOWN EXCEPTION.(" + ex.getMessage() + ")");
		}
	}

	private static byte[] getCertificate(String db_path) throws VwCertificateException {

		if (db_path == null || db_path.length() == 0) { throw new VwCertificateException(-156, "Parameter is NULL."); }

		String filePath = db_path;

		try {
			boolean bSuf = filePath.endsWith(File.separator);

			if (bSuf == false) {
				filePath += File.separator;
			}

			filePath += "verification.txt";
			setLog(0, "CVoiceText", "getCertificate() : License Path : ", filePath);

			File path = new File(filePath);

			// Reads the same path saveCertificate writes; the buffer size comes from available()
			// on the open stream.
			FileInputStream fis = new FileInputStream(path);
			int iAvailable = fis.available();
			byte[] bArr = new byte[iAvailable];

			if (bArr == null || bArr.length == 0) { throw new VwCertificateException(-104, "It has no Certificate's contents."); }

			fis.read(bArr);
			fis.close();

			return bArr;
		} catch (FileNotFoundException fnfe) {
			throw new VwCertificateException(-103, "It has no Certificate's file(" + fnfe.getMessage() + ")");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new VwCertificateException(-155, "It occurres UNKNOWN EXCEPTION.(" + ex.getMessage() + ")");
		}
	}

	static class CertTherad extends Thread {

		private Context	_context	= null;
		private String	_cdkey		= "";
		private String	_db_path	= "";
		private Handler	_handler	= null;

		public CertTherad(Handler _handler, Context _context, String _cdkey, String db_path) {

			this._context = _context;
			this._cdkey = _cdkey;
			this._db_path = db_path;
			this._handler = _handler;
		}

		public void run() {

			// Sends 102 before any work, 101 with the error text only on a VwCertificateException,
			// and 103 from finally. So 103 marks the end whether or not the download succeeded.
			_handler.sendMessage(_handler.obtainMessage(102));

			try {

				registerDevice(_context);

				saveCertificate(_context, _cdkey, _db_path);

			} catch (VwCertificateException e) {
				_handler.sendMessage(_handler.obtainMessage(101, e.errorMessage));
			} finally {
				_handler.sendMessage(_handler.obtainMessage(103));
			}
		}
	}

	/**
	 * 로그를 출력한다.
	 * 
	 * @param nLevel
	 * @param Tag
	 * @param strings
	 */
	public static void setLog(int nLevel, String Tag, Object... strings) {
		// Both overloads forward to the one static logger; this varargs form takes mixed strings,
		// numbers and booleans.
		Logger.setLog(nLevel, Tag, strings);
	}

	/**
	 * 로그를 출력한다.
	 * 
	 * @param nLevel
	 * @param Tag
	 * @param strLog
	 */
	public static void setLog(int nLevel, String Tag, String strLog) {
		Logger.setLog(nLevel, Tag, strLog);
	}
}
