/*
 * Holds app settings in a single SharedPreferences file named after the package, through a lazily
 * built process-wide instance. The first Context passed to getInstance opens the file; Contexts
 * passed later are ignored. The typed getters and setters share one Editor, and every setter
 * commits synchronously right after its put. On top of these sit helpers for a cached popup
 * message, which can be saved, reloaded with defaults, and compared with a fresh copy to tell
 * whether it changed, plus a first-run flag and a stored view date.
 */
package com.quavolio.ebook.fourth;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.ebook.fourth.response.DataMessageInfo;

import java.util.Calendar;

public class Yes24PrefrenceManager {
	/**
	 * Created on the first getInstance call and never cleared afterwards.
	 */
	private static Yes24PrefrenceManager instance;
	/**
	 * Keeps the Context from the first getInstance call for as long as the instance lives.
	 */
	private Context context;
	
	public static final String KEY_USER_PERMISSION_CONFIRM = "KEY_USER_PERMISSION_CONFIRM";
	public static final String KEY_LIST_TYPE = "KEY_LIST_TYPE";
	public static final String KEY_LIST_VIEW_MODE = "KEY_LIST_VIEW_MODE";
	public static final String KEY_TOGGLE_SHELF_MY = "KEY_TOGGLE_SHELF_MY";
	public static final String KEY_DELETE_RENT_EXPIRE = "KEY_DELETE_RENT_EXPIRE";	
	public static final String KEY_SCROLL_BRIGHT = "KEY_SCROLL_BRIGHT";
	public static final String KEY_KEEP_SCREEN_ON = "KEY_KEEP_SCREEN_ON";
    public static final String KEY_BOOK_CLUB_FILE_TYPE = "KEY_BOOK_CLUB_FILE_TYPE";    	
	
	public static final String KEY_BOOK_CLUB_LIST_ORDERING = "KEY_BOOK_CLUB_LIST_ORDERING";	
	public static final String KEY_PURCHASE_LIST_ORDERING = "KEY_PURCHASE_LIST_ORDERING";
	public static final String KEY_PURCHASE_LIST_FILE_SUB_TYPE = "KEY_PURCHASE_LIST_FILE_SUB_TYPE";	
	public static final String KEY_PURCHASE_LIST_DOWNLOADED = "KEY_PURCHASE_LIST_DOWNLOADED";	
	public static final String KEY_BOOK_CLUB_USER_SELECTED = "KEY_BOOK_CLUB_USER_SELECTED";	
	public static final String KEY_BOOK_CLUB_INFORMATION_VISIBLE = "KEY_BOOK_CLUB_INFORMATION_VISIBLE";		
	public static final String KEY_BOOK_CLUB_USER_INFO_USEYN = "KEY_BOOK_CLUB_USER_INFO_USEYN";
	public static final String KEY_BOOK_CLUB_USER_INFO_GOODS_NAME = "KEY_BOOK_CLUB_USER_INFO_GOODS_NAME";
	public static final String KEY_BOOK_CLUB_USER_INFO_END_DATE = "KEY_BOOK_CLUB_USER_INFO_END_DATE";
	public static final String KEY_PREVIOUS_TTS_DB_VERSION = "KEY_PREVIOUS_TTS_DB_VERSION";
	public static final String KEY_BOOK_SHELF_LIST_ORDERING = "KEY_BOOK_SHELF_LIST_ORDERING";	
	public static final String KEY_EBOOK_AUTH_TOKEN = "KEY_EBOOK_AUTH_TOKEN";	
	
	public static final String KEY_PDF_SCREEN_LOCK = "KEY_PDF_SCREEN_LOCK";	
	public static final String KEY_EPUB_SCREEN_LOCK = "KEY_EPUB_SCREEN_LOCK";
	public static final String KEY_COMIC_SCREEN_LOCK = "KEY_COMIC_SCREEN_LOCK";
	public static final String KEY_PDF_HORIZONTAL_2PAGE = "KEY_PDF_HORIZONTAL_2PAGE";
	public static final String KEY_EPUB_HORIZONTAL_2PAGE = "KEY_EPUB_HORIZONTAL_2PAGE";		
	public static final String KEY_APP_UPDATE_POPUP_VERSION = "KEY_APP_UPDATE_POPUP_VERSION";	
	public static final String KEY_CREATE_NOTIFICATION_CHANNEL = "KEY_CREATE_NOTIFICATION_CHANNEL";

    public static final String KEY_DATA_POPUP = "KEY_DATA_POPUP";
    public static final String KEY_NOTI_SETTING = "KEY_NOTI_SETTING";

