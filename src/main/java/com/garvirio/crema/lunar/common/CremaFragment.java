/*
 * Abstract base fragment that gives its subclasses shared UI helpers and the book flows built on
 * them. The helpers cover a loading dialog posted to the UI thread, keyboard and popup placement,
 * alert dialogs, and opening a book after permission, password and notice checks. Server purchase
 * lists are written into the local database through one compiled statement. Network work goes
 * through CremaRequest with this fragment as listener, and each request carries an IDENTIFIER
 * string that connectionSuccess and connectionFailed branch on. State shared across calls is the
 * context set in onCreate, a counter of outstanding license requests, and the stored flat-rate
 * sync date, which chooses between a full and an incremental reload.
 */
package com.garvirio.crema.lunar.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.database.sqlite.SQLiteStatement;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmAuthHelper;
import com.lanbevia.UnDrmHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetEbookFlatRateList;
import com.garvirio.crema.lunar.sync.connection.request.ReqSetFlatRateEbookSelect;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.ui.SettingActivity;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.PurchaseListBookInfoFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseFragment;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.request.ReqEbookBookClubUserInfo;
import com.quavolio.ebook.fourth.response.ResEbookBookClubUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The Class CremaFragment.
 */
public abstract class CremaFragment extends BaseFragment implements JHHttpConnection.IConnListener {
    
    /**
	 * Callback invoked when a dialog button is clicked.
	 */
	public interface DialogCallbackListener{
        
        /**
         * On post click.
         *
         * @param listener the listener
         */
    	public void onPostClick(DialogCallbackListener listener);
    }	
	
	/**
	 * Receives the page number entered in the page move dialog.
	 */
	public interface PageMoveDialogListener{
		
		/**
		 * Move page.
		 *
		 * @param text the text
		 */
		public void movePage(String text);
	}	
	
    /**
	 * The Constant KEY_PREFERENCE.
	 */
public static final String KEY_PREFERENCE = "pref";
    
    // 책장정보, 책 정보를 가져오기
    /** The Constant IDENTIFIER_GETDATA. */
    public static final String IDENTIFIER_GETDATA = "IDENTIFIER_GETDATA";
    
    /** The Constant IDENTIFIER_SYNC. */
    public static final String IDENTIFIER_SYNC = "IDENTIFIER_SYNC";    
    
	/** The Constant IDENTIFIER_DEVICECHECK. */
	public static final String IDENTIFIER_DEVICECHECK = "IDENTIFIER_DEVICECHECK";
    
    /** The Constant IDENTIFIER_LOGIN. */
    public static final String IDENTIFIER_LOGIN = "IDENTIFIER_LOGIN";
    
    /**
	 * The Constant IDENTIFIER_BOOK_CLUB_COUPON_INSERT.
	 *
	 * @category 이용권
	 */
    
    public static final String IDENTIFIER_BOOK_CLUB_COUPON_INSERT = "IDENTIFIER_BOOK_CLUB_COUPON_INSERT";
    
    /**
	 * The Constant IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST.
	 *
	 * @category 북클럽 구독 도서 리스트 갱신
	 */
    public static final String IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST = "IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST";
    
    
    /**
	 * The Constant IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT.
	 *
	 * @category 북클럽 선택 해지 통신
	 */
    public static final String IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT = "IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT";
    
    /**
	 * The Constant IDENTIFIER_GET_BOOK_CLUB_USER_INFO.
	 *
	 * @category 북클럽 유저 정보 통신
	 */
    public static final String IDENTIFIER_GET_BOOK_CLUB_USER_INFO = "IDENTIFIER_GET_BOOK_CLUB_USER_INFO";
    
    /** The Constant IDENTIFIER_LICENSE_UPDATE. */
    private static final String IDENTIFIER_LICENSE_UPDATE = "IDENTIFIER_LICENSE_UPDATE";
    
    /** The Constant PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE. */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 0;
    
    /** The Constant PERMISSIONS_REQUEST_READ_PHONE_STATE. */
    public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    
    /** The Constant PERMISSIONS_REQUEST_WRITE_SETTINGS. */
    public static final int PERMISSIONS_REQUEST_WRITE_SETTINGS = 2;
    
    
    /**
	 * The Constant KEY_PARENT_BOOK_KEY.
	 *
	 * @category 세트 책일경우 Viewer로 넘겨줄 parentBookKey
	 */
public static final String KEY_PARENT_BOOK_KEY = "KEY_PARENT_BOOK_KEY"; 
    
  
/** The Constant IDENTIFIER_GET_ONE_TIME_AUTH_NUMBER. */
public static final String IDENTIFIER_GET_ONE_TIME_AUTH_NUMBER = "IDENTIFIER_GET_ONE_TIME_AUTH_NUMBER";
  
  /** The Constant IDENTIFIER_GET_ONE_TIME_AUTH_STATUS. */
  public static final String IDENTIFIER_GET_ONE_TIME_AUTH_STATUS = "IDENTIFIER_GET_ONE_TIME_AUTH_STATUS";
  
  /** The Constant IDENTIFIER_GET_BESTSELLER_LIST. */
  public static final String IDENTIFIER_GET_BESTSELLER_LIST = "IDENTIFIER_GET_BESTSELLER_LIST";
  
  /** The context. */
protected Context context;
  
  /** The audio manager. */
  protected AudioManager audioManager;

    /**
	 * The Constant sortKeyPurchase.
	 *
	 * @category 초기 정렬 순서 구매일,제목,작가,권수
	 */
    protected static String[] sortKeyPurchase = {"orderDate","title","authorName","serialNumber"};
    
    /**
	 * The Constant sortKeyFlatRateList.
	 *
	 * @category 초기 정렬 순서 구독 기간별, 구독연도,구매일,제목,작가,권수
	 */
    protected static String[] sortKeyFlatRateList = {"regDate","ebookDate","title","authorName","serialNumber"}; 
   
    /** Number of pending license update requests. */
    private int updateCount;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	// The activity is cached before super.onCreate so the helpers below can use context from
    	// here on. Before onCreate it is null: the helpers that test it (loading dialog,
    	// broadcast, toast) do nothing, and the others would throw on the dereference.
    	context = getActivity();
    	// Fetched once and kept for subclasses; nothing in this class reads audioManager after
    	// this point.
    	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	super.onCreate(savedInstanceState);
    }

    /**
     * Show loading dialog.
     */
    public void showLoadingDialog() {
    	if (context != null) {
	    	((Activity) context).runOnUiThread(new Runnable() {  
				@Override  
				public void run() { 	
					((CremaActivity) context).showLoadingDialog(R.drawable.loading_circle_ani);
				}  
			});
    	}
    }   

    /**
     * Show loading dialog.
     *
     * @param resId the res id
     */
    public void showLoadingDialog(final int resId) {
    	// Same as the no-argument version, but the caller picks the animation drawable instead of
    	// the default loading circle.
    	if (context != null) {
	    	((Activity) context).runOnUiThread(new Runnable() {  
				@Override  
				public void run() { 	
					((CremaActivity) context).showLoadingDialog(resId);
				}  
			});
    	}
    }
    
    
    /**
     * Dismiss loading dialog.
     */
    public void dismissLoadingDialog() {
    	// Dismissal is posted to the UI thread queue as well. A dismiss posted after a show
    	// therefore always runs after it, whichever threads made the two calls.
    	if (context != null) {
	    	((Activity) context).runOnUiThread(new Runnable() {  
				@Override  
				public void run() { 		
					((CremaActivity) context).dismissLoadingDialog();
				}  
			});
    	}
    }    

    /**
     * Gets the DB helper.
     *
     * @return the DB helper
     */
    public DBHelper getDBHelper() {
    	// A new DBHelper is not built here; every call asks DBHelper.getInstance for the instance
    	// tied to the cached context.
    	return DBHelper.getInstance(context);
    }
    
    /**
     * Gets the gson.
     *
     * @return the gson
     */
    public static Gson getGson() {
        // Delegates to the activity's static Gson so every subclass parses with the same
        // configuration.
        return CremaActivity.getGson();
    }    
    
    // DRMHelper 얻기
    /**
	 * Gets the drm helper.
	 *
	 * @return the drm helper
	 */
