/*
 * Runs the reading screen for one EPUB or audio book. It takes the selected BookInfo and turns its
 * saved chapter and path fields into a start position. It configures the engine view with four
 * themes and the user's settings, and has a DrmManager prepare the file before the view is
 * initialized with the annotations stored in the database. From then on the engine reports back
 * through the inner listener wrapper, whose callbacks keep the page counters, seek bar, undo/redo
 * buttons, bookmark button, table of contents and annotation rows in step; selections and
 * annotation taps fan out to highlight, memo, search, TTS, typing-error reports and Facebook,
 * Twitter or Evernote sharing. The private "PrefName" preferences act as a handoff store that
 * callbacks fill before a color picker or memo editor opens, and a broadcast receiver brings the
 * chosen color back; the position is saved on every page change and in onPause, which also starts
 * a sync.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewGlobalConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewTheme;
import com.lanbevia.runaengine.epubviewer.IBDBaPubListener;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.evernote.client.android.EvernoteSession;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.fourth.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.lanbevia.runaengine.epubviewer.BDB_EPUB_POS_TYPE;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.lanbevia.runaengine.epubviewer.BDBePubViewThemeItem;
import com.lanbevia.runaengine.epubviewer.PAGE_ANIMATION_EFFECT;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.manager.DrmManager;
import android.util.TypedValue;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Note;
import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.ArrayAdapter;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import java.util.UUID;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqTypingErrorReport;
import com.garvirio.crema.lunar.ui.ImageActivity;
import com.garvirio.crema.module.common.CremaRequest;
import android.widget.LinearLayout;
import com.lanbevia.runaengine.epubviewer.BDBePubAnchor;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;


public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

    Button _buttonScroll;
    /**
     * _textCurrentPage, _text_space_page and _textTotalPage form the "current / total" label above
     * the seek bar; while page calculation runs the two numbers are hidden and _text_space_page
     * carries the loading text or a percentage instead of the slash.
     */
    TextView _textCurrentPage;
    TextView _textTotalPage;
    TextView _text_space_page;
    View _rootView;
    /**
     * _currentPageNo, _currentNo and _currentTotalNo make up a second page counter: during
     * calculation _currentNo shows the percentage or loading text while the other two are hidden,
     * and once calculation ends _currentNo becomes the "/" between the current and total numbers.
     */
    TextView _currentPageNo;
    TextView _currentNo;
    TextView _currentTotalNo;

	// menu
	Button _buttonscraplist;
    Button _buttonsearch;
    Button _buttonsetting;
    Button _buttonbookmark;
    /**
     * _buttonSync and _buttonSyncAni swap visibility: a manual sync hides the button and shows the
     * animated one, and syncEnd swaps them back on success, on failure and on an early return from
     * syncBookData.
     */
    Button _buttonSync;
    Button _buttonSyncAni;
    View _layoutMenu;
    /**
     * Both are filled by iniSettBook: lastReadFile is the saved chapter number, dropped to null
     * when it is negative or not a number, and lastReadPos is startPath for syncType "1" or
     * startXPath for syncType "0".
     */
    String lastReadPos;
    String lastReadFile;
    boolean _isChangeColor = false;
    TextView mBottomBookTitle;
    TextView mBottomTocTitle;

    //이전 위치 기억을 위한 변수
    int currentPage = 0;
    /**
     * currentPage and totalPage come from the page-change and calculation callbacks; currentPage,
     * turned into a string, is the key for _bookmarkMap, and both feed the finish-book check in
     * onBackPressed and the range check in editorMovePage.
     */
    int totalPage = 0;
    int checkclk = 0;
    /**
     * The lock button is hidden, but initControl clicks it programmatically when the lock
     * preference is set, which toggles its selected state and pins the screen orientation through
     * screenLock.
     */
    public Button _buttonViewerLock = null;
    OrientationManager _orientationManager = null;
    Button _screenBookmark;
    View bottomePageArea;
    View _singlePageNo;

    // epubview 페이지 calc후
    Boolean _endOfPageCal = false;
    Boolean _isBookmark = false;
    /**
     * Set by an ADD_MEMO_MENU selection; the broadcast receiver checks it for annotationType "3"
     * and, when set, hands the selection to the memo editor instead of creating the memo directly,
     * clearing it on the way.
     */
    Boolean _isMemoCreated = false;
    /**
     * Only tokenUpdated reads this flag; while it is false a Facebook token change has no effect
     * here.
     */
    private boolean pendingAnnounce;
    Button _buttonUndo;
    Button _buttonRedo;
    /**
     * A value of 0 means there is no page to go back or forward to; initControl disables the
     * matching button in that case and the page callbacks reset a target to 0 once it has been
     * used.
     */
    int _undoPage = 0;
    int _redoPage = 0;

    //undo,redo
    int _prePage = 0;
    /**
     * _useUndo and _useRedo mark that the next page change comes from an undo or redo click, so
     * the page callbacks swap the button states instead of recording a new undo target; _prePage
     * just above holds the last page those callbacks saw.
     */
    Boolean _useUndo = false;
    Boolean _useRedo = false;
    /**
     * Pixel sizes computed in onCreateView from 21 dp and 15 dp through getDpToPixel.
     */
    int _memoIconSize = 0;
    int _memoIconRightMargin = 0;
    int _leftPage = 0;

    /**
     * _leftPage and _rightPage hold the visible pages: both equal currentPage in single-page mode,
     * and OnDualPageChangedOnUI sets them to the two halves of a spread.
     */
    int _rightPage = 0;
    /**
     * True after a dual-page callback and cleared by the next single-page callback; while true the
     * seek bar label shows a spread such as "9-10" instead of a single number.
     */
    boolean _isDualPage = false;
    /**
     * Built from the database by makeAnnotationList and passed to InitView, then replaced by a
     * fresh list so the engine keeps the one it received; syncBookProcess later refills it for
     * RecalAnnotation and sets it to null when nothing was loaded.
     */
    private ArrayList<BDBePubAnnotationItem> mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
    /**
     * Set from OnReadyContentOnUI and cleared by OnPrepareContentOnUI; page turns requested
     * through onKeyDown are skipped while it is false.
     */
    private boolean mIsReadyContents = false;
    /**
     * sp and the editor below point at the private "PrefName" file, used as a handoff store:
     * selection geometry under "h_" keys, annotationId, Status, menuType and changeHcolor are
     * written here before a color picker or memo editor fragment opens, and setHighlightPrefValue
     * reads the same keys back.
     */
    SharedPreferences sp;

    // 공유 //////////////////////////////////////
    SharedPreferences.Editor mEditor;
    /**
     * Built in onActivityCreated and registered as the Evernote singleton; publishEvernote checks
     * its login state before offering the note dialog.
     */
    EvernoteSession mEvernoteSession;
    private static final String PERMISSION = "publish_actions";
    static final String KEY_PREFERENCE = "pref";
    public static final String MSG = "com.quavolio.ebook.fourth.Color";
    public static final String Tag = "epubviewer";
    /**
     * SENDMSG is the only action registered for mBroadcastReceiver and MSG names its color extra,
     * while SEARCHMSG, STEXT, SPAGE, SSTART and SEND equal the action and extra names that
     * OnSearchStatusOnUI broadcasts with each search hit.
     */
    public final static String SENDMSG = "com.quavolio.ebook.fourth.HighlightColor";
    public final static String SSTART = "com.quavolio.ebook.fourth.SearchTextStart";
    public final static String STEXT = "com.quavolio.ebook.fourth.Text";
    public final static String SPAGE = "com.quavolio.ebook.fourth.Page";
    public final static String SEARCHMSG = "com.quavolio.ebook.fourth.SearchText";
    public final static String SEND = "com.quavolio.ebook.fourth.SearchTextEnd";
    /**
     * Annotation whose position is still being resolved after GotoPageByAnnotion jumped to it by
     * XPath; being static, it is shared by every instance of this fragment. OnAnnotationDataOnUI
     * updates its chapter and offset, OnReadyContentOnUI jumps to it once and clears it, and
     * OnXPathToCfiErrorOnUI force-deletes its row.
     */
    private static BookAnnotation mTempBookAnnotation3G = null;
    int _orientation = 0;
    Timer _orientationChecker = null;
	
	/**
	 * A page reserved for the next onResume, or -1 for none; onResume jumps there and resets both
	 * static fields, so the jump happens only once.
	 */
	static int		_reserveMovePage = -1;
	static boolean	_isSearch		 = false;
    public final String TagListener = "ebookviewer";
    private final boolean D = true;
    private final String CLASS = "BookActivity";
    /**
     * Maps a bookmark's page number, as a string, to its row; rows with an empty page number are
     * stored under "0", and when two bookmarks share a page the later one in the query result
     * replaces the earlier.
     */
    HashMap<String, BookAnnotation> _bookmarkMap = new HashMap<>();
    /**
     * Receives SENDMSG broadcasts carrying a chosen color and the selection data, all as string
     * extras, and applies them on the UI thread because the work touches the engine view, the
     * database and fragments.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // changeColor "1" recolors an existing annotation; otherwise annotationType
                    // "2" creates a highlight and "3" either opens the memo editor or creates a
                    // memo, and any other type is left alone.
                    String action = intent.getAction();
                    Log.w("epubviewer", "===== mBroadcastReceiver = " + getActivity().getPackageName());
                    if (action.equals(SENDMSG)) {
                        String changeColor = intent.getStringExtra("changeColor");
                        String color = intent.getStringExtra(MSG);
                        String spineId = intent.getStringExtra("spineId");
                        String start = intent.getStringExtra("start");
                        String end = intent.getStringExtra("end");
                        String text = intent.getStringExtra("text");
                        String left = intent.getStringExtra("left");
                        String top = intent.getStringExtra("top");
                        String width = intent.getStringExtra("width");
                        String height = intent.getStringExtra("height");
                        String page = intent.getStringExtra("page");
                        String memo = intent.getStringExtra("memo");
                        String status = intent.getStringExtra("Status");
                        String ebookId = _bookInfo.ebookId;
                        String ebookSeq = _bookInfo.ebookSeq;
                        String storeId = _bookInfo.storeId;
                        String annotationId = intent.getStringExtra("annotationId");
                        String annotationType = intent.getStringExtra("annotationType");
                        String startXPath = intent.getStringExtra("startXPath");
                        String endXPath = intent.getStringExtra("endXPath");
                        // The offsets stay 0 when their extra is missing or not a number, because
                        // Integer.parseInt throws NumberFormatException for both null and
                        // non-numeric text.
                        int startXPathOffset = 0;
                        int endXPathOffset = 0;
                        try {
                            startXPathOffset = Integer.parseInt(intent.getStringExtra("startXPathOffset"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            endXPathOffset = Integer.parseInt(intent.getStringExtra("endXPathOffset"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A broadcast without changeColor is treated as a request for a new
                        // annotation.
                        if (changeColor == null) {
                            changeColor = "0";
                        }
                        if (changeColor.equals("1")) {
                            // color change of an existing annotation
                            BookAnnotation annotation = getDBHelper().selectBookAnnotation(annotationId);
                            // A color change for an id with no database row does nothing, so the
                            // view is not recolored either.
                            if (annotation != null) {
                                annotation.backColor = color;
                                annotation.statusCd = status;
                                // The status from the broadcast is kept only when it is "C"; any
                                // other value, including null, is stored as "U". For example "S"
                                // becomes "U".
                                if ("C".equals(annotation.statusCd)) {
                                    annotation.statusCd = "C";
                                } else {
                                    annotation.statusCd = "U";
                                }
                                // Local time in "yyyy-MM-dd HH:mm:ss", the same format
                                // toggleBookmark uses for editAnnotationDate.
                                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                                annotation.lastUpdateDate = date;
                                // Every color applied here also becomes the stored highlight_color
                                // default, which OnSelectionDataOnUI uses to skip the color picker
                                // on the next highlight or memo.
                                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("highlight_color", color);
                                getDBHelper().updateBookAnnotation(annotation);
                                mEpubView.ChangeAnnotationColor(annotationId, color);
                            }
                        } else {
                            Log.d("epubviewer", "------------mBroadcastReceiver-----------");
                            Log.d("epubviewer", "color_y : " + color);
                            Log.d("epubviewer", "annotationId : " + annotationId);
                            Log.d("epubviewer", "annotationType : " + annotationType);
                            Log.d("epubviewer", "------------mBroadcastReceiver-----------");
                            if (annotationType.equals("2")) {
                                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("highlight_color", color);
                                // This only asks the engine view to create the highlight; no
                                // database row is written in this method.
                                mEpubView.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, spineId, start, end, startXPath, startXPathOffset, endXPath, endXPathOffset, color, text, "");
                            } else if (annotationType.equals("3")) {
                                // With the flag set the memo came from a fresh selection, so every
                                // selection field is handed to the editor; without it the memo is
                                // created at once from the memo extra.
                                if (_isMemoCreated) {
                                    // hand the selection over to the memo editor
                                    mEditor.putString("color", color);
                                    mEditor.putString("h_spineId", spineId);
                                    mEditor.putString("h_start", start);
                                    mEditor.putString("h_end", end);
                                    mEditor.putString("h_text", text);
                                    mEditor.putString("h_left", left);
                                    mEditor.putString("h_top", top);
                                    mEditor.putString("h_width", width);
                                    mEditor.putString("h_height", height);
                                    mEditor.putString("h_page", page);
                                    mEditor.putString("ebookId", ebookId);
                                    mEditor.putString("ebookSeq", ebookSeq);
                                    mEditor.putString("storeId", storeId);
                                    mEditor.putString("annotationType", annotationType);
                                    mEditor.putString("changeHcolor", "0");
                                    mEditor.putString("annotationId", annotationId);
                                    mEditor.putString("Status", "C");
                                    mEditor.putString("momoCreated", "Y");
                                    mEditor.putString("posType", "1");
                                    mEditor.putString("startXPath", "" + startXPath);
                                    mEditor.putString("startXPathOffset", "" + startXPathOffset);
                                    mEditor.putString("endXPath", "" + endXPath);
                                    mEditor.putString("endXPathOffset", "" + endXPathOffset);
                                    // commit writes synchronously, so the values are stored before
                                    // the editor fragment is added.
                                    mEditor.commit();
                                    // Cleared before the editor opens, so the next memo broadcast
                                    // creates a memo directly unless another selection sets the
                                    // flag again.
                                    _isMemoCreated = false;
                                    toggleMenu(false);
                                    AddModalFragment(R.id.fragment_container, new CremaEPUBEditMemoFragment());
                                } else {
                                    JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("highlight_color", color);
                                    mEpubView.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.MEMO, spineId, start, end, startXPath, startXPathOffset, endXPath, endXPathOffset, color, text, memo);
                                }
                            }
                        }
                    }
                }
            });
        }
    };
    /**
     * ContentId and BookPath are copied from the book in iniSettBook; ContentId goes into the
     * per-book config and BookPath is used to close the book in the DRM helper in onDestroy.
     */
    private String ContentId = "";
    private String BookPath = "";
    public BDBePubView mEpubView = null;
    public BDBePubViewConfig mConfig = null;
    private BDBePubViewGlobalConfig mGlobalConfig = null;
    /**
     * Created lazily by publishStoryFacebook; onActivityResult forwards results to it only once it
     * exists.
     */
    private CallbackManager callbackManager;		/** save callback manager */
	private AccessTokenTracker accessTokenTracker;
    public FrameLayout topContainer = null;
    public FrameLayout bottomContainer = null;
    private FrameLayout loadingContainer = null;
    private SeekBar sbNavigator = null;
    /**
     * Given context, cache path, book base path and device id in onCreateView, then handed to
     * DrmManager.initDrm and used by mDrmHelper to read protected file content.
     */
    private UnDrmHelper drmHelper = new UnDrmHelper();
    /**
     * Filled with four themes in initControl and shared by the global and per-book configs.
     */
    private BDBePubViewTheme viewerTheme = new BDBePubViewTheme();
    /**
     * The book being read, taken from the book manager in onCreateView; most callbacks read or
     * update it and SavePageState writes it to the database.
     */
    public BookInfo _bookInfo = null;
    /**
     * Adapter passed to InitView: for drmType "1" the engine is told the book is protected and
     * file reads go through drmHelper; for any other type getFileContent returns null.
     */
    private IBDBePubDrmHelper mDrmHelper = new IBDBePubDrmHelper() {
        public boolean isDrm() {
            return _bookInfo.drmType.equals("1");
        }

        public String getRootContentPath() {
            return null;
        }

        public String getFileContent(String filePath) {
            String strFileData = null;
            if (_bookInfo.drmType.equals("1")) {
                byte[] btRet = drmHelper.getFileContent(filePath);
                if (btRet != null) {
                    // new String(byte[]) decodes with the platform default charset; a null result
                    // from drmHelper leaves the return value null.
                    strFileData = new String(btRet);
                }
            }

            return strFileData;
        }
    };
    private ImageView ivAudioList;
    private Dialog mAncherDialog;
    private ImageView ivHelper;
    private ImageButton ibChangeTTS;

    /**
     * apubFragment exists only for AUDIO content and is created in the DRM success callback;
     * ttsFragment and multimediaFragment are created once in onCreateView and pushed onto the menu
     * layout when needed.
     */
    private CremaApubFragment apubFragment;
    private CremaEPUBMultimediaFragment multimediaFragment;
    private CremaEPUBTTSFragment ttsFragment;
    private MyIBDBaPubListener mApubViewListener;
    private MyIBDBePubViewListenerWrapper mEpubViewListener;
    /**
     * Built in setTouchAreaHelper; the engine's previous and next tap callbacks pass through it to
     * movePreviousPage and moveNextPage.
     */
    private TouchAreaHelper mTouchAreaHelper;
    /**
     * Start position built by iniSettBook and passed to InitView.
     */
    private BDBePubPosition mBdBePubPosition;
    /**
     * Selected text for the share flows; it is stored before the goods-number request because
     * connectionSuccess receives only the goods number.
     */
    private String mSelectedText;
    /**
     * Floating chapter title shown while the seek bar is dragged; it is hidden on release, on
     * every single-page change and when the menu is toggled.
     */
    private TextView mtv_selectToc;	/** save access token tracker */
	/**
	 * Views of the Twitter popup, inflated again on every publishStoryTwitter call.
	 */
	View 		_twitterView;
    Button _tweetCancel = null;
    Button _tweetSend = null;
    TextView _tweetCont = null;
    EditText _tweetText = null;
    double _latitude = 0.0;
    double _longitude = 0.0;

    /**
     * Builds the view once per fragment instance: because _rootView is kept, a second call reuses
     * it and skips the one-time setup, while receiver registration, the touch helper and the
     * selection setting run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // The default font size is a static on the settings fragment and must be set before
        // iniSettBook, since initControl reads it for both configs: 250 on extra-large screens,
        // 133 on the rest.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            CremaEPUBSettingFragment.DEFAULT_FONT_SIZE = 250;
        } else {
            CremaEPUBSettingFragment.DEFAULT_FONT_SIZE = 133;
        }

        // drmHelper is configured before iniSettBook because initControl passes it to
        // DrmManager.initDrm.
        drmHelper.setContext(getActivity());
        drmHelper.setDownloadPath(Const.getCachePath());
        drmHelper.setBookBasePath(Const.getBookBasePath());
        drmHelper.setDeviceID(DeviceUUID.getDeviceId());

        // Sensor updates reach onOrientationChange, which is empty, so enabling the manager has no
        // visible effect in this fragment.
        _orientationManager = new OrientationManager(getActivity(), SensorManager.SENSOR_DELAY_NORMAL, this);
        _orientationManager.enable();

        sp = getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        mEditor = sp.edit();

        _memoIconSize = getDpToPixel(getActivity(), 21);
        _memoIconRightMargin = getDpToPixel(getActivity(), 15);
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.epub_viewer_main_fragment, null);

            mEpubView = (BDBePubView) _rootView.findViewById(R.id.epubview);
            bottomePageArea = _rootView.findViewById(R.id.rl_bottom_page_area);
            // The stored touch area defaults to LTOR; only the TTOB choice turns the view's
            // portrait touch mode off.
            int LTOR = JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
            mEpubView.setTouchPortrait(LTOR != TouchAreaHelper.TOUCH_AREA.TTOB.ordinal());
            // Without a selected book or a save path the activity finishes and the view is
            // returned early, so the receiver is never registered and initControl never runs.
            _bookInfo = CremaBookManager.getInstance().getSelectedBook();
            if (_bookInfo == null || TextUtils.isEmpty(_bookInfo.savePath)) {

                Toast.makeText(getActivity(), R.string.msg_wrong_file, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return _rootView;
            }
            // iniSettBook builds the start position and then calls initControl, which starts
            // loading the book, so everything read from _bookInfo must be in place first.
            iniSettBook();

            ivHelper = (ImageView) _rootView.findViewById(R.id.epub_guide);
            // ShowViewerHelp shows the guide unless the stored flag is "Y" and returns the flag;
            // the dismiss listener is attached unless the flag is "N".
            String isFirst = ShowViewerHelp();
            if (!isFirst.equals("N")) {
                ivHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing "Y" keeps the guide hidden on later openings and after rotation.
                        ivHelper.setVisibility(View.GONE);
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_first_epub_action", "Y");
                    }
                });
            }

            // The TTS fragment gets the book language through its arguments.
            ttsFragment = new CremaEPUBTTSFragment();
            Bundle ttsArg = new Bundle();
            ttsArg.putString("key_language", _bookInfo.language);
            ttsFragment.setArguments(ttsArg);
            multimediaFragment = new CremaEPUBMultimediaFragment();

            //일정시간 후 메뉴 사라지기
            if (_layoutMenu != null) {
                // _layoutMenu is assigned inside initControl, so this runs only after it; the menu
                // hides itself 2000 ms after the view is built.
                _layoutMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleMenu(false);
                    }
                }, 2000);
            }
        }

        IntentFilter siffer = new IntentFilter();
        siffer.addAction(CremaEPUBMainFragment.SENDMSG);
        // BroadCast filter 동적 생성
        try {
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app reach it; any registration exception is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(siffer), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(siffer));
            }
        } catch (Exception e) {
        }

        setTouchAreaHelper();
        mEpubView.setUseSelectionContinuously(false);
        return _rootView;
    }

    /**
     * Rebuilds the page-to-bookmark map from the database and sets the bookmark button to match
     * the current page.
     */
    public void reloadBookmark() {
        reloadBookmarkMap();
        checkBookmark();
    }

    /**
     * Filled by setTocArray on the UI thread in the order the engine returns; getTocTitle and
     * getTocIndex assume page numbers rise along the list.
     */
    List<TocObject> mTocObjects = new ArrayList<TocObject>();


    /**
     * One table-of-contents entry: for NCX entries filename and startpage are the parts of the
     * content path before and after "#", while plain TOC entries leave both null.
     */
    private class TocObject {
        public String text = "";
        public int pageno = 0;
        public String filename = "";
        public String startpage = "";
        public int depth = 0;

        public TocObject() {

        }

        public TocObject(String title, int _pageno, String _filename, String _startpage, int _depth) {
            text = title;
            pageno = _pageno;
            filename = _filename;
            startpage = _startpage;
            depth = _depth;
        }
    }

	// -------------------APUB-------------------

	public class MyIBDBaPubListener implements IBDBaPubListener {

		@Override
		public void onApubPlaying(final int CurrnetIdx,
				final int i_CurrnetTime, final int i_TotalTime) {

			// Forwards playback time and total time to the audio fragment's controls.
			apubFragment.setPalyState(i_CurrnetTime, i_TotalTime);
		}

		@Override
		public void onApubReady(final int ApubIdx, final int i_CurrnetTime,
				final int i_TotalTime) {
			// The reading position is saved before playback starts, and then the fragment's play
			// icon is set.
			SavePageState();
			mEpubView.playApub();
			apubFragment.setPlayIcon();
		}

		@Override
		public void onApubFinalFinish() {

		}

		@Override
		public void onApubPause(int i_CurrnetTime) {
		}

		@Override
		public void onApubStop() {
		}

		@Override
		public void OnErrorCode(int CurrnetIdx) {
		}

	}
	
	/**
	 * Turns the saved reading fields of _bookInfo into mBdBePubPosition: a CFI position for
	 * syncType "1", an XPath position with offset for syncType "0", and the start of the book when
	 * the saved fields are missing or unusable; it ends by calling initControl.
	 */
	public void iniSettBook(){
		Log.i("yes24","inisetbook");
		// An empty chapter number becomes "0", the first spine.
		if (_bookInfo != null)
		{
			if (TextUtils.isEmpty(_bookInfo.chapterNo))
			{
				_bookInfo.chapterNo	= "0";
			}
		}
		
		BookPath		= _bookInfo.savePath;
		ContentId		= _bookInfo.ebookCode;
		
		mBdBePubPosition = new BDBePubPosition();
		lastReadFile = _bookInfo.chapterNo;
		// Any other syncType leaves lastReadPos null at this point.
		if(_bookInfo.syncType.equals("1")){
			lastReadPos	= _bookInfo.startPath;	//문장위치값
		}else if(_bookInfo.syncType.equals("0")){
			lastReadPos	= _bookInfo.startXPath;	//문장위치값
		}
		
		try {
			// A negative or non-numeric chapter becomes null, which sends the reader to spine 0
			// below; for example "-1" and "abc" both become null, while "7" is kept.
			if (null != lastReadFile) {
				int nV = Integer.parseInt(lastReadFile);
				if (nV < 0) {
					lastReadFile = null;
				}
			}
		} catch (NumberFormatException e) {
			lastReadFile = null;
		}
		
		// A startPath made only of digits becomes empty
		String Temp = _bookInfo.startPath.replaceAll("^[0-9]*$", "").trim();
		
		// An empty syncType is treated as "1", the CFI form that SavePageState also writes.
		if(TextUtils.isEmpty(_bookInfo.syncType)){
			_bookInfo.syncType = "1";
		}
		
		// An XPath book whose startPath is empty or only digits opens at spine 0; for instance
		// startPath "12" strips to "" and lands here.
		if(_bookInfo.syncType.equals("0") && TextUtils.isEmpty(Temp)){
			mBdBePubPosition.LastReadPosition	= "";
			mBdBePubPosition.lastReadPosiStringXPath = "";
			mBdBePubPosition.SpineIdx 			= 0;
		}else {
			if (TextUtils.isEmpty(lastReadFile))
			{
				mBdBePubPosition.LastReadPosition	= "";
				mBdBePubPosition.lastReadPosiStringXPath = "";
				mBdBePubPosition.SpineIdx 			= 0; //책장 위치값(ePub의 장 위치값)
			}
			else
			{
				// CFI form: the saved path and the chapter index are handed to the engine as they
				// are.
				if(_bookInfo.syncType.equals("1")){
					mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.CFI;
					mBdBePubPosition.LastReadPosition	= lastReadPos; //문장위치값
					mBdBePubPosition.SpineIdx 			= Integer.parseInt(lastReadFile); //책장 위치값(ePub의 장 위치값)
				}else if (_bookInfo.syncType.equals("0")){
					// The XPath form also needs a character offset; without startOffset the book
					// opens at its start.
					if(TextUtils.isEmpty(_bookInfo.startOffset)){
						mBdBePubPosition.LastReadPosition	= "";
						mBdBePubPosition.lastReadPosiStringXPath = "";
						mBdBePubPosition.SpineIdx 			= 0; //책장 위치값(ePub의 장 위치값)
					}else{
						mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.XPATH;
						mBdBePubPosition.lastReadPosiStringXPath	= lastReadPos;	//문장위치값
						mBdBePubPosition.SpineIdx 			= Integer.parseInt(lastReadFile); //책장 위치값(ePub의 장 위치값)
						mBdBePubPosition.LastReadPosition = "";
						mBdBePubPosition.Offset = Integer.parseInt(_bookInfo.startOffset);
					}
				}
			}
		}
		
		
		Log.d("redpig", "------------mBdBePubPosition-----------");
		Log.d("redpig", "SpineIdx\t\t \t\t: " + mBdBePubPosition.SpineIdx);
		Log.d("redpig", "LastReadPosition \t\t: " + mBdBePubPosition.LastReadPosition);
		Log.d("redpig", "Offset \t\t\t\t\t: " + mBdBePubPosition.Offset);
		Log.d("redpig", "lastReadPosiStringXPath : " + mBdBePubPosition.lastReadPosiStringXPath);
		Log.d("redpig", "------------mBdBePubPosition-----------");
		
		// initControl needs the finished position, so it runs last.
		initControl(_rootView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i("park", "setting -- onResume");
		
		// Without a book the screen is left at once.
		if (_bookInfo == null)
		{
			getActivity().onBackPressed();
			return;
		}
		
		toggleMenu(false);
		
		// Sync stays hidden for books isUserOrFreeBook reports, matching syncBookData, which
		// returns early for them.
		if (isUserOrFreeBook(_bookInfo)) _buttonSync.setVisibility(View.GONE);
		
		reloadBookmark();
		
		// A reserved page is opened once; both static fields are reset so a later resume does not
		// jump again.
		if (_reserveMovePage >= 0)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEpubView.GotoPage(_reserveMovePage);
				}
			});
			
			Log.i("park", "setting -- GotoPage");
			
			_reserveMovePage = -1;
			_isSearch		 = false;
		}
        
        setViewFullScreen();
    }
	
	/**
	 * Forces the engine view to fill its parent; the DRM success callback sets the same layout.
	 */
	public void setViewFullScreen() {
		if(mEpubView != null){
			mEpubView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	public void onPause() {
		// The position is written to the database before the sync starts; the runner instance is
		// passed as listener, so an early return in syncBookData leaves the sync button alone.
		SavePageState();
	    syncBookData(ViewerRunner.getInstance());
		super.onPause();
	} 
	
    
	@Override
	public void onDestroy() {
		Log.d("yes24", "===== onDestroy");
		// Everything here is skipped when the engine view was never created or is already
		// released.
		if (mEpubView != null)
		{
			try{
				// Lifecycle calls run on the main thread, where runOnUiThread executes the block
				// immediately, so the view is released before the receiver is unregistered below.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// State is saved before UnInitView releases the engine, and the field is
						// nulled so later calls such as stopSearch see no view.
						mEpubView.saveState();
						mEpubView.UnInitView();
						mEpubView = null;
						
						Log.i("park", "onBackPressed");
						
						if(accessTokenTracker != null){
							accessTokenTracker.stopTracking();
						}
						
						// drmType "1" books are closed through the helper; types "2" and "3" have
						// their extracted folder deleted.
						if(_bookInfo.drmType.equals("1")){
							drmHelper.unInitBook(BookPath, "EPUB", false);
						}
						if(_bookInfo.drmType.equals("2") || _bookInfo.drmType.equals("3")){
							Utils.DeleteDir(_bookInfo.getExtractPath());
						}
					}
				});
				_rootView.clearFocus();
				// Any failure here, including unregistering a receiver that was never registered,
				// is only printed.
				getActivity().unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	public void onBackPressed(final CremaFragment.DialogCallbackListener listener) 
	{
		// Nothing happens, not even the listener callback, while the engine view is gone.
		if (mEpubView != null)
		{
			// Once page calculation is done and the database does not report the book as read
			// (status 1), being on one of the last five pages counts as finishing; with 200 pages,
			// page 196 passes 195 and counts, page 195 does not.
			if (_endOfPageCal && (getDBHelper().getBookReadStatus(_bookInfo) != 1))
			{
				if (currentPage > (totalPage - 5))
				{
					// With the confirm preference set the user decides; without it the book is
					// marked finished silently.
					if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_ALTER_FINISH_BOOK"))
					{
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.title_alert_finish_book)
							.setMessage(R.string.msg_alert_finish_book)
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finishViewer(false, listener);
								}
							})
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finishViewer(true, listener);
								}
							})
							.show();
					}
					else
					{
						finishViewer(true, listener);
					}
				}
				else
				{
					finishViewer(false, listener);
				}
			}
			else
			{
				finishViewer(false, listener);
			}
		}
	}
	  
	private void finishViewer(boolean isFinishBook, final CremaFragment.DialogCallbackListener listener)
	{
		// Marking only changes the in-memory BookInfo: finishRead "1" and a timestamp from
		// Utils.getCurrentTimeStamp.
		if (isFinishBook)
		{
			_bookInfo.finishRead 		= Integer.toString(1);
			_bookInfo.finishReadDate	= Utils.getCurrentTimeStamp();
		}
		
		// With a listener the caller decides how to leave; without one the activity closes.
		if (listener != null) 
			listener.onPostClick(null);
		else
			getActivity().finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rotation re-picks the portrait or landscape guide image and reapplies the bottom bar
		// style.
		ShowViewerHelp();
		setEpubBottomStyle();
	}
	
	/**
	 * Shows the guide unless key_first_epub_action is "Y", choosing the image by orientation, and
	 * returns the stored value for onCreateView.
	 */
	private String ShowViewerHelp() {
		String firstEpubAction = JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_epub_action");
		if(!firstEpubAction.equals("Y")) {
			ivHelper.setVisibility(View.VISIBLE);
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				ivHelper.setImageResource(R.drawable.walkthroughs_06_viewer);
			} else {
				ivHelper.setImageResource(R.drawable.walkthroughs_06_viewer_land);
			}
		} else {
			ivHelper.setVisibility(View.GONE);
		}
		return firstEpubAction;
	}
	
	/**
	 * Wires up every control, builds the themes and engine configs, then starts the asynchronous
	 * DRM preparation whose success callback initializes the engine view; the book is not open yet
	 * when this method returns.
	 */
	@SuppressLint("NewApi")
	private void initControl(View Main) {
		Log.i("ebook", "initControl");
		
		// Each theme is a name plus two colors; showLoadingProgress picks its loading background
		// by the same names.
		BDBePubViewThemeItem vThemeWhite = new BDBePubViewThemeItem("white", "#ffffff", "#000000");
		BDBePubViewThemeItem vThemeBlack = new BDBePubViewThemeItem("black", "#000000", "#ffffff");
		BDBePubViewThemeItem vThemeBrown = new BDBePubViewThemeItem("brown", "#f6efdc", "#402b18");
		BDBePubViewThemeItem vThemeGray = new BDBePubViewThemeItem("gray", "#9d9d9c", "#000000");

		viewerTheme.Add(vThemeWhite);
		viewerTheme.Add(vThemeBlack);
		viewerTheme.Add(vThemeBrown);
		viewerTheme.Add(vThemeGray);

		// Global and per-book configs get the same default font size, spacing values, alignment
		// and no page animation; the per-book one also carries store id, content id, the
		// common-style preference and the global config.
		mGlobalConfig = new BDBePubViewGlobalConfig(getActivity().getApplicationContext(), "swage", "",
				"", (int) CremaEPUBSettingFragment.DEFAULT_FONT_SIZE, "initial", 1.92f, 1.0f, 2.0f, 0.0f,
				PARAGRAPH_ALIGN_MODE.NONE_ALIGN, 0.0f, PAGE_ANIMATION_EFFECT.NONE, viewerTheme,
				"noTheme");

		mConfig = new BDBePubViewConfig(getActivity().getApplicationContext(), _bookInfo.storeId, ContentId, "", "",
				(int) CremaEPUBSettingFragment.DEFAULT_FONT_SIZE, "initial", 1.92f, 1.0f, 2.0f, 0.0f, PARAGRAPH_ALIGN_MODE.NONE_ALIGN,
				0.0f, PAGE_ANIMATION_EFFECT.NONE, viewerTheme, "noTheme", JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_EPUB_COMMON_STYLE", false),
				mGlobalConfig);
		
		
		mConfig.setOldFontSize(81.0f);
		
		// keepBookStyle "Y" in any letter case keeps the book's own styles.
		if( _bookInfo.keepBookStyle.equalsIgnoreCase("Y")){
			mConfig.setKeepBookStyle(true);
		}else{
			mConfig.setKeepBookStyle(false);
		}

		Main.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
		Main.findViewById(R.id.ll_current_page).setOnClickListener(this);

		_buttonSync = (Button) Main.findViewById(R.id.button_sync);
		_buttonSync.setOnClickListener(this);

		_buttonSyncAni = (Button) Main.findViewById(R.id.button_sync_ani);
		_buttonSyncAni.setVisibility(View.GONE);

		_screenBookmark = (Button) Main.findViewById(R.id.button_screen_bookmark);
		_screenBookmark.setOnClickListener(this);

		_buttonRedo = (Button) Main.findViewById(R.id.button_redo);
		_buttonRedo.setOnClickListener(this);
		// Both targets start at 0, so undo and redo begin disabled until the page callbacks set
		// one.
		if (_redoPage == 0) {
			_buttonRedo.setEnabled(false);
		}

		_buttonUndo = (Button) Main.findViewById(R.id.button_undo);
		_buttonUndo.setOnClickListener(this);
		if (_undoPage == 0) {
			_buttonUndo.setEnabled(false);
		}

		// View Layout
		_layoutMenu = Main.findViewById(R.id.layout_menu);
		
		topContainer = (FrameLayout) Main.findViewById(R.id.TopContainer);
		
		bottomContainer = (FrameLayout) Main.findViewById(R.id.BottomContainer);
		loadingContainer = (FrameLayout) Main.findViewById(R.id.LoadingContainer);

		_singlePageNo = Main.findViewById(R.id.single_page_no);
		mBottomBookTitle = (TextView) Main.findViewById(R.id.tv_bottom_book_title);
		mBottomTocTitle = (TextView) Main.findViewById(R.id.tv_bottom_toc_title);

		_currentPageNo = (TextView) Main.findViewById(R.id.epubview_current_page_no); //page no view
		_currentNo = (TextView) Main.findViewById(R.id.epubview_page_no);
		_currentTotalNo = (TextView) Main.findViewById(R.id.epubview_total_page_no);
		
		_textCurrentPage = (TextView) Main.findViewById(R.id.text_current_page);
	
		_textTotalPage = (TextView) Main.findViewById(R.id.text_total_page);
		
		_text_space_page = (TextView) Main.findViewById(R.id.text_space_page);

		// menu
		_buttonscraplist = (Button) Main.findViewById(R.id.button_scraplist);
		_buttonscraplist.setOnClickListener(this);

		_buttonScroll = (Button) Main.findViewById(R.id.button_scroll);
		_buttonScroll.setOnClickListener(this);
		// Scroll mode hides the bottom page-number area; the scroll button in onClick applies the
		// same rule after switching.
		_buttonScroll.setSelected(JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_EPUB_SCROLL_MODE"));
		
		if (JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_EPUB_SCROLL_MODE")) {
			bottomePageArea.setVisibility(View.GONE);
		} else {
			bottomePageArea.setVisibility(View.VISIBLE);
		}

		_buttonsearch = (Button) Main.findViewById(R.id.button_search);
		_buttonsearch.setOnClickListener(this);

		_buttonsetting = (Button) Main.findViewById(R.id.button_setting);
		_buttonsetting.setOnClickListener(this);

		_buttonbookmark = (Button) Main.findViewById(R.id.button_bookmark);
		_buttonbookmark.setOnClickListener(this);
		
		_buttonViewerLock = (Button) Main.findViewById(R.id.button_screen_lock);
		_buttonViewerLock.setOnClickListener(this);
		_buttonViewerLock.setVisibility(View.GONE);
		
		// TTS Button
		
		ivAudioList = (ImageView) Main.findViewById(R.id.iv_audio_list);
		ivAudioList.setOnClickListener(this);
		
		ibChangeTTS = (ImageButton) Main.findViewById(R.id.imageButton_Change_TTS);
		// The TTS button reacts only to a single tap through a GestureDetector; every other
		// gesture returns false.
		ibChangeTTS.setOnTouchListener(new View.OnTouchListener() {
			
			class MyGuestureListener implements GestureDetector.OnGestureListener {
				@Override
				public boolean onDown(MotionEvent arg0) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent arg0) {
				}

				@Override
				public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent arg0) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent arg0) {
					// TTS starts only after page calculation and only for books whose tts flag is
					// "1"; the start callback reads from the saved startPath with the "#4169e1"
					// highlight color.
					if(_endOfPageCal){
						if("1".equals(_bookInfo.tts)){
							ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
								@Override
								public void start() {
									mEpubView.StartTTSSpine(_bookInfo.startPath, "#4169e1", false);
								}
							});
							
							pushFragmentNoAni(R.id.layout_menu, ttsFragment);
						}else{
							Toast.makeText(getActivity(),R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
						}
					}else
						Toast.makeText(getActivity(),R.string.tts_cal_end, Toast.LENGTH_SHORT).show();
					return false;
				}
				
			}
			
			private GestureDetector gestureDetector = new GestureDetector(getActivity(), new MyGuestureListener());

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
			
		});

		// Content subtypes "2" and "3" show the audio list button instead of the TTS button,
		// unless TTS is allowed, which brings the TTS button back.
		if("3".equals(_bookInfo.contentsSubType) || "2".equals(_bookInfo.contentsSubType)){
			ibChangeTTS.setVisibility(View.GONE);
			ivAudioList.setVisibility(View.VISIBLE);
			
			if("1".equals(_bookInfo.tts)){
				ibChangeTTS.setVisibility(View.VISIBLE);
				ivAudioList.setVisibility(View.GONE);
			}
		}
		
		mBottomBookTitle.setText(_bookInfo.title);
		
		// performClick goes through onClick, which hides the menu and locks orientation to the
		// current one.
		if(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_EPUB_SCREEN_LOCK")){
			_buttonViewerLock.performClick();
		}
		
		// The numbers stay hidden and the loading text shows until OnPageCalcEndOnUI fills them
		// in.
		_textCurrentPage.setVisibility(View.INVISIBLE);
		_textTotalPage.setVisibility(View.INVISIBLE);
		_text_space_page.setText(R.string.loading_ebook);

		setEpubBottomStyle();
		
		sbNavigator = (SeekBar) Main.findViewById(R.id.progressbar);
		sbNavigator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Jumps to the released position on the UI thread and hides the floating chapter
				// title; releasing at 57 opens page 57.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.w("pager", "onStopTrackingTouch : "+seekBar.getProgress());
						int currentProgress = seekBar.getProgress();

						// pages are numbered from 1
						if (currentProgress == 0) {
							currentProgress = 1;
						}

						Log.i("pager", "currentProgress : " + currentProgress);
						mEpubView.GotoPage(currentProgress);
						mtv_selectToc.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Updates the label while dragging: in dual-page mode progress p shows "(p-1)-p", so
			// 10 gives "9-10", while p of 1 shows "1" and p one past totalPage shows only p-1. The
			// floating title comes from getTocTitle and is hidden when empty.
			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
				if(mEpubView!=null){
					Log.w("pager", "onProgressChanged : "+progress);
					if(progress > 0) {
						_textCurrentPage.setText("" + progress);
						if(_isDualPage) {
							_textCurrentPage.setText("" + progress);
							_textCurrentPage.setText((progress - 1) + "-" + progress);
							if(progress - 1 <= 0) {
								_textCurrentPage.setText("" + progress);
							}
							if(progress - 1 == totalPage) {
								_textCurrentPage.setText((progress - 1) + "");
							}
						}
					}
					
					
					String Title = getTocTitle(seekBar.getProgress());
					if (Title == null || Title.length() == 0) {
						mtv_selectToc.setVisibility(View.GONE);
					}
					
					else {
						mtv_selectToc.setText(Title);
						mtv_selectToc.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Assigned after the seek bar listener is installed; the listener reads it only once the
		// user drags.
		mtv_selectToc = (TextView) _rootView.findViewById(R.id.textView_selectToc);

		// Returning false leaves every key to the default handling.
		_rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// The loading overlay takes the theme background and stays until OnReadyContentOnUI or a
		// DRM failure hides it.
		showLoadingProgress();
		DrmManager manager = new DrmManager();
		
		manager.setCallback(new DrmManager.DrmCallback() {
			
			@Override
			public void onSuccess(String drmBookPath) {
				// The success callback gets the path the engine should open and does nothing once
				// the fragment has lost its activity.
				if(getActivity()!=null)
				{

					mEpubView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					if (mEpubView != null) {
						Rect margin = new Rect(0, 0, 0, 0);


						// Stored annotations must be in mAnnotationList before InitView, which
						// receives the list.
						makeAnnotationList();

						mEpubViewListener = new MyIBDBePubViewListenerWrapper(getActivity());

						mEpubView.setRealSizeDisplay(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN",true));

						// Audio content needs its controller registered and its fragment pushed
						// before InitView.
						if(_bookInfo.contentsType.equals("AUDIO"))
						{
							apubFragment = new CremaApubFragment();

							mApubViewListener = new MyIBDBaPubListener();
							mEpubView.setBDBaPubController(mApubViewListener);
							pushFragmentNoAni(R.id.layout_menu, apubFragment);
						}

						// InitView gets the prepared path, start position, config, zero margins,
						// DRM adapter, listener, saved annotations, the two-page and scroll
						// preferences and the content type; from here on the engine reports
						// through mEpubViewListener.
						mEpubView.InitView(getActivity(),
								drmBookPath,
								mBdBePubPosition, mConfig, margin, mDrmHelper, mEpubViewListener,
								mAnnotationList, true, true, Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_EPUB_HORIZONTAL_2PAGE"), _bookInfo.contentsType, JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_EPUB_SCROLL_MODE"));

						Log.w("pager", "------------InitControl not mEpubView-----------");
						Log.d("pager", "this : " + getActivity().getApplication());
						Log.d("pager", "BookPath : " + BookPath);
						Log.d("pager", "margin : " + margin);
						Log.d("pager", "mConfig : " + mConfig);
						Log.d("pager", "------------InitControl not mEpubView-----------");

						// A fresh list lets later syncs build their own list without touching the
						// one the engine received.
						mAnnotationList=null;
						mAnnotationList =new ArrayList<BDBePubAnnotationItem>();
						
						mEpubView.setPageEffect(PAGE_ANIMATION_EFFECT.NONE);
					}
				}
			}
			
			@Override
			public void onFail(String message, int code) {
				// On failure the activity finishes and an error message is chosen from the code.
				Log.i("ebook", "drm call back fail \nmessage : " + message + "\ncode : " + code);
				loadingContainer.setVisibility(View.GONE);
				if(getActivity()!=null)
				{
					getActivity().finish();
					showDownloadBookErrorMsg(code);
				}
			}
		});
		
		manager.initDrm(_bookInfo,drmHelper,getActivity());
	}

	
	public void setEpubBottomStyle(){
		// KEY_EPUB_BOTTOM_STYLE 0 shows nothing, 1 the page number, 2 the page number with book
		// and chapter titles; all three are hidden first, so an unknown value also shows nothing.
		int mEpubBottomStyle = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("KEY_EPUB_BOTTOM_STYLE", 0);
		_singlePageNo.setVisibility(View.GONE);
		mBottomBookTitle.setVisibility(View.GONE);
		mBottomTocTitle.setVisibility(View.GONE);
		
		switch (mEpubBottomStyle) {
		case 0:
			_singlePageNo.setVisibility(View.GONE);
			mBottomBookTitle.setVisibility(View.GONE);
			mBottomTocTitle.setVisibility(View.GONE);
			break;
		case 1:
			_singlePageNo.setVisibility(View.VISIBLE);
			mBottomBookTitle.setVisibility(View.GONE);
			mBottomTocTitle.setVisibility(View.GONE);
			break;
		case 2:
			_singlePageNo.setVisibility(View.VISIBLE);
			mBottomBookTitle.setVisibility(View.VISIBLE);
			mBottomTocTitle.setVisibility(View.VISIBLE);
			break;
		}
	}

    @Override
    public void onClick(View v) {
        // Every click hides the menu first.
        toggleMenu(false);
        int id = v.getId();
        if (id == R.id.button_move_bookshelf) {
            getActivity().onBackPressed();

        } else if (id == R.id.button_scraplist) {
            if (mEpubView == null) return;

            CremaEPUBScrapListFragment fragment = new CremaEPUBScrapListFragment();
            // The scrap list opens at the table-of-contents entry of the current page.
            fragment.setTocIndex(getTocIndex(currentPage));
            fragment.setDatas(mEpubView, this);
            AddModalFragment(R.id.fragment_container, fragment);

        } else if (id == R.id.button_scroll) {
            // The new mode is stored before the engine switches, and the page-number area follows
            // the stored value.
            _buttonScroll.setSelected(!_buttonScroll.isSelected());
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_EPUB_SCROLL_MODE", _buttonScroll.isSelected());

            mEpubView.setUseScrollMode(_buttonScroll.isSelected());

            if (JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_EPUB_SCROLL_MODE")) {
                bottomePageArea.setVisibility(View.GONE);
                Toast.makeText(context, R.string.msg_cpub_portrait, Toast.LENGTH_SHORT).show();
            } else {
                bottomePageArea.setVisibility(View.VISIBLE);
                Toast.makeText(context, R.string.msg_cpub_landscape, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.button_search) {
            CremaEPUBSearchFragment fragment = new CremaEPUBSearchFragment();
            AddModalFragment(R.id.fragment_container, fragment);
        } else if (id == R.id.button_sync) {
            // A manual sync swaps in the animated button and passes this fragment as listener, so
            // syncEnd restores the button on success, failure and early return.
            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                _buttonSync.setVisibility(View.GONE);
                _buttonSyncAni.setVisibility(View.VISIBLE);
                syncBookData(this);
            }


        } else if (id == R.id.button_setting) {
            CremaEPUBSettingFragment fragment = new CremaEPUBSettingFragment();
            AddModalFragment(R.id.fragment_container, fragment);
        } else if (id == R.id.button_screen_bookmark || id == R.id.button_bookmark) {
            // Both bookmark buttons toggle the bookmark of the current page.
            toggleBookmark();

        } else if (id == R.id.button_undo) {
            // Undo remembers the current page as redo target and jumps to _undoPage; the next page
            // change sees _useUndo. After moving from page 5 to 10, undo goes to 5, sets _redoPage
            // to 10, then disables undo and enables redo.
            checkclk = 1;
            _useUndo = true;
            _redoPage = currentPage;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEpubView.GotoPage(_undoPage);
                }
            });

        } else if (id == R.id.button_redo) {
            // Redo mirrors undo: the current page becomes the undo target, the view jumps to
            // _redoPage, and the next page change disables redo and enables undo.
            checkclk = 1;
            _useRedo = true;
            _undoPage = currentPage;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEpubView.GotoPage(_redoPage);
                }
            });

        } else if (id == R.id.button_screen_lock) {
            _buttonViewerLock.setSelected(!_buttonViewerLock.isSelected());
            screenLock(_buttonViewerLock.isSelected());
        } else if (id == R.id.imageButton_Change_TTS) {
            if (_endOfPageCal) {
                if ("1".equals(_bookInfo.tts)) {
                    ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
                        @Override
                        public void start() {
                            mEpubView.StartTTSSpine(_bookInfo.startPath, "#4169e1", false);
                        }
                    });
                    pushFragmentNoAni(R.id.layout_menu, ttsFragment);
                } else {
                    Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.tts_cal_end, Toast.LENGTH_SHORT).show();
            }

        }else if(id == R.id.iv_audio_list){
            // The engine answers with onCheckPlayStateMedia, which shows the list.
            if(mEpubView != null){
                mEpubView.GetMultimediaList();
            }
        }else if(id == R.id.ll_current_page){
            // The page typed in the dialog goes through editorMovePage.
            showMovePageDialog(new CremaFragment.PageMoveDialogListener() {
                @Override
                public void movePage(String string) {
                    editorMovePage(string);
                }
            });
        }
    }

    /**
     * 입력한 페이지로 이동
     */
    public void editorMovePage(String bound) {
        try {
            // Spaces are removed before parsing, so " 1 2 " becomes page 12; pages outside 1 to
            // totalPage are ignored without a message.
            bound = (bound != null) ? bound.replace(" ", "") : bound;
            int movePage = Integer.parseInt(bound);
            if (movePage > 0 && movePage <= totalPage) {
                mEpubView.GotoPage(movePage);
            }
        }catch (NumberFormatException e){
            // Non-numeric or null input shows the numbers-only message.
            Toast.makeText(getActivity(),getResources().getString(R.string.msg_number_only),Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 북마크 정보를 읽어서 페이지 매핑 정보를 저장한다.
     */
    public void reloadBookmarkMap() {
        _bookmarkMap.clear();
        // Only type "1" annotations are loaded, following the old-bookmark setting from
        // SettingFragment.
        ArrayList<BookAnnotation> array = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
        for (BookAnnotation _bookmark : array) {
            if (_bookmark.pageNo.length() == 0) {
                _bookmark.pageNo = "0";
            }
            _bookmarkMap.put(_bookmark.pageNo, _bookmark);
        }
    }

    /**
     * 책갈피 설정 체크하여 설정 및 해지한다.
     */
    public void toggleBookmark() {
        // The map is reloaded first so the check sees the current database rows.
        reloadBookmarkMap();

        // No bookmark on this page: the button is selected at once and the engine is asked to
        // create one; an existing bookmark is deleted from the database and then from the view.
        final BookAnnotation annotation = _bookmarkMap.get(Integer.toString(currentPage));
        if (null == annotation) {
            _screenBookmark.setSelected(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEpubView.CreateBookmark();
                }
            });
        } else {
            getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, annotation.annotationId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _screenBookmark.setSelected(false);
                    mEpubView.DeleteBookmark(annotation.annotationId);
                }
            });
        }

        // editAnnotationDate is written to the database in both cases before the map and button
        // are refreshed.
        _bookInfo.editAnnotationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        getDBHelper().updateBookInfo(_bookInfo.storeId, _bookInfo.userNo, _bookInfo.ebookCode, _bookInfo.productCode, "editAnnotationDate", _bookInfo.editAnnotationDate);

        reloadBookmark();

    }

    /**
     * 책갈피 등록 여부 확인하기
     */
    boolean isBookmark() {
        return (null != _bookmarkMap.get(Integer.toString(currentPage)));
    }

    /**
     * 북마크 버튼 상태 체크
     */
    void checkBookmark() {
        _screenBookmark.setSelected(isBookmark());
    }


    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        // Routes the goods-number replies to the matching share action by identifier, and confirms
        // a sent typing-error report.
        if ("IDENTIFIER_GETDATAfacebook".equals(identifier)) {
            ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
            excutePublishRequest(res.GOODS_NO);

        } else if ("IDENTIFIER_GETDATAtwitter".equals(identifier)) {
            ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
            publishStoryTwitter(res.GOODS_NO);
        } else if ("IDENTIFIER_GETDATAevernote".equals(identifier)) {
            ResEbookSoltetorGoodsNo res = (ResEbookSoltetorGoodsNo) ((GSONDataSet) result).getData();
            publishEvernote(res.GOODS_NO);
        } else if (identifier.equals("KEY_REPORT_TYPPING_ERROR")) {
            Toast.makeText(getActivity(), getActivity().getText(R.string.typing_error_report_success), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void connectionProgress(int now, int total) {

    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        if (identifier.equals("KEY_REPORT_TYPPING_ERROR")) {
            // The code goes to hex with an "L" suffix and is uppercased: 255 gives "[0xFFL]" and
            // -1 gives "[0xFFFFFFFFL]", followed by the failure text.
            String HexErrorCode = Integer.toHexString(errorCode) + "L";
            String Message = String.format("[0x%s]", HexErrorCode.toUpperCase());
            Message += getText(R.string.typing_error_report_fail);
            Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 메뉴 보이기/감추기
     */
    public void toggleMenu(boolean isGone) {
        // true shows the menu and false hides it. With the full-screen preference, default true,
        // navigation stays hidden in immersive mode either way and hiding the menu also hides the
        // status bar; without it a shown menu leaves the system bars visible.
        if (isGone) {
            _layoutMenu.setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity().getWindow() != null)
                if (JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN", true))
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                else
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            _layoutMenu.setVisibility(View.GONE);

            if (getActivity() != null && getActivity().getWindow() != null)
                if (JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_FULL_SCREEN", true))
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                else
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 선택된 주석 정보를 저장하고 메모 편집 화면을 표시한다
     */

    public void ViewMemoMenu(final String annotationId, final BookAnnotation annotation, BDBePubMenuType menuType) {

        // The status comes from a fresh database lookup by the passed annotation's id, while the
        // annotationId argument is the id written for the editor.
        BookAnnotation getAnnotationColorChange = getDBHelper().selectBookAnnotation(annotation.annotationId);
        final String menuTpye = "" + menuType;
        final String ebookId = _bookInfo.ebookId;
        final String Status = getAnnotationColorChange.statusCd;

        mEditor.putString("menuType", menuTpye);
        mEditor.putString("ebookId", ebookId);
        mEditor.putString("annotationId", annotationId);
        mEditor.putString("Status", Status);
        mEditor.commit();

        CremaEPUBEditMemoFragment anotationmemofragment = new CremaEPUBEditMemoFragment();
        AddModalFragment(R.id.fragment_container, anotationmemofragment);

    }

    public void stopSearch() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopping is posted to the UI thread and skipped once the view is released.
                if (mEpubView != null) mEpubView.StopSearch(true);
            }
        });
    }

    /**
     * 현재화면상태르 저장시킨다.
     */
    public void SavePageState() {
        // Copies the engine's last position into _bookInfo and the database in the CFI form,
        // syncType "1" with status "U", so the next iniSettBook takes the CFI branch.
        if (mEpubView != null && mEpubView.getLastReadPosition() != null && _bookInfo != null) {
            _bookInfo.chapterNo = mEpubView.getLastReadPosition().SpineIdx + "";
            _bookInfo.startPath = mEpubView.getLastReadPosition().LastReadPosition;
            _bookInfo.startXPath = mEpubView.getLastReadPosition().lastReadPosiStringXPath;
            _bookInfo.lastPageSyncStatusCd = "U";
            _bookInfo.syncType = "1";
            Log.i("bluefox", "------------SavePageState()-----------");
            getDBHelper().updateBookInfo(_bookInfo);
        }
    }

    public static int getDpToPixel(Context context, int DP) {
        float px = 0;
        try {
            float dpValue = DP;
            // Scales by display density and truncates: 21 dp at density 2.0 gives 42; any
            // exception leaves 0.
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
        return (int) px;
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {

    }

    private void syncEnd() {
        // Restores the sync button after a manual sync.
        _buttonSync.setVisibility(View.VISIBLE);
        _buttonSyncAni.setVisibility(View.GONE);
    }

    private void syncBookData(CremaBookSyncManager.CremaSyncListener syncListener) {

        // Returns without calling the listener; when this is reached from the sync button, the
        // button is restored and the spinner hidden before returning.
        if (getActivity() == null || !NetworkUtil.isNetworkStat(getActivity()) || isUserOrFreeBook(_bookInfo) || !SettingFragment.useAutoSync(getActivity())) {
            if (syncListener == this) syncEnd();
            return;
        }

        // A new manager is built for each call, and its results arrive at the given listener under
        // "KEY_SYNC_ALL".
        CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
        syncBookManager.setContxt(getActivity());
        syncBookManager.setDBHelper(getDBHelper());
        syncBookManager.setsyncdBookInfo(_bookInfo);
        syncBookManager.setBookSyncListener(syncListener);
        syncBookManager.syncAll("KEY_SYNC_ALL");
    }

    @Override
    public void syncBookInfoSuccess(String identifier, BookInfo syncBookInfo) {
        syncEnd();

        if (identifier.equals("KEY_SYNC_ALL")) {

            Log.d("bluefox", "Annotation Sync down Success : " + syncBookInfo.title);

            // After a full sync the list is rebuilt from the database and handed to
            // RecalAnnotation; the runnable reads the field when it runs, which is null when
            // syncBookProcess loaded nothing.
            mAnnotationList = null;
            mAnnotationList = new ArrayList<BDBePubAnnotationItem>();


            if (mEpubView != null && getActivity() != null) {
                syncBookProcess();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEpubView.RecalAnnotation(mAnnotationList);
                        }
                    });
                }
            }

        }
    }

    /**
     * Converts stored rows into engine items for InitView; XPath rows (syncType "0") are kept only
     * when Utils.is3G accepts their chapter and start path, and rejected ones are deleted from the
     * database.
     */
    private void makeAnnotationList() {
        DBService service = new DBService();
        ArrayList<BookAnnotation> getAnnotationList = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false);
        Log.d("bluefox", "AnnotationList : " + getAnnotationList);
        for (int i = 0; i < getAnnotationList.size(); i++) {
            if (getAnnotationList.get(i).syncType.equals("0")) {
                if (Utils.is3G(getAnnotationList.get(i).chapterNo, getAnnotationList.get(i).startPath))
                    mAnnotationList.add(service.makeBDBePubAnnotationItem(getAnnotationList.get(i)));
                else {
                    Log.i("hong", "Failds ---------");
                    getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, getAnnotationList.get(i).annotationId);
                }
            } else {
                mAnnotationList.add(service.makeBDBePubAnnotationItem(getAnnotationList.get(i)));
            }
        }
    }

    /**
     * Rebuilds mAnnotationList after a sync, like makeAnnotationList but building each item field
     * by field and also removing rejected XPath rows from the view.
     */
    private void syncBookProcess() {
        if (mEpubView != null && getActivity() != null) {
            ArrayList<BookAnnotation> getAnnotationList = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false);
            Log.d("bluefox", "AnnotationList : " + getAnnotationList);
            for (int i = 0; i < getAnnotationList.size(); i++) {
                BookAnnotation getAnnotation = getAnnotationList.get(i);
                BDBEPUB_ANNOTATION_TYPE mLoadType = null;
                int startOffset = 0, endOffset = 0;
                String startpath = null;
                String endPath;
                int left_int = 0, top_int = 0, width_int = 0, height_int = 0;

                Log.d("bluefox", "------------------" + getAnnotation.syncType);
                Log.d("bluefox", "Annotation json : " + getAnnotation.toJson());
                String syncType = getAnnotation.syncType;
                String annotationId = getAnnotation.annotationId;
                String spineId = getAnnotation.chapterNo;

                // syncTypeCd "1", "2" and "3" give bookmark, highlight and memo; any other code
                // leaves the type null.
                if (getAnnotation.syncTypeCd.equals("1")) {


                    mLoadType = BDBEPUB_ANNOTATION_TYPE.BOOKMARK;

                } else if (getAnnotation.syncTypeCd.equals("2")) {

                    mLoadType = BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT;

                } else if (getAnnotation.syncTypeCd.equals("3")) {

                    mLoadType = BDBEPUB_ANNOTATION_TYPE.MEMO;

                }

                endPath = getAnnotation.endPath;

                String color = getAnnotation.backColor;

                if (TextUtils.isEmpty(color))
                    color = "#ffd700";//default Yellow : 노란색

                if (TextUtils.isEmpty(color))
                    color = "#ffd700";//default Yellow : 노란색

                // Every color except "UNDERLINE" gets a "#" prefix, so "ff0000" becomes "#ff0000",
                // and whitespace is trimmed afterwards.
                if (!color.equalsIgnoreCase("UNDERLINE")) {
                    if (color.indexOf("#") != 0) {
                        color = "#" + color; // add to Hex color:# ;
                    }
                }

                color = color.trim();

                // XPath rows parse their offsets, leaving 0 on a bad number, and a bookmark ends
                // exactly where it starts.
                if (syncType.equals("0")) {
                    startpath = getAnnotation.startPath;

                    try {
                        startOffset = Integer.parseInt(getAnnotation.startOffset);

                        if (getAnnotation.endOffset != null && !TextUtils.isEmpty(getAnnotation.endOffset)) {
                            endOffset = Integer.parseInt(getAnnotation.endOffset);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (mLoadType == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                        endPath = startpath;
                        endOffset = startOffset;
                    }

                } else if (syncType.equals("1")) {
                    startpath = getAnnotation.startPath;
                }

                // Empty or missing geometry stays 0; each item gets one rectangle.
                if (getAnnotation.x != null && getAnnotation.x.length() > 0) {
                    left_int = Integer.parseInt(getAnnotation.x);
                }

                if (getAnnotation.y != null && getAnnotation.y.length() > 0) {
                    top_int = Integer.parseInt(getAnnotation.y);
                }

                if (getAnnotation.width != null && getAnnotation.width.length() > 0) {
                    width_int = Integer.parseInt(getAnnotation.width);
                }

                if (getAnnotation.height != null && getAnnotation.height.length() > 0) {
                    height_int = Integer.parseInt(getAnnotation.height);
                }

                String selectedText = getAnnotation.selectedText;
                if (TextUtils.isEmpty(selectedText)) selectedText = "";

                String memo = getAnnotation.memo;
                if (TextUtils.isEmpty(memo)) memo = "";

                BDBePubAnnotationItem annotationItem = null;

                // The two constructors differ: the XPath form repeats the paths and carries
                // offsets, the CFI form takes syncType first.
                if (syncType.equals("0")) {

                    annotationItem = new BDBePubAnnotationItem(annotationId, spineId, mLoadType,
                            startpath, endPath, startpath, endPath,
                            startOffset, endOffset, color, new ArrayList<Integer>(), new ArrayList<Integer>(),
                            new ArrayList<Integer>(), new ArrayList<Integer>(),
                            selectedText, memo);
                    annotationItem.Left.add(left_int);
                    annotationItem.Top.add(top_int);
                    annotationItem.Width.add(width_int);
                    annotationItem.Height.add(height_int);

                } else if (syncType.equals("1")) {

                    annotationItem = new BDBePubAnnotationItem(syncType, annotationId, spineId,
                            mLoadType, startpath, endPath, color,
                            new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), selectedText, memo);
                    annotationItem.Left.add(left_int);
                    annotationItem.Top.add(top_int);
                    annotationItem.Width.add(width_int);
                    annotationItem.Height.add(height_int);

                }

                // Rejected XPath rows are removed from both the database and the view.
                if (syncType.equals("0")) {
                    if (Utils.is3G(getAnnotation.chapterNo, getAnnotation.startPath)) {
                        mAnnotationList.add(annotationItem);
                    } else {
                        Log.i("hong", "Failds ---------");
                        Log.ShowFiled(annotationItem);
                        getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, getAnnotation.annotationId);
                        mEpubView.DeleteAnyAnnotation(getAnnotation.annotationId);
                    }
                } else {
                    mAnnotationList.add(annotationItem);
                }

                Log.i("hong", annotationItem.toString());

            }
            Log.d("bluefox", "===== mAnnotationList : " + mAnnotationList.size());

            // An empty result becomes null, which is what RecalAnnotation then receives.
            if (mAnnotationList.size() <= 0) {
                mAnnotationList = null;
            }
        }

    }

    @Override
    public void syncBookInfoFailed(int errorCode, String errorMessage, String identifier, BookInfo _syncBookinfo) {
        // Failure only restores the button and logs.
        syncEnd();
        if (identifier != null) {
            if (identifier.equals("KEY_SYNC_ALL")) {
                Log.d("bluefox", "Annotation Sync Faild : " + identifier + ", " + errorCode + " , " + errorMessage);
            }
        }
    }
	
	/**
	 * Places the 353 x 60 dp color popup over the selection, centred 20 px right of its middle;
	 * overflowing the right edge shifts it left and the arrow right. At density 1 on a 1080 px
	 * view, x=1000 and width=40 give middle 1040 and right end 1216, so it moves left by 136 to
	 * 728 and the arrow sits at 312.
	 */
	protected void showDownArrowPopup(final int x, final int y, final int width, final int lineHeight) {
		View popup = getActivity().getLayoutInflater().inflate(R.layout.annotation_background_main, null);

		View viewArrow = popup.findViewById(R.id.view_arrow);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, lineHeight);
		FrameLayout.LayoutParams viewArrowParams = (FrameLayout.LayoutParams) viewArrow.getLayoutParams();

		int margin = 20;
		int popupWidth = (int) DPIUtil.getInstance().dp2px(353);
		int popupHeight = (int) DPIUtil.getInstance().dp2px(60);

		int leftMargin = x + width / 2 + margin;
		int topMargin = (y + margin);

		int screenWidth = getView().getWidth();
		int screenHeight = getView().getHeight();
		
		Log.d("EPUBViewer", "===== screenWidth : " + screenWidth);
		int end = leftMargin + popupWidth / 2;
		int start = leftMargin - popupWidth / 2;
		// keep the popup inside the screen and shift the arrow so it still points at the selection
		if (end > screenWidth) {
			int outWidth = end - screenWidth;
			leftMargin = start - outWidth;
			viewArrowParams.leftMargin = (popupWidth / 2) + outWidth;
		} else if (start < 0) {
			// Past the left edge the popup starts at 1 px and the arrow moves left by the
			// overflow; x=100 with width 40 gives start -36 and the arrow at 140.
			int outWidth = Math.abs(start);
			leftMargin = 1;
			viewArrowParams.leftMargin = (popupWidth / 2) - outWidth;
		} else {
			leftMargin = start;
			viewArrowParams.leftMargin = popupWidth / 2;
		}

		// The popup sits above the line when there is room; otherwise it goes popupHeight from the
		// top without an arrow. y=300 gives top 260 with arrow, y=30 gives top 60 without.
		if (topMargin - popupHeight < 0) {
			topMargin = popupHeight;
			viewArrow.setVisibility(View.GONE);
		} else {
			topMargin -= popupHeight;
			viewArrow.setVisibility(View.VISIBLE);
		}

		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		params.width = popupWidth;
		params.height = popupHeight;

		popup.setLayoutParams(params);
		showPopup(popup, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(getActivity() != null){
			// The Evernote session is built here and registered as singleton, which the send
			// button in publishEvernote reads.
			mEvernoteSession = new EvernoteSession.Builder(getActivity())
			        .setEvernoteService(EvernoteFragment.EVERNOTE_SERVICE)
			        .setSupportAppLinkedNotebooks(true)
			        .setForceAuthenticationInThirdPartyApp(true)
			        .build("EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET")
			        .asSingleton();

			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only once a Facebook share has created the callback manager.
		if(callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** prepares the facebook callbacks and starts publishing the selected text */
	private void publishStoryFacebook(String selectedText) {
		// The text is kept for excutePublishRequest, which may run later from connectionSuccess.
		mSelectedText = selectedText;

		if (callbackManager == null)
			callbackManager = CallbackManager.Factory.create();

		// The tracker passes each new token to updateWithToken.
		if (accessTokenTracker == null) {
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					updateWithToken(currentAccessToken);
				}
			};
		}
		handlePublish();
	}

	public void publishEvernote(final String goodsNo) {
		// Without an Evernote login only an alert is shown.
		if(!mEvernoteSession.isLoggedIn()){
			CremaAlertBuilder evernoteAlertLongin = new CremaAlertBuilder(getActivity());
			evernoteAlertLongin.setTitle(getActivity().getText(R.string.alert));
			evernoteAlertLongin.setMessage(getActivity().getText(R.string.need_evernote_login));
			evernoteAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					toggleMenu(false);
				}
			});
			evernoteAlertLongin.show();
		}else{
			String strUrl;
			// The link points at the product page when a goods number is known and at a general
			// page otherwise.
			if (TextUtils.isEmpty(goodsNo))
				strUrl = "http://m.bookstore.example/Main/EBook";
			else
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

			final String title = "[BookStore eBook]-"+_bookInfo.title;
			final String contents = strUrl + "\n" + "\"" + mSelectedText + "\"";

			final Dialog evernoteDialog = new Dialog(getActivity());
			
			final View evernoteView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_evernote, null);

			final Button evernoteCancel = (Button) evernoteView.findViewById(R.id.button_evernote_cancel);
			final Button evernoteSend = (Button) evernoteView.findViewById(R.id.button_evernote_send);
			final EditText contentsView = (EditText) evernoteView.findViewById(R.id.evernote_text);
			contentsView.setText(contents);
			int pos = contentsView.getText().length();
			contentsView.setSelection(pos);

			evernoteCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					evernoteDialog.dismiss();
					toggleMenu(false);
				}
			});
			evernoteSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(EvernoteSession.getInstance().isLoggedIn()){
						EvernoteNoteStoreClient noteStoreClient = mEvernoteSession.getEvernoteClientFactory().getNoteStoreClient();
						Note note = new Note();
						note.setTitle(title.trim());
						// The note body is ENML: the text is HTML-escaped and each newline becomes
						// a break element.
						note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
								"<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + TextUtils.htmlEncode(contents).replaceAll("\n", "<br></br>") + "</en-note>");

						// Creation runs asynchronously; success or failure is only shown as a
						// toast.
						noteStoreClient.createNoteAsync(note, new EvernoteCallback<Note>() {
							@Override
							public void onSuccess(Note result) {
								Toast.makeText(getActivity(), "["+result.getTitle()+"] note has been created", Toast.LENGTH_LONG).show();
							}
							@Override
							public void onException(java.lang.Exception exception) {
								Toast.makeText(getActivity(), exception.toString(), Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						Toast.makeText(getActivity(), getActivity().getText(R.string.need_evernote_login), Toast.LENGTH_LONG).show();
					}
					evernoteDialog.dismiss();
					toggleMenu(false);
				}
			});

			evernoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			evernoteDialog.setContentView(evernoteView);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(evernoteDialog.getWindow().getAttributes());

			int screenWidth = getView().getWidth();
			int screenHeight = getView().getHeight();

			// The dialog is 400 x 640 dp, capped at the view size minus a 20 dp margin; at density
			// 2 on a 700 px wide view the width drops from 800 to 660.
			int defWidth = (int) DPIUtil.getInstance().dp2px(400);
			int defHeight = (int) DPIUtil.getInstance().dp2px(640);
			int margin = (int) DPIUtil.getInstance().dp2px(20);

			if (defWidth > screenWidth - margin)
				defWidth = screenWidth - margin;
			if (defHeight > screenHeight - margin)
				defHeight = screenHeight - margin;

			params.width = defWidth;
			params.height = defHeight;

			// The size is applied to the window after show.
			evernoteDialog.show();
			Window window = evernoteDialog.getWindow();
			window.setAttributes(params);
		}
	}

	/**
	 *  handling so as not to occur crash when handle null object is accessed from method
	 * @param currentAccessToken
	 */
	private void updateWithToken(AccessToken currentAccessToken) {

		// Null tokens are ignored.
		if (currentAccessToken != null) {
			tokenUpdated(currentAccessToken);
		}
	}

	/**
	 * check whether the publish_actions permission was granted after the token changed
	 * @param accessToken
	 */
	private void tokenUpdated(AccessToken accessToken) {
		// Acts only while a publish is pending: with publish_actions granted it retries the
		// publish, otherwise it clears the flag and shows the login alert.
		if (pendingAnnounce) {
			AccessToken.getCurrentAccessToken().getPermissions();
			if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) {
				handlePublish();
			} else {
				pendingAnnounce = false;
				showRejectedPermissionError();
			}
		}
	}

	private void showRejectedPermissionError() {
		showNeedLoginError();
	}

	/** show alert popup to need to login facebook */
	private void showNeedLoginError() {
		CremaAlertBuilder facebookAlertLongin = new CremaAlertBuilder(getActivity());
		facebookAlertLongin.setTitle(getActivity().getText(R.string.alert));
		facebookAlertLongin.setMessage(getActivity().getText(R.string.need_facebook_login));
		facebookAlertLongin.setPositiveButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				toggleMenu(false);
			}
		});
		facebookAlertLongin.show();
	}

	/** request facebook publish process */
	private void handlePublish() {
		// Without a current Facebook token only the login alert shows.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			// For the store at index 5 of Const.STORE_CODES the share goes out without a product
			// link; other stores fetch the goods number first, with goodsGb "11" for saleType "2"
			// and "02" otherwise, answered in connectionSuccess.
			if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
				excutePublishRequest(null);
			} else {
				JHHttpConnection conn = new JHHttpConnection();
				conn.get(getActivity(), this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode + "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAfacebook", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
			}
		} else {
			showNeedLoginError();
		}
	}

	/**
	 * facebook story publishing process
	 * @param goodsNo
     */
	private void excutePublishRequest(String goodsNo) {
		String strUrl;
		if (TextUtils.isEmpty(goodsNo))
			strUrl = "http://m.bookstore.example/Main/EBook";
		else
			strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

		// The link content carries only the URL, so the title and quote go to the clipboard and a
		// toast reports the copy.
		String text = String.format("[BookStore eBook]-%s\n%s", _bookInfo.title, mSelectedText);

		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(strUrl))
				.build();

		ShareDialog.show(this, content);

		Toast.makeText(getActivity(), R.string.msg_copy_clipboard, Toast.LENGTH_SHORT).show();
	}

	/**
	 *twitter publish process
	 * @param goodsNo
     */
	private void publishStoryTwitter(String goodsNo) {
		final String twitterAccessToken = JHPreferenceManager.getInstance(getActivity(), "pref").getString("twitter_access_token");
		final String twitterAccessTokenSecret = JHPreferenceManager.getInstance(getActivity(), "pref").getString("twitter_access_token_secret");

		// Both stored Twitter tokens must be non-empty; otherwise only the login alert is shown.
		if (!(twitterAccessToken.equals("") || twitterAccessTokenSecret.equals(""))) {
			String strUrl;
			if (TextUtils.isEmpty(goodsNo))
				strUrl = "http://m.bookstore.example/Main/EBook";
			else
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

			String tweet = "[BookStore eBook]\n" + _bookInfo.title + "\n" + strUrl + "\n" + "\"" + mSelectedText + "\"";

			final Dialog twitterDialog = new Dialog(getActivity());
			_twitterView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_twitter, null);

			_tweetCancel = (Button) _twitterView.findViewById(R.id.button_twitter_cancel);
			_tweetSend = (Button) _twitterView.findViewById(R.id.button_twitter_send);
			_tweetCont = (TextView) _twitterView.findViewById(R.id.twitter_text_count);
			_tweetText = (EditText) _twitterView.findViewById(R.id.twitter_text);

			// The counter starts at 140 minus what the field holds before the text is set, and the
			// watcher added afterwards recomputes it on each later edit.
			_tweetCont.setText(""+(140-_tweetText.length()));
			// ellipsize keeps at most 136 characters and appends an ellipsis with a closing quote.
			_tweetText.setText(ellipsize(tweet));
			_tweetText.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int remainTextLenth = 140-_tweetText.length();
					_tweetCont.setText(""+remainTextLenth);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}

			});

			_tweetCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					twitterDialog.dismiss();
					toggleMenu(false);
				}
			});
			_tweetSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!twitterAccessToken.equals("") && !twitterAccessTokenSecret.equals("")){
						// Posting runs on a new thread with consumer credentials from string
						// resources and the stored access tokens; the result is only logged and
						// the dialog closes without waiting.
						new Thread() {
							twitter4j.Status status = null;

							@Override
							public void run() {
								Twitter twitter = new TwitterFactory().getInstance();
								twitter4j.auth.AccessToken accessToken = new twitter4j.auth.AccessToken(twitterAccessToken, twitterAccessTokenSecret);
								//Set Consumer Key and Consumer Secret
								twitter.setOAuthConsumer(getString(R.string.twitter_key), getString(R.string.twitter_secret));
								twitter.setOAuthAccessToken(accessToken);
								String sendMessegae = _tweetText.getText().toString();

								try {
									status = twitter.updateStatus(sendMessegae);
								} catch (TwitterException e) {
									e.printStackTrace();
								}
								Log.d("EPUBViewer", "===== tweet status" + status);
							}
						}.start();
					}else{
						Toast.makeText(getActivity(), getActivity().getText(R.string.need_twitter_login), Toast.LENGTH_LONG).show();
					}
					twitterDialog.dismiss();
					toggleMenu(false);
				}
			});

			twitterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			twitterDialog.setContentView(_twitterView);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(twitterDialog.getWindow().getAttributes());

			int screenWidth = getView().getWidth();
			int screenHeight = getView().getHeight();

			int defWidth = (int) DPIUtil.getInstance().dp2px(400);
			int defHeight = (int) DPIUtil.getInstance().dp2px(640);
			int margin = (int) DPIUtil.getInstance().dp2px(20);

			if (defWidth > screenWidth - margin)
				defWidth = screenWidth - margin;
			if (defHeight > screenHeight - margin)
				defHeight = screenHeight - margin;

			params.width = defWidth;
			params.height = defHeight;

			twitterDialog.show();
			Window window = twitterDialog.getWindow();
			window.setAttributes(params);
		}else{
			CremaAlertBuilder twitterAlertLongin = new CremaAlertBuilder(getActivity());
			twitterAlertLongin.setTitle(getActivity().getText(R.string.alert));
			twitterAlertLongin.setMessage(getActivity().getText(R.string.need_twitter_login));
			twitterAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toggleMenu(false);
				}
			});
			twitterAlertLongin.show();
		}
	}

	/** cuts the tweet text to 136 characters and appends a closing ellipsis */
	private String ellipsize(String str) {
		// The ellipsis and closing quote, four characters, are appended in both cases: 200
		// characters become 140, and a 50-character text becomes 54.
		String result = "";
		if(str.length() > 136){
			result += str.substring(0, 136);
			result += "...\"";
		}else{
			result += str;
			result += "...\"";
		}
		return result;
	}

	/**
	 * builds the table of contents list from the epub view
     */
	private void setTocArray() {
		// The list is cleared at once but refilled on the UI thread, so a lookup in between sees
		// it empty.
		mTocObjects.clear();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mEpubView != null && mEpubView.GetToc() != null) {
						ArrayList<Object> tocArray = (ArrayList<Object>) mEpubView.GetToc();
						if (tocArray != null && tocArray.size() != 0) {
							for (Object o : tocArray) {
								TocObject item = new TocObject();
								if (o instanceof BDBePubNcxItem) {
									BDBePubNcxItem ncxItem = (BDBePubNcxItem) o;
									item.depth = ncxItem.depth;
									item.text = ncxItem.Text;

									// Content "ch1.xhtml#sec2" gives filename "ch1.xhtml" and
									// startpage "sec2"; without "#" startpage keeps its empty
									// default.
									String content[] = ncxItem.Content.split("#");
									item.pageno = ncxItem.pageNo;
									item.filename = content[0];
									if (content.length>1)
										item.startpage = content[1];
								} else if (o instanceof BDBePubTocItem) {
									BDBePubTocItem tocItem = (BDBePubTocItem) o;
									item.depth = tocItem.depth;
									item.text = tocItem.Text;
									item.filename = null;
									item.startpage = null;
									item.pageno = tocItem.pageNo;
								}
								Log.d("EPUBViewer", "===== depth : " + item.depth+", text : " + item.text +",pageno : " + item.pageno);
								mTocObjects.add(item);
							}
						}else{
							Log.d("EPUBViewer", "===== Toc null");
						}
					}
				} catch (Exception ex) {
					// Any failure is logged and leaves the list as built so far.
					Log.e("ebookapp", ex.toString(), this);
				}
			}
		});
	}

	/** gettting contents title corresponding to context page which user reading for now */
	private String getTocTitle(int pageno) {
		// Walks consecutive entries to find the chapter holding a page; the first entry's pageno
		// is overwritten with -1 in the stored list, so every page before the second entry maps to
		// it. With entries at -1, 5 and 12, page 7 gives the second title, page 20 the third; an
		// empty list gives null.
		String ret = null;
		TocObject o = new TocObject();
		if (mTocObjects.size() > 0) {
			o = mTocObjects.get(0);
			o.pageno = -1;
		}
		for (TocObject t : mTocObjects) {
			if (o.pageno <= pageno && pageno < t.pageno) {
				Log.i("TocLookup", ":" + pageno + "/" + o.pageno + "= "
						+ o.text);
				ret = o.text;
				return ret;
			} else {
				o = t;
			}
		}
		if(mTocObjects.size() > 0){
			TocObject t = mTocObjects.get(mTocObjects.size()-1);
			if(t.pageno <= pageno) {
				ret = t.text;
				Log.i("TocLookup", ":" + pageno + "/" + t.pageno + "= " + t.text);
			}
		}

		return ret;
	}

	/** getting the table of contents index for the given page */
	private int getTocIndex(int pageno) {
		// Same walk as getTocTitle, counting entries passed: with entries at -1, 5 and 12, page 2
		// gives 0, page 7 gives 1 and page 20 gives 2; an empty list gives 0.
		int ret = -1;
		TocObject o = new TocObject();
		if (mTocObjects.size() > 0) {
			o = mTocObjects.get(0);
			o.pageno = -1;
		}
		for (TocObject t : mTocObjects) {
			if (o.pageno <= pageno && pageno < t.pageno) {
				return ret;
			} else {
				ret++;
				o = t;
			}
		}
		if(mTocObjects.size() > 0){
			TocObject t = mTocObjects.get(mTocObjects.size()-1);
			if(t.pageno <= pageno) {
				return ret;
			}
		}
		ret = 0;

		return ret;
	}

	/** going to a page we choose right now by annotation click */
	public void GotoPageByAnnotion(BookAnnotation mAnnotation) {
		// XPath annotations are remembered in mTempBookAnnotation3G so later callbacks can correct
		// or delete them; CFI annotations jump directly.
		if(mAnnotation.syncType.equals("0")){
			mTempBookAnnotation3G = mAnnotation;
			mEpubView.GotoPageByXPath(Integer.parseInt(mAnnotation.chapterNo), mAnnotation.startPath, Integer.parseInt(mAnnotation.startOffset));
		}else{
			mEpubView.GotoPageByCfi(mAnnotation.chapterNo, mAnnotation.startPath);
		}
	}

	/**
	 * Only acts when the TTS fragment exists: while its panel is hidden, up, left and page-up turn
	 * back, down, right and page-down turn forward, and page turns wait for ready content.
	 */
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean handled = false;
		if (ttsFragment != null) {
			if (!ttsFragment.isVisible()) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_PAGE_UP:
					break;
				// Volume keys turn pages only while no music plays; during playback they return
				// false so the system changes the volume.
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (audioManager != null && audioManager.isMusicActive()) {
						return handled;
					}
					// falls through: volume down turns to the next page
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_PAGE_DOWN:
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mIsReadyContents) {
								moveNextPage();
							}
						}
					});
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (audioManager != null && audioManager.isMusicActive()) {
						return handled;
					}
					break;
				// Any other key is left unhandled.
				default:
					return handled;
				}

				// the remaining keys turn to the previous page
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mIsReadyContents) {
							movePreviousPage();
						}
					}
				});
				handled = true;
			} else {
				// While the TTS panel shows, keys go to it.
				handled = ttsFragment.onKeyDown(event);
			}
		}
		return handled;
	}

	// Handles anchor navigation, external links and multimedia playback events from the viewer.
	class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper {

		public MyIBDBePubViewListenerWrapper(Activity activity) {
			super(activity);
		}

		@Override
		public void onSelection(boolean val) {

			if (val) {
				toggleMenu(false);
			}
		}

		/**
		 * Stores the selection in the handoff preferences under a new random annotation id and
		 * then acts on the chosen menu; the branches that open a fragment or share flow commit
		 * those values first.
		 */
		@Override
		public void OnSelectionDataOnUI(BDBePubMenuType menuType, int spineId,
				String start, String end, String startXPath,
				int startXPathOffset, String endXPath, int endXPathOffset,
				String text, int left, int top, int width, int height) {
			Log.w("bookstore", "OnSelectionData : " + spineId);
			Log.w("bookstore", "------------OnSelectionData-----------");
			Log.d("bookstore", "menuType : " + menuType);
			Log.d("bookstore", "spineId : " + spineId);
			Log.d("bookstore", "start : " + start);
			Log.d("bookstore", "end : " + end);
			Log.d("bookstore", "text : " + text);
			Log.d("bookstore", "left : " + left);
			Log.d("bookstore", "top : " + top);
			Log.d("bookstore", "width : " + width);
			Log.d("bookstore", "height : " + height);
			Log.d("bookstore", "startXPath : " + startXPath);
			Log.d("bookstore", "startXPathOffset : " + startXPathOffset);
			Log.d("bookstore", "endXPath : " + endXPath);
			Log.d("bookstore", "endXPathOffset : " + endXPathOffset);
			Log.d("bookstore", "------------OnSelectionData-----------");

			mEditor.putString("h_spineId", spineId + "");
			mEditor.putString("h_start", start);
			mEditor.putString("h_end", end);
			mEditor.putString("h_text", text);
			mEditor.putString("h_left", left + "");
			mEditor.putString("h_top", top + "");
			mEditor.putString("h_width", width + "");
			mEditor.putString("h_height", height + "");
			mEditor.putString("ebookId", _bookInfo.ebookId);
			mEditor.putString("ebookSeq", _bookInfo.ebookSeq);
			mEditor.putString("storeId", _bookInfo.storeId);
			String mUUID = UUID.randomUUID().toString();
			mEditor.putString("annotationId", mUUID);
			mEditor.putString("changeHcolor", "0");
			mEditor.putString("menuType", menuType + "");
			mEditor.putString("startXPath", startXPath + "");
			mEditor.putString("startXPathOffset", startXPathOffset + "");
			mEditor.putString("endXPath", endXPath + "");
			mEditor.putString("endXPathOffset", endXPathOffset + "");

			// Without a stored highlight color the picker opens in a popup at the selection with
			// annotationType "2"; with one the highlight is saved directly in that color.
			if (menuType == BDBePubMenuType.ADD_HIGHLIGHT_MENU) {
				if (mEpubView != null) {
					String highlightColor = JHPreferenceManager.getInstance(
							getActivity(), "pref").getString(
							"highlight_color");

					// no saved color yet: let the user pick one first
					if (TextUtils.isEmpty(highlightColor)) {
						mEditor.putString("annotationType", "2");
						mEditor.commit();
						CremaEPUBHilightColorFragment f = new CremaEPUBHilightColorFragment();
						showDownArrowPopup(left, top, width, height);
						replaceFragment(R.id.popup_fragment_container, f);
					} else {
						CremaEPUBHilightColorFragment.saveAnnotationItem(
								getActivity(), highlightColor, "" + spineId,
								start, end, text, left + "", top + "",
								width + "", height + "", _bookInfo.ebookId,
								mUUID, "2", highlightColor, "0", highlightColor,
								null, null, startXPath, startXPathOffset + "",
								endXPath, endXPathOffset + "");

					}
				}
			} else if (menuType == BDBePubMenuType.ADD_MEMO_MENU) {
				if (mEpubView != null) {
					// Marks the memo flow so the receiver opens the memo editor once a color
					// arrives.
					_isMemoCreated = true;
					String highlightColor = JHPreferenceManager.getInstance(
							getActivity(), "pref").getString(
							"highlight_color");

					if (TextUtils.isEmpty(highlightColor)) {
						mEditor.putString("annotationType", "3");
						mEditor.commit();
						CremaEPUBHilightColorFragment f = new CremaEPUBHilightColorFragment();
						showDownArrowPopup(left, top, width, height);
						replaceFragment(R.id.popup_fragment_container, f);
					} else {
						CremaEPUBHilightColorFragment.saveAnnotationItem(
								getActivity(), highlightColor, "" + spineId,
								start, end, text, left + "", top + "",
								width + "", height + "", _bookInfo.ebookId,
								mUUID, "3", highlightColor, "0", highlightColor,
								null, null, startXPath, startXPathOffset + "",
								endXPath, endXPathOffset + "");
					}

				}
			} else if (menuType == BDBePubMenuType.SEARCH_MENU) {
				// Search needs at least two characters; the text is passed through "searchText"
				// with searchType 1.
				if (text.length() > 1) {
					mEditor.putInt("searchType", 1);
					mEditor.putString("searchText", text);
					mEditor.commit();
					toggleMenu(false);
					AddModalFragment(R.id.fragment_container,
							new CremaEPUBSearchFragment());

				} else {


					new CremaAlertBuilder(getActivity())
							.setTitle(getActivity().getText(R.string.alert))
							.setMessage(
									getActivity().getText(
											R.string.choice_more_character))
							.setPositiveButton(
									getActivity().getText(R.string.accept),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				}

			} else if (menuType == BDBePubMenuType.FACEBOOK_MENU) {
				Log.d("bookstore", "===== FACEBOOK_MENU");
				mEditor.commit();
				// A missing network shows a dialog and ends the callback.
				if (NetworkUtil.isNetworkStat(getActivity())) {
					publishStoryFacebook(text);
				} else {
					showNetworkDialog(getActivity());
					return;
				}

			} else if (menuType == BDBePubMenuType.TWITTER_MENU) {
				Log.d("bookstore", "===== TWITTER_MENU");
				mEditor.commit();
				if (NetworkUtil.isNetworkStat(getActivity())) {
					mSelectedText = text;
					// The store at index 5 shares without a product link; others fetch the goods
					// number first.
					if (_bookInfo.storeId.equals(Const.STORE_CODES[5]))
						publishStoryTwitter(null);
					else {
						JHHttpConnection conn = new JHHttpConnection();
						conn.get(getActivity(),
								CremaEPUBMainFragment.this,
								"http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode="
										+ _bookInfo.ebookCode
										+ "&goodsGb="
										+ (_bookInfo.saleType.equals("2") ? "11"
												: "02"),
								"IDENTIFIER_GETDATAtwitter",
								new GSONDataSet(ResEbookSoltetorGoodsNo.class),
								false, 10000);

					}
				} else {
					showNetworkDialog(getActivity());
					return;
				}
			} else if (menuType == BDBePubMenuType.EVERNOTE_MENU) {
				Log.d("bookstore", "===== EVERNOTE_MENU");
				mEditor.commit();
				if (NetworkUtil.isNetworkStat(getActivity())) {
					mSelectedText = text;
					if (_bookInfo.storeId.equals(Const.STORE_CODES[5]))
						publishEvernote(null);
					else {
						JHHttpConnection conn = new JHHttpConnection();
						conn.get(getActivity(),
								CremaEPUBMainFragment.this,
								"http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode="
										+ _bookInfo.ebookCode
										+ "&goodsGb="
										+ (_bookInfo.saleType.equals("2") ? "11"
												: "02"),
								"IDENTIFIER_GETDATAevernote",
								new GSONDataSet(ResEbookSoltetorGoodsNo.class),
								false, 10000);

					}
				} else {
					showNetworkDialog(getActivity());
					return;
				}

			} else if (menuType == BDBePubMenuType.TTS_MENU) {
				Log.d("reader", "===== TTS_MENU");

				// The selection is copied into final locals for the start callback; the panel is
				// pushed only when its isDestroy flag is set.
				if ("1".equals(_bookInfo.tts)) {
					final String fSpineId = spineId + "";
					final String fStart = start;
					final String fEnd = end;
					final String fText = text;
					final int fLeft = left;
					final int fTop = top;
					final int fWidth = width;
					final int fHeight = height;
					ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
						@Override
						public void start() {
							mEpubView.StartTTSWithSelection(fSpineId, fStart,
									fEnd, fText, fLeft, fTop, fWidth, fHeight,
									"#4169e1");
						}
					});
					if (ttsFragment.isDestroy)
						pushFragmentNoAni(R.id.layout_menu, ttsFragment);
				} else
					Toast.makeText(getActivity(),
							R.string.tts_error_disable,
							Toast.LENGTH_SHORT).show();
			}

		}

	
        /**
         * Content ready: builds the table of contents and after 100 ms jumps by CFI to a pending
         * annotation, using its chapter and startOffset, which OnAnnotationDataOnUI may have
         * replaced with the engine's position, then clears it and hides the overlay.
         */
        @Override
        public void OnReadyContentOnUI(boolean runaReady, String strRunaMsg) {
            Log.w("epubviewer", "OnReadyContent : " + runaReady + ", " + strRunaMsg);
            mIsReadyContents = runaReady;
            if (null != mEpubView) {
                //리더기 목차 생성
                setTocArray();
                
                loadingContainer.postDelayed(new Runnable() {
                    public void run() {
                        // 3G로 열람 시 저장애노테이션 위치로 이동
                        if (null != mTempBookAnnotation3G) {
                            Log.w("epubviewer", "OnReadyContent goto : " + mTempBookAnnotation3G.annotationId);
                        	mEpubView.GotoPageByCfi(mTempBookAnnotation3G.chapterNo, mTempBookAnnotation3G.startOffset);
                            mTempBookAnnotation3G = null;
                        }
                        loadingContainer.setVisibility(View.GONE);                                      
                    }
                }, 100);
            }
        }        

        @Override
        public void OnPrepareContentOnUI() {
            Log.w("epubviewer","OnPrepareContent : ");
            // Content is not ready while preparing; the overlay only appears while attached.
            mIsReadyContents = false;
             if (isAdded()) {			                
                showLoadingProgress();                
            }      
        }

        @Override
        public void OnPageChangedOnUI(int curPage, int TotalPage) {
           Log.w("epubviewer","OnPageChanged : " + curPage + "/" + TotalPage);
            if (null != mEpubView) {
            	// A page change means calculation is done, so TTS and the end-of-book prompts work
            	// again.
            	_endOfPageCal=true;
            	
                if(_isDualPage){
                	_isDualPage = false;
                }
            	
            	// The stored page and percentage update only while the previous currentPage does
            	// not exceed the new total; a negative page counts as 1. The percentage rounds up:
            	// page 37 of 250 is 14.8, stored as "15".
            	if(currentPage <= TotalPage){
	                currentPage = curPage < 0 ? 1 : curPage;
	                totalPage = TotalPage;
	                _leftPage = currentPage;
                    _rightPage = currentPage;
	                int mPersent = (int) Math.ceil((double) currentPage/ (double) TotalPage * 100);
					_bookInfo.lastReadPercent = "" + mPersent;
			    }
            	_currentPageNo.setText("" + currentPage);
    			_currentTotalNo.setText("" + TotalPage);
    			_textCurrentPage.setText("" + currentPage);
    			_textTotalPage.setText("" + TotalPage);
                
    			//하단에 목차별 챕터이름 표시
    			String index = getTocTitle(curPage);
    			mBottomTocTitle.setText(index);
            	
    			if (sbNavigator != null) {
                    sbNavigator.setMax(TotalPage);
                    sbNavigator.setProgress(currentPage);
                }
                
                //undo,redo
                if(_prePage != currentPage){
                	// On a real page change the undo or redo flag swaps the buttons; otherwise the
                	// previous page becomes the undo target once one exists, and the first page
                	// seen only becomes _prePage with both buttons off.
                	if(_useUndo){
                		_useUndo = false;
                		_prePage = currentPage;
                		_undoPage=0;
                		
                		_buttonUndo.setEnabled(false);
                		_buttonRedo.setEnabled(true);
                		
                	}else if(_useRedo){
                		_useRedo = false;
                		_prePage = currentPage;
                		_redoPage=0;
                		
                		_buttonUndo.setEnabled(true);
                		_buttonRedo.setEnabled(false);
                		
                	}else{
                		if(_prePage >= 1){
                    		_undoPage = _prePage;
                    		_prePage = currentPage;
                    		
                    		_buttonUndo.setEnabled(true);
                    		_buttonRedo.setEnabled(false);
                		}else{
                    		_prePage = currentPage;
                    		_buttonUndo.setEnabled(false);
                    		_buttonRedo.setEnabled(false);
                    	}
                	}
                }
                
                checkclk = 0;
                // The TTS panel counters follow the new page.
                setTTS_CurrentPage(currentPage, totalPage);
            }            
            mtv_selectToc.setVisibility(View.GONE);
            checkBookmark();
            // Every page change writes the position to the database.
            SavePageState();
        }

        @Override
        public void OnPageCalcStatusOnUI(int curPage, int TotalPage) {
            Log.w("epubviewer","OnPageCalcStatus : " + curPage + ", " + TotalPage);
            
            // During calculation _endOfPageCal is false, which blocks TTS, the end-of-book alert
            // and the finish-book prompt, and only settings stays enabled; progress 30 of 120
            // shows " 25%".
            _endOfPageCal=false;
            // 바로가기 메뉴
            _buttonscraplist.setEnabled(false);
			_buttonsearch.setEnabled(false);
			_buttonSync.setEnabled(false);
			_buttonsetting.setEnabled(true);
			
			_screenBookmark.setEnabled(false);
			_buttonbookmark.setEnabled(false);
            
            // indicator 관련
        	sbNavigator.setEnabled(false);
            float mPersent = ((float)curPage/(float)TotalPage) * 100;
			_text_space_page.setText(" " + (int)mPersent + "%");
			_currentNo.setText((int)mPersent +"%");
			
			_textCurrentPage.setVisibility(View.GONE);
			_textTotalPage.setVisibility(View.GONE);
			_currentPageNo.setVisibility(View.GONE);
			_currentTotalNo.setVisibility(View.GONE);
           
        }

        @Override
        public void OnPageCalcStartOnUI() {
            Log.w("epubviewer","OnPageCalcStart : "); 
            
            
           	// Same locking as the status callback, with the loading text in place of a percentage.
           	_endOfPageCal=false;
			
			//바로가기메뉴 비활성화
			_buttonscraplist.setEnabled(false);
			_buttonsearch.setEnabled(false);
			_buttonSync.setEnabled(false);
			_buttonsetting.setEnabled(true);
			
			_screenBookmark.setEnabled(false);
			_buttonbookmark.setEnabled(false);
			
			// indicator 관련
        	sbNavigator.setEnabled(false);
            _textCurrentPage.setVisibility(View.GONE);
			_textTotalPage.setVisibility(View.GONE);
           
			//화면 접근 후 페이지 설정이 완료되지 전까지 "전자책 불러오는 중" 임시메세지표시
			_text_space_page.setText(R.string.loading_ebook);
			 _currentPageNo.setVisibility(View.GONE);
             _currentNo.setText(R.string.loading_ebook);
             _currentTotalNo.setVisibility(View.GONE);
        }

        @Override
        public void OnPageCalcEndOnUI(int curPage, int TotalPage) {
            Log.w("epubviewer","OnPageCalcEndOnUI : " + curPage + ", " + TotalPage);
            
            // Stores the counts, shows the numbers and re-enables the controls; _endOfPageCal goes
            // true last, and the table of contents is rebuilt with the final page numbers.
            currentPage = curPage;
            totalPage = TotalPage;
            if (null != mEpubView) {
                Log.w("epubviewer", "OnPageCalcEnd : " + curPage + ", " + TotalPage);
                if (sbNavigator != null) {
                    sbNavigator.setMax(TotalPage);
                }
                int t = TotalPage;
                _textCurrentPage.setVisibility(View.VISIBLE);
                _textTotalPage.setVisibility(View.VISIBLE);
                _text_space_page.setText("/");
                _textCurrentPage.setText("" + currentPage);
                _textTotalPage.setText("" + t);
                
                _currentPageNo.setVisibility(View.VISIBLE);
                _currentTotalNo.setVisibility(View.VISIBLE);
                // number dialog 숫자 변경
                _currentNo.setText("/");
                _currentPageNo.setText("" + currentPage);
                _currentTotalNo.setText("" + t);             
                setTTS_CurrentPage(currentPage, t);

				// 바로가기 메뉴
				_buttonscraplist.setEnabled(true);
				_buttonsearch.setEnabled(true);
				_buttonSync.setEnabled(true);
				_buttonsetting.setEnabled(true);
				
				_screenBookmark.setEnabled(true);
				_buttonbookmark.setEnabled(true);
								
				sbNavigator.setEnabled(true);
				
				_endOfPageCal=true;
				
				//목차 읽어오기
				setTocArray();

            }
        }

        @Override
        public void OnGetLastCfiOnUI(String pageCfi) {
            Log.w("epubviewer","OnGetLastCfi : " + pageCfi);
        }

        @Override
        public void OnAnnotationSelectedOnUI(BDBePubMenuType menuType, String AnnotationId, int x, int y, String selText) {
            Log.w("epubviewer", "------------OnAnnotationSelected-----------");
            Log.d("epubviewer","menuType : " + menuType);
            Log.d("epubviewer","annotationId : " + AnnotationId);
            Log.d("epubviewer", "------------OnAnnotationSelected-----------");
            
            // The row is read first; the color, memo and highlight-to-memo branches rely on it.
            BookAnnotation oldDto = getDBHelper().selectBookAnnotation(AnnotationId);
            
            // 하이라이트 삭제
            if(menuType == BDBePubMenuType.DELETE_HIGHLIGHT_MENU) { 
                if (null != mEpubView) {
                    getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);
                    mEpubView.DeleteAnnotation(AnnotationId); 
                }
            }
            // 하이라이트 색 바꾸기
            else if(menuType == BDBePubMenuType.CHANGE_COLOR_MENU) {
                
                // A color change needs the row: the handoff preferences get its status,
                // changeHcolor "1" and id, and the picker pops up at the tap point sized by the
                // stored width and height.
                if (null != mEpubView && null != oldDto) {
                    _isChangeColor=true;
                    mEditor.putString("Status", oldDto.statusCd);
                    mEditor.putString("changeHcolor", "1");   
                    mEditor.putString("annotationId", AnnotationId);
                    mEditor.commit();
                    
                    int width = Integer.parseInt(oldDto.width);
					int height = Integer.parseInt(oldDto.height);
                    int top=y;              
                    int left=x;             
                    
                	CremaEPUBHilightColorFragment fragmentColor = new CremaEPUBHilightColorFragment();               
                    showDownArrowPopup(left, top, width, height);
                    replaceFragment(R.id.popup_fragment_container,fragmentColor);
                }
            }
            // 메모 추가 or 메모뷰
            else if(menuType == BDBePubMenuType.VIEW_MEMO_MENU) {      
                // Opens the memo editor for the tapped memo with its stored status.
                mEditor.putString("menuType", menuType + "");
                mEditor.putString("ebookId", _bookInfo.ebookId);
                mEditor.putString("annotationId", AnnotationId);
                mEditor.putString("Status", oldDto.statusCd);
                mEditor.commit();
                
                toggleMenu(false);             
                CremaEPUBEditMemoFragment anotationmemofragment = new CremaEPUBEditMemoFragment ();
                AddModalFragment(R.id.fragment_container, anotationmemofragment);
            }
            // 메모 삭제
            else if(menuType == BDBePubMenuType.DELETE_MEMO_MENU) {
                if (null != mEpubView) {
                    getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);
                    mEpubView.DeleteAnnotation(AnnotationId);               
                }
            }
            // 하이라이트 -> 메모화
            else if(menuType == BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU) {    
                if (null != oldDto) {
                                       
                    ViewMemoMenu(AnnotationId,oldDto,menuType);
                }
            }
            // 페이스북
            else if(menuType == BDBePubMenuType.FACEBOOK_MENU) {
                Log.d("epubviewer", "===== FACEBOOK_MENU");
                mEditor.commit();
                // The share branches mirror those in OnSelectionDataOnUI, using the annotation's
                // text.
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{
                    publishStoryFacebook(selText);
                }
            }
            // 트위터
            else if(menuType == BDBePubMenuType.TWITTER_MENU) {
                Log.d("epubviewer", "===== TWITTER_MENU");
                mEditor.commit();
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{
                	mSelectedText = selText;
                	if(_bookInfo.storeId.equals(Const.STORE_CODES[5])){            		
            			publishStoryTwitter(null);
                	}else{
                		JHHttpConnection conn = new JHHttpConnection();
                        conn.get(getActivity(), CremaEPUBMainFragment.this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode 
                        		+ "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAtwitter",
            	                new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);        
                	}                	
                }
            }
            // 에버노트
            else if(menuType == BDBePubMenuType.EVERNOTE_MENU) {
                Log.d("epubviewer", "===== EVERNOTE_MENU");
                mEditor.commit();
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                }else{                	
                	mSelectedText = selText;
                	if(_bookInfo.storeId.equals(Const.STORE_CODES[5])){
                		publishEvernote(null);	
                	}else{
                		JHHttpConnection conn = new JHHttpConnection();
                        conn.get(getActivity(), CremaEPUBMainFragment.this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode 
                        		+ "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAevernote",
            	                new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);                    	
                	}             	
                }
            }    
        }

        @Override
        public void OnAnnotationDeletedOnUI(int refCode, String AnnotationId) {
            Log.w("epubviewer", "===== OnAnnotationDeleted : " + AnnotationId);
            Log.w("epubviewer", "===== result : " + refCode);        
            // The row is deleted whatever refCode reports.
            getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, AnnotationId);               
        }
        
        @Override
        public void OnAnnotationCreatedOnUI(int reault, BDBePubAnnotationItem AnnotationItem) {
            Log.w("epubviewer", "------------OnAnnotationCreated-----------");
            if (null == AnnotationItem || !TextUtils.isEmpty(AnnotationItem.AnnotationId)) {
                Log.ShowFiled(AnnotationItem);
                Log.d("viewerdebug", "------------OnAnnotationCreated-----------");
                DBService dbService = new DBService();
                dbService.setDBHelper(getDBHelper());               
                // DBService inserts or updates the row, with totalPage passed along.
                dbService.insertOrUpdateAnnotationInEPUB(_bookInfo,AnnotationItem, totalPage);
            }
        }

        @Override
        public void OnPreviousPageOnUI(boolean isfling) {
            Log.w("viewerdebug", "OnPreviousPage : isFling = " + isfling);
            // The tap goes through the touch-area helper, whose listener from setTouchAreaHelper
            // turns the page.
            mTouchAreaHelper.onClickedPreviousPageArea(isfling);
          
        }

        @Override
        public void OnNextPageOnUI(boolean isfling) {
            Log.w("epubviewer","OnNextPage : isfling = " + isfling);
            mTouchAreaHelper.onClickedNextPageArea(isfling);
           
        }

        @Override
        public void OnShowMenuOnUI() {
            Log.w("epubviewer","===== OnShowMenu");        
            mtv_selectToc.setVisibility(View.GONE);
            // Toggles: a hidden menu is shown and a shown one hidden.
            toggleMenu(_layoutMenu.getVisibility() == View.GONE);
        }

        @Override
        public void onPreviousPageOnScroll()
        {
            // Scroll-mode edges turn pages directly, without the touch helper.
            movePreviousPage();
        }

        @Override
        public void onNextPageOnScroll()
        {
            moveNextPage();
        }
    

        @Override
        public void OnAnnotationDataOnUI(BDBePubAnnotationItem ePubAnnotationItem) {
            Log.w("EpubViewer", "------------OnAnnotationData-----------");
            Log.d("EpubViewer", "AnnotationId : " + ePubAnnotationItem.AnnotationId);
            Log.d("EpubViewer", "left : " + ePubAnnotationItem.Left);
            Log.d("EpubViewer", "top : " + ePubAnnotationItem.Top);
            Log.d("EpubViewer", "width : " + ePubAnnotationItem.Width);
            Log.d("EpubViewer", "height : " + ePubAnnotationItem.Height);
            Log.d("EpubViewer", "type : " + ePubAnnotationItem.type);
            Log.d("EpubViewer", "page : " + ePubAnnotationItem.PageNo);
            Log.d("EpubViewer", "selectText : " + ePubAnnotationItem.SelectedText);
            Log.d("EpubViewer", "Version : " + ePubAnnotationItem.Version);
            Log.d("EpubViewer", "------------OnAnnotationData-----------");
            DBService service = new DBService();
            service.setDBHelper(getDBHelper());

            // The chapter title of the annotation's page labels bookmarks that carry no text.
            String SelectText = getTocTitle(ePubAnnotationItem.PageNo);
            BDBEPUB_ANNOTATION_TYPE annotationType = ePubAnnotationItem.type;

            // A missing type counts as bookmark for the label only; the item itself keeps its
            // type.
            if (annotationType == null) {
                annotationType = BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
            }

            BDBEPUB_ANNOTATION_TYPE type = ePubAnnotationItem.type;
            String annotateType = BDBEPUB_ANNOTATION_TYPE.toString(annotationType);

            // A bookmark without text is labelled with its chapter title and page
            if ("1".equals(annotateType) &&
                    TextUtils.isEmpty(ePubAnnotationItem.SelectedText) && TextUtils.isEmpty(ePubAnnotationItem.Memo)) {

                // Title "Chapter 3" on page 42 gives "Chapter 3(42)", used as both memo and
                // selected text.
                if (SelectText != null) {
                    String text = String.format("%s(%s)", SelectText, ePubAnnotationItem.PageNo);
                    ePubAnnotationItem.Memo = text;
                    ePubAnnotationItem.SelectedText = text;
                }
            }

            // Only existing rows are updated: pagePercent "-1" passes "U", anything else "S".
            BookAnnotation item = getDBHelper().selectBookAnnotation(ePubAnnotationItem.AnnotationId);
            if (item != null) {
                if (item.pagePercent.equals("-1")) {
                    service.insertOrUpdateAnnotationInEPUB(_bookInfo, ePubAnnotationItem, totalPage, "U");
                } else {
                    service.insertOrUpdateAnnotationInEPUB(_bookInfo, ePubAnnotationItem, totalPage, "S");
                }
            }

            // A pending XPath annotation takes the engine's spine and start position, which
            // OnReadyContentOnUI then uses for its CFI jump.
            if ((mTempBookAnnotation3G != null) && mTempBookAnnotation3G.annotationId.equals(ePubAnnotationItem.AnnotationId)) {
                Log.d("EpubViewer", "AnnotationId : " + mTempBookAnnotation3G.annotationId);
                mTempBookAnnotation3G.chapterNo = ePubAnnotationItem.SpineId;
                mTempBookAnnotation3G.startOffset = ePubAnnotationItem.StartPosition;
            }
        }

        @Override
        public void OnGotoPageOnUI(String spineFile, String anchor) {
            Log.w("EpubViewer", "OnGotoPage : " + spineFile + " - " + anchor);
            if (mEpubView != null) {
                mEpubView.GotoPageByAnchor(spineFile, anchor);
            }
        }

        @Override
        public void OnSelectImageOnUI(String imagePath) {
            Log.w("EpubViewer", "------------OnSelectImage-----------");
            Log.d("EpubViewer", "arg0 : " + imagePath);
            Log.d("EpubViewer", "------------OnSelectImage-----------");
            // Opens the tapped image in ImageActivity with its path as extra.
            Intent imageIntent = new Intent(getActivity(), ImageActivity.class);
            imageIntent.putExtra("extra_image_path", imagePath);
            getActivity().startActivity(imageIntent);
        }

        @Override
        public void OnBookmarkExistOnUI(boolean isExist) {
            Log.w("EpubViewer", "OnBookmarkExist : " + isExist);
            _isBookmark = isExist;
            _screenBookmark.setSelected(_isBookmark);
        }

        @Override
        public void OnDualPageChangedOnUI(int left, int right, int total) {
            Log.w("EpubViewer", "OnDualPageChanged : " + left + "/" + totalPage);
            // Left 9, right 10, total 200 gives 10/200 rounded up to 5 percent, label "9-10" and
            // seek bar 10; on a spread whose left page equals the total the left page is used, and
            // a negative page counts as 1.
            totalPage = total;
            _endOfPageCal = true;

            int percents = right;
            if (left == totalPage) {
                percents = left;
            }
            if (percents < 0) {
                percents = 1;
            }
            if (percents <= totalPage) {
                int lastPercent = (int) Math.ceil((double) percents / totalPage * 100);
                _bookInfo.lastReadPercent = Integer.toString(lastPercent);
            }


            currentPage = left;
            _leftPage = left;
            _rightPage = right;
            _isDualPage = true;
            Log.w("EpubViewer", "OnDualPageChanged : " + left + ", " + right + ", " + totalPage);
            _currentPageNo.setText(left + "-" + right);
            _currentTotalNo.setText(totalPage + "");

            _textCurrentPage.setText(left + "-" + right);
            _text_space_page.setText(" / ");
            _textTotalPage.setText(totalPage + "");

            String tocTitle = getTocTitle(left);
            mBottomTocTitle.setText(tocTitle);

            int pageValue = right;
            // A spread with no left page shows only the right number.
            if (left <= 0) {
                _textCurrentPage.setText("" + right);
            }

            if (left == totalPage) {
                _textCurrentPage.setText("" + left);
                pageValue = left;
            }
            if (sbNavigator != null) {
                sbNavigator.setMax(totalPage);
                sbNavigator.setProgress(pageValue);
            }

            // Same undo/redo rules as the single-page callback, keyed on pageValue.
            if (_prePage != pageValue) {
                if (_useUndo) {
                    _useUndo = false;
                    _prePage = pageValue;
                    _undoPage = 0;
                    _buttonUndo.setEnabled(false);
                    _buttonRedo.setEnabled(true);

                } else if (_useRedo) {
                    _useRedo = false;
                    _prePage = pageValue;
                    _redoPage = 0;
                    _buttonUndo.setEnabled(true);
                    _buttonRedo.setEnabled(false);
                } else {
                    if (_prePage >= 1) {
                        _undoPage = _prePage;
                        _prePage = pageValue;
                        _buttonUndo.setEnabled(true);
                        _buttonRedo.setEnabled(false);
                    } else {
                        _prePage = pageValue;
                        _buttonUndo.setEnabled(false);
                        _buttonRedo.setEnabled(false);
                    }
                }
            }

            setTTS_CurrentPage(currentPage, totalPage);

            SavePageState();

        }

        @Override
        public void OnSearchEndOnUI() {
            Log.w("EpubViewer", "OnSearchEnd");

            // Search start and end go out as "isSearchEnd" broadcasts limited to registered
            // receivers, told apart by the two booleans.
            Intent searchsendintent = new Intent("isSearchEnd");
            searchsendintent.putExtra("searchEnd", true);
            searchsendintent.putExtra("searchStart", false);
            searchsendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            getActivity().sendBroadcast(searchsendintent);
        }

        @Override
        public void OnSearchStartOnUI() {
            Log.w("EpubViewer", "OnSearchStart");

            Intent searchsendintent = new Intent("isSearchEnd");
            searchsendintent.putExtra("searchEnd", false);
            searchsendintent.putExtra("searchStart", true);
            searchsendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            getActivity().sendBroadcast(searchsendintent);

        }

        @Override
        public void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem item) {
            Log.w("EpubViewer", "OnGetBookmarkInfo : " + item.PageNo + ", " + item.StartXPath + "," + item.StartPosition + ", " + item.SelectedText);
            DBService service = new DBService();
            service.setDBHelper(getDBHelper());

            // Stores the bookmark reported by the engine and refreshes the map and button.
            service.insertOrUpdateAnnotationInEPUB(_bookInfo, item, totalPage);
            reloadBookmark();
        }

        @Override
        public void OnEndPageForTTSOnUI(boolean isRightDirection, boolean isRightSide) {
            Log.d("TtsDebug", "onEndPageForTTs = " + isRightSide);

            Log.d("TtsDebug", "page no :" + currentPage);

            // Reaching a page end during TTS ends the reading.
            mEpubView.EndTTS();

        }

        @Override
        public void OnGetSentenceForTTSOnUI(String sentence) {
            Log.d("TtsDebug", "OnGetSentenceForTTS");
            // Sentences only reach a TTS panel whose isDestroy flag is clear.
            if (ttsFragment != null && !ttsFragment.isDestroy) {
                ttsFragment.setTTSString(sentence);
            }
        }

        @Override
        public void OnSearchStatusOnUI(int status, int progress, Object searchResult) {
            // Each hit is broadcast separately with the action and extras that the SEARCHMSG,
            // STEXT, SPAGE, SSTART and SEND constants name; an empty result sends nothing.
            ArrayList<BDBePubSearchItem> searchList = (ArrayList<BDBePubSearchItem>) searchResult;

            Log.i("EpubViewer", "Search Result : " + searchList.size());

            if (searchList.size() > 0) {

                for (BDBePubSearchItem item : searchList) {
                    Log.w("EpubViewer", "---------------------OnSearchStatus---------------------------");
                    Log.i("EpubViewer", "Search Result : " + item.StartNo);
                    Log.i("EpubViewer", "Search Result : " + item.PageNo);
                    Log.i("EpubViewer", "Search Result : " + item.EndNo);
                    Log.i("EpubViewer", "Search Result : " + item.Text);
                    Log.i("EpubViewer", "--------------------OnSearchStatus---------------------------");

                    String Searchtext = item.Text;
                    final int Searchpage = item.PageNo;
                    String Searchstart = item.StartNo;
                    String Searchend = item.EndNo;
                    Intent searchsendintent = new Intent("com.quavolio.ebook.fourth.SearchText");
                    searchsendintent.putExtra("com.quavolio.ebook.fourth.Text", Searchtext);
                    searchsendintent.putExtra("com.quavolio.ebook.fourth.Page", Searchpage);
                    searchsendintent.putExtra("com.quavolio.ebook.fourth.SearchTextStart", Searchstart);
                    searchsendintent.putExtra("com.quavolio.ebook.fourth.SearchTextEnd", Searchend);
                    searchsendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    getActivity().sendBroadcast(searchsendintent);

                }

            }
        }

        @Override
        public void OnFileErrorOnUI() {
            Log.w("EpubViewer", "---------------------OnFileErrorOnUI--------------------------- = ");

            // A file error leaves the reader once the user confirms.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert)
                    .setMessage(R.string.alert_message_file_error)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().finish();
                        }
                    })
                    .show();

        }

        @Override
        public void OnXPathToCfiErrorOnUI(String annotationId) {
            Log.w("EpubViewer", "---------------------OnXPathToCfiErrorOnUI--------------------------- = " + annotationId);
            // Only the pending XPath annotation is handled: its row is force-deleted and a toast
            // names its kind, bookmark, highlight or memo, from syncTypeCd "1", "2" or "3".
            if ((mTempBookAnnotation3G != null) && mTempBookAnnotation3G.annotationId.equals(annotationId)) {
                getDBHelper().forceDeleteBookAnnotation(_bookInfo.ebookId, annotationId);
                String Type = "";
                if ("1".equals(mTempBookAnnotation3G.syncTypeCd)) {
                    Type = getString(R.string.bookmark);
                } else if ("2".equals(mTempBookAnnotation3G.syncTypeCd)) {
                    Type = getString(R.string.highlight);
                } else if ("3".equals(mTempBookAnnotation3G.syncTypeCd)) {
                    Type = getString(R.string.memo);
                }

                Toast.makeText(getActivity(), String.format(getString(R.string.noTrans3Gto4G), Type), Toast.LENGTH_SHORT).show();
                Log.i("SyncDebug", mTempBookAnnotation3G.toJson());
            }
        }

        @Override
        public void OnTypingErrorReportMenuSelected(final String selectedText, final String paragraph, final String fileName) {
            Log.e("EpubViewerTest", "selectedText = " + selectedText + " para = " + paragraph + " filename  = " + fileName);
            // The store at index 5 cannot report; other stores need a network connection.
            if (Const.STORE_CODES[5].equals(_bookInfo.storeId)) {
                Toast.makeText(getActivity(), getString(R.string.typing_error_report_unavailable), Toast.LENGTH_LONG).show();
            } else {
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                } else {
                    showReportTyppingError(selectedText, paragraph, fileName);
                }
            }
        }

        private void showReportTyppingError(final String selectedText, final String paragraph, final String fileName) {
            final Dialog repotTyppingErrorDialog = new Dialog(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.repot_typping_error, null);

            Button reportBtn = (Button) view.findViewById(R.id.btn_report);
            Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
            EditText errorTxt = (EditText) view.findViewById(R.id.et_error_tittle);
            errorTxt.setText(selectedText);
            final EditText editText = (EditText) view.findViewById(R.id.et_content);

            repotTyppingErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            repotTyppingErrorDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            repotTyppingErrorDialog.setContentView(view);
            repotTyppingErrorDialog.setCancelable(true);

            // Done on the keyboard and the report button both send and close; every editor action
            // returns true.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            reportTyppingError(selectedText, paragraph, fileName, editText.getText().toString());
                            repotTyppingErrorDialog.dismiss();
                            toggleMenu(false);
                            break;

                    }
                    return true;
                }
            });

            reportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportTyppingError(selectedText, paragraph, fileName, editText.getText().toString());
                    repotTyppingErrorDialog.dismiss();
                    toggleMenu(false);

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repotTyppingErrorDialog.dismiss();
                    toggleMenu(false);
                }
            });
            repotTyppingErrorDialog.show();
        }

        public void reportTyppingError(final String selectedText, final String paragraph, final String fileName, String comment) {

            if (!NetworkUtil.isNetworkStat(getActivity())) {
                showNetworkDialog(getActivity());
            } else {
                ReqTypingErrorReport typingErrorReport = new ReqTypingErrorReport();
                // The description fills typing_error_desc with title, code, chapter, file,
                // percent, selected text, paragraph, comment and publisher; the reply arrives in
                // connectionSuccess or connectionFailed under "KEY_REPORT_TYPPING_ERROR".
                String description = String.format(
                        getText(R.string.typing_error_desc).toString(),
                        _bookInfo.title, _bookInfo.ebookCode, _bookInfo.chapterNo,
                        fileName, _bookInfo.lastReadPercent + "%", selectedText,
                        paragraph, comment, _bookInfo.publishingName);
                String subject = String.format(getText(R.string.typing_error_title).toString(),
                        _bookInfo.title, _bookInfo.publishingName);
                typingErrorReport.setData(subject, description);
                Log.longMessage("EpubViewerTest", "===== typingErrorReport : " + typingErrorReport.toJson());

                CremaRequest.send(getActivity(), CremaEPUBMainFragment.this, Const.TYPING_ERROR_URL,
                        typingErrorReport, "KEY_REPORT_TYPPING_ERROR", new CremaDataSet(ReqTypingErrorReport.class));
            }
        }

    

        @Override
        public void OnAnchorFired(BDBePubAnchor anchor, boolean isancher) {

            if (anchor != null) {
                // A remark anchor pointing back to the same or an earlier spine jumps directly;
                // others show a confirmation with the anchor and target texts, and a previous
                // dialog is dismissed so only one exists.
                if ((anchor.SpineIdx >= anchor.TargetSpineIdx) && anchor.isRemark) {
                    GotoAncher(anchor);
                } else {
                    if (mAncherDialog != null) {
                        mAncherDialog.dismiss();
                    }

                    LayoutInflater inflater = (LayoutInflater) CremaEPUBMainFragment.this.getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout alrtView = (LinearLayout) inflater.inflate(R.layout.ancher_alert, null);

                    TextView txtAncherTitle = (TextView) alrtView.findViewById(R.id.TextView_AncherTitle);
                    txtAncherTitle.setText(anchor.Text);

                    TextView txtAncherTitletext = (TextView) alrtView.findViewById(R.id.TextView_AncherTitletext);
                    txtAncherTitletext.setText(anchor.TargetText);

                    View.OnClickListener mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_Ancher_move) {
                                if (mAncherDialog != null) {
                                    mAncherDialog.dismiss();
                                    mAncherDialog = null;
                                }

                                // The move button carries its anchor as tag.
                                BDBePubAnchor anchor = (BDBePubAnchor) v.getTag();
                                GotoAncher(anchor);

                            } else if (id == R.id.btn_Ancher_cancel) {
                                if (mAncherDialog != null) {
                                    mAncherDialog.dismiss();
                                    mAncherDialog = null;
                                }
                            }
                        }
                    };

                    alrtView.findViewById(R.id.btn_Ancher_move).setTag(anchor);
                    alrtView.findViewById(R.id.btn_Ancher_move).setOnClickListener(mClickListener);
                    alrtView.findViewById(R.id.btn_Ancher_cancel).setOnClickListener(mClickListener);

                    mAncherDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    mAncherDialog.setContentView(alrtView);

                    mAncherDialog.setCancelable(true);
                    // Cancelling clears the field just like the buttons.
                    mAncherDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mAncherDialog != null) {
                                mAncherDialog.dismiss();
                                mAncherDialog = null;
                            }
                        }
                    });
                    mAncherDialog.show();
                }
            }
        }

        private void GotoAncher(BDBePubAnchor anchor) {
            String aFilePath[] = null;
            // Splits Href at "#": "Text/ch%201.xhtml#fn3" decodes to spine "Text/ch 1.xhtml" and
            // anchor "fn3", with "//" turned into "/"; any other split count lets the engine
            // resolve the anchor object itself.
            aFilePath = anchor.Href.split("#");
            if (aFilePath != null) {
                if (aFilePath.length == 2) {
                    String sSpine = "";
                    String sAnchor = "";
                    try {
                        sSpine = URLDecoder.decode(aFilePath[0], "UTF-8");
                        sAnchor = URLDecoder.decode(aFilePath[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sSpine = sSpine.replace("//", "/");
                    if (mEpubView != null) {
                        mEpubView.GotoPageByAnchor(sSpine, sAnchor);
                    }
                } else {
                    if (mEpubView != null) {
                        mEpubView.GotoPageByAnchor(anchor);
                    }
                }
            }
        }

        @Override
        public void OnStartBrowseWithLinkOnUI(final String url) {
            // External links open in another app only after the user accepts.
            new AlertDialog.Builder(CremaEPUBMainFragment.this.getActivity()).setMessage(String.format(getString(R.string.msg_move_url_link), url))
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }

        @Override
        public void OnCurrentEpubPosition(BDBePubPosition position) {
            Log.i("yes24", "OnCurrentEpubPosition");


            // Each position report saves the position.
            SavePageState();
        }

        @Override
        public void onChangedBrightness(float BrightnessValue) {
        }

        @Override
        public void onCheckPlayStateMedia(List playmods) {
            android.util.Log.i("yes24", "onCheckPlayStateMedia");

            // Shows the media list in a dialog; choosing an item plays it and closes the dialog.
            AudioListAdapter adapter = new AudioListAdapter(CremaEPUBMainFragment.this.getActivity(), R.layout.audio_list_item, playmods);

            new AlertDialog.Builder(CremaEPUBMainFragment.this.getActivity(), R.style.TransparentProgressDialog).setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BDBePubMultimediaItem item = adapter.getItem(which);

                    mEpubView.PlayMultimediaByItem(item);

                    dialog.dismiss();
                }
            }).show();
        }

        @Override
        public void OnMultimediaTimeUpdate(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnMultimediaTimeUpdate");
            Log.ShowFiled(item);
            // Playback updates reach the panel only while it is visible; a start pushes it when
            // hidden and an end pops it.
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            }
        }

        @Override
        public void OnStartMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnStartMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            } else {

                pushFragmentNoAni(R.id.layout_menu, multimediaFragment);

            }
        }

        @Override
        public void OnEndedMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnEndedMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.popBackStack();
            }
        }

        @Override
        public void OnPausedMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnPausedMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            }
        }
    }

	private void setTTS_CurrentPage(int min, int Max) {
		// Counters are updated only while the TTS panel's isDestroy flag is clear.
		if (ttsFragment != null && !ttsFragment.isDestroy) {
			ttsFragment.mTTS_CurentPage.setText("" + min);
			ttsFragment.mTTS_TotalPage.setText("" + Max);
		}
	}

	private void setTouchAreaHelper() {
		mTouchAreaHelper = new TouchAreaHelper();

		// Maps the stored area preference, default LTOR, onto the helper; an unknown value leaves
		// its default, and center taps do nothing here.
		int areaType = JHPreferenceManager.getInstance(getActivity(),
				"pref").getInt("key_touch_area",
				TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());

		if (areaType == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.LTOR);
		} else if (areaType == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.RTOL);
		} else if (areaType == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.TTOB);
		}

		mTouchAreaHelper
				.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {

					@Override
					public void onClickedPreviousPageArea() {
						Log.w("reader", "OnPreviousPage : ");
						movePreviousPage();
					}

					@Override
					public void onClickedCenter() {
					}

					@Override
					public void onClickedNextPageArea() {
						moveNextPage();
					}

				});
	}

	private void moveNextPage() {
		// GotoNextPage returning false after calculation shows the page-end alert, whose callback
		// runs onBackPressed and may offer to mark the book finished.
		if (mEpubView != null && !mEpubView.GotoNextPage() && _endOfPageCal) {
			Log.d("bookstore", "OnNextPage : 페이지 이동 안될때 = " + _bookInfo.serialNumber);

			showPageEndAlert(_bookInfo, new DialogCallbackListener() {
				@Override
				public void onPostClick(CremaFragment.DialogCallbackListener listener) {
					onBackPressed(listener);
				}
			});

		}
	}

	private void movePreviousPage() {
		if (mEpubView != null && !mEpubView.GotoPreviousPage()
				&& _endOfPageCal) {

			// At the first page an alert says so.
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder.setTitle(getActivity().getText(R.string.alert))
					.setMessage(getActivity().getText(R.string.this_is_first_page))
					.setPositiveButton(getActivity().getText(R.string.accept),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	private void setHighlightPrefValue() {
		// Rebuilds a highlight from the handoff keys in the stored color, or "#ffd700" when none
		// is stored.
		String highlightColor = JHPreferenceManager.getInstance(getActivity(),
				"pref").getString("highlight_color", "#ffd700");

		String spineId = sp.getString("h_spineId", null);
		String start = sp.getString("h_start", null);
		String end = sp.getString("h_end", null);
		String text = sp.getString("h_text", null);
		String left = sp.getString("h_left", null);
		String top = sp.getString("h_top", null);
		String width = sp.getString("h_width", null);
		String height = sp.getString("h_height", null);
		String ebookId = sp.getString("ebookId", null);
		String annotationId = sp.getString("annotationId", null);
		String startXPath = sp.getString("startXPath", null);
		String startXPathOffset = sp.getString("startXPathOffset", null);
		String endXPath = sp.getString("endXPath", null);
		String endXPathOffset = sp.getString("endXPathOffset", null);

		CremaEPUBHilightColorFragment.saveAnnotationItem(getActivity(),
				highlightColor, "" + spineId, start, end, text, "" + left, ""
						+ top, "" + width, "" + height, ebookId, annotationId,
				"2", highlightColor, "0", highlightColor, null, null,
				startXPath, "" + startXPathOffset, endXPath, ""
						+ endXPathOffset);

	}

	private void showLoadingProgress() {
		String bgTheme = _bookInfo.theme;
		Log.i("bookstore", "showLoadingProgress themeh = " + _bookInfo.theme);
		// The loading background follows the book theme by name, with white for unknown names, and
		// the overlay is then shown.
		if (bgTheme.equals("black")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_black));
			Log.i("bookstore", "setBackgroundColor : epub_backround_black");
		} else if (bgTheme.equals("brown")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_brown));
			Log.i("bookstore", "setBackgroundColor : epub_backround_brown");
		} else if (bgTheme.equals("gray")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_gray));
			Log.i("bookstore", "setBackgroundColor : epub_backround_gray");
		} else {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_white));
			Log.i("bookstore", "setBackgroundColor : epub_backround_white");
		}
		loadingContainer.setVisibility(View.VISIBLE);
	}

	public void screenLock(boolean isLock) {
		if (isLock) {
			// Locking pins the current orientation, other orientation values leave it alone, and
			// unlocking returns to unspecified.
			switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	class AudioListAdapter extends ArrayAdapter<BDBePubMultimediaItem> {

		public AudioListAdapter(Context context, int resource,
				List<BDBePubMultimediaItem> objects) {
			super(context, resource, objects);
		}

		/**
		 * Reuses views through a holder: the title is the file name without ".mp3", the page is
		 * hidden, and a null item hides both.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.audio_list_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvPage = (TextView) convertView
						.findViewById(R.id.tv_page);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			BDBePubMultimediaItem info = getItem(position);
			if (info != null) {
				holder.tvTitle.setText(info.Filename.replace(".mp3", ""));
				holder.tvPage.setVisibility(View.GONE);
			} else {
				holder.tvTitle.setVisibility(View.GONE);
				holder.tvPage.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvPage;
		}
	}}
