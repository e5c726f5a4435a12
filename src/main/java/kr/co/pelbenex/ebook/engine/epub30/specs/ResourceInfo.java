package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * contents.opf 파일 데이터를 저장하는 클래스
 * 
 */
public class ResourceInfo {

	private String mPackagePath;
	private OpfPackage mPkg;
	/**
	 * The manifest and spine exist from construction and are never null, even for an empty OPF.
	 */
	private OpfManifest mManifest = new OpfManifest();
	/**
	 * The spine is built with this object, so it can reach the manifest and package it belongs to.
	 */
	private OpfSpine mSpine = new OpfSpine(this);
	private String mNcxHref;
	private String mNavHref;


	/**
	 * contents.opf 의 상대 경로
	 */
	public String getPackagePath() {
		return mPackagePath;
	}


	/**
	 * contents.opf 의 상대 경로 설정
	 */
	public void setPackagePath(String path) {
		mPackagePath = path;
	}


	/**
	 * contents.opf 파일의 데이터 획득
	 * 
	 * @see OpfPackage
	 */
	public OpfPackage getPackage() {
		return mPkg;
	}


	/**
	 * contents.opf 파일의 데이터 설정
	 * 
	 * @see OpfPackage
	 */
	public void setPackage(OpfPackage pkg) {
		mPkg = pkg;
	}


	/**
	 * OPF 버전 반환
	 * 
	 * @return 버전 (예: 2.0)
	 */
	public String getVersion() {
		// getVersion needs setPackage to have run first; before the package tag is parsed there is
		// no version to read.
		if (mPkg == null) {
			throw new IllegalStateException("You should call setPackage first.");
		}
		return mPkg.getVersion();
	}


	/**
	 * OPF manifest 데이터 반환
	 * 
	 * @see OpfManifest
	 */
	public OpfManifest getManifest() {
		return mManifest;
	}


	/**
	 * OPF spine 데이터 반환
	 * 
	 * @see OpfSpine
	 */
	public OpfSpine getSpine() {
		return mSpine;
	}


	/**
	 * ncx 정보 획득
	 */
	public String getNcx() {
		return mNcxHref;
	}


	/**
	 * ncx 정보 설정
	 */
	public void setNcx(String href) {
		mNcxHref = href;
	}


	/**
	 * nav.xhtml 정보 획득
	 */
	public String getNav() {
		return mNavHref;
	}


	/**
	 * nav.xhtml 정보 설정
	 */
	public void setNav(String href) {
		mNavHref = href;
	}
}