public UnDrmHelper getDrmHelper() {
    	// Only works when the host activity is a CremaActivity, because the DRM helper is owned by
    	// that activity.
    	return ((CremaActivity) context).getDrmHelper();
    }
    
    /**
     * Hide keyboard.
     *
     * @param edit the edit
     */
    protected void hideKeyboard(EditText edit){
		// With a given EditText its own window token is used; with null the method falls back to
		// whatever view currently has focus, and it does nothing if the fragment is detached.
		if(edit != null){
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}else if(getActivity() != null){
			InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no EditText given, this uses the current focus, and does nothing if no view has
			// focus.
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null) {
				inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
    }
    
    /**
     * Show keyboard.
     *
     * @param edit the edit
     */
    protected void showKeyboard(EditText edit){
    	// Focus is requested first because showSoftInput acts on the view that has input focus;
    	// edit must be non-null here, unlike in hideKeyboard.
    	edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edit, 0);
    } 
    
    public int topOffset() {
    	// Returns the y position of the content root inside the window, that is the height of any
    	// status or action bar drawn above it. showArrowPopup subtracts this to turn screen
    	// coordinates into margins inside the content area.
    	int[] topLocation = new int[2];
    	View globalView = getActivity().findViewById(android.R.id.content);
    	globalView.getLocationInWindow(topLocation);
    	return topLocation[1];
    }
    
    /**
     * Show arrow popup.
     *
     * @param v the v
     * @param width the width
     * @param height the height
     */
    protected void showArrowPopup(View v, int width, int height) {
    	
    	// 팝업을 인플레이트한다.
    	View popup = getActivity().getLayoutInflater().inflate(R.layout.pad_arrow_popup, null);
    	
    	// location receives the anchor's screen x and y from getLocationOnScreen; it stays {0, 0}
    	// only in the centered branch, which never reads it.
    	int[] location = new int[2];
		
		if(v != null){
			
			// v의 화면 좌표를 구한다.
	    	v.getLocationOnScreen(location);
	    	// The arrow view inside the popup is moved horizontally below so its tip stays over
	    	// the anchor even after the popup is shifted to fit the screen.
	    	View viewArrow = popup.findViewById(R.id.view_arrow);

	    	// Needed because getLocationOnScreen counts from the top of the display, while the
	    	// popup's topMargin is measured from the content area.
	    	int topOffset = topOffset();
	    	int centerX = location[0] + v.getWidth()/2;
	    	// Fragment view size is used as the screen bound, so the popup is kept inside the
	    	// fragment's area, not the whole display.
	    	int screenWidth = getView().getWidth();
	    	int screenHeight = getView().getHeight();
	    	// A 10 dp pull-up makes the popup overlap the anchor's bottom edge slightly, where the
	    	// arrow sits.
	    	int offset = (int) DPIUtil.getInstance().dp2px(10);
	    		    	
	    	// 팝업의 좌표를 설정한다.
	    	float x = centerX-width/2;
	    	
	    	// popup 의 왼쪽 위의 좌표를 구하여 v 아래에 위치하게 설정한다.
	    	float y = location[1]+v.getHeight() - (topOffset + offset);	    	
	    	
	    	// Horizontal overflow correction. Example: anchor centerX 950, width 400, screenWidth
	    	// 1080 gives a right edge of 1150, so gapX is 70 and x moves from 750 to 680. With
	    	// centerX 100 the left edge is -100, gapX is -100 and x becomes 0. Otherwise gapX
	    	// stays 0.
	    	int gapX = 0;
	    	// 팝업이 스크린에 포함하지 않는 경우
	    	if( centerX + width/2 > screenWidth ){
	    		// 화면 밖으로 나간 만큼 x 좌표를 이동시킨다.
	    		gapX = (centerX + width/2) - screenWidth;  
	    	}else if(centerX - width/2 < 0){
	    		gapX = centerX - width/2;
	    	}
	    	// Subtracting gapX covers both directions: a positive gap moves the popup left, a
	    	// negative gap moves it right.
	    	x -= gapX;
	    	
	    	int popupHeight = height;
	    	// Vertical overflow is handled by shrinking, not moving. Example: y 1500 with height
	    	// 640 on a 1800 px view gives popupHeight 300, so the popup ends at the bottom edge.
	    	if( y + height > screenHeight){
	    		popupHeight = (int) (screenHeight-y);
	    	}
	    	
	    	FrameLayout.LayoutParams viewArrowParams = (FrameLayout.LayoutParams) viewArrow.getLayoutParams();
	    	// The arrow starts centered in the popup and is pushed by gapX in the direction
	    	// opposite to the popup's shift, so it keeps pointing at the anchor's center. Example:
	    	// gapX 70 moves the popup 70 px left and the arrow 70 px right within it.
	    	viewArrowParams.leftMargin = width/2-viewArrowParams.width/2 + gapX;
	    	
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, popupHeight);
	    	params.leftMargin = (int) x;
	    	params.topMargin = (int)y;
	    	
	    	popup.setLayoutParams(params);
	    	// Entry animation start state: 100 px lower, 20% larger and transparent. The animate
	    	// call below brings it to its resting place, full size and opaque over 200 ms with
	    	// deceleration.
	    	popup.setTranslationY(100);
	    	popup.setScaleX(1.2f);
	    	popup.setScaleY(1.2f);
	    	popup.setAlpha(0);

	    	popup.animate().translationY(0).alpha(1).scaleX(1.0f).scaleY(1.0f).setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.decelerate_interpolator)).setDuration(200);
	    	
	    	// The anchored variant passes false to showPopup and the centered variant passes true;
	    	// the flag is handled by BaseFragment.
	    	showPopup(popup,false);	
		} else {
			// With no anchor the popup is centered on the display and the arrow is hidden.
			// Example: a 1080 by 1920 display and a 400 by 640 popup give margins x 340 and y 640.
			int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
	    	int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
	    	
	    	int x = (screenWidth-width)/2;
	    	int y = (screenHeight-height)/2;
	    	
	    	View viewArrow = popup.findViewById(R.id.view_arrow);
	    	viewArrow.setVisibility(View.GONE);
	    	
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
	    	params.leftMargin = x;
	    	params.topMargin = y;
	    	
	    	popup.setLayoutParams(params);
	    	popup.setTranslationY(100);
	    	popup.setScaleX(1.2f);
	    	popup.setScaleY(1.2f);
	    	popup.setAlpha(0);

	    	popup.animate().translationY(0).alpha(1).scaleX(1.0f).scaleY(1.0f).setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.decelerate_interpolator)).setDuration(200);
	    	
	    	showPopup(popup,true);
		}
    	    	
    }
    
    /**
     * Show next book popup.
     *
     * @param v the v
     * @param width the width
     * @param height the height
     */
protected void showNextBookPopup(View v, int width, int height) {
    	
    	// 팝업을 인플레이트한다.
		View popup = getActivity().getLayoutInflater().inflate(R.layout.nextbook_popup_main, null);
    	
    	// Shows the next-book layout as inflated, without the anchored positioning or entry
    	// animation that showArrowPopup applies.
    	showPopup(popup,false);	
    }
  
/**
 * Show arrow popup.
 *
 * @param v the v
 */
protected void showArrowPopup(View v) {
	
	// Default popup size is 400 by 640 dp, converted to pixels for the current display; at a
	// density factor of 2 that is 800 by 1280 px.
	showArrowPopup(v, (int)DPIUtil.getInstance().dp2px(400), (int)DPIUtil.getInstance().dp2px(640));
}
  
/**
 * Show next book popup.
 *
 * @param v the v
 */
protected void showNextBookPopup(View v) {
	
	// Same default size as the arrow popup, passed through to the three-argument
	// showNextBookPopup.
	showNextBookPopup(v, (int)DPIUtil.getInstance().dp2px(400), (int)DPIUtil.getInstance().dp2px(640));
}
   
/**
 * Show book info pop up.
 */
public void showBookInfoPopUp() {
	// The book info popup fills the whole display size read from DisplayMetrics, placed at the
	// top-left corner, and only slides up and fades in; its scale is held at 1.0 throughout.
	View popup = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_bookinfo_popup, null);
	DisplayMetrics metrics = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int screenWidth = metrics.widthPixels;
	int screenHeight = metrics.heightPixels;
	
	getStatusBarHeight();
	
	int width = screenWidth;
	int height = screenHeight;
	float x = 0;
	float y = 0;
	
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
	params.leftMargin = (int) x;
	params.topMargin = (int) y;
	
	popup.setLayoutParams(params);
	popup.setTranslationY(100);
	popup.setScaleX(1.0f);
	popup.setScaleY(1.0f);
	popup.setAlpha(0);
	
	popup.animate().translationY(0).alpha(1).scaleX(1.0f).scaleY(1.0f).setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.decelerate_interpolator)).setDuration(200);
	
	showPopup(popup,false);	
}

    /**
     * Show purchase list book info pop up.
     */
public void showPurchaseListBookInfoPopUp() {
		
		// The purchase-list variant reuses the bookshelf book info popup unchanged.
		showBookInfoPopUp();
    }
    
    /**
     * Gets the status bar height.
     *
     * @return the status bar height
     */
    public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's own status bar dimension by name; when the resource is not found
		// the id is 0 and the method returns 0 instead of throwing.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
    
    // Network꺼진 Error Message 처리
    /**
     * Show net not use error.
     *
     * @param StringId the string id
     */
    protected void showNetNotUseError(int StringId) {
    	// Resolves the string resource here so callers pass an id, and shows it through the same
    	// single-button alert as showConfirmDialog.
    	showConfirmDialog(getString(StringId));
    }    
    
    /**
     * Show confirm dialog.
     *
     * @param message the message
     */
    protected void showConfirmDialog(String message) {
    	// A null listener on the accept button means a tap only closes the dialog.
    	new AlertDialog.Builder(context)
	    	.setTitle(R.string.alert)
	        .setMessage(message)
	        .setPositiveButton(R.string.accept, null)
	        .show();
    }
    
    /**
     * On new intent.
     *
     * @param intent the intent
     */
    public void onNewIntent(Intent intent){}
    
    /**
     * Checks if is hONEYCOMB upper.
     *
     * @return true, if is hONEYCOMB upper
     */
    public boolean isHONEYCOMBupper() {
		// True on API level 11 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
    
    /**
     * Show page end alert.
     *
     * @param _bookInfo the _book info
     * @param listenet the listenet
     */
public void showPageEndAlert(BookInfo _bookInfo, final DialogCallbackListener listenet){
		
		// A book with no series code cannot have a next volume, so the plain "no next book" alert
		// is shown without touching the database.
		if(TextUtils.isEmpty(_bookInfo.seriesCode)){
			new AlertDialog.Builder(context)
    		.setTitle(R.string.alert)
            .setMessage(R.string.next_book_popup_title)
            .setPositiveButton(R.string.accept, null)
            .show();
		}else{
			// The next volume is found from the series code and the current serial number; a null
			// result means this is the last volume the user has locally.
			final BookInfo nextBook = getDBHelper().selectNextSeriesBook(_bookInfo.seriesCode, _bookInfo.serialNumber);
			
			if(nextBook == null){
				new AlertDialog.Builder(context)
	    		.setTitle(R.string.alert)
	            .setMessage(R.string.next_book_popup_title)
	            .setPositiveButton(R.string.accept, null)
	            .show();
			}else{
				// When a next volume exists the user is asked first. Accept does not open the book
				// directly: it hands the caller a callback that opens it, so the caller can finish
				// its own cleanup (for example closing the current viewer) before invoking
				// onPostClick.
				new AlertDialog.Builder(context)
				.setTitle(R.string.alert)
				.setMessage(R.string.next_book_popup_msg_exist)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a null listener, accept does nothing beyond closing the dialog, so
						// the next book is never opened.
						if(listenet != null){
							listenet.onPostClick(new DialogCallbackListener() {
								
								@Override
								public void onPostClick(DialogCallbackListener listener) {
									openBookViewer(nextBook);
								}
							});
						}			
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
			}		
		}
	}


    /**
	 * Show network dialog.
	 *
	 * @param context
	 */
public void showNetworkDialog(Context context) {
		// The parameter shadows the field, so the dialog is built on whatever context the caller
		// passes; a null argument shows nothing.
		if (context != null) {
			CremaAlertBuilder _dialog = new CremaAlertBuilder(context);
			_dialog.setTitle(getText(R.string.alert));
			_dialog.setMessage(getText(R.string.alert_network_not_use));
			// Not cancelable, so back or an outside tap cannot dismiss it; the user must pick yes
			// or no.
			_dialog.setCancelable(false);
			_dialog.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					// NEW_TASK lets the system Wi-Fi settings screen start as its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.dismiss();					
				}
			});
			_dialog.setNegativeButton(getText(R.string.no), null);
			_dialog.show();			
		}
	}
    
    /**
	 * 모든 정보 삭제
	 */
