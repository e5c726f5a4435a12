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

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

    Button _buttonScroll;
    TextView _textCurrentPage;
    TextView _textTotalPage;
    TextView _text_space_page;
    View _rootView;
    TextView _currentPageNo;
    TextView _currentNo;
    TextView _currentTotalNo;
    Button _buttonscraplist;
    Button _buttonsearch;
    Button _buttonsetting;
    Button _buttonbookmark;
    Button _buttonSync;
    Button _buttonSyncAni;
    View _layoutMenu;
    String lastReadPos;
    String lastReadFile;
    boolean _isChangeColor = false;
    TextView mBottomBookTitle;
    TextView mBottomTocTitle;
    int currentPage = 0;
    int totalPage = 0;
    int checkclk = 0;
    public Button _buttonViewerLock = null;
    OrientationManager _orientationManager = null;
    Button _screenBookmark;
    View bottomePageArea;
    View _singlePageNo;
    Boolean _endOfPageCal = false;
    Boolean _isBookmark = false;
    Boolean _isMemoCreated = false;
    private boolean pendingAnnounce;
    Button _buttonUndo;
    Button _buttonRedo;
    int _undoPage = 0;
    int _redoPage = 0;
    int _prePage = 0;
    Boolean _useUndo = false;
    Boolean _useRedo = false;
    int _memoIconSize = 0;
    int _memoIconRightMargin = 0;
    int _leftPage = 0;
    int _rightPage = 0;
    boolean _isDualPage = false;
    private ArrayList<BDBePubAnnotationItem> mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
    private boolean mIsReadyContents = false;
    SharedPreferences sp;
    SharedPreferences.Editor mEdit1;
    EvernoteSession mEvernoteSession;
    private static final String PERMISSION = "publish_actions";
    static final String KEY_PREFERENCE = "pref";
    public static final String MSG = "com.quavolio.ebook.fourth.Color";
    public static final String Tag = "epubviewer";
    public final static String SENDMSG = "com.quavolio.ebook.fourth.HighlightColor";
    public final static String SSTART = "com.quavolio.ebook.fourth.SearchTextStart";
    public final static String STEXT = "com.quavolio.ebook.fourth.Text";
    public final static String SPAGE = "com.quavolio.ebook.fourth.Page";
    public final static String SEARCHMSG = "com.quavolio.ebook.fourth.SearchText";
    public final static String SEND = "com.quavolio.ebook.fourth.SearchTextEnd";
    private static BookAnnotation mTempBookAnnotation3G = null;
    int _orientation = 0;
    Timer _orientationChecker = null;
    static int _reserveMovePage = -1;
    static boolean _isSearch = false;
    public final String TagListener = "ebookviewer";
    private final boolean D = true;
    private final String CLASS = "BookActivity";
    HashMap<String, BookAnnotation> _bookmarkMap = new HashMap<>();
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
                        if (changeColor == null) {
                            changeColor = "0";
                        }
                        if (changeColor.equals("1")) {
                            // color change of an existing annotation
                            BookAnnotation annotation = getDBHelper().selectBookAnnotation(annotationId);
                            if (annotation != null) {
                                annotation.backColor = color;
                                annotation.statusCd = status;
                                if ("C".equals(annotation.statusCd)) {
                                    annotation.statusCd = "C";
                                } else {
                                    annotation.statusCd = "U";
                                }
                                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                                annotation.lastUpdateDate = date;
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
                                mEpubView.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, spineId, start, end, startXPath, startXPathOffset, endXPath, endXPathOffset, color, text, "");
                            } else if (annotationType.equals("3")) {
                                if (_isMemoCreated) {
                                    // hand the selection over to the memo editor
                                    mEdit1.putString("color", color);
                                    mEdit1.putString("h_spineId", spineId);
                                    mEdit1.putString("h_start", start);
                                    mEdit1.putString("h_end", end);
                                    mEdit1.putString("h_text", text);
                                    mEdit1.putString("h_left", left);
                                    mEdit1.putString("h_top", top);
                                    mEdit1.putString("h_width", width);
                                    mEdit1.putString("h_height", height);
                                    mEdit1.putString("h_page", page);
                                    mEdit1.putString("ebookId", ebookId);
                                    mEdit1.putString("ebookSeq", ebookSeq);
                                    mEdit1.putString("storeId", storeId);
                                    mEdit1.putString("annotationType", annotationType);
                                    mEdit1.putString("changeHcolor", "0");
                                    mEdit1.putString("annotationId", annotationId);
                                    mEdit1.putString("Status", "C");
                                    mEdit1.putString("momoCreated", "Y");
                                    mEdit1.putString("posType", "1");
                                    mEdit1.putString("startXPath", "" + startXPath);
                                    mEdit1.putString("startXPathOffset", "" + startXPathOffset);
                                    mEdit1.putString("endXPath", "" + endXPath);
                                    mEdit1.putString("endXPathOffset", "" + endXPathOffset);
                                    mEdit1.commit();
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
    private String ContentId = "";
    private String BookPath = "";
    public BDBePubView mEpubView = null;
    public BDBePubViewConfig mConfig = null;
    private BDBePubViewGlobalConfig mGlobalConfig = null;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    public FrameLayout topContainer = null;
    public FrameLayout bottomContainer = null;
    private FrameLayout loadingContainer = null;
    private SeekBar sbNavigator = null;
    private UnDrmHelper drmHelper = new UnDrmHelper();
    private BDBePubViewTheme viewerTheme = new BDBePubViewTheme();
    public BookInfo _bookInfo = null;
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

    private CremaApubFragment apubFragment;
    private CremaEPUBMultimediaFragment multimediaFragment;
    private CremaEPUBTTSFragment ttsFragment;
    private MyIBDBaPubListener mApubViewListener;
    private MyIBDBePubViewListenerWrapper mEpubViewListener;
    private TouchAreaHelper mTouchAreaHelper;
    private BDBePubPosition mBdBePubPosition;
    private String mSelectedText;
    private TextView mtv_selectToc;

    View _twitterView = null;
    Button _tweetCancel = null;
    Button _tweetSend = null;
    TextView _tweetCont = null;
    EditText _tweetText = null;
    double _latitude = 0.0;
    double _longitude = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            CremaEPUBSettingFragment.DEFAULT_FONT_SIZE = 250;
        } else {
            CremaEPUBSettingFragment.DEFAULT_FONT_SIZE = 133;
        }

        drmHelper.setContext(getActivity());
        drmHelper.setDownloadPath(Const.getCachePath());
        drmHelper.setBookBasePath(Const.getBookBasePath());
        drmHelper.setDeviceID(DeviceUUID.getDeviceId());

        _orientationManager = new OrientationManager(getActivity(), SensorManager.SENSOR_DELAY_NORMAL, this);
        _orientationManager.enable();

        sp = getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        mEdit1 = sp.edit();

        _memoIconSize = getDpToPixel(getActivity(), 21);
        _memoIconRightMargin = getDpToPixel(getActivity(), 15);
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.epub_viewer_main_fragment, null);

            mEpubView = (BDBePubView) _rootView.findViewById(R.id.epubview);
            bottomePageArea = _rootView.findViewById(R.id.rl_bottom_page_area);
            int LTOR = JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
            mEpubView.setTouchPortrait(LTOR != TouchAreaHelper.TOUCH_AREA.TTOB.ordinal());
            _bookInfo = CremaBookManager.getInstance().getSelectedBook();
            if (_bookInfo == null || TextUtils.isEmpty(_bookInfo.savePath)) {

                Toast.makeText(getActivity(), R.string.msg_wrong_file, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return _rootView;
            }
            iniSettBook();

            ivHelper = (ImageView) _rootView.findViewById(R.id.epub_guide);
            String isFirst = ShowViewerHelp();
            if (!isFirst.equals("N")) {
                ivHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivHelper.setVisibility(View.GONE);
                        JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_first_epub_action", "Y");
                    }
                });
            }

            ttsFragment = new CremaEPUBTTSFragment();
            Bundle ttsArg = new Bundle();
            ttsArg.putString("key_language", _bookInfo.language);
            ttsFragment.setArguments(ttsArg);
            multimediaFragment = new CremaEPUBMultimediaFragment();

            //일정시간 후 메뉴 사라지기
            if (_layoutMenu != null) {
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
            if (Build.VERSION.SDK_INT >= 33) {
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

    public void reloadBookmark() {
        reloadBookmarkMap();
        checkBookmark();
    }

    List<TocObject> mTocObjects = new ArrayList<TocObject>();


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

    public class MyIBDBaPubListener implements IBDBaPubListener {

        @Override
        public void onApubReady(int ApubIdx, int i_CurrnetTime, int i_TotalTime) {
            SavePageState();
            mEpubView.playApub();

            apubFragment.setPlayIcon();
        }

        @Override
        public void onApubPlaying(int CurrnetIdx,
                                  int i_CurrnetTime, int i_TotalTime) {
            apubFragment.setPalyState(i_CurrnetTime, i_TotalTime);
        }

        @Override
        public void onApubPause(int i_CurrnetTime) {

        }

        @Override
        public void onApubStop() {
        }

        @Override
        public void onApubFinalFinish() {
        }

        @Override
        public void OnErrorCode(int index) {

        }
    }
}
