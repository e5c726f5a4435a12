/*
 * Wraps one DRMServer from the DRM library and forwards file, zip and session open/close calls to
 * it. The server is built over the book base directory and an encrypted store database inside it.
 * Construction sets the time server, syncs the clock and applies default timeouts, in that order.
 * The getLicense overloads read a license, accept it by type through checkLicenseData, and install
 * one through installLicense when it is missing, retrying once with a longer timeout when the
 * download times out. closeServer frees the native server and nulls it; runServer can build a new
 * one, and the forwarding methods dereference it without a null check.
 */
package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.Log;
import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.ErrorCode;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.drm.xsync.LicenseType;
import com.talsara.drm.xsync.State;

/**
 * 마르카니 XSync DRM 시스템에서 사용하는 콘텐츠폴더/암호화DB경로를 관리하며
 * License 획득/파일 Open/Close 등을 관리한다.
 */
public class DRMManager {
    /**
     * Log tag used by every message this class writes.
     */
    private static final String tag = "XSyncDRMManager";
    private static final String dbName = "MAStorage.db"; // DRM 암호화DB 파일명
    /**
     * Native server handle created in the constructor and in runServer; after closeServer sets it
     * to null, the forwarding methods below throw NullPointerException until runServer recreates
     * it.
     */
    private DRMServer drmServer = null;
    /**
     * Book base directory handed to DRMServer as its content folder; kept so runServer can rebuild
     * the server with the same paths.
     */
    String  contentPath;
    String  secureDbPath;
    /** DRM 디바이스 키 */
	String deviceKey;
	/** 사용자 ID */
	String userId;

