package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqTypingErrorReport;
import com.garvirio.crema.lunar.ui.ImageActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;
import java.util.ArrayList;

public class CremaEPUBMainFragment extends CremaFragment
        implements View.OnClickListener
        , OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {
    int currentPage;
    int totalPage;

    private static BookAnnotation mTempBookAnnotation3G = null;

    private CremaEPUBTTSFragment ttsFragment;

    public BDBePubView mEpubView;

    public BookInfo _bookInfo;

    TextView mBottomTocTitle;

    Button _screenBookmark;
    TextView _textCurrentPage;
    TextView _textTotalPage;
    TextView _text_space_page;
    TextView _currentPageNo;
    TextView _currentTotalNo;
    Boolean _endOfPageCal;
    Boolean _isBookmark;
    Button _buttonUndo;
    Button _buttonRedo;
    int _undoPage;
    int _redoPage;
    int _prePage;
    Boolean _useUndo;
    Boolean _useRedo;
    boolean _isDualPage;

    int _leftPage;
    int _rightPage;
    private SeekBar sbNavigator;

    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper {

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

            String SelectText = getTocTitle(ePubAnnotationItem.PageNo);
            BDBEPUB_ANNOTATION_TYPE annotationType = ePubAnnotationItem.type;

            // A missing annotation type is treated as a bookmark for the stored type code. The raw
            // type is kept separately in `type`.
            if (annotationType == null) {
                annotationType = BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
            }

            BDBEPUB_ANNOTATION_TYPE type = ePubAnnotationItem.type;
            String annotateType = BDBEPUB_ANNOTATION_TYPE.toString(annotationType);

            // A bookmark without text is labelled with its chapter title and page
            if ("1".equals(annotateType) &&
                    TextUtils.isEmpty(ePubAnnotationItem.SelectedText) && TextUtils.isEmpty(ePubAnnotationItem.Memo)) {

                if (SelectText != null) {
                    String text = String.format("%s(%s)", SelectText, ePubAnnotationItem.PageNo);
                    ePubAnnotationItem.Memo = text;
                    ePubAnnotationItem.SelectedText = text;
                }
            }

            // Only annotations already in the database are written here. A pagePercent of "-1"
            // selects the "U" write mode, and any other value selects "S".
            BookAnnotation item = getDBHelper().selectBookAnnotation(ePubAnnotationItem.AnnotationId);
            if (item != null) {
                // pagePercent must be non-null for any stored annotation, or this comparison
                // throws.
                if (item.pagePercent.equals("-1")) {
                    service.insertOrUpdateAnnotationInEPUB(_bookInfo, ePubAnnotationItem, totalPage, "U");
                } else {
                    service.insertOrUpdateAnnotationInEPUB(_bookInfo, ePubAnnotationItem, totalPage, "S");
                }
            }

            // Annotations carried over from the older store are matched by id, and their chapter
            // and start offset are updated from the engine's resolved position.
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
            totalPage = total;
            _endOfPageCal = true;

            // Progress uses the right-hand page, or the left page once it reaches the last page.
            // With total 200 and pages 199-200 the result is ceil(200/200*100) = 100.
            int percents = right;
            if (left == totalPage) {
                percents = left;
            }
            // A negative page number (no page on that side) is counted as page 1, so the percent
            // never goes below 1.
            if (percents < 0) {
                percents = 1;
            }
            // Skips the update when the page is past the total, so lastReadPercent never exceeds
            // 100.
            if (percents <= totalPage) {
                // Rounds up, so any progress past a whole percent shows the next one. For example
                // page 3 of 250 gives ceil(1.2) = 2.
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

            // The seek bar and undo history track the same page that the progress percent uses:
            // the right page, or the left one on the last page.
            int pageValue = right;
            // With no left page only the right number is shown, rather than a range such as "0-5".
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

            // Undo and redo history changes only when the shown page really changes, so repeated
            // callbacks for the same spread leave it alone.
            if (_prePage != pageValue) {
                // This page change came from an undo jump. The undo slot is used up and only redo
                // stays available.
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
                    // An ordinary navigation remembers the previous page as the undo target.
                    // Before any valid page has been recorded (_prePage below 1) there is nothing
                    // to undo.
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

            // Saved last, after totals, percent and current page are all updated.
            SavePageState();

        }

        @Override
        public void OnSearchEndOnUI() {
            Log.w("EpubViewer", "OnSearchEnd");

            // Start and end share the action "isSearchEnd". Receivers tell them apart by the two
            // boolean extras.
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

        /**
         * Stores the bookmark the engine resolved at the current position, then reloads the
         * bookmark list so the UI reflects it.
         */
        @Override
        public void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem item) {
            Log.w("EpubViewer", "OnGetBookmarkInfo : " + item.PageNo + ", " + item.StartXPath + "," + item.StartPosition + ", " + item.SelectedText);
            DBService service = new DBService();
            service.setDBHelper(getDBHelper());

            service.insertOrUpdateAnnotationInEPUB(_bookInfo, item, totalPage);
            reloadBookmark();
        }

        @Override
        public void OnEndPageForTTSOnUI(boolean isRightDirection, boolean isRightSide) {
            Log.d("TtsDebug", "onEndPageForTTs = " + isRightSide);

            Log.d("TtsDebug", "page no :" + currentPage);

            // Reaching the end of the page stops TTS instead of turning the page.
            mEpubView.EndTTS();

        }

        @Override
        public void OnGetSentenceForTTSOnUI(String sentence) {
            Log.d("TtsDebug", "OnGetSentenceForTTS");
            // Sentences arriving after the TTS fragment is destroyed are dropped.
            if (ttsFragment != null && !ttsFragment.isDestroy) {
                ttsFragment.setTTSString(sentence);
            }
        }

        @Override
        public void OnSearchStatusOnUI(int status, int progress, Object searchResult) {
            // The engine hands back an untyped object, so this cast relies on it always being a
            // list of search items. A null result would throw on size().
            ArrayList<BDBePubSearchItem> searchList = (ArrayList<BDBePubSearchItem>) searchResult;

            Log.i("EpubViewer", "Search Result : " + searchList.size());

            if (searchList.size() > 0) {

                // One broadcast is sent per hit. FLAG_RECEIVER_REGISTERED_ONLY limits delivery to
                // receivers registered at runtime, so no manifest receivers are started.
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

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert)
                    .setMessage(R.string.alert_message_file_error)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A file error is not recoverable here. Closing the dialog ends the
                            // viewer activity.
                            getActivity().finish();
                        }
                    })
                    .show();

        }

        @Override
        public void OnXPathToCfiErrorOnUI(String annotationId) {
            Log.w("EpubViewer", "---------------------OnXPathToCfiErrorOnUI--------------------------- = " + annotationId);
            // Only the pending carried-over annotation is handled. Its row is force-deleted
            // because its position could not be converted, and the user is told which kind
            // (bookmark, highlight or memo) was lost.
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
            // Reports are refused for books whose store matches STORE_CODES[5].
            if (Const.STORE_CODES[5].equals(_bookInfo.storeId)) {
                Toast.makeText(getActivity(), getString(R.string.typing_error_report_unavailable), Toast.LENGTH_LONG).show();
            } else {
                // Connectivity is checked before the dialog opens and again on submit, since the
                // network can drop while the user is typing.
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

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing the keyboard's Done key submits the same as the report button.
                    // Returning true consumes every editor action, including ones other than Done.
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
                // Argument order must match the placeholders in the typing_error_desc resource
                // string. The read percent is sent with a literal "%" appended.
                String description = String.format(
                        getText(R.string.typing_error_desc).toString(),
                        _bookInfo.title, _bookInfo.ebookCode, _bookInfo.chapterNo,
                        fileName, _bookInfo.lastReadPercent + "%", selectedText,
                        paragraph, comment, _bookInfo.publishingName);
                String subject = String.format(getText(R.string.typing_error_title).toString(),
                        _bookInfo.title, _bookInfo.publishingName);
                typingErrorReport.setData(subject, description);
                Log.longMessage("EpubViewerTest", "===== typingErrorReport : " + typingErrorReport.toJson());

                // The reply comes back through this fragment's IConnListener methods under the key
                // "KEY_REPORT_TYPPING_ERROR".
                CremaRequest.send(getActivity(), CremaEPUBMainFragment.this, Const.TYPING_ERROR_URL,
                        typingErrorReport, "KEY_REPORT_TYPPING_ERROR", new CremaDataSet(ReqTypingErrorReport.class));
            }
        }

    }

}