protected void deleteAllBookshelfBooks(String storeId, String userId){
	
		// Removes the user's local data through the account manager, then broadcasts the
		// list-refresh action so open shelves redraw without the deleted books.
		CremaAccountManager.getInstance().deleteUser(context, storeId, userId);
		broadcastListRefresh();
	}
	
    /**
	 * 이 기기가 해당 회원과 연동된 기기가 아닌 경우, 기기에서 모든 정보를 삭제하고 알린다.
	 * 
	 */
protected void resultCodeRemovedThisDevice(String storeId, String userId){
		
		//모든 정보 삭제.
		deleteAllBookshelfBooks(storeId, userId);
		// The notice is shown only after the data is gone, so the user is told about a deletion
		// that has already happened.
		CremaAlertBuilder _dialog = new CremaAlertBuilder(context);
		_dialog.setTitle(getText(R.string.alert))
		.setMessage(getString(R.string.error_Device_Authentication_No_Data))
		.setNegativeButton(getText(R.string.close), null)
		.show();
	}
	
	/**
	 * Insert purchase info.
	 *
	 * @param ebookInfo the ebook info
	 * @param storeId the store id
	 * @param userNo the user no
	 * @param parentCode the parent code
	 */
protected void insertPurchaseInfo(ResGetPurchaseList.EbookInfo ebookInfo, String storeId, String userNo, String parentCode) {
		// Builds a PurchaseInfo row from the server item and writes it through DBHelper one row at
		// a time; the statement-based overload below is the batched alternative.
		PurchaseInfo purchaseInfo = new PurchaseInfo();
		// Each stored row gets a fresh random UUID as its purchase id, so reinserting the same
		// server item produces a different id each time.
		String purchaseId = UUID.randomUUID().toString();
		purchaseInfo.setEbookInfo(ebookInfo, storeId, userNo, parentCode, purchaseId);
		getDBHelper().insertPurchaseInfo(purchaseInfo);
		// Category data on the matching book record is refreshed from the newly inserted purchase
		// row, so the insert must come first.
		getDBHelper().updateBookInfoCategoryData(purchaseInfo);
		
		// Children are stored recursively with this item's product code as their parent code.
		// Example: set P with volumes C1 and C2 yields rows for P with the given parent code, then
		// C1 and C2 each with parent code P.
		if(ebookInfo.ebookList != null) {
			for(ResGetPurchaseList.EbookInfo child : ebookInfo.ebookList) {
				insertPurchaseInfo(child, storeId, userNo, ebookInfo.productCode);
			}
		}
	}
	
	
	
	/**
	 * Insert purchase info.
	 *
	 * @param statement the statement
	 * @param ebookInfo the ebook info
	 * @param storeId the store id
	 * @param userNo the user no
	 * @param parentCode the parent code
	 */
protected void insertPurchaseInfo(SQLiteStatement statement, ResGetPurchaseList.EbookInfo ebookInfo, String storeId, String userNo, String parentCode) {
		
		// SQLiteStatement parameters are numbered from 1; index is advanced after each bind so the
		// position follows the column order of the compiled insert query.
		int index = 1;
		String purchaseId = UUID.randomUUID().toString();
		
		// purchaseStatusCd chooses the action: "D" deletes, "U" updates, and any other value
		// (including null) inserts a new row through the statement.
		if("D".equalsIgnoreCase(ebookInfo.purchaseStatusCd)) {
			// 세트 상품이면 세트 메타 데이터를 삭제한다.
			if(ebookInfo.productType.equals(String.valueOf(1)) && TextUtils.isEmpty(parentCode)) {
				// A deleted set head (product type "1" with no parent code) only removes the set's
				// metadata row; its volumes are handled by the recursion at the end.
				getDBHelper().deletePurchaseInfoSetMeta(storeId, ebookInfo.productCode);
			}else{
				PurchaseInfo purchaseInfo = new PurchaseInfo();
				purchaseInfo.setEbookInfo(ebookInfo, storeId, userNo, parentCode, purchaseId);
				// For anything else, a downloaded copy is looked up first so its files and book
				// record are removed before the purchase row, leaving no orphaned download.
				BookInfo deleteBook = getDBHelper().selectBookInfo(purchaseInfo);
				if(deleteBook != null) {
					// 다운로드된 책이 있으면 함께 삭제한다.
					cremaUtils.onDelete(deleteBook, getDBHelper(), context);									
				}
				
				// 책의 purchaseInfo데이터 삭제.
				getDBHelper().deletePurchaseInfo(ebookInfo.productCode, ebookInfo.ebookCode, userNo, storeId, ebookInfo.saleType,
						ebookInfo.sellerOrderCd);
			}
		} else if("U".equalsIgnoreCase(ebookInfo.purchaseStatusCd)) {			
				// An update rewrites the existing purchase row through DBHelper; the compiled
				// statement is not used on this path.
				PurchaseInfo purchaseInfo = new PurchaseInfo();
				purchaseInfo.setEbookInfo(ebookInfo, storeId, userNo, parentCode, purchaseId);
				getDBHelper().updatePurchaseInfo(purchaseInfo);
		}else{		 
		
			// contentsType is normalized to "" in the object itself, not just in the bound value,
			// so later reads of ebookInfo see the same value that was stored.
			if(TextUtils.isEmpty(ebookInfo.contentsType)){
				ebookInfo.contentsType = "";
			}
			
			// Exactly 49 parameters are bound in the column order noted in the trailing comments,
			// and the series-meta insert binds the same 49 in the same order so both can share one
			// compiled statement. SQLiteStatement.bindString rejects null, so each optional field
			// is replaced with "" or a default when empty.
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.authorName)) ? "" : ebookInfo.authorName); //AUTHOR_NAME,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.categoryNo)) ? "" : ebookInfo.categoryNo); //CATEGORY_NO,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.contentsType)) ? "" : ebookInfo.contentsType); //CONTENTS_TYPE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.description)) ? "" : ebookInfo.description); //DESCRIPTION,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.drmSellerSeq)) ? "" : ebookInfo.drmSellerSeq); //DRM_SELLER_SEQ,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.drmType)) ? "" : ebookInfo.drmType); //DRM_TYPE ,			
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.ebookCode)) ? "" : ebookInfo.ebookCode); //EBOOK_CODE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.ebookId)) ? "" : ebookInfo.ebookId); //EBOOK_ID,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.ebookSeq)) ? "" : ebookInfo.ebookSeq); //EBOOK_SEQ,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.fileSize)) ? "" : ebookInfo.fileSize); //FILE_SIZE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.language)) ? "" : ebookInfo.language); //LANGUAGE,		
			// The three limit columns are always written empty because the server item supplies no
			// values for them.
			statement.bindString(index++, ""); //MAX_BUYER_COUNT,
			statement.bindString(index++, ""); //MAX_DEVICE_COUNT,
			statement.bindString(index++, ""); //MAX_DOWNLOAD,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.orderDate)) ? "" : ebookInfo.orderDate);			
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.orderDetailSeq)) ? "" : ebookInfo.orderDetailSeq); //ORDER_DETAIL_SEQ,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.orderSeq)) ? "" : ebookInfo.orderSeq); //ORDER_SEQ,
			// parentCode is bound without an empty check; top-level callers pass "" and the
			// recursion passes the parent's product code.
			statement.bindString(index++, parentCode);//PARENT_CODE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.productCode)) ? "" : ebookInfo.productCode); //PRODUCT_CODE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.productType)) ? "" : ebookInfo.productType); //PRODUCT_TYPE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.publishingName)) ? "" : ebookInfo.publishingName); //PUBLISHING_NAME,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.purchaseListSeq)) ? "" : ebookInfo.purchaseListSeq); //PURCHASE_LIST_SEQ,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rating)) ? "" : ebookInfo.rating); //RATING,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rentEndDate)) ? "" : ebookInfo.rentEndDate); //RENT_END_DATE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rentPeriod)) ? "" : ebookInfo.rentPeriod); //RENT_PERIOD,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rentStartDate)) ? "" : ebookInfo.rentStartDate); //RENT_STATE_DATE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.saleType)) ? "" : ebookInfo.saleType); //SALE_TYPE,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.sellerOrderCd)) ? "" : ebookInfo.sellerOrderCd); //SELLER_ORDER_CD,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.serialNumber)) ? "" : ebookInfo.serialNumber); //SERIAL_NUMBER,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.seriesCode)) ? "" : ebookInfo.seriesCode); //SERIES_CODE,
			statement.bindString(index++, (TextUtils.isEmpty(storeId)) ? "" : storeId); //STORE_ID,			 
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.thumnailUrl)) ? "" : ebookInfo.thumnailUrl); //THUMBNAIL_URL,
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.title)) ? "" : ebookInfo.title); //TITLE	,		
			statement.bindString(index++, purchaseId); //PURCHASE_ID 
			statement.bindString(index++, (TextUtils.isEmpty(userNo)) ? "" : userNo); //USER_NO,
			// isCdnUpload is an int on the response object and is stored as its decimal string.
			statement.bindString(index++, Integer.toString(ebookInfo.isCdnUpload)); //IS_CDN_UPLOAD,
			// Empty tts, readDirection, version and contentsSubType fall back to "1", "0", "1" and
			// "1", so these columns never hold "".
			statement.bindString(index++, TextUtils.isEmpty(ebookInfo.tts) ? "1" : ebookInfo.tts);
			statement.bindString(index++, TextUtils.isEmpty(ebookInfo.readDirection) ? "0" : ebookInfo.readDirection);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.coverUrl)) ? "" : ebookInfo.coverUrl);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rentTimeInterval)) ? "" : ebookInfo.rentTimeInterval);
			statement.bindString(index++, TextUtils.isEmpty(ebookInfo.version) ? "1" : ebookInfo.version);
			statement.bindString(index++, TextUtils.isEmpty(ebookInfo.contentsSubType) ? "1" : ebookInfo.contentsSubType);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.contentsModDate)) ? "" : ebookInfo.contentsModDate);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.download)) ? "" : ebookInfo.download);
			// An empty userSelected is stored as "2", the same value that runBookViewer and
			// setList test to treat a book as not selected.
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.userSelected)) ? "2" : ebookInfo.userSelected);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.regDate)) ? "" : ebookInfo.regDate);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.ebookDate)) ? "" : ebookInfo.ebookDate);
			// rank defaults to "0" so ordering on this column never meets an empty string.
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.rank)) ? "0" : ebookInfo.rank);
			statement.bindString(index++, (TextUtils.isEmpty(ebookInfo.bookclubEndDate)) ? "" : ebookInfo.bookclubEndDate);
			// execute runs the bound insert; the statement keeps its bindings, so every call must
			// rebind all 49 positions before running it again.
			statement.execute();
		}
		
		// Children are processed whatever the parent's status, so a deleted or updated set still
		// applies each child's own status code.
		if(ebookInfo.ebookList != null) {
			for(ResGetPurchaseList.EbookInfo child : ebookInfo.ebookList) {
				insertPurchaseInfo(statement, child, storeId, userNo, ebookInfo.productCode);
			}
		}
	}

	/**
	 * Insert purchase info series meta list.
	 *
	 * @param statement the statement
	 * @param seriesMeta the series meta
	 * @param storeId the store id
	 * @param userNo the user no
	 */