    /**
     * DRMServer 정보를 초기화 한다.
     */
	public DRMManager(){
		Log.e(tag, "DRMManager");
        contentPath =  Const.getBookBasePath();
        // The encrypted store sits directly in the content folder, e.g. base path /books gives
        // /books/MAStorage.db.
        secureDbPath = Const.getBookBasePath() + "/" + dbName;

		drmServer = new DRMServer(contentPath, secureDbPath);

		// Configured first so the clock sync on the next line runs against this server.
		setTimeServer ("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
		// The sync's boolean result is discarded, so a failed time update does not stop
		// construction.
		updateTime();	//Do Not Use in main thread!!
		// Applied after the sync, so the sync itself runs with whatever timeouts the server had;
		// the license retry below restores these same values.
		setTimeOut (7000, 3000);
	};


	/// DRM Server의 시간을 현재시간으로 업데이트 한다.
	public boolean updateTime () throws NullPointerException{
		return drmServer.UpdateTime();
	};
	/// DRM Server의 시간 서버를 설정한다.
	public void setTimeServer (String timeServerUrl) throws NullPointerException{
		drmServer.SetTimeServer(timeServerUrl);
	};
	/// DRM Server와 라이센스를 주고 받기 위한 타임아웃을 설정한다.
	public void setTimeOut (int connectionTimeOut, int ioTimeOut) throws NullPointerException{
		drmServer.SetTimeOut(connectionTimeOut, ioTimeOut);
	};
	/// DB 사용 가능 유무
	public boolean isDBOpened(){
		return drmServer.IsDBOpened();
	};


	/// 컨텐츠 사용 시 디바이스 키를 설정한다.
	public void setDeviceKey (String deviceKey) throws Exception{
		drmServer.SetDeviceKey(deviceKey);
	};
	/// 컨텐츠 사용 시 사용자를 셋팅한다.
	public void setUserId (String userId) throws Exception{
		drmServer.SetUserID(userId);
	};


	/// DRM 파일 객체를 생성한다.
	public DRMFile openFile (String filepath){
		return drmServer.OpenFile(filepath);
	};

	/// DRM 파일 객체를 닫는다.
	public void closeFile (DRMFile drmFile){
		drmServer.CloseFile(drmFile);
	};

	/// 지정한 모드로 DRM 세션을 연다.
	public DRMSession openSession (String openMode, String uri){
		return drmServer.OpenSession(openMode, uri);
	};

	/**
	 * Opens a session on one named entry of a zip returned by openZipFile.
	 */
	public DRMSession openSession (DRMZipFile drmZipFile, String entryName){
		return drmServer.OpenSession(drmZipFile, entryName);
	};

	public void closeSession (DRMSession drmSession){
		drmServer.CloseSession(drmSession);
	};

	public DRMZipFile openZipFile (String filepath){
		return drmServer.OpenZipFile(filepath);
	};
	public void closeZipFile (DRMZipFile drmZipFile){
		// Zip files are closed through the server's CloseFile, the same call closeFile uses.
		drmServer.CloseFile(drmZipFile);
	};

    /**
     * 사용하지 않음, 항상 false를 반환한다.
     */
    public boolean updateTime(String timeValue) throws Exception {
    	return false;
    }

    /**
     * Accepts a license by its type only: term, unlimited and not-a-DRM-file give true, every
     * other type gives false.
     */
    public boolean checkLicenseData(LicenseData licenseData) {
    	boolean res= false;
        LicenseType licType = licenseData.getLicenseType();
        Log.d(tag, "checkLicenseData LICENSE TYPE: " + licenseData.getLicenseType() );
        switch(licType) {
        // After logging the dates, the term case falls through to the accepted cases; the dates
        // are not compared here.
        case LICENSE_TERM:
        	Log.d(tag, "checkLicenseData Start Date : " + licenseData.getStartDate());
            Log.d(tag,"checkLicenseData End Date : " + licenseData.getEndDate());
        case LICENSE_UNLIMITED:
        case LICENSE_IS_NOT_DRM_FILE:
        	res = true;
        	break;
        default :
        	res = false;
        	break;
        }
    	return res;
    }


    /**
     * Calls the three-argument form twice: the first call may install a missing license and its
     * result is ignored, the second only re-reads and checks. The returned value therefore
     * reflects the license after any install. Example: no license at start, install succeeds, the
     * second check sees LICENSE_UNLIMITED and returns true.
     */
    public boolean getLicense(DRMSession drmSession, String pid ) throws Exception {
    	boolean bRet;
    	getLicense(drmSession, pid, false);
    	bRet = getLicense(drmSession, pid, true);
		return bRet;
    }
    /**
     * Same install-then-recheck pattern as the session overload, for a plain DRM file.
     */
    public boolean getLicense(DRMFile file, String pid ) throws Exception {
    	boolean bRet;
    	getLicense(file, pid, false);
    	bRet = getLicense(file, pid, true);
		return bRet;
    }
    /**
     * Same install-then-recheck pattern as the session overload, for a DRM zip.
     */
    public boolean getLicense(DRMZipFile drmZipFile, String pid ) throws Exception {
    	boolean bRet;
    	getLicense(drmZipFile, pid, false);
    	bRet = getLicense(drmZipFile, pid, true);
		return bRet;
    }
    /**
     * Reads the current license into a native LicenseData; when checkLicenseData rejects it and
     * installPerformed is false, installs one. A first install that returns E_DRM_OK still leaves
     * bRet false, so that success is seen only through a later check-only call such as the one the
     * two-argument overload makes. With installPerformed true, a rejected license simply yields
     * false.
     */
    public boolean getLicense(DRMSession drmSession, String pid, boolean installPerformed) throws Exception {
    	boolean bRet = false;
    	int lRet = 0;
    	LicenseData licenseData = new LicenseData();
    	drmSession.GetLicense(licenseData);
    	boolean checkFlag = checkLicenseData(licenseData);
    	if (checkFlag != true) {		//if needs to install license
    		if (installPerformed != true) {
    			lRet = installLicense(drmSession, pid);
		        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
		        	bRet = false;
		        	// Only a download timeout gets one retry, with the first timeout value raised
		        	// from 7000 to 12000; other error codes return false at once.
		        	if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode.swigToEnum(lRet)) {
		        		Log.d(tag,"Receiving License timed-out! - trying once again");
		        		drmServer.SetTimeOut(12000,3000);
		        		lRet = installLicense(drmSession, pid);
		        		if (lRet == ErrorCode.E_DRM_OK.swigValue()) {
		        			bRet = true;
		        		} else {
		        			bRet = false;
		        		}
		        		// Restores the constructor defaults whether or not the retry succeeded.
		        		setTimeOut(7000,3000);
		        	}
		        }
    		}
    	} else { //has License
    		bRet = true;
    	}
    	// Frees the native license data behind the SWIG proxy before returning.
    	licenseData.delete();
    	return(bRet);
    }
    /**
     * Same logic as the session overload, reading and installing through the DRMFile.
     */
    public boolean getLicense(DRMFile file, String pid, boolean installPerformed) throws Exception {
    	boolean bRet = false;
    	int lRet = 0;
    	LicenseData licenseData = new LicenseData();
    	file.GetLicense(licenseData);
    	boolean checkFlag = checkLicenseData(licenseData);
    	if (checkFlag != true) {		//if needs to install license
    		if (installPerformed != true) {
    			lRet = installLicense(file, pid);
		        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
		        	bRet = false;
		        	if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode.swigToEnum(lRet)) {
		        		Log.d(tag,"Receiving License timed-out! - trying once again");
		        		drmServer.SetTimeOut(12000,3000);
		        		lRet = installLicense(file, pid);
		        		if (lRet == ErrorCode.E_DRM_OK.swigValue()) {
		        			bRet = true;
		        		} else {
		        			bRet = false;
		        		}
		        		setTimeOut(7000,3000);
		        	}
		        }
    		}
    	} else { //has License
    		bRet = true;
    	}
    	licenseData.delete();
    	return(bRet);
    }

    /**
     * Same logic as the session overload, reading and installing through the DRMZipFile.
     */
    public boolean getLicense(DRMZipFile drmZipFile, String pid, boolean installPerformed) throws Exception {
    	boolean bRet = false;
    	int lRet = 0;
    	LicenseData licenseData = new LicenseData();
    	drmZipFile.GetLicense(licenseData);
    	boolean checkFlag = checkLicenseData(licenseData);
    	if (checkFlag != true) {		//if needs to install license
    		if (installPerformed != true) {
    			lRet = installLicense(drmZipFile, pid);
		        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
		        	bRet = false;
		        	if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode.swigToEnum(lRet)) {
		        		Log.d(tag,"Receiving License timed-out! - trying once again");
		        		drmServer.SetTimeOut(12000,3000);
		        		lRet = installLicense(drmZipFile, pid);
		        		if (lRet == ErrorCode.E_DRM_OK.swigValue()) {
		        			bRet = true;
		        		} else {
		        			bRet = false;
		        		}
		        		setTimeOut(7000,3000);
		        	}
		        }
    		}
    	} else { //has License
    		bRet = true;
    	}
    	licenseData.delete();
    	return(bRet);
    }


    /* For install license */
    public int installLicense(DRMSession drmSession, String pid) {
    	// Passes the product id to InstallLicense as a custom parameter, e.g. pid 1234 becomes
    	// "pid=1234", and returns the library's raw error code, E_DRM_OK's value on success.
    	Log.d(tag,"-- Install License --");
    	int lRet = 0;
    	LicenseResult lr = new LicenseResult();
    	String customParam = "pid=" + pid;
        lRet = drmSession.InstallLicense(lr, customParam);
        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
        	Log.d(tag,"Return Error code : " + String.valueOf(lRet) + " " + ErrorCode.swigToEnum(lRet));
        	// On failure, the code, result and description filled into LicenseResult are logged;
        	// they are read before lr.delete frees it.
        	Log.d(tag,"Server Error code : " + lr.getErrCode());
        	Log.d(tag,"Server Error Result : " + lr.getResult());
        	Log.d(tag,"Server Error Description : " + lr.getDescription());
        }
        lr.delete();
        return lRet;
    }

    public int installLicense(DRMFile drmFile, String pid) {
    	Log.d(tag,"-- Install License --");
    	int lRet = 0;
    	LicenseResult lr = new LicenseResult();
    	String customParam = "pid=" + pid;
        lRet = drmFile.InstallLicense(lr, customParam);
        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
        	Log.d(tag,"Return Error code : " + String.valueOf(lRet) + " " + ErrorCode.swigToEnum(lRet));
        	Log.d(tag,"Server Error code : " + lr.getErrCode());
        	Log.d(tag,"Server Error Result : " + lr.getResult());
        	Log.d(tag,"Server Error Description : " + lr.getDescription());
        }
        lr.delete();
        return lRet;
    }

    public int installLicense(DRMZipFile drmZipFile, String pid) {
        Log.d(tag,"-- Install License --");
        int lRet = 0;
        LicenseResult lr = new LicenseResult();
        String customParam = "pid=" + pid;

        Log.d(tag,"customParam : " + customParam);
        // Unlike the other two overloads, this one also logs the custom parameter and leaves out
        // the server description.
        lRet = drmZipFile.InstallLicense(lr, customParam);
        if (ErrorCode.E_DRM_OK.swigValue() != lRet) {
            Log.d(tag,"Return Error code : " + String.valueOf(lRet) + " " + ErrorCode.swigToEnum(lRet));
            Log.d(tag,"Server Error code : " + lr.getErrCode());
            Log.d(tag,"Server Error Result : " + lr.getResult());
        }
        lr.delete();
        return lRet;
    }


    /* For server work */
   public boolean runServer() throws Exception {
	   // Rebuilds the server from the saved paths when closeServer has nulled it, then starts it
	   // with the same arguments in both branches; the returned flag is Start's result.
	   boolean bRet = false;
       Log.d(tag,"\n___ RUN SERVER ___\n");
	   if (drmServer == null) {
			drmServer = new DRMServer(contentPath, secureDbPath);
			bRet = drmServer.Start(30000, 31000);
	   } else {
			bRet = drmServer.Start(30000, 31000);
	   }
	   Log.d(tag,"\n___ END RUN SERVER ___ result: " + bRet + "\n");
	   return bRet;
    }

    public boolean closeServer() {
    	// bRet is never assigned, so the result is always false.
    	boolean bRet = false;
        Log.d(tag,"\n___ CLOSE SERVER ___\n");

        if (drmServer != null) {
        	Log.d(tag,"-- stop drmServer --");
            // Frees the native server; the null check lets delete and finalize both reach here
            // without a second free.
            drmServer.delete();
		}
        drmServer = null;

        Log.d(tag,"\n___ END CLOSE SERVER ___ result: " + bRet + "\n");
		return bRet;
    }

    /**
     * Reports the server's last error; like the other forwarders it needs a live server.
     */
    public int getLastErrorCode() {
		return drmServer.GetLastErrorCode();
	}
    public String getLastErrorStr() {
		return drmServer.GetLastErrorString();
	}

    public State getState() {
    	return drmServer.GetState();
    }

    public void delete() {
    	// Releases the server through closeServer; it can be called more than once because of that
    	// method's null check.
    	closeServer();
    }


	@Override
	protected void finalize() {
		// Lets the garbage collector release the native server when delete was never called; an
		// earlier explicit delete makes this a no-op.
		delete();
	}
}
