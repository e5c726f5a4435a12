package kr.co.pelbenex.ebook.service;

public interface InitService {
	/**
	 * 초기화시 대출중인 책반납 단계를 의미
	 */
	final int STATE_BOOKRETURN = 4;
	/**
	 * 초기화시 버전체크 단계를 의미
	 */
	final int STATE_VERSION = 0;
	/**
	 * 초기화시 도서관정보 받아오는 단계를 의미
	 */
	final int STATE_LIBRARY = 1;
	/**
	 * 초기화시 resource관련 데이터를 받아오는 단계를 의미
	 */
	final int STATE_DOWNLOADRESOURCE = 2;
	/**
	 * 초기화시 알람등 유저의 커스터마이징 단계를 의미
	 */
	final int STATE_CUSTERMIZING = 3;

	/** Runs the start-up stages, reporting to the callback. */
	public void start();
	
	public interface InitServiceCallback {
		public void error(int errorCode, String errorMsg);
		
		public void success();
		
		public void state(String message);
		
		/**
		 * state is one of the STATE_ constants; iProgress is boxed and so may be null.
		 */
		public void progress(int state, Integer iProgress);
	}
}