	public static final String KEY_GUIDE_SHELF = "KEY_GUIDE_SHELF";
	public static final String KEY_GUIDE_PURCHASE = "KEY_GUIDE_PURCHASE";
	public static final String KEY_GUIDE_MYPAGE_READSTATE = "KEY_GUIDE_MYPAGE_READSTATE";
	public static final String KEY_GUIDE_MYPAGE_CATEGORY = "KEY_GUIDE_MYPAGE_CATEGORY";
	public static final String KEY_GUIDE_MYPAGE_FREE = "KEY_GUIDE_MYPAGE_FREE";
	public static final String KEY_GUIDE_MYPAGE_TOTAL = "KEY_GUIDE_MYPAGE_TOTAL";
	public static final String KEY_GUIDE_FREE_EBOOK = "KEY_GUIDE_FREE_EBOOK";
	public static final String KEY_ALTER_FINISH_BOOK = "KEY_ALTER_FINISH_BOOK";

	public static final String KEY_LAST_APP_VERSION = "KEY_LAST_APP_VERSION";
	public static final String KEY_SERIES_FIRST_VERSION = "KEY_SERIES_FIRST_VERSION";

	private SharedPreferences preferences;
	/**
	 * One editor is reused for every write; each method commits right after its puts, so no put is
	 * left pending between calls.
	 */
	private SharedPreferences.Editor editor ;
	
	/**
	 * These strings are the names the values are stored under; changing one leaves values already
	 * saved under the old name unreachable.
	 */
	protected static final String CREMA_FIRST_EXECUTE = "crema_first_exectue";
	
	protected static final String KEY_MSG_VIEW_DATE = "msg_view_date";
	
	protected static final String KEY_MSG_APP_NAME = "msg_app_name";
	protected static final String KEY_MSG_UPDATE_DATE  = "msg_update_date";	
	protected static final String KEY_MSG_DISPLAY  = "msg_display";		
	protected static final String KEY_MSG_TITLE  = "msg_title";
	protected static final String KEY_MSG_BODY  = "msg_body";
	protected static final String KEY_MSG_BUTTON_NAME  = "msg_button_name";
	protected static final String KEY_MSG_BUTTON_LINK  = "msg_button_link";	
	
    private Yes24PrefrenceManager() {
    }
	
    private Yes24PrefrenceManager( Context pContext) {
    	this.context = pContext;
        // MODE_PRIVATE file named after the package; every key in this class lives in this one
        // file.
        this.preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        this.editor = this.preferences.edit(); 

    }
    
    /**
     * The context is used only on the first call; on every later call the argument is ignored.
     */
    public static Yes24PrefrenceManager getInstance(Context pContext) {

        if ( instance == null ) {
            instance = new Yes24PrefrenceManager(pContext);
        }
        return instance;
    }
    
    public String getString(String pPrefKey) {
    	// Returns null when the key is absent.
    	return this.preferences.getString(pPrefKey, null);
    }
    
    public String getString(String pPrefKey, String pDefault) {
    	return this.preferences.getString(pPrefKey, pDefault);
    }
    
    public void setString(String pPrefKey, String value) {
        this.editor.putString(pPrefKey, value);
        // commit() writes to disk synchronously; its boolean result is not checked.
        this.editor.commit();
    }    
    
    public int getInt(String pPrefKey) {
    	// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
    	// key.
    	return this.preferences.getInt(pPrefKey, -1);
    }
    
    public void setInt(String pPrefKey, int value) {
        this.editor.putInt(pPrefKey, value);
        this.editor.commit();
    }    
    
    public boolean getBoolean(String pPrefKey) {
    	// Returns false when the key is absent.
    	return this.preferences.getBoolean(pPrefKey, false);
    }
    
    
    public boolean getBoolean(String pPrefKey, boolean pDefaultValue) {
    	return this.preferences.getBoolean(pPrefKey, pDefaultValue);
    }

    
    public void setBoolean(String pPrefKey, boolean value) {
        this.editor.putBoolean(pPrefKey, value);
        this.editor.commit();
    } 
	
	/**
	 * A null message is ignored; otherwise all seven fields are written and saved together by one
	 * commit.
	 */
	public void saveMessageSharedData(DataMessageInfo pMessageInfo) {
		if (pMessageInfo != null) {
			this.editor.putString(KEY_MSG_APP_NAME, pMessageInfo.getAppName());				// AppName
			this.editor.putString(KEY_MSG_UPDATE_DATE, pMessageInfo.getUpdateDate());		// 업데이트 날짜
			this.editor.putString(KEY_MSG_BODY, pMessageInfo.getBody());					// 메세지 본문
			this.editor.putString(KEY_MSG_TITLE, pMessageInfo.getTitle());					// 메세지 제목
			this.editor.putString(KEY_MSG_DISPLAY, pMessageInfo.getDisplay());				// 메세지 노출 여부
			this.editor.putString(KEY_MSG_BUTTON_NAME, pMessageInfo.getButtonName());
			this.editor.putString(KEY_MSG_BUTTON_LINK, pMessageInfo.getButtonLink());
			this.editor.commit();
		}
	}
	
	
	
