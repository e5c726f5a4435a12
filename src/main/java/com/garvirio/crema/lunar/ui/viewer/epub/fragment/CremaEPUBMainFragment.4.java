package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

    public BDBePubView mEpubView;
    public BookInfo _bookInfo;
    View _layoutMenu;
    Button _buttonScroll;
    Button _screenBookmark;
    Button _buttonSync;
    Button _buttonSyncAni;
    private CremaEPUBTTSFragment ttsFragment;
    View bottomePageArea;
    int currentPage, totalPage;
    int checkclk;
    public Button _buttonViewerLock;
    Boolean _endOfPageCal;
    int _undoPage, _redoPage;
    Boolean _useUndo, _useRedo;

    private ArrayList<BDBePubAnnotationItem> mAnnotationList;
    SharedPreferences.Editor mEdit1;
    HashMap<String, BookAnnotation> _bookmarkMap;

    @Override
    public void onClick(View v) {
        toggleMenu(false);
        int id = v.getId();
        if (id == R.id.button_move_bookshelf) {
            getActivity().onBackPressed();

        } else if (id == R.id.button_scraplist) {
            if (mEpubView == null) return;

            CremaEPUBScrapListFragment fragment = new CremaEPUBScrapListFragment();
            fragment.setTocIndex(getTocIndex(currentPage));
            fragment.setDatas(mEpubView, this);
            AddModalFragment(R.id.fragment_container, fragment);

        } else if (id == R.id.button_scroll) {
            // The new scroll state is saved before it is read back below, so the page area and the
            // toast follow the value just written.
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
            toggleBookmark();

        } else if (id == R.id.button_undo) {
            // Undo and redo swap pages: undo saves the current page as the redo target, and redo
            // saves it as the undo target, so pressing them in turn moves back and forth between
            // two pages.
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
            // TTS starts only after page counting has finished and only for books whose tts flag
            // is "1".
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
            if(mEpubView != null){
                mEpubView.GetMultimediaList();
            }
        }else if(id == R.id.ll_current_page){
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
            // Spaces are removed before parsing, so " 1 2" becomes 12. A page outside 1 to
            // totalPage is ignored with no message; a null or non-numeric entry shows the
            // numbers-only toast.
            bound = (bound != null) ? bound.replace(" ", "") : bound;
            int movePage = Integer.parseInt(bound);
            if (movePage > 0 && movePage <= totalPage) {
                mEpubView.GotoPage(movePage);
            }
        }catch (NumberFormatException e){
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
        ArrayList<BookAnnotation> array = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
        for (BookAnnotation _bookmark : array) {
            // An empty pageNo is stored under key "0", so several bookmarks with empty pages
            // collapse into one map entry; the same holds for any duplicate page number, where the
            // last one read wins.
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
        // The map is reloaded from the database first so the toggle follows the stored state, not
        // an older copy.
        reloadBookmarkMap();

        // The map is keyed by page number as text, so currentPage 15 is looked up as "15".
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

        // The edit time is stamped even when only a delete happened, so a later sync sees that the
        // annotations changed.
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
            // The code is shown in hex with an "L" suffix, upper-cased, for example 404 becomes
            // "[0x194L]" followed by the failure text.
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
        // isGone true shows the menu and keeps the status bar, so the menu is visible; false hides
        // both the menu and the status bar, and also the navigation bar when full screen is on,
        // which is the default.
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

        BookAnnotation getAnnotationColorChange = getDBHelper().selectBookAnnotation(annotation.annotationId);
        final String menuTpye = "" + menuType;
        final String ebookId = _bookInfo.ebookId;
        final String Status = getAnnotationColorChange.statusCd;

        // The memo editor gets these values through shared preferences, so they must be committed
        // before the fragment is added.
        mEdit1.putString("menuType", menuTpye);
        mEdit1.putString("ebookId", ebookId);
        mEdit1.putString("annotationId", annotationId);
        mEdit1.putString("Status", Status);
        mEdit1.commit();

        CremaEPUBEditMemoFragment anotationmemofragment = new CremaEPUBEditMemoFragment();
        AddModalFragment(R.id.fragment_container, anotationmemofragment);

    }

    public void stopSearch() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEpubView != null) mEpubView.StopSearch(true);
            }
        });
    }

    /**
     * 현재화면상태르 저장시킨다.
     */
    public void SavePageState() {
        // Nothing is saved while the view has no last read position; "U" and syncType "1" mark the
        // page as changed for the next sync.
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

    /**
     * Any error returns 0, for example a null context; otherwise 10 dp on a density 2.0 screen
     * gives 20 px.
     */
    public static int getDpToPixel(Context context, int DP) {
        float px = 0;
        try {
            float dpValue = DP;
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
        return (int) px;
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {

    }

    private void syncEnd() {
        _buttonSync.setVisibility(View.VISIBLE);
        _buttonSyncAni.setVisibility(View.GONE);
    }

    private void syncBookData(CremaBookSyncManager.CremaSyncListener syncListener) {

        // Returns without calling the listener, so if this is reached from the sync button with no
        // auto sync, or a user or free book, the button stays hidden and the spinner keeps
        // running.
        if (getActivity() == null || !NetworkUtil.isNetworkStat(getActivity()) || isUserOrFreeBook(_bookInfo) || !SettingFragment.useAutoSync(getActivity()))
            return;

        CremaBookSyncManager syncBookManager = new CremaBookSyncManager();
        syncBookManager.setContxt(getActivity());
        syncBookManager.setDBHelper(getDBHelper());
        syncBookManager.setsyncdBookInfo(_bookInfo);
        syncBookManager.setBookSyncListener(syncListener);
        syncBookManager.syncAll("KEY_SYNC_ALL");
    }

    @Override
    public void syncBookInfoSuccess(String identifier, BookInfo syncBookInfo) {
        // The sync button is restored first, so the spinner stops even when the identifier is not
        // "KEY_SYNC_ALL".
        syncEnd();

        if (identifier.equals("KEY_SYNC_ALL")) {

            Log.d("bluefox", "Annotation Sync down Success : " + syncBookInfo.title);

            // A fresh list is made before syncBookProcess, which appends into it; calling that
            // method without this reset would add duplicates of earlier items.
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

                // A syncTypeCd other than "1", "2" or "3" leaves mLoadType null, and the item is
                // still built and added with that null type.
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

                // The value "UNDERLINE" is passed through as a style word; any other value is
                // treated as a hex colour and gets a leading '#', so "ff0000" becomes "#ff0000".
                if (!color.equalsIgnoreCase("UNDERLINE")) {
                    if (color.indexOf("#") != 0) {
                        color = "#" + color; // add to Hex color:# ;
                    }
                }

                // Trimming happens after the '#' check, so a value with leading spaces such as "
                // ff0000" becomes "# ff0000" before trimming and keeps the space after the '#'.
                color = color.trim();

                if (syncType.equals("0")) {
                    startpath = getAnnotation.startPath;

                    // A bad startOffset is only logged; both offsets keep whatever value they had
                    // reached, so an unparsable start leaves 0 and 0, and a bad endOffset leaves
                    // the parsed start with end 0.
                    try {
                        startOffset = Integer.parseInt(getAnnotation.startOffset);

                        if (getAnnotation.endOffset != null && !TextUtils.isEmpty(getAnnotation.endOffset)) {
                            endOffset = Integer.parseInt(getAnnotation.endOffset);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // A bookmark marks a single point, so its end is forced to equal its start,
                    // for example startOffset 12 gives endOffset 12 whatever the stored endOffset
                    // was.
                    if (mLoadType == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                        endPath = startpath;
                        endOffset = startOffset;
                    }

                } else if (syncType.equals("1")) {
                    startpath = getAnnotation.startPath;
                }

                // These coordinate parses are outside the try block, so a non-numeric x, y, width
                // or height throws NumberFormatException out of syncBookProcess and stops the
                // whole loop.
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

                // The two syncType values use different constructors: "0" carries explicit
                // offsets, "1" carries only paths. Any other syncType leaves annotationItem null,
                // and it is still added to the list and the toString call below throws.
                if (syncType.equals("0")) {

                    annotationItem = new BDBePubAnnotationItem(annotationId, spineId, mLoadType,
                            startpath, endPath, startpath, endPath,
                            startOffset, endOffset, color, new ArrayList<Integer>(), new ArrayList<Integer>(),
                            new ArrayList<Integer>(), new ArrayList<Integer>(),
                            selectedText, memo);
                    // Each geometry list starts empty and gets exactly one entry, so every item
                    // holds a single rectangle built from the stored x, y, width and height, each
                    // 0 when empty.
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

                // Only position-based annotations (syncType "0") are checked with Utils.is3G; one
                // that fails is dropped from the list, deleted from the database and removed from
                // the view, so a later sync will not bring it back from the local store.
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

            // An empty list is turned into null after the loop, so the RecalAnnotation call in
            // syncBookInfoSuccess receives null, not an empty list, when the book has no
            // annotations left.
            if (mAnnotationList.size() <= 0) {
                mAnnotationList = null;
            }
        }

    }

    @Override
    public void syncBookInfoFailed(int errorCode, String errorMessage, String identifier, BookInfo _syncBookinfo) {
        syncEnd();
        if (identifier != null) {
            if (identifier.equals("KEY_SYNC_ALL")) {
                Log.d("bluefox", "Annotation Sync Faild : " + identifier + ", " + errorCode + " , " + errorMessage);
            }
        }
    }

}
