/*
 * Prepares a downloaded book for reading on a background thread and reports the content root path,
 * or an error code, back on the main thread. initDrm queues a DrmTask on a one-thread executor, so
 * books are handled one at a time in the order they were submitted. The task picks a route from
 * the book's drmType string. "1" uses the passed UnDrmHelper. "2" decrypts and unzips into the
 * extract folder. "3" uses Talsara25DRMHelper. Any other value passes savePath through unchanged.
 * success and fail post to the callback through a main-looper Handler, so setCallback should come
 * before initDrm.
 */
package com.garvirio.crema.lunar.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevia.UnDrmHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.drm.lwd.Talsara25DRMHelper;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.ZipUtils;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.core.XSyncContent;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrmManager {
	private static final String Tag = "DrmManager";
	/**
	 * One worker thread, so a second initDrm call waits until the first task has finished.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private DrmCallback callback;
	
	/**
	 * 메인 쓰레드로 데이터를 전달하기 위한 핸들러 
	 */
	private Handler uiThreadHandler;
	
	/**
	 * Binding the Handler to the main looper lets the manager be built on any thread while
	 * callbacks still run on the UI thread.
	 */
	public DrmManager() {
		Looper looper = Looper.getMainLooper();
		uiThreadHandler = new Handler(looper);
	}
	
	/**
	 * 콜백 설정
	 * @param callback
	 */
	public void setCallback(DrmCallback callback){
		this.callback = callback;
	}
	
	/**
	 * drm 초기화 작업 
	 * @param bookInfo
	 * @param drmHelper
	 */
	public void initDrm(BookInfo bookInfo,UnDrmHelper drmHelper,Context context){
		DrmTask task = new DrmTask(context,bookInfo,drmHelper);
		// Returns at once; the outcome arrives only through the callback.
		executor.execute(task);
	}
	
	/**
	 * 작업 성공일 경우 호출
	 * @param rootPath
	 */
	private void success(final String rootPath){
		
		// When no callback is set, the result is silently dropped.
		if(callback != null){
			uiThreadHandler.post(new Runnable(){
				public void run() {
					callback.onSuccess(rootPath);
				}
			});
		}
	}
	
	/**
	 * 작업 실패일 경우 호출 
	 * @param message
	 * @param code
	 */
	private void fail(final String message , final int code){
		if(callback != null){
			uiThreadHandler.post(new Runnable(){
				public void run() {
					callback.onFail(message, code);
				}
			});
		}
	}
	
	/**
	 * 단행본 drm 관련 처리를 위한 쓰레드 
	 */
	class DrmTask implements Runnable {
		private final Context context ;
		private BookInfo bookInfo;
		private UnDrmHelper drmHelper;
		
		public DrmTask(Context context , BookInfo bookInfo ,UnDrmHelper drmHelper){
			// Keeps the application context instead of the one passed in, so the queued task does
			// not hold on to a screen's context.
			this.context = context.getApplicationContext();
			this.bookInfo = bookInfo;
			this.drmHelper = drmHelper;
		}

		@Override
		public void run() {
			
			Context context = this.context.getApplicationContext();
			String bookPath = bookInfo.savePath;
			Log.d("yes24", "===== drmType :" + bookInfo.drmType );
			Log.d("yes24", "===== savepath :" + bookPath );
			// drmType must not be null, because equals is called on it here before the
			// null-tolerant "3".equals check is reached.
			if(bookInfo.drmType.equals("1")){
				//DRM 모듈방식 
				drmHelper.setContext(context);
				drmHelper.setDeviceID(DeviceUUID.getDeviceId());
				// A result of zero means the book opened; any other value goes to fail, cast to
				// int.
				long nResultCode  = drmHelper.initBook(bookPath, "EPUB", NetworkUtil.isNetworkStat(context),false);
				Log.d(Tag, "===== drmmResult: " + Long.toHexString(nResultCode ) + " / " + nResultCode );
				if (nResultCode == 0) {
					String drmBookPath = drmHelper.getRootContentPath();
					Log.d(Tag, "===== drmBookPath: " + drmBookPath);
					success(drmBookPath);
				} else {
					fail("error", (int) nResultCode);
				}
			}else if(bookInfo.drmType.equals("2")){
				//Kpc 보안처리된 book
				boolean bKeyObjInitialized = false;

				try {
					Log.d(Tag, "===== : KPC : " + bookInfo.drmType);
					
					String deviceKey = DeviceUUID.getDeviceId();
					// Dashes are stripped from the device ID before it is used as the decryption
					// key.
					deviceKey = deviceKey.replaceAll("-","");
					bKeyObjInitialized = true;
					
					File drmFile = new File(bookPath);
					
					Log.d(Tag, "===== drmFile :" + drmFile.exists() );
					Log.d(Tag, "drmFile : " + drmFile);
					
					String sExtractPath = bookInfo.getExtractPath();
					// A folder left by an earlier extraction may be incomplete (one that failed
					// midway leaves it behind), so it is cleared and the book decrypted again.
					Utils.DeleteDir(sExtractPath);
					XSyncContent testContent = new XSyncContent(drmFile, deviceKey);
					InputStream is = testContent.getInputStream(context);	
					File extractFile = new File(sExtractPath);
					// The decrypted stream is unzipped, and the extract folder rather than
					// savePath becomes the reported root.
					ZipUtils.unzip(is, extractFile, false);
					success(sExtractPath);
				} catch (XSyncException e) {
					e.printStackTrace();
					fail("XSyncException", -1);
				}catch (Exception e) {
					e.printStackTrace();
					fail("Exception", -2);
				} finally {
					// The flag is set right after the key is built, so the key object is
					// uninitialized only when building the device key throws.
					if (!bKeyObjInitialized) {
						XSyncContent.uninitializeKeyObj();
					}
				}
			}else if("3".equals(bookInfo.drmType)){
				// 마크애니 25
				try{
		    		String decOutPath = bookInfo.getExtractPath();
		    		String spuid 	= bookInfo.userNo      ;	// 사용자 식별자
		    		String spid 	= bookInfo.maSpId		  ;
		    		String spcid 	= bookInfo.ebookCode	  ;	// 컨텐츠코드
		    		String pid 		= bookInfo.maLicenseId ;	// 라이선스 발급 식별자
		    		Talsara25DRMHelper drmHelperM = new Talsara25DRMHelper();
		    		// A null return is reported as code -1000; otherwise the returned string is
		    		// passed on as the root path.
		    		String sMarkName = drmHelperM.unDrmFile(spuid,spid,spcid,pid,bookPath,decOutPath);
		    		if(sMarkName!=null){
		    			success(sMarkName);
		    		}else{
		    			fail("error", -1000);
		    		}
		    	}catch(UnsatisfiedLinkError e){
		    		Log.e("yes24", e.toString(), false);
		    		fail("error", 0);
		    	}catch(Exception e){
		    		Log.e("yes24", e.toString(), false);
		    		fail("Exception", -2);
		    	}
			}else{
				// 기타
				success(bookPath);
			}
			
		}
	}
	
	public interface DrmCallback{
		/**
		 * 성공시 
		 */
		public void onSuccess(String rootPath);
		/**
		 * Codes are the initBook result for "1"; -1 or -2 for "2"; and -1000, 0 or -2 for "3".
		 */
		public void onFail(String message, int code);
	}
}