	/**
	 * Loads the stored copy, with defaults when nothing was saved, and compares it field by field
	 * with the fresh message. App name is not compared. The method returns true when the update
	 * date, body, title, display flag, button name or button link differs. Carriage returns are
	 * stripped from both bodies first, so "a\r\nb" and "a\nb" count as equal. replaceAll is called
	 * on the fresh body, so that body must not be null.
	 */
	public boolean isUpdateMessageSharedData(DataMessageInfo pMessageInfo) {
		DataMessageInfo		msgInfo = getMessageSharedData();
		
		// 본문 비교 전 캐리지 리턴 제거
		String strBody = pMessageInfo.getBody();		strBody = strBody.replaceAll("\r", "");
		String strOldBody = msgInfo.getBody();		strOldBody = strOldBody.replaceAll("\r", "");

		// 저장된 메세지와 항목 중 하나라도 다르면 갱신 대상
		if ( !msgInfo.getUpdateDate().equals(pMessageInfo.getUpdateDate()) 
				|| !strOldBody.equals(strBody)
				|| !msgInfo.getTitle().equals(pMessageInfo.getTitle())
				|| !msgInfo.getDisplay().equals(pMessageInfo.getDisplay())
				|| !msgInfo.getButtonName().equals(pMessageInfo.getButtonName())
				|| !msgInfo.getButtonLink().equals(pMessageInfo.getButtonLink())
				) {
			return true;
		}

		return false;
	}
	
	public DataMessageInfo getMessageSharedData() {
		DataMessageInfo		msgInfo = new DataMessageInfo();

		// The defaults stand in for a message that was never saved, so the stored fields compared
		// in isUpdateMessageSharedData are always non-null. A fresh message whose fields differ
		// from these defaults counts as changed.
		msgInfo.setAppName(this.preferences.getString(KEY_MSG_APP_NAME, "TEST"));
		msgInfo.setUpdateDate(this.preferences.getString(KEY_MSG_UPDATE_DATE, "2000-01-01"));
		msgInfo.setDisplay(this.preferences.getString(KEY_MSG_DISPLAY, "N"));
		msgInfo.setTitle(this.preferences.getString(KEY_MSG_TITLE, ""));
		msgInfo.setBody(this.preferences.getString(KEY_MSG_BODY, ""));
		msgInfo.setButtonName(this.preferences.getString(KEY_MSG_BUTTON_NAME,"" ));
		msgInfo.setButtonLink(this.preferences.getString(KEY_MSG_BUTTON_LINK,"" ));	

		return msgInfo;
	}
	
	public void setFirstExecute(boolean pFlag) {
		this.editor.putBoolean(Yes24PrefrenceManager.CREMA_FIRST_EXECUTE, pFlag);
		this.editor.commit();
	}
	
	
	/**
	 * Stays true until setFirstExecute(false) has been committed.
	 */
	public boolean isFirstExecute() {
		// 기본값은 최초 실행 처리
		return this.preferences.getBoolean(Yes24PrefrenceManager.CREMA_FIRST_EXECUTE, true);
	}
	
	
	/**
	 * The result is the value last saved by setMessageViewDate, or 1000 when nothing has been
	 * stored under msg_view_date.
	 */
	public int getMessageViewDate() {
		int		nViewDate = 0;
		
		// Calendar 설정되는 date (오늘 날짜)
		Calendar clsCalToday = Calendar.getInstance();
		// 하루를 뺌.
		clsCalToday.add(Calendar.DATE, -1);

		// 빼진 년월일 합산 처리.
		nViewDate = clsCalToday.get(Calendar.YEAR);
		nViewDate += clsCalToday.get(Calendar.MONTH);
		nViewDate += clsCalToday.get(Calendar.DAY_OF_MONTH) ;

		nViewDate = this.preferences.getInt( KEY_MSG_VIEW_DATE, 1000);
		return nViewDate;
	}

	/**
	 * Stored as an int under msg_view_date, the same key getMessageViewDate reads back.
	 */
	public void setMessageViewDate(int pViewDate) {
		this.editor.putInt( KEY_MSG_VIEW_DATE, pViewDate);
		this.editor.commit();
	}
}