protected void insertPurchaseInfoSeriesMetaList(SQLiteStatement statement, ResGetPurchaseList.SeriesMeta seriesMeta, String storeId, String userNo) {
		
		if("D".equalsIgnoreCase(seriesMeta.purchaseStatusCd)) {
		} else if("U".equalsIgnoreCase(seriesMeta.purchaseStatusCd)) {			
			// An update rewrites the series row through DBHelper using the series metadata; the
			// statement is not used.
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.setSeriesMeta(seriesMeta, userNo, storeId);
			getDBHelper().updatePurchaseInfo(purchaseInfo);			
		} else {
			// Inserts a series head row in the same 49-column layout as insertPurchaseInfo. The
			// series code fills EBOOK_CODE, PRODUCT_CODE and SERIES_CODE, the product type is
			// fixed at "2" and the sale type at "-1", and most purchase columns are left empty.
			int index = 1;
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.authorName)) ? "" : seriesMeta.authorName); //AUTHOR_NAME,
			statement.bindString(index++, ""); //CATEGORY_NO,
			statement.bindString(index++, ""); //CONTENTS_TYPE,
			statement.bindString(index++, ""); //DESCRIPTION,
			statement.bindString(index++, ""); //DRM_SELLER_SEQ,
			statement.bindString(index++, ""); //DRM_TYPE ,			
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.seriesCode)) ? "" : seriesMeta.seriesCode); //EBOOK_CODE,
			statement.bindString(index++, ""); //EBOOK_ID,
			statement.bindString(index++, ""); //EBOOK_SEQ,
			statement.bindString(index++, ""); //FILE_SIZE,
			statement.bindString(index++, ""); //LANGUAGE,		
			statement.bindString(index++, ""); //MAX_BUYER_COUNT,
			statement.bindString(index++, ""); //MAX_DEVICE_COUNT,
			statement.bindString(index++, ""); //MAX_DOWNLOAD,
			
			statement.bindString(index++, ""); //ORDER_DATE,
			statement.bindString(index++, ""); //ORDER_DETAIL_SEQ,
			statement.bindString(index++, ""); //ORDER_SEQ,
			statement.bindString(index++, ""); //PARENT_CODE,
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.seriesCode)) ? "" : seriesMeta.seriesCode); //PRODUCT_CODE,
			statement.bindString(index++, Integer.toString(2) ); //PRODUCT_TYPE,
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.publishingName)) ? "" : seriesMeta.publishingName); //PUBLISHING_NAME,
			statement.bindString(index++, ""); //PURCHASE_LIST_SEQ,
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.rating)) ? "" : seriesMeta.rating); //RATING,
			statement.bindString(index++, ""); //RENT_END_DATE,
			statement.bindString(index++, ""); //RENT_PERIOD,
			statement.bindString(index++, ""); //RENT_STATE_DATE,
			// "-1" is a fixed sale type for series head rows, distinct from the sale types copied
			// from the server for real purchases.
			statement.bindString(index++, "-1"); //SALE_TYPE,
			statement.bindString(index++, ""); //SELLER_ORDER_CD,
			statement.bindString(index++, ""); //SERIAL_NUMBER,
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.seriesCode)) ? "" : seriesMeta.seriesCode); //SERIES_CODE,
			statement.bindString(index++, storeId); //STORE_ID,			 
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.thumnailUrl)) ? "" : seriesMeta.thumnailUrl); //THUMBNAIL_URL,
			statement.bindString(index++, (TextUtils.isEmpty(seriesMeta.title)) ? "" : seriesMeta.title); //TITLE,		 
			statement.bindString(index++, ""); //PURCHASE_ID,
			statement.bindString(index++, userNo); //USER_NO ,
			statement.bindString(index++, ""); //IS_CDN_UPLOAD ,		
			statement.bindString(index++, ""); //TTS,
			statement.bindString(index++, "0"); //READ_DIRECTION,
			statement.bindString(index++, ""); //COVER_URL,
			statement.bindString(index++, ""); //RENT_TIME_INTERVAL,
			statement.bindString(index++, "1"); //VERSION,
			statement.bindString(index++, "1"); //CONTENTS_SUB_TYPE,
			statement.bindString(index++, ""); //CONTENTS_MOD_DATE,
			statement.bindString(index++, ""); //DOWNLOAD,
			statement.bindString(index++, ""); //USER_SELECTED,
			statement.bindString(index++, ""); //REG_DATE
			statement.bindString(index++, ""); //EBOOK_DATE
			statement.bindString(index++, "0"); //RANK
			statement.bindString(index++, ""); //BOOKCLUB_END_DATE
			// Unlike insertPurchaseInfo, which calls execute, this uses executeInsert; both run
			// the same compiled insert.
			statement.executeInsert();
		}		
	}
    
    
    /**
     * Check and show download path alert dialog.
     */
protected void checkAndShowDownloadPathAlertDialog() {

    	// Stored path indexes 1 and 2 count as external storage; 0 and any other value are treated
    	// as internal and never trigger the alert.
    	boolean external = false;
    	JHPreferenceManager _mgr = JHPreferenceManager.getInstance(context, CremaFragment.KEY_PREFERENCE);
    	int index = _mgr.getInt("key_save_path");
    	Log.d("devlog", "===== " + String.valueOf(index));
    	Log.d("devlog", "===== " + Const.getBookBasePath());

    	StorageUtil su = new StorageUtil();
    	if (index == 1 || index == 2) {
    		external = true;
    	}
    	
    	// If an external path is chosen but no removable SD card is mounted, the preference is
    	// reset to 0, the book path is switched to internal storage and the user is told, so later
    	// downloads go to internal storage.
    	if (external && !su.isRemovebleSDCardMounted(context)) {
    		_mgr.setInt("key_save_path", 0);
			Const.setBookPath(context, Const.BOOK_PATH_INTERNAL);
			new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(R.string.alert_message_download_path_is_internal)
					.setPositiveButton(android.R.string.ok, null).show();
    	}	
    }
    
    /**
     * Show download book error msg.
     *
     * @param errorcode the errorcode
     */
protected void showDownloadBookErrorMsg(long errorcode){
    	
    	// The code is printed as lowercase hex with an "L" suffix, matching the lookup key used by
    	// Utils.getUndrmErrormessage. Example: 0 becomes "0L" and no toast is shown; 255 becomes
    	// "ffL".
    	String HexErrorCode = Integer.toHexString((int)errorcode)+"L";    
    	android.util.Log.i("bookstore", "unDrmError code = " + HexErrorCode);
    	
    	// A zero code is the success value, so only non-zero codes produce a message.
    	if (!HexErrorCode.equalsIgnoreCase("0L")) {
			if (context != null) {
				Toast.makeText(context, Utils.getUndrmErrormessage(context, HexErrorCode), Toast.LENGTH_SHORT).show();
			}
		}
    }

	/**
     * Checks if is parent book.
     *
     * @param bookInfo the book info
     * @return true, if is parent book
     */
protected boolean isParentBook(PurchaseInfo bookInfo){
		
		// A book opens as a container when it is product type "1" with no parent code, or product
		// type "2". Example: type "1" with parent code "P100" is a volume inside a set and returns
		// false.
		return  (TextUtils.isEmpty(bookInfo.parentCode) && bookInfo.productType.equals(Integer.toString(1))) 
				||	(bookInfo.productType.equals(Integer.toString(2))) ;
	}
	
    /**
     * Run book viewer.
     *
     * @param bookInfo the book info
     */
protected void runBookViewer(final BookInfo bookInfo) {
    	// Calls the two-argument version with a null shelf id, which is put into the set-shelf
    	// bundle as is.
    	runBookViewer(bookInfo, null);
    }
    
    /**
     * Run book viewer.
     *
     * @param bookInfo the book info
     * @param bookShelfId the book shelf id
     */
