package udk.android.drm;

import android.content.Context;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.util.AssignChecker;
import udk.android.util.ProcessCallback;

@KeepName
public class DRMService {

	/**
	 * 인스턴스 반환.
	 */
	public static DRMService getInstance() {
		// Creation is not synchronized, so two threads calling at the same time could each build
		// an instance.
		if (instance == null)
			instance = new DRMService();
		return instance;
	}

	private native String createDefaultEncParam(String base64,
			String holder);

	private native String getDefaultDRMInfo();

	private native String getDefaultKeys2();

	private native String getDefaultPkAndCreateEncParam(String base64,
			String nai);

	private native String getDefaultSystemKey(Context con);

	private static DRMService instance;

	static {
		// The native library has to be loaded before any native method of this class runs, so it
		// is done once when the class loads.
		NativeLibraryService.initEzpdf();
	}

	/**
	 * 기본 생성자.
	 */
	private DRMService() {

	}

	/**
	 * 기본제공 Java Native Interface <br>
	 * 문서보호 암호화 Parameter 생성.
	 */
	public String createEncParam(String holder, String base64) {
		// The arguments are passed on in the order given, holder first and base64 second, to a
		// native method that declares base64 first.
		return this.createDefaultEncParam(holder, base64);
	}

	/**
	 * 컨텐츠 제공자를 (CSP)를 위한 DRM 보호 정보를 전달한다.
	 */
	public String getInfoForCSP() {
		return this.getDefaultDRMInfo();
	}

	/**
	 * PN을 위한 DRM 보호 정보를 전달한다.
	 * 
	 */
	public String getInfoForPN() {
		return this.getInfoForCSP();
	}

	/**
	 * 컨텐츠 제공자를(CSP) 위한 키 정보 값 1 (시스템 키) 전달.
	 */
	public String getKeys1ForCSP(Context con) {
		return this.getSystemKey(con);
	}

	/**
	 * 컨텐츠 제공자를(CSP) 위한 키 정보 값 2<br>
	 * 
	 */
	public String getKeys2ForCSP(Context con) {
		return this.getDefaultKeys2();
	}

	/**
	 * PN을 위한 키 정보 값 2<br>
	 * 
	 */
	public String getKeys2ForPN(Context con) {
		// The PN variant returns the fixed string "pn" and never calls native code.
		return "pn";
	}

	/**
	 * 공개키, 개인키 생성
	 */
	public String getPkAndCreateEncParam(String holder, String base64) {
		return this.getDefaultPkAndCreateEncParam(holder, base64);
	}

	/**
	 * 공개키, 개인키 생성
	 */
	public void getPkAndCreateEncParam(final String holder, final String base64,
			final ProcessCallback<String, Exception> callback) {
		Thread t = new Thread() {
			@Override
			public void run() {
				// This runs on a daemon thread, so the callback fires off the caller's thread and
				// the thread will not keep the process alive.
				String ret = getPkAndCreateEncParam(holder, base64);
				if (AssignChecker.isAssigned(ret)) {
					callback.onSuccess(ret);
				} else {
					// An empty or unassigned result is reported as a failure carrying an Exception
					// with no message.
					callback.onFailure(new Exception());
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * 기본제공 Java Native Interface <br>
	 * 시스템 키 전달.
	 */
	public String getSystemKey(Context con) {
		return this.getDefaultSystemKey(con);
	}

}
