package kr.co.pelbenex.ebook.drm;

/**
 * 공통으로 사용하는 값을 저장하는 클래스
 *
 */
public class IDSCommon {
	
	/** 서버 성공값 */
	public static final String RESULT_YES = "Y";
	/** 서버 실패값 */	
	public static final String RESULT_NO = "N";
	
	/** 성공값 */
	public static final int RESULT_OK = 0;
	
	/** IDS(DRM) 로그인 화면으로 이동 - tag 값 */
	public static final int HANDLE_ID_GO_LOGIN = 0;
	/** 즐겨찾기 추가 - tag 값 */
	public static final int HANDLE_ID_ADD_FAVORITES = 1;
	/** 즐겨찾기 삭제 - tag 값 */
	public static final int HANDLE_ID_REMOVE_FAVORITES = 2;
	/** 대출 신청  - tag 값 */
	public static final int HANDLE_ID_LENT = 3;
	/** 예약 신청 - tag 값 */
	public static final int HANDLE_ID_RESERVE = 4;
	/** 대출 순 정렬  - tag 값 */
	public static final int HANDLE_ID_SORT_LENT = 5;
	/** 예약 순 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_RESERVE = 6;
	/** 제목 순 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_TITLE = 7;
	/** 출간 순 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_RELEASE = 8;
	/** 카테고리 보기 - tag 값 */
	public static final int HANDLE_ID_SORT_CATEGORY = 9;
	
	/** 대출 리스트 - tag 값 */
	public static final int HANDLE_ID_LENT_LIST = 16;
	/** 예약 리스트 - tag 값 */
	public static final int HANDLE_ID_RESERVE_LIST = 17;
	/** 읽은 책 리스트 - tag 값 */
	public static final int HANDLE_ID_HISTORY_LIST = 18;
	/** 예약 상태 확인 - tag 값 */
	public static final int HANDLE_ID_RESERVE_STATUS = 19;
	/** 예약 취소 - tag 값 */
	public static final int HANDLE_ID_RESERVE_CANCEL = 20;
	/** 최근 도서 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_RECENT = 21;
	/** 저자 순 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_AUTHOR = 22;
	/** 다운로드 순 정렬 - tag 값 */
	public static final int HANDLE_ID_SORT_DOWNLOAD = 23;
	/** 서재에 있는 모든 책 - tag 값 */
	public static final int HANDLE_ID_GO_LIBRARY_LIST = 24;
	
	/** 설정 저장 - tag 값 */
	public static final int HANDLE_ID_SETTING_SAVE = 25;
	/** 설정 취소 - tag 값 */
	public static final int HANDLE_ID_SETTING_CANCEL = 32;
	
	/* 주석 하이라이트 생성 */
	public static final int HANDLE_ID_CREATE_HIGHLIGHT = 33;
	/* 주석 메모 생성 */
	public static final int HANDLE_ID_CREATE_MEMO = 34;
	/* 주석 삭제 */
	public static final int HANDLE_ID_DELETE_ANNOTATION = 35;
	/* 주석 수정 */
	public static final int HANDLE_ID_MODIFY_MEMO = 36;
	
	/** 페이스북 공유 - tag 값 */
	public static final int HANDLE_ID_SHARE_FACEBOOK = 37;
	/** 트위터 공유 - tag 값 */	
	public static final int HANDLE_ID_SHARE_TWITTER = 38;
	/** me2day 공유 - tag 값 */
	public static final int HANDLE_ID_SHARE_ME2DAY = 39;
	/** 이메일 전송 - tag 값 */
	public static final int HANDLE_ID_SHARE_EMAIL = 40;
	/** 검색 - tag 값 */
	public static final int HANDLE_ID_SEARCH = 41;
	
	
	/** 북 프로퍼티 - 페이지 이동 */
	public static final int HANDLE_ID_MOVE_TO_PAGE = 48;
	/** 북 프로퍼티 - 이동 */
	public static final int HANDLE_ID_SHOW_MOVE_TO = 49;
	/** 북 프로퍼티 - 목차 */
	public static final int HANDLE_ID_SHOW_TOC = 50;
	/** 북 프로퍼티 - 북마크 */
	public static final int HANDLE_ID_SHOW_BOOKMARK = 51;
	/** 북 프로퍼티 - 컬러모드 */
	public static final int HANDLE_ID_VIEWER_COLOR = 52;
	/** 북 프로퍼티 - 글자 크기 */
	public static final int HANDLE_ID_VIEWER_FONT_SIZE = 53;
	/** 북 프로퍼티 - 설정 초기화 */
	public static final int HANDLE_ID_VIEWER_RESET_SETTING = 54;
	/** 북 프로퍼티 - 폰트 설정 */
	public static final int HANDLE_ID_VIEWER_FONT = 55;
	/** 북 프로퍼티 - 스크랩 */
	public static final int HANDLE_ID_BOOK_SCRAP = 56;
	/** 북 프로퍼티 - 책 속 검색 */
	public static final int HANDLE_ID_MOVE_TO_SEARCH = 57;
	
	/** 최대 글자 크기 값 */
	public static final int VIEWER_MAX_FONT_SIZE = 16;
	/** 최소 글자 크기 값 */
	public static final int VIEWER_MIN_FONT_SIZE = 8;
	/** 최소 밝기 값 */
	public static final int VIEWER_MIN_BRIGHTNESS = 30;
	/** 최대 밝기 값 */
	public static final int VIEWER_MAX_BRIGHTNESS = 255;
	/** 기본 폰트 크기 값 */
	public static final int VIEWER_DEFAULT_FONT_SIZE = 10;

	/** 트위터 인증 값 */
	public static final int REQUEST_TWITTER = 4097;
	/** me2day 인증 값 */
	public static final int REQUEST_ME2DAY = 4098;
	/** viewer page 값 */
	public static final int REQUEST_VIEWER = 4096;

	/** 갤럭시 탭 너비 */
	public static final int GALAXY_TAB_WIDTH = 600;
	/** 갤럭시 탭 높이 */
	public static final int GALAXY_TAB_HEIGHT = 1024;
	/** 갤럭시 기기 density 값 */
	public static final int GALAXY_S_DENSITY_DPI = 240;

	/** epub 타입 값 */
	public static final String DOCTYPE_EPUB = "epub";
	/** cpub 타입 값 */
	public static final String DOCTYPE_CPUB = "cpub";
	/** pdf 타입 값 */
	public static final String DOCTYPE_PDF = "pdf";
	
	// 라이센스 value 중 키
	public static final String KEY_NAME = "Keph:Key:Name";
}