@SuppressLint("StringFormatMatches")
protected void runBookViewer(final BookInfo bookInfo, final String bookShelfId) {
    	
	// A null book only gets a short toast; nothing else is opened.
	if( bookInfo == null ) {
		Toast.makeText(context, "읽을 책의 정보가 없습니다. ", Toast.LENGTH_SHORT).show();
		return;
	}
		
	// The purchase row is checked first. A sale type "3" row whose userSelected is "2" opens the
	// book club select dialog instead of the book, and no later check runs.
	PurchaseInfo info = getDBHelper().selectPurchaseInfo(bookInfo);
	if (info != null) {
		if (info.saleType.equals("3") && info.userSelected.equals("2")) {
			showBookClubSelectDialog(info);
			return;
		}
	}
	
	// The book club end notice applies to sale type "3" books whose end date has passed and whose
	// "don't show again" flag is not "true". A date that fails to parse throws into the empty
	// catch, so the notice is skipped and opening continues.
	try{
		DateTime endDate = DateTime.parse(bookInfo.bookclubEndDate);
		DateTime nowDate = DateTime.now();
		if("3".equals(bookInfo.saleType) && endDate.isBefore(nowDate) 
				&& !Boolean.parseBoolean(bookInfo.bookClubEndPopupFlag) ){
			// The message shows the end date plus 30 days, formatted as year, month and day of
			// month.
			endDate = endDate.plusDays(30);
			
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_book_club_end_date, null);
			TextView tvBookClubEndDateMessge = (TextView) dialogView.findViewById(R.id.tv_book_club_end_date_message);
			final CheckBox cbBookClubEndDateFlag = (CheckBox) dialogView.findViewById(R.id.cb_book_club_end_date_flag);
			
			tvBookClubEndDateMessge.setText(String.format(
					getString(R.string.msg_book_club_dialog_end_date),
					endDate.getYear(), endDate.getMonthOfYear(), endDate.getDayOfMonth()));
			
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setView(dialogView)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Only a ticked checkbox stores the flag on the book record; either way
						// the book is then opened.
						if(cbBookClubEndDateFlag.isChecked()) {
							bookInfo.bookClubEndPopupFlag = "true"; 
							getDBHelper().updateBookInfo(bookInfo);
						}
						CremaFragment.this.openBookViewer(bookInfo);	
					}
				})
				.show();
			// Returns so the book is opened only from the dialog button, not twice.
			return;
		}
	} catch (Exception e) {
	}
	
	// Sets and series open as a modal set-shelf fragment instead of the viewer.
	// KEY_PARENT_BOOK_KEY carries product type, series code, product code and seller order code in
	// that order.
	if(isParentBook(bookInfo)){
		final Bundle _bundle = new Bundle();
		_bundle.putString("shelf_id", bookShelfId);
		_bundle.putString("shelf_title", bookInfo.title);
		_bundle.putStringArray(KEY_PARENT_BOOK_KEY, new String[]{bookInfo.productType, bookInfo.seriesCode, bookInfo.productCode, bookInfo.sellerOrderCd});
		_bundle.putInt("shelf_type", BookShelfListFragment.ShelfType.SET_SHELF.ordinal());
		_bundle.putInt("selection_type", 0);
		SetBookShelfFragment _fragment = new SetBookShelfFragment();

		_fragment.setArguments(_bundle);
		AddModalFragment(R.id.fragment_container, _fragment);
	}else{		
		// A non-empty lock password gates opening behind the password dialog; a wrong entry shows
		// the incorrect-password dialog and the book stays closed.
		if (!TextUtils.isEmpty(bookInfo.lockPW)) {
			BookShelfFragment.showPasswordCheckDialog(context, bookInfo.lockPW, new PasswordCheckResult() {
				@Override
				public void onResult(boolean resultOk) {
					if (resultOk) {
						openBookViewer(bookInfo);
					} else {
						BookShelfFragment.showIncorrectPasswordDialog(context);						
					}
				}
			});
		}else{	
			openBookViewer(bookInfo);
		}
	}
}
    
    /**
     * Sets the list.
     *
     * @param _root_view the _root_view
     * @param _list_data the _list_data
     * @param _hor_count the _hor_count
     */
protected void setList(ViewGroup _root_view, ArrayList<BookInfo> _list_data, int _hor_count) {
		
		// A null root view leaves the row untouched. The horizontal container is cleared first so
		// repeated calls do not stack rows.
		if (_root_view != null) {
			LinearLayout lay_horizontal = (LinearLayout) _root_view.findViewById(R.id.grid_horizontal);
			lay_horizontal.removeAllViews();
			// Exactly _hor_count cells are built: list items fill the first cells and any
			// remaining cells become blank placeholders.
			for (int i = 0; i < _hor_count; i++) {
				
				View view = getActivity().getLayoutInflater().inflate(R.layout.readstate_grid_book, null);

				// Each cell gets an equal share of the display width. Example: 1080 px across 4
				// columns gives 270 px per cell. A zero count builds no cells, so no division
				// happens.
				DisplayMetrics _dpm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics( _dpm );
				int _swidth = _dpm.widthPixels;
				_swidth = _swidth/_hor_count;
				FrameLayout.LayoutParams _param = new FrameLayout.LayoutParams(_swidth, FrameLayout.LayoutParams.WRAP_CONTENT);
				_param.gravity = Gravity.CENTER_VERTICAL;
				view.setLayoutParams(_param);
											

				FrameLayout fl_grid_bookshadow = (FrameLayout) view.findViewById(R.id.fl_grid_bookshadow);						
				View button_book_check = view.findViewById(R.id.button_book_check);
				AsyncImageView grid_book_cover = (AsyncImageView) view.findViewById(R.id.grid_book_cover);
				ImageView image_thumnail_book_new = (ImageView) view.findViewById(R.id.image_thumnail_book_new);
				ImageView grid_booklabel = (ImageView) view.findViewById(R.id.grid_booklabel);
				ImageView grid_bookmark = (ImageView) view.findViewById(R.id.grid_bookmark);
				ProgressBar pb_percent = (ProgressBar) view.findViewById(R.id.pb_percent);
				FrameLayout fl_book_disable = (FrameLayout) view.findViewById(R.id.fl_book_disable);
				TextView tv_book_disable_message = (TextView) view.findViewById(R.id.tv_book_disable_message);
				
				// Only indexes inside the list get book data; extra cells fall to the blank branch
				// at the end.
				if (i < _list_data.size()) {
					button_book_check.setVisibility(View.GONE);
					
					final BookInfo ebookInfo = _list_data.get(i);
					// Locked books hide their cover behind the secret icon, with no new badge and
					// no type label, so nothing about the book shows before the password.
					if (!TextUtils.isEmpty(ebookInfo.lockPW)) {

						grid_book_cover.setImageResource(R.color.transparent);
						grid_book_cover.setBackgroundResource(R.drawable.icon_secret);

						image_thumnail_book_new.setVisibility(View.GONE);
						grid_booklabel.setVisibility(View.GONE);
					} else {						
						grid_book_cover.setImageResource(R.drawable.icon_noimage);
						grid_book_cover.setIsAsyncFileLoad(true);
						grid_book_cover.loadImage(ebookInfo.thumbnailUrl, false);						
						image_thumnail_book_new.setVisibility(View.VISIBLE);
			            // A book that has never been read or annotated counts as new. For sets and
			            // series (types "1" and "2") the badge is hidden when
			            // selectSetBookInfoPageNew returns true for the product code; other books
			            // show it directly.
			            if (TextUtils.isEmpty(ebookInfo.lastReadDate) && TextUtils.isEmpty(ebookInfo.editAnnotationDate)) {
				            // 나중에 받은 책과 읽은일자를 비교하여넣어줌. 1권이라도 읽은적있으면 new removed
			            	if(ebookInfo.productType.equals(Integer.toString(1)) || ebookInfo.productType.equals(Integer.toString(2))){
			            		if(getDBHelper().selectSetBookInfoPageNew(ebookInfo.productCode)){
			            				image_thumnail_book_new.setVisibility(View.GONE);
			            		}else{
			            			image_thumnail_book_new.setVisibility(View.VISIBLE);
			            		}            		
			            	} else{	            		
			            		image_thumnail_book_new.setVisibility(View.VISIBLE);
			            	}
			            } else {
				            image_thumnail_book_new.setVisibility(View.GONE);
			            }
			            grid_booklabel.setVisibility(View.VISIBLE);
			            // Chooses an index into the type-label table. No content type gives 3 for
			            // type "1" and 4 for type "2". EPUB kinds give 0, or 6 with subtype "2" or
			            // "3". Comics give 1, PDF gives 2 or 7 with subtype "2", USER_ZIP gives 5
			            // and PDF_EDU gives 7. Unmatched values stay at 0.
			            int bookType = 0;
			            if (TextUtils.isEmpty(ebookInfo.contentsType)) {
							if (ebookInfo.productType.equals(Integer.toString(1))) {
								bookType = 3;
							} else if (ebookInfo.productType.equals(Integer.toString(2))) {
								bookType = 4;
							}
						} else {
			            	if (ebookInfo.contentsType.equals("EPUB") || ebookInfo.contentsType.equals("EPUB_KPC") || ebookInfo.contentsType.equals("EPUB_LWD")) {
			            		bookType = 0;
			            		if (ebookInfo.contentsSubType.equals("2") || ebookInfo.contentsSubType.equals("3")) {
			            			bookType = 6;
		            			}
			            	} else if (ebookInfo.contentsType.equals("EPUB_COMIC") || ebookInfo.contentsType.equals("COMIC")) {
			            		bookType = 1;
			            	} else if (ebookInfo.contentsType.equals("PDF")) {
			            			bookType = 2;
			            		if (ebookInfo.contentsSubType.equals("2")) {
			            			bookType = 7;
		            			}
			            	} else if (ebookInfo.contentsType.equals("USER_ZIP")) {
			            		bookType = 5;
			            	} else if (ebookInfo.contentsType.equals("PDF_EDU")) {
			            		bookType = 7;
			            	}
		            	}
			            grid_booklabel.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[bookType]);
					}

					// The bookmark marker shows only when at least one annotation of kind "1"
					// exists for this book and store.
					int annotationCount = getDBHelper().getBookAnnotationListCount(ebookInfo.ebookId, ebookInfo.storeId, "1");
					if (annotationCount == 0) {
						grid_bookmark.setVisibility(View.INVISIBLE);
					} else {
						grid_bookmark.setVisibility(View.VISIBLE);
					}

					// An empty percentage shows 0 progress; any other value must parse as an
					// integer.
					if(ebookInfo.lastReadPercent.equals("")){
			            pb_percent.setProgress(0);	            
		            } else {
			            pb_percent.setProgress(Integer.parseInt(ebookInfo.lastReadPercent));
		            }

					PurchaseInfo purchaseInfo = DBHelper.getInstance(context).selectPurchaseInfo(ebookInfo);

					// Overlay checks run in order. Sale type "3" without an active book club flag
					// shows the expired text. Sale type "3" with userSelected "2" shows the
					// deselected label. Rentals are left visible if they can be extended and
					// covered if they have expired. Other books hide the overlay.
					if (ebookInfo.saleType.equals("3") && !Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
						fl_book_disable.setVisibility(View.VISIBLE);
						tv_book_disable_message.setText(R.string.remain_date_over);
					} else if (ebookInfo.saleType.equals("3") && purchaseInfo != null && purchaseInfo.userSelected.equals("2")) {
						fl_book_disable.setVisibility(View.VISIBLE);
						tv_book_disable_message.setText("선택 해제");
					} else if (Utils.isRentType(ebookInfo) ) {
						// A rental that is neither extendable nor expired matches neither test, so
						// the overlay keeps its state from the layout.
						if (purchaseInfo != null && Utils.isExtendRentDate(ebookInfo, purchaseInfo)) {
							fl_book_disable.setVisibility(View.GONE);
						} else if (!Utils.isAvailableRent( ebookInfo )) {
							fl_book_disable.setVisibility(View.VISIBLE);
							tv_book_disable_message.setText(R.string.remain_date_over);
						}
					} else {
						fl_book_disable.setVisibility(View.GONE);
					}


					// A tap goes through runBookViewer, so every check there (selection, end
					// notice, parent book, password) applies to the grid too.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 실제 열람 행위 진행.
							runBookViewer(ebookInfo);
						}
					});
					
					view.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View arg0) {
							// Long-pressing a set or series does nothing, but true is still
							// returned so the press is consumed and no click follows.
							if (isParentBook(ebookInfo)) {
							} else {
								if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
									BookShelfFragment.showPasswordCheckDialog(context, ebookInfo.lockPW, new PasswordCheckResult() {
										@Override
										public void onResult(boolean resultOk) {
											if (resultOk) {
												BookShelfFragment.showBookInfoFragment(CremaFragment.this, ebookInfo);										
											} else {
												BookShelfFragment.showIncorrectPasswordDialog(context);											
											}											
										}
									});
								} else {
									BookShelfFragment.showBookInfoFragment(CremaFragment.this, ebookInfo);
								}									
							}
							return true;
						}
					});
				} else { // 여백 처리(하단여백)
					// Placeholder cells keep the cell width but show only an outline image with
					// every badge, label and progress bar hidden, so short rows stay aligned.
					fl_grid_bookshadow.setBackgroundColor(Color.TRANSPARENT);
					button_book_check.setVisibility(View.GONE);
					grid_book_cover.setImageResource(R.drawable.img_outline);
					image_thumnail_book_new.setVisibility(View.GONE);
					grid_booklabel.setVisibility(View.GONE);
					grid_bookmark.setVisibility(View.GONE);
					pb_percent.setVisibility(View.INVISIBLE);
				}
				lay_horizontal.addView(view);
			}
		}
	}
	
    /**
     * Checks if is user or free book.
     *
     * @param bookInfo the book info
     * @return true, if is user or free book
     */
protected boolean isUserOrFreeBook(BookInfo bookInfo) {
		
		// Books from store code index 5 always return true. Any other book returns true when no
		// user is signed in or its user number differs from the signed-in user's. A null book
		// returns false.
		if (bookInfo != null) {
			if(Const.STORE_CODES[5].equals(bookInfo.storeId)) {
				return true;
			} else {
			// 현재 로그인된 사용자 계정의 책이 아닌 경우
				if (CremaAccountManager.getInstance().getYes24UserInfo() == null ||
						!CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(bookInfo.userNo)) {
					return true;
				}
			}
		}
		return false;
	}
    
   /**
    * 가입/혜택/마케팅 Push 수신동의 정보 확인 String
    * 
    * @param code
    * @param obj
    */
    protected void showPushAgreementInfo(String code, JSONObject obj) {    	
        	// Only result code "000" shows the consent state; any other code shows the generic
        	// push error toast.
        	if (code.equals("000")) {
        		String pushMsg = "";
        		try {
        			// obj.getString throws when "mktFlag" is missing; the catch logs it and
        			// pushMsg stays "", so the toast still appears with a blank state word.
        			if (obj.getString("mktFlag") != null && obj.getString("mktFlag").equals("Y")) {
        				pushMsg = "동의";
        			} else {
        				pushMsg = "거부";
        			}         	        			
        		} catch (Exception e) {
        			Log.e("bookstore", e.toString());
        		}
        		String msg = String.format(getString(R.string.setting_msg_push_info), CremaDateUtil.getPushNotiDate(), pushMsg);
        		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        	}
        	else {
        		Toast.makeText(context, R.string.setting_msg_push_error, Toast.LENGTH_SHORT).show();
        	}        	
	}
    
    // account 에러메세지 링크
    /**
     * Direct login.
     */
    protected void directLogin() {
    	// Opens the settings screen with the account-manage button id as an extra, so that screen
    	// can act as if that button was pressed.
    	Intent intentSetting = new Intent(context, SettingActivity.class);		        	
		intentSetting.putExtra("KEY_ON_CLICK_ID", R.id.button_store_account_manage);
    	startActivity(intentSetting);    	
    }
    
    /**
     * Show move page dialog.
     *
     * @param listener the listener
     */
protected void showMovePageDialog(final PageMoveDialogListener listener) {
		
		// Number-only input; the text is passed to the listener raw and may be empty, so parsing
		// and range checks are left to the caller.
		final EditText etMovePage = new EditText(context);
		etMovePage.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		final AlertDialog pageMoveDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.title_page_move)
				.setMessage(R.string.msg_page_move)
				.setView(etMovePage)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.movePage(etMovePage.getText().toString());
					}
				})
				.create();
		
		// Pressing Done on the keyboard acts like the confirm button: it closes the dialog and
		// passes the same text to the listener.
		etMovePage.setOnEditorActionListener(new TextView.OnEditorActionListener() {					
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				switch (actionId){
	            case EditorInfo.IME_ACTION_DONE:
	            	pageMoveDialog.dismiss();
	            	listener.movePage(etMovePage.getText().toString());
	            	break;
	            default:
	            	break;
				}
				// Returns true for every action, so the IME never applies its own default handling
				// here.
				return true;
			}
		});			
		
		pageMoveDialog.show();
	}
	
    /**
     * Show purchase list book info fragment.
     *
     * @param purchaseInfo the purchase info
     */
protected void showPurchaseListBookInfoFragment(PurchaseInfo purchaseInfo) {		
		
		// Shows the purchase-list detail as a modal fragment in the same container that
		// runBookViewer uses for sets.
		PurchaseListBookInfoFragment fragment = PurchaseListBookInfoFragment.newInstance(purchaseInfo);
		AddModalFragment(R.id.fragment_container, fragment);		
	}
    
    /**
     * Sets the keep screen flag.
     *
     * @param keepScreenOn the new keep screen flag
     */
protected void setKeepScreenFlag(boolean keepScreenOn) {
		try {
			// The current flags are read first so the keep-screen-on flag is only added or cleared
			// when its state actually changes. Any exception, such as calling while detached, is
			// only logged.
			int flags = getActivity().getWindow().getAttributes().flags;
			if (keepScreenOn) {
				if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} catch (Exception e) {
			android.util.Log.e("bookstore", e.toString());
		}
	}
	

	/**
	 * Gets the category name.
	 *
	 * @param categoryNo the category no
	 * @return the category name
	 */
protected String getCategoryName(String categoryNo) {
		// Joins the category path names with " > ". Example: three levels A, B, C become "A > B >
		// C"; an empty list returns "".
		ArrayList<EbookCategory> categorys = getDBHelper().getCategoryName(categoryNo);
		String category = "";
		for(int i = 0 ; i < categorys.size() ; i++) {
			if(i != 0) category += " > ";
			category += categorys.get(i).dispNm;
		}
		return category;
	}
    
	/**
	 * 북클럽 선택/이용권연장/선택해지에 따른 alert 메시지
	 *
	 * @param resultCode the result code
	 * @param resultMessage the result message
	 * @return the book club select message
	 */
protected String getBookClubSelectMessage(String resultCode, String resultMessage) {
		// Known book club codes -101 to -105 replace the server text with fixed local messages;
		// any other code returns the server message unchanged.
		if ("-101".equals(resultCode)) {
			resultMessage = "이용기간이 만료된 계정입니다.";
		} else if ("-102".equals(resultCode)) {
			resultMessage = "24권을 모두 선택하셨습니다. 현재 선택중인 도서를 해제 후 선택 가능합니다.";
		} else if ("-103".equals(resultCode)) {
			resultMessage = "이미 선택한 도서입니다.";
		} else if ("-104".equals(resultCode)) {
			resultMessage = "이미 선택해제한 도서입니다.";
		} else if ("-105".equals(resultCode)) {
			resultMessage = "북클럽 이용권한이 없습니다. 고객센터로 문의 해 주시기 바랍니다.";
		}
		return resultMessage;
	}
    
/**
 * Delete book.
 *
 * @param info the info
 */
protected void deleteBook(BookInfo info) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		// Deletion widens by type. A set head deletes every child book and then all rows with its
		// product code. Type "2" deletes every book in the series and then the series parent
		// record. Anything else deletes just the given book.
		if (info.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(info.parentCode)) {
			ArrayList<BookInfo> setBooks = dbHelper.selectSetBookInfoPage(info, "lastReadDate", 0, 0, "", 0);
			for (BookInfo setBook : setBooks) {
				cremaUtils.onDelete(setBook, dbHelper, context);
			}
			// 세트 책 정보 삭제.
			dbHelper.deleteBookInfoUseProductCode(info.productCode);
		} else if (info.productType.equals(Integer.toString(2))) {
			ArrayList<BookInfo> seriesBooks = dbHelper.selectSeriesBookInfo(info.seriesCode, null, null, null, false);
			for (BookInfo seriesBook : seriesBooks) {
				cremaUtils.onDelete(seriesBook, dbHelper, context);
			}
			dbHelper.deleteSeriesParentBookInfo(info.seriesCode);
		} else {
			cremaUtils.onDelete(info, dbHelper, context);
		}	
	}
	
	/**
	 * Move store.
	 */
protected void moveStore() {
		  
		   	// If the store app is installed it is launched with a call type and page extra;
		   	// otherwise a web page for the ebook store is opened with ACTION_VIEW.
		   	Intent storeApp = getActivity().getPackageManager().getLaunchIntentForPackage("com.quavolio.commerce" );
		   	//설치된 스토어 앱이 있는 경우
		   	if( storeApp != null ) {
		   		storeApp.putExtra( "CallType", 3 );
		   		storeApp.putExtra("WebviewURL","http://m.store.example/Main/EBook");
		   		startActivity( storeApp );
				
			} else {	//설치된 앱이 없는 경우
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://m.store.example/Main/EBook" ) ) );
			}
	}
	
/**
 * Extend rent date book club list.
 */
protected void extendRentDateBookClubList() {
		Log.i("bookstoretest", "extendRentDateBookClubList");
		// updateCount counts license requests still in flight. It is reset here and raised once
		// per request, and each success or failure callback lowers it; the one that reaches zero
		// closes the loading dialog and refreshes lists.
		updateCount = 0;
		// Only books stored with sale type "3" are candidates for a rent-date extension.
		ArrayList<BookInfo> books = getDBHelper().selectBookInfoList("3");
		for (BookInfo info : books) {
			PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(info);
			// A book is renewed only when its purchase row exists, its userSelected is not "2",
			// and Utils.isExtendRentDate reports the stored rent dates can be extended.
			if (purchaseInfo != null && !purchaseInfo.userSelected.equals("2") && Utils.isExtendRentDate(info, purchaseInfo)) {
				showLoadingDialog();
				updateCount++;
				requestLicense(purchaseInfo);
			}
		}

		// With nothing to renew no callback will ever arrive, so the dialog is closed and the
		// refresh sent right away.
		if (updateCount == 0) {
			dismissLoadingDialog();
			broadcastListRefresh();
		}
	}
	
	/**
	 * Request license.
	 *
	 * @param purchaseInfo the purchase info
	 */
private void requestLicense(PurchaseInfo purchaseInfo) {
		Log.i("bookstoretest", "requestLicense");
		String rentStartDate, rentEndDate;
		// Missing rent dates are sent as the current time in "yyyy-MM-dd HH:mm:ss", so the request
		// never carries an empty date.
		if (TextUtils.isEmpty(purchaseInfo.rentStartDate)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rentStartDate = format.format(new Date(System.currentTimeMillis()));
		} else {
			rentStartDate = purchaseInfo.rentStartDate;
		}
		
		if (TextUtils.isEmpty(purchaseInfo.rentEndDate)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			rentEndDate = format.format(new Date(System.currentTimeMillis()));
		} else {
			rentEndDate = purchaseInfo.rentEndDate;
		}
		
		ReqGetDRMLicense reqLicense = new ReqGetDRMLicense();
		reqLicense.setData(purchaseInfo.storeId, purchaseInfo.userNo, purchaseInfo.drmType,
				purchaseInfo.productType, purchaseInfo.productCode, purchaseInfo.ebookCode, purchaseInfo.orderDetailSeq,
				purchaseInfo.purchaseListSeq, purchaseInfo.rentPeriod, rentStartDate, rentEndDate, purchaseInfo.saleType,
				purchaseInfo.sellerOrderCd, purchaseInfo.ebookId, 2);
		
		Log.i("bookstoretest",reqLicense.toJson());
		
		// The reply comes back to connectionSuccess or connectionFailed tagged with
		// IDENTIFIER_LICENSE_UPDATE, where it lowers updateCount.
		CremaRequest.send(context, this, Const.LICENSE_URL, reqLicense, 
				IDENTIFIER_LICENSE_UPDATE, new CremaDataSet(ResLicenseDRM.class));
	}
	
	/**
	 * Broadcast list refresh.
	 */
protected void broadcastListRefresh() {
		if (context != null) {
			// Sends the download-complete action so shelf screens listening for it reload their
			// lists.
			context.sendBroadcast(new Intent("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
		}
	}
    
    /**
	 * Open book viewer.
	 *
	 * @param bookInfo the book info
	 */
protected void openBookViewer(final BookInfo bookInfo) {
    	
    	// Without the storage permission the book is saved in CremaBookManager before asking,
    	// because the permission callback receives no book and must read it back from there.
    	if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			CremaBookManager.getInstance().setSelectedBook(bookInfo);
    		requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
    				PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		} else {
			// With the permission already granted the viewer starts right away.
			ViewerRunner.run(context, bookInfo);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
				// The viewer is started in both cases; a refusal only adds a toast before opening
				// the saved book.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ViewerRunner.run(context, CremaBookManager.getInstance().getSelectedBook());
				} else {
					Toast.makeText(context, R.string.msg_viewer_permission_denied, Toast.LENGTH_LONG).show();
					ViewerRunner.run(context, CremaBookManager.getInstance().getSelectedBook());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 세트/다권 전체 다운로드
	 */
protected void downloadAll(List<PurchaseInfo> purchaseList) {

		// The download path is checked once before queueing, so an unmounted SD card is switched
		// to internal storage before any item is added.
		if (purchaseList != null) {
			/*
			 * 다운로드 위치 확인 처리
			 */
			checkAndShowDownloadPathAlertDialog();
			/*
			 * 세트/다권이면 하위 도서 중 다운로드되지 않은 도서를, 그 외에는 자신을 다운로드 목록에 추가한다.
			 */
			for (int i = 0; i < purchaseList.size(); i++) {
				PurchaseInfo purchaseInfo = purchaseList.get(i);
				// For set heads and series every child purchase without a local book record is
				// queued, using the first purchase sort key. Other items are queued only if they
				// have no book record, so downloaded books are skipped.
				if (TextUtils.isEmpty(purchaseInfo.parentCode) && purchaseInfo.productType.equals(Integer.toString(1))) {
					ArrayList<PurchaseInfo> purchaseInfos = getDBHelper().selectSetChildBookPruchaseInfo(purchaseInfo.userNo,
							purchaseInfo.productCode, purchaseInfo.sellerOrderCd, sortKeyPurchase[0], "", false, null, null,null ,null);
					for (PurchaseInfo childPurchase : purchaseInfos) {
						BookInfo bookInfo = getDBHelper().selectBookInfo(childPurchase);
						if (bookInfo == null) {
							CremaBookDownloadManager.getInstance(context).addDownloadBook(childPurchase);							
						}
					}
				} else if (purchaseInfo.productType.equals(Integer.toString(2))) {
					ArrayList<PurchaseInfo> purchaseInfos = getDBHelper().selectSeriesChildPurchase(purchaseInfo.userNo,
							purchaseInfo.seriesCode, sortKeyPurchase[0], "", false, null, null, null, null, null);
					for (PurchaseInfo childPurchase : purchaseInfos) {
						BookInfo bookInfo = getDBHelper().selectBookInfo(childPurchase);
						if (bookInfo == null) {
							CremaBookDownloadManager.getInstance(context).addDownloadBook(childPurchase);							
						}
					}
				} else {
					BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
					if (bookInfo == null) {
						CremaBookDownloadManager.getInstance(context).addDownloadBook(purchaseInfo);
					}
				}

			}
		}
	}
    
 	/**
	 * Requests the book club (flat rate) ebook list.
	 */
protected void getEbookFlatRateList() {
		android.util.Log.i("bookstoretest", "getEbookFlatRateList");
		// Without a signed-in user only a toast is shown, and without a network the Wi-Fi dialog.
		// Otherwise the request sends the stored last sync date, and an empty date makes the reply
		// handler delete and reload the whole list.
		UserInfo yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
		if (yes24UserInfo == null) {
			Toast.makeText(context, "계정 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
		} else if(!NetworkUtil.isNetworkStat(context)){
			showNetworkDialog(context);
		}else {
			showLoadingDialog();
			ReqGetEbookFlatRateList req = new ReqGetEbookFlatRateList();
			req.version = 2;
			req.storeId = yes24UserInfo.storeId;
			req.userNo = yes24UserInfo.userNo;
			req.userId = yes24UserInfo.userId;
			req.syncDate = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString(
					"KEY_FLAT_RATE_LIST_LAST_SYNC_DATE");
			CremaRequest.send(context, this, Const.PRODUCT_URL, req, IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST, new CremaDataSet(
					ResGetPurchaseList.PurchaseInfo.class));
		}
	}
	
	/**
	 * Change book club selecte.
	 *
	 * @param isSelected the is selected
	 * @param purchaseInfo the purchase info
	 */
protected void changeBookClubSelecte(boolean isSelected, PurchaseInfo purchaseInfo) {
		// isSelected true means the book is being released: its pending download is cancelled and
		// the deselect method is sent. false sends the select method. The reply is handled in the
		// IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT branch.
		UserInfo yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
		if (yes24UserInfo == null) {
			Toast.makeText(context, "계정 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
		} else if(!NetworkUtil.isNetworkStat(context)){
			showNetworkDialog(context);
		}else {
			showLoadingDialog();
			ReqSetFlatRateEbookSelect req = new ReqSetFlatRateEbookSelect();
			req.storeId = yes24UserInfo.storeId;
			req.userNo = yes24UserInfo.userNo;
			req.ebook.ebookCode = purchaseInfo.ebookCode;
			if (!isSelected) {
				req.methodName = "SetFlatRateEbookSelect";
			} else {
                CremaBookDownloadManager.getInstance(context).cancelDownloadBook(purchaseInfo);
				req.methodName = "SetFlatRateEbookDeSelect";
			}
			CremaRequest.send(context, this, Const.PRODUCT_URL, req, IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT, new CremaDataSet(
					ResGetPurchaseList.PurchaseInfo.class));
		}
	}
    
    /**
     * Request book club user info.
     */
protected void requestBookClubUserInfo() {
    	android.util.Log.i("test", "requestBookClubUserInfo()");
    	// With no user the book club flag is cleared locally. With a user but no network nothing
    	// happens, and no dialog or toast is shown.
    	UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
    	if (userInfo != null) {	    		
	    	if(NetworkUtil.isNetworkStat(context)){	    			    		
				showLoadingDialog();
				ReqEbookBookClubUserInfo reqEbookBookClubUserInfo = new ReqEbookBookClubUserInfo();
				reqEbookBookClubUserInfo.memNo = userInfo.userNo;	
				CremaRequest.send(context, this, "https://api.store.example/digital/Order/BookClubUserInfo", reqEbookBookClubUserInfo, IDENTIFIER_GET_BOOK_CLUB_USER_INFO, new CremaDataSet(ResEbookBookClubUserInfo.class));   
	    	}
    	} else {
    		Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", false);
    	}
    }
    
/**
 * Connection success.
 *
 * @param dataset the dataset
 * @param identifiler the identifiler
 */
@Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataset, String identifiler) {
		// On a successful reply the matching local book's DRM license is renewed with the returned
		// license data; only a zero result writes the new rent start and end dates into the book
		// record.
		if (IDENTIFIER_LICENSE_UPDATE.equals(identifiler)) {
			ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet)dataset).getData();
			Log.i("bookstoretest", res.toJson());
			if (res.isSuccess()) {
				BookInfo bookInfo = getDBHelper().selectBookInfo(res.storeId, res.userNo, res.ebookCode, 
						res.productCode, res.saleType, res.sellerOrderCd);
				if (bookInfo != null) {
					long initResult = 0;
					UnDrmAuthHelper unDrmAuthHelper = new UnDrmAuthHelper();
					unDrmAuthHelper.setContext(context);
					unDrmAuthHelper.setDeviceID(DeviceUUID.getDeviceId());
					unDrmAuthHelper.setBaseInfo(res.license);
					// Renewal uses the book's saved file path, so only books with a local record
					// are renewed.
					initResult = unDrmAuthHelper.reNewAuthDRMProcess(bookInfo.savePath);
					if (initResult == 0) {
						bookInfo.rentStartDate = res.rentStartDate;
						bookInfo.rentEndDate = res.rentEndDate;
						getDBHelper().updateBookInfo(bookInfo);
					} else {
						String message = Utils.getUndrmErrormessage(context, Integer.toHexString((int)initResult));
						Toast.makeText(context, String.format("이용기간 업데이트 실패. 고객센터로 문의해 주세요.\nerrorCode = %d, errorMessage = %s", initResult, message), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, String.format("이용기간 도서 정보가 유효하지 않습니다. 고객센터로 문의해 주세요 \n", res.toJson()), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, String.format("서버 라이선스 요청 오류. 고객센터로 문의해 주세요\nerrorCode = %s, errorMessage = %s", res.resultCode, res.resultMessage), Toast.LENGTH_SHORT).show();
			}
			// Every outcome of this branch lowers updateCount, so the last of the pending requests
			// closes the dialog and sends one refresh.
			updateCount--;
			if (updateCount == 0) {
				dismissLoadingDialog();
				broadcastListRefresh();
			}
		} else if (IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST.equals(identifiler)) {
			// A successful list is stored in an AsyncTask because inserting many rows and running
			// the follow-up syncs would block the UI thread.
			final ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo)((CremaDataSet)dataset).getData();
			android.util.Log.i("bookstoretest", res.toJson());
			if (res.isSuccess()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoadingDialog();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						android.util.Log.i("bookstoretest", "list delete");
						// An empty stored sync date means a full reload, so all existing sale type
						// "3" purchase rows are deleted before the new list is inserted.
						if (context != null) {
							if (TextUtils.isEmpty(JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString(
									"KEY_FLAT_RATE_LIST_LAST_SYNC_DATE"))) {
								getDBHelper().deletePurchaseInfo(res.storeId, res.userNo, "3");
							}
						}
						
						/** book club 도서 추가 */
						android.util.Log.i("bookstoretest", "bookclub list insert");
						SQLiteStatement statement;
						try {
							// The insert query is compiled once and reused for every item. An item
							// that throws is logged and skipped. setTransactionSuccessful is
							// reached only if the whole loop and close finish, and endTransaction
							// runs in finally either way.
							statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
							for (ResGetPurchaseList.EbookInfo ebookInfo : res.ebookList) {		
								try {
									insertPurchaseInfo(statement, ebookInfo, res.storeId, res.userNo, "");
								} catch (Exception e) {
									android.util.Log.e("bookstoretest", e.toString());
								}
							}
					    	statement.close();
					    	getDBHelper().setTransactionSuccessful();
						} catch (Exception e) {
							android.util.Log.e("bookstoretest", e.toString());
						} finally {
							getDBHelper().endTransaction();
						}
						

						/** 시리즈 처리  */
						android.util.Log.i("bookstoretest", "series data insert");
						try {
							statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
							// Series heads go into a second batch with the same compiled query,
							// and item errors here are swallowed without logging.
							for (ResGetPurchaseList.SeriesMeta seriesMeta : res.seriesMetaList) {
								try {
									insertPurchaseInfoSeriesMetaList(statement, seriesMeta, res.storeId, res.userNo);
								} catch (Exception e) {
								}
							}
					    	statement.close();					    	
					    	getDBHelper().setTransactionSuccessful();
						} catch (Exception e) {
							android.util.Log.e("bookstoretest", e.toString());
						} finally {
							getDBHelper().endTransaction();
						}	
						// The new sync date is saved only after both batches, so the next request
						// asks only for changes since this one.
						JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", res.syncDate);
						
						android.util.Log.i("bookstoretest", "series data update");
						getDBHelper().updateSeriesParentDataByBookClubList();

						CremaBookListManager.getInstance().syncPurchase(res.storeId, res.userNo);
						// Runs on this worker thread; its loading-dialog calls are posted to the
						// UI thread, and the license replies come back later through
						// connectionSuccess.
						extendRentDateBookClubList();
						android.util.Log.i("bookstoretest", "purchase db insert end");
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						dismissLoadingDialog();
						
						// When the top fragment is the bookshelf, it gets the activity's intent
						// again so any pending action in it is handled after the list is up to
						// date.
						if (getLastFragment() != null && getLastFragment() instanceof BookShelfFragment) {
							((BookShelfFragment)getLastFragment()).proceedIntentData(getActivity().getIntent());
						}
					}
				}.execute();
			} else {
				android.util.Log.w("bookstore", String.format("FlatRateList connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
				
				// Failure codes are turned into a message through getBookClubSelectMessage before
				// the toast.
				Toast.makeText(context, getBookClubSelectMessage(res.resultCode, res.resultMessage), Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		} else if (IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT.equals(identifiler)) {
			ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo)((CremaDataSet)dataset).getData();
			if (res.isSuccess()) {
				try {
					// Each returned book updates the rent dates, selection state and ebook id of
					// its existing purchase row; books without a local row are ignored.
					for (ResGetPurchaseList.EbookInfo ebookInfo : res.ebookList) {
						PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(ebookInfo.productCode, ebookInfo.ebookCode,
								res.userNo, res.storeId, ebookInfo.saleType, ebookInfo.sellerOrderCd);
						if (purchaseInfo != null) {
							purchaseInfo.rentStartDate = ebookInfo.rentStartDate;
							purchaseInfo.rentEndDate = ebookInfo.rentEndDate;
							purchaseInfo.userSelected = ebookInfo.userSelected;
							purchaseInfo.ebookId = ebookInfo.ebookId;
							getDBHelper().updatePurchaseInfo(purchaseInfo);
						}
					}
				} catch (Exception e) {
					android.util.Log.e("bookstoretest", e.toString());
				}
				
				broadcastListRefresh();
				dismissLoadingDialog();
			} else {
				android.util.Log.w("bookstore", String.format("FlatRateList connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));				
				Toast.makeText(context, getBookClubSelectMessage(res.resultCode, res.resultMessage), Toast.LENGTH_SHORT).show();
				// Codes -102, -103 and -104 mean local selection state differs from the server's,
				// so the list is fetched again and that request's handler closes the loading
				// dialog. Other codes close it here.
				if (res.resultCode.equals("-102") || res.resultCode.equals("-103") || res.resultCode.equals("-104")) {
					getEbookFlatRateList();
				} else {
					dismissLoadingDialog();
				}
				
			}
		}  else if(IDENTIFIER_GET_BOOK_CLUB_USER_INFO.equals(identifiler)) {
			// This reply is read through GSONDataSet, unlike the other branches, which read
			// through CremaDataSet.
			ResEbookBookClubUserInfo res = (ResEbookBookClubUserInfo)(((GSONDataSet)dataset)).getData();
			// An active club stores the flag, end date and goods name, and then fetches the book
			// list.
			if(res.useYn.equals("Y")) {
				Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", true);
				Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_END_DATE", res.ordEndDts);
				Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_GOODS_NAME", res.goodsNm);
				getEbookFlatRateList();

			} else {
				Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", false);
				Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_END_DATE", "");
				Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_GOODS_NAME", "");
				// Clearing the sync date makes the next flat-rate request a full reload.
				JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");
				
				deleteAllRentExpire();
			}
			dismissLoadingDialog();
		} 
	}
	
	/**
	 * Delete all rent expire.
	 */
private void deleteAllRentExpire() {
		// Expired rentals are removed only when the delete-expired preference is on. A book is
		// deleted when it is a rental, its rental is no longer available and it cannot be
		// extended.
		if(Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_DELETE_RENT_EXPIRE")) {
			ArrayList<BookInfo> books = getDBHelper().selectBookInfoPage(null, null, null, false);
			for (BookInfo bookInfo : books) {
				PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(bookInfo);
				if (purchaseInfo != null && Utils.isRentType(bookInfo) && !Utils.isAvailableRent(bookInfo) && !Utils.isExtendRentDate(bookInfo, purchaseInfo)) {
					deleteBook(bookInfo);
				}
			}
			broadcastListRefresh();		
		}
	}
    
    /**
     * Connection failed.
     *
     * @param errorCode the error code
     * @param errorMessage the error message
     * @param identifiler the identifiler
     */
    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifiler) {
    	// A failed license request still lowers updateCount, so one failure cannot leave the
    	// loading dialog open forever.
    	if (IDENTIFIER_LICENSE_UPDATE.equals(identifiler)) {
    		Toast.makeText(context, String.format("서버 라이선스 요청이 실패. 고객센터로 문의해 주세요\nerrorCode = %d, errorMessage = %s", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    		updateCount--;
			if (updateCount == 0) {
				dismissLoadingDialog();
				broadcastListRefresh();
			}
		} else {
	    	// Other failures show a toast with the class name, code, message and identifier, and
	    	// then close the loading dialog.
	    	Toast.makeText(context, String.format("%s connectionFailed errorCode = %d, errorMessage = %s, identifiler = %s", 
	    			this.getClass().getSimpleName(), errorCode, errorMessage, identifiler), Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
		}
    }
    
    /**
     * Connection progress.
     *
     * @param now the now
     * @param total the total
     */
    @Override
	public void connectionProgress(int now, int total) {}
    
    /**
	 * Show book club select dialog.
	 *
	 * @param purchaseInfo the purchase info
	 */
private void showBookClubSelectDialog(final PurchaseInfo purchaseInfo) {
		
		// The three buttons select the book on the server, delete its local copy and refresh
		// lists, or just close; each one dismisses the dialog itself.
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_book_club_select, null);		
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
			
		dialogView.findViewById(R.id.button_book_club_dialog_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false means select, so this sends the select request for the purchase.
				changeBookClubSelecte(false, purchaseInfo);				
				alertDialog.dismiss();
			}
		});
		
		dialogView.findViewById(R.id.button_book_club_dialog_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete removes only the local book, using deleteBook so sets and series are
				// deleted whole; the server selection is not changed.
				final BookInfo info = getDBHelper().selectBookInfo(purchaseInfo);				
				if (info != null) {
					deleteBook(info);					
					broadcastListRefresh();					
				}
				
				alertDialog.dismiss();
			}
		});
		
		dialogView.findViewById(R.id.button_book_club_dialog_cancel).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				alertDialog.dismiss();
			}
		});		
		alertDialog.show();
	}
    
}
