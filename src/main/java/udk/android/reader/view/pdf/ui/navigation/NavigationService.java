/*
 * Drives a PDF reader's navigation bar. It listens to the text search and bookmark services of a
 * PDFView and shows exactly one of three panels (page, search, bookmark), and it keeps the page
 * number, zoom percentage, quick bar text and a back/forward page history in step with the view.
 * clearInit must run before anything else: it binds both services, looks up child views by
 * PDFUIViewEnvironment IDs and wires the click and seek handlers; clearDispose unregisters from
 * both services. onOpened, onPageChanged, onZoomChanged, onPDFViewModeChanged and onClosed are the
 * entry points for view events. Most view writes are posted to rootView so they run on its UI
 * thread, while bookmark counts, outline titles and quick bar text are worked out on background
 * threads.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkEvent;
import udk.android.reader.pdf.BookmarkListener;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.pdf.Outline;
import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.res.Message;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

public class NavigationService implements BookmarkListener, TextSearchListener {

    /**
     * Names the two panels inside the page navigation view that replace each other;
     * activateSubMode shows one and hides the other.
     */
    public static enum SubMode {
        THUMBNAIL, ZOOM
    }

    /**
     * These constants are stored by clearInit and handed back by getThumbnailType; nothing in this
     * class branches on them.
     */
    public static int THUMBNAIL_TYPE_NOIMAGE = 1;
    public static int THUMBNAIL_TYPE_FROM_ASSET = 2;
    public static int THUMBNAIL_TYPE_AUTOGENERATE = 3;

    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
    private List<NavigationListener> listeners = new ArrayList<NavigationListener>();
    private TextSearchService textSearchService;
    BookmarkService bookmarkService;
    private int thumbnailType;
    
    /**
     * The container passed to clearInit: every findViewById lookup and every post() to the UI
     * thread goes through it.
     */
    View rootView;
    PDFView pdfView;
    
    private PageNavigationExView pageNavView;
    private SearchNavigationExView searchNavView;
    private BookmarkNavigationExView bookmarkNavView;
    NavigationQuickBar navigationQuickBar;
    
    // /////// Category : Search ////////
    TextView searchStateView;
    TextView searchStateDetailView;
    
    // /////// Category : Bookmark ////////
    private ImageView bookmarkActionButton;

    // /////// Category : History ////////
    private ImageView historyBackwardButton;
    private ImageView historyForwardButton;
    /**
     * Pages visited, oldest first, capped at LibConfiguration.NAVIGATION_HISTORY_SAVE_MAX entries;
     * null until the first pushHistory and again after onClosed.
     */
    private LinkedList<Integer> historyStack;
    /**
     * Index of the current page within historyStack; onClosed sets it to -1 so that backward is
     * impossible and the next push lands at index 0.
     */
    private int historyIndex;
    /**
     * Page that a back or forward step is moving to; while non-zero, the next pushHistory consumes
     * the page change instead of recording it.
     */
    private int pendingHistoryTarget;

    // /////// Category : PageGoto ////////
    private AlertDialog gotoDialog;
    private TextView currentPageView;
    private TextView totalPageView;

    // /////// Category : Zooming
    private TextView zoomPercentView;
    SeekBar zoomSeekBar;
    private View zoomButton;
    private View thumbnailSubModeView;
    private View zoomSubModeView;

    // /////// Category : MiscView ////////
    private TextView pageModeView;

    // Outlines keyed by destination page, loaded lazily (can be null)
    SparseArray<Outline> outlinesByPage;

    // //////////////////////////////////////////////////////////////////////////
    // Methods
    // //////////////////////////////////////////////////////////////////////////
    public void activateSubMode(SubMode mode) {
        // The chosen view becomes VISIBLE and the other GONE; a mode matching neither branch
        // leaves activateTarget null, so both views end up GONE.
        View[] subModeViews = new View[] { thumbnailSubModeView, zoomSubModeView };
        View activateTarget = null;
        if (mode == SubMode.THUMBNAIL) {
            activateTarget = thumbnailSubModeView;
        } else if (mode == SubMode.ZOOM) {
            activateTarget = zoomSubModeView;
        }

        for (View view : subModeViews) {
            if (view == activateTarget) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void addListener(NavigationListener listener) {
        // The contains check keeps a listener that is added twice from being notified twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public boolean canHistoryBackward() {
        // False both for -1 (after onClosed) and for 0 (already at the oldest entry).
        return this.historyIndex > 0;
    }

    public boolean canHistoryForward() {
        // The null check is needed because onClosed drops the stack; for example, size 3 with
        // index 1 gives true, while index 2 gives false.
        return this.historyStack != null && this.historyIndex < this.historyStack.size() - 1;
    }

    public void clearDispose() {
        // Counterpart of clearInit; after this call, search and bookmark events no longer reach
        // this object.
        this.textSearchService.removeListener(this);
        this.bookmarkService.removeListener(this);
    }

    /**
     * Every other method reads fields set here, so this has to run first, and uiContainer has to
     * contain all of the looked-up IDs.
     */
    public void clearInit(final View uiContainer, final PDFView pdfView, int thumbnailType) {
        final NavigationService m = this;

        // Register listener
        this.textSearchService = pdfView.getTextSearchService();
        this.textSearchService.addListener(this);

        this.bookmarkService = pdfView.getBookmarkService();
        this.bookmarkService.addListener(this);
        
        this.thumbnailType = thumbnailType;

        // Attach all ui views
        this.rootView = uiContainer;
        this.pdfView = pdfView;
        
        this.pageNavView = (PageNavigationExView) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE);
        this.searchNavView = (SearchNavigationExView) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_SEARCH);
        this.bookmarkNavView = (BookmarkNavigationExView) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_BOOKMARK);
        
        // Without the flag, navigationQuickBar stays null, and updateQuickBar checks for that.
        if (PDFUIViewEnvironment.USE_NAVIGATION_QUICKBAR) {
            this.navigationQuickBar = (NavigationQuickBar) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_QUICKBAR);
            this.navigationQuickBar.setListener(new NavigationQuickBar.NavigationQuickBarListener() {
                
                @Override
                public void onUserInteracting(int page) {
                    // The thumbnail strip follows the quick bar only while the page panel is the
                    // visible one.
                    if (m.pageNavView.getVisibility() == View.VISIBLE) {
                        m.pageNavView.focusItem(page);
                    }
                }
                
                @Override
                public void onUserInteractionEnd(int page) {
                    if (m.pageNavView.getVisibility() == View.VISIBLE) {
                        m.pageNavView.focusItem(page);
                    }
                }
            });
        }

        // Search
        View stopSearchingView = this.searchNavView.findViewById(PDFUIViewEnvironment.ID_NAV_SEARCH_STOP);
        stopSearchingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only asks the service to stop; switching back to the page panel happens in
                // onTextSearchDisposed once the service reports the disposal.
                m.textSearchService.disposeSearch();
            }
        });

        this.searchStateDetailView = (TextView) this.searchNavView.findViewById(PDFUIViewEnvironment.ID_NAV_SEARCH_STATE_DETAIL);
        this.searchStateView = (TextView) this.searchNavView.findViewById(PDFUIViewEnvironment.ID_NAV_SEARCH_STATE);

        // Bookmark
        this.bookmarkActionButton = (ImageView) this.bookmarkNavView.findViewById(PDFUIViewEnvironment.ID_NAV_BOOKMARK_ACTION);
        this.bookmarkActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = m.rootView.getContext();
                // The service method is called with the message texts for the description prompt,
                // the added and deleted notices, and the two dialog buttons.
                m.bookmarkService.uiThreatBookmark(context, Message.PLEASE_INPUT_DESCRIPTION, Message.BOOKMARK_IS_ADDED, Message.BOOKMARK_IS_DELETED,
                        Message.CONFIRM, Message.CANCEL);
            }
        });

        View stopBookarkingView = this.bookmarkNavView.findViewById(PDFUIViewEnvironment.ID_NAV_BOOKMARK_STOP);
        stopBookarkingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leaving bookmark mode goes through the service; the panel switch is done in
                // onBookmarkDeactivated.
                m.bookmarkService.deactivate();
            }
        });

        // History
        this.historyBackwardButton = (ImageView) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD);
        // Taps land on a separate hit view; the ImageView itself is kept only so
        // updateHistoryButtons can enable it and change its icon.
        uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_BACKWARD_HIT).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                m.historyBackward();
            }
        });
        this.historyForwardButton = (ImageView) uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_FORWARD);
        uiContainer.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_HISTORY_FORWARD_HIT).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                m.historyForward();
            }
        });

        // Goto
        View gotoButton = this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_GOTO);
        gotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                uiGoto();
            }
        });
        this.currentPageView = (TextView) this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_DISP_CURRENT_PAGE);
        this.totalPageView = (TextView) this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_DISP_TOTAL_PAGE);

        // Zoom
        this.zoomButton = pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_ZOOM);
        this.zoomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                m.toggleSubMode();
            }
        });

        this.zoomPercentView = (TextView) this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_DISP_ZOOM);
        this.thumbnailSubModeView = this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_SUBMODE_THUMB);
        this.zoomSubModeView = this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_SUBMODE_ZOOM);
        this.zoomSeekBar = (SeekBar) this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_ZOOM_PROGRESS);
        this.zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, as a preview; the zoom itself is applied on
                // release in onStopTrackingTouch. A zoom of 1.257 shows as "125%" because the cast
                // truncates.
                if (fromUser) {
                    m.zoomPercentView.setText("" + (int) (m.pdfView.getZoomForProgress(progress, seekBar.getMax()) * 100) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Guards against zooming when no document is open.
                if (m.pdfView.isOpened()) {
                    m.pdfView.zoom(m.pdfView.getZoomForProgress(seekBar.getProgress(), seekBar.getMax()));
                }
            }
        });

        // The page-mode label exists only with this flag; otherwise pageModeView stays null, which
        // onOpened and onPDFViewModeChanged check.
        if (LibConfiguration.USE_UI_NAVIGATION_MENU_PAGELAYOUT) {
            this.pageModeView = (TextView) this.pageNavView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGEMODE);
            this.pageModeView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    PDFView pdfView = m.pdfView;
                    // Tapping returns to PDF mode from any other mode, such as text reflow or
                    // thumbnails, and does nothing in PDF mode.
                    if (pdfView.getViewMode() != PDFView.ViewMode.PDF) {
                        pdfView.changeViewMode(PDFView.ViewMode.PDF);
                    }
                }
            });
        }
    }
   

    public SubMode getSubMode() {
        // The sub mode is read from visibility rather than a stored field; null means neither
        // panel is shown, and toggleSubMode then picks THUMBNAIL.
        if (this.thumbnailSubModeView.getVisibility() == View.VISIBLE) {
            return SubMode.THUMBNAIL;
        } else if (this.zoomSubModeView.getVisibility() == View.VISIBLE) {
            return SubMode.ZOOM;
        } else {
            return null;
        }
    }

    public int getThumbnailType() {
        return this.thumbnailType;
    }

    public void historyBackward() {
        if (canHistoryBackward()) {
            // pendingHistoryTarget is set before gotoPage so that, when the page change comes back
            // through onPageChanged, pushHistory neither records the page again nor trims forward
            // entries. With stack [3,7,9] and index 2, this moves to index 1 and page 7, and 9
            // stays reachable forward.
            this.historyIndex--;
            this.pendingHistoryTarget = this.historyStack.get(this.historyIndex);

            LogUtil.d("## HISTORY BACK " + this.pendingHistoryTarget + " SIZE " + this.historyStack.size());
            gotoPage(this.pendingHistoryTarget);
        }
    }

    public void historyForward() {
        if (canHistoryForward()) {
            // Mirror of historyBackward: the target is marked pending so the resulting page change
            // leaves the stack untouched.
            this.historyIndex++;
            this.pendingHistoryTarget = this.historyStack.get(this.historyIndex);

            gotoPage(this.pendingHistoryTarget);
        }
    }

    public void invalidateThumbnails() {
        // Each of the three panels has its own thumbnail view, so all three are invalidated
        // together.
        this.pageNavView.getThumbView().invalidateData();
        this.searchNavView.getThumbView().invalidateData();
        this.bookmarkNavView.getThumbView().invalidateData();
    }

    public boolean isBookmarkActivated() {
        // isShown also requires every ancestor to be visible, so this is false while the whole
        // navigation bar is hidden, even if the bookmark panel is the selected one.
        return this.bookmarkNavView.isShown();
    }

    public boolean isBookmarkEnabled() {
        // The enabled state lives on the menu button itself and is set by uiSetBookmarkEnable.
        ImageView bookmarkButton = (ImageView) rootView.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_BOOKMARK);
        return bookmarkButton.isEnabled();
    }

    public boolean isSearchActivated() {
        return this.searchNavView.isShown();
    }

    // //////////////////////////////////////////////////////////////////////////
    // Listeners
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void onBookmarkActivated(BookmarkEvent event) {
        // Entering bookmark mode ends any running search first, so the search panel cannot be left
        // active alongside it.
        this.textSearchService.disposeSearch();

        this.pageNavView.setVisibility(View.GONE);
        this.searchNavView.setVisibility(View.GONE);
        this.bookmarkNavView.setVisibility(View.VISIBLE);

        updateBookmarkIcon();
    }

    @Override
    public void onBookmarkDeactivated(BookmarkEvent event) {
        // Returns to the page panel, notifies listeners with a null argument, then asks the view
        // to redraw.
        this.pageNavView.setVisibility(View.VISIBLE);
        this.searchNavView.setVisibility(View.GONE);
        this.bookmarkNavView.setVisibility(View.GONE);

        for (NavigationListener listener : this.listeners) {
            listener.onBookmarkViewClosed(null);
        }

        this.pdfView.requestRendering();
    }

    @Override
    public void onBookmarkLinkRequested(BookmarkEvent event) {
    }

    @Override
    public void onBookmarkUpdated(BookmarkEvent event) {
        updateBookmarkIcon();
        
        updateBookmarkInfo();
    }

    public void onClosed() {
        // Drops the cached outlines and the history; an index of -1 makes canHistoryBackward false
        // and lets the first push after reopening start at index 0.
        this.outlinesByPage = null;
        this.historyStack = null;
        this.pendingHistoryTarget = 0;
        this.historyIndex = -1;
    }

    public void onOpened(final int page) {
        // The outline cache is cleared at once so the quick bar cannot show titles from the
        // previous document; the UI refresh is queued on rootView, and any exception thrown while
        // posting is only logged.
        this.outlinesByPage = null;
        
        try {
            final NavigationService m = this;
            this.rootView.post(new Runnable() {
    
                @Override
                public void run() {
                    m.updateZoomProgress();
                    m.refreshPageInfo(true, true);
                    m.updateQuickBar();
                    
                    if (m.pageModeView != null) {
                        // The label reflects the global LibConfiguration.DOUBLE_PAGE_VIEWING flag,
                        // not a per-view setting.
                        m.pageModeView.setText(LibConfiguration.DOUBLE_PAGE_VIEWING ? "DP" : "SP");
                    }
                    
                    // The opening page becomes the first history entry, and the buttons are
                    // refreshed right after so they match the new stack.
                    m.pushHistory(page);
                    m.updateHistoryButtons();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void onPDFViewModeChanged() {
        updateZoomProgress();
        refreshPageInfo(true, true);

        if (this.pageModeView != null) {
            this.pageModeView.setText(LibConfiguration.DOUBLE_PAGE_VIEWING ? "DP" : "SP");
        }
    }
    
    public void onPageChanged(int page) {
        // pushHistory runs synchronously, before the posted updateHistoryButtons, so the buttons
        // see the updated stack; refreshPageInfo(true, false) rewrites only the page text.
        updateBookmarkIcon();
        pushHistory(page);

        refreshPageInfo(true, false);
        updateQuickBar();

        final NavigationService m = this;
        this.rootView.post(new Runnable() {

            @Override
            public void run() {
                m.updateHistoryButtons();
            }
        });
    }

    @Override
    public void onTextSearchDisposed(TextSearchEvent event) {
        final NavigationService m = this;
        this.rootView.post(new Runnable() {

            @Override
            public void run() {
                // Acts only if the search panel is the one showing. When onBookmarkActivated
                // disposes a search, it hides the search panel before this posted code runs, so
                // the bookmark panel stays.
                if (m.searchNavView.getVisibility() == View.VISIBLE) {
                    m.pageNavView.setVisibility(View.VISIBLE);
                    m.searchNavView.setVisibility(View.GONE);
                    m.bookmarkNavView.setVisibility(View.GONE);

                    for (NavigationListener listener : m.listeners) {
                        listener.onSearchViewClosed(null);
                    }
                }
            }
        });
    }

    @Override
    public void onTextSearchFinished(TextSearchEvent event) {
        updateSearchState();
    }

    @Override
    public void onTextSearchStarted(TextSearchEvent event) {
        // Shows the counters at once, switches panels on the UI thread, then polls every second on
        // a separate thread until isSearchingNow turns false.
        updateSearchState();
        final NavigationService m = this;
        this.rootView.post(new Runnable() {

            @Override
            public void run() {
                m.pageNavView.setVisibility(View.GONE);
                m.bookmarkNavView.setVisibility(View.GONE);
                m.searchNavView.setVisibility(View.VISIBLE);
            }
        });

        new Thread() {

            @Override
            public void run() {
                // An exception from sleep is logged and the loop keeps polling.
                while (m.textSearchService.isSearchingNow()) {
                    updateSearchState();

                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignore) {
                        LogUtil.e(ignore);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onTextSearchedInPage(TextSearchEvent event) {
        updateSearchState();
    }

    public void onZoomChanged() {
        // A zoom change touches only the slider and the percentage text, not the page text.
        updateZoomProgress();
        refreshPageInfo(false, true);
    }

    public void removeListener(NavigationListener listener) {
        this.listeners.remove(listener);
    }

    public void toggleSubMode() {
        // Goes from THUMBNAIL to ZOOM; anything else, including no visible panel, goes to
        // THUMBNAIL.
        if (getSubMode() == SubMode.THUMBNAIL) {
            activateSubMode(SubMode.ZOOM);
        } else {
            activateSubMode(SubMode.THUMBNAIL);
        }
    }

    /**
     * Builds a dialog around a single-line EditText; either the keyboard Go action or the positive
     * button passes the text to gotoLabel, and every exit path clears gotoDialog.
     */
    public void uiGoto() {
        final NavigationService m = this;
        Context context = rootView.getContext();

        final EditText edit = new EditText(context);
        edit.setImeOptions(EditorInfo.IME_ACTION_GO);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null event; a hardware Enter sends a down
                // and an up event, and acting only on the up jumps once. Returning true consumes
                // both.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (m.gotoDialog != null && m.gotoDialog.isShowing()) {
                        m.gotoDialog.dismiss();
                    }

                    gotoLabel(edit.getText().toString());
                    m.gotoDialog = null;
                }

                return true;
            }
        });
        edit.setSingleLine();
        // The white background applies only when SystemUtil reports that the current theme needs
        // it.
        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            edit.setBackgroundColor(Color.WHITE);
        }

        this.gotoDialog = new AlertDialog.Builder(context).setTitle(Message.PLEASE_INPUT_PAGE_TO_GO).setView(edit).setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                gotoLabel(edit.getText().toString());
                m.gotoDialog = null;
            }
        }).setNegativeButton(Message.CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                m.gotoDialog = null;
            }
        }).show();
    }

    public void uiSetBookmarkEnable(boolean enable) {
        ImageView bookmarkButton = (ImageView) rootView.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_BOOKMARK);
        bookmarkButton.setEnabled(enable);
        // The icon name follows the enabled state so the disabled look matches the button's state.
        bookmarkButton.setImageBitmap(BitmapService.getInstance().getIcon(enable ? "butt_bookmark" : "butt_bookmark_disabled"));
    }

    public void updateMenuInfo() {
        // Show TOC description
        final NavigationService m = this;
        // The table-of-contents view is optional; the outline is fetched off the UI thread, and
        // when none is found the view keeps its earlier text.
        final TextView tocInfoView = (TextView) m.rootView.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_TOC_INFO);
        if (tocInfoView != null) {
            new Thread() {
                @Override
                public void run() {
                    final Outline outline = m.pdfView.getOutlineService().instantGetOutline(m.pdfView.getPage());
                    if (outline != null) {
                        m.rootView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                tocInfoView.setText("" + outline.getTitle());
                            }
                        });
                    }
                };
            }.start();
        }

        // Show number of bookmarks
        updateBookmarkInfo();
    }

    public void updateZoomProgress() {
        // Recomputes the slider position from the view's current zoom, on the bar's own max scale.
        int progress = pdfView.getZoomProgress(zoomSeekBar.getMax());
        zoomSeekBar.setProgress(progress);
    }
    
    /**
     * Zoom is read on the calling thread: text zoom in text reflow mode, page zoom otherwise. When
     * updateZoom is false, 0 is passed and applyPageInfo ignores it.
     */
    final void refreshPageInfo(boolean updatePage, boolean updateZoom) {
        if (pdfView.isOpened()) {
            if (updateZoom) {
                applyPageInfo(updatePage, updateZoom, pdfView.getViewMode() == PDFView.ViewMode.TEXTREFLOW ? pdfView.getTextZoom() : pdfView.getZooming());
            } else {
                applyPageInfo(updatePage, updateZoom, 0);
            }
        }
    }

    private void applyPageInfo(final boolean updatePage, final boolean updateZoom, final float zoom) {
        if (pdfView.isOpened()) {
            final NavigationService m = this;
            rootView.post(new Runnable() {
    
                @Override
                public void run() {
                    if (updatePage) {
                        // The page label is appended only without the quick bar, which shows
                        // labels itself. Page 5 labelled "iv" reads "5(iv)", with no label just
                        // "5", and the total reads e.g. "/120".
                        String label = !PDFUIViewEnvironment.USE_NAVIGATION_QUICKBAR ? m.pdfView.getPageLabel() : null;
                        String labelDesc = AssignChecker.isAssigned(label) ? "(" + label + ")" : "";
                        currentPageView.setText("" + m.pdfView.getPage() + labelDesc);
                        totalPageView.setText("/" + m.pdfView.getPageCount());
                    }

                    if (updateZoom) {
                        // A zoom of 1.25 becomes "125%".
                        zoomPercentView.setText("" + (int) (zoom * 100) + "%");
                    }
                }
            });
        }
    }
    
    private void updateBookmarkInfo() {
        // The count is queried off the UI thread, and only a positive count is written to the
        // view.
        final TextView bookmarkInfoView = (TextView) rootView.findViewById(PDFUIViewEnvironment.ID_NAV_MENU_BOOKMARK_INFO);
        if (bookmarkInfoView != null) {
            final NavigationService m = this;
            new Thread() {
                @Override
                public void run() {
                    final int count = m.bookmarkService.getCountOfBookmark(rootView.getContext(), m.pdfView.getPdfPath());
                    if (count > 0) {
                        m.rootView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                bookmarkInfoView.setText("" + count);
                            }
                        });
                    }
                };
            }.start();
        }
    }

    private void updateSearchState() {
        final NavigationService m = this;

        // The counters are read on the calling thread, which may be the polling thread, and the
        // text is set on the UI thread. A total of 0 shows the ready label; otherwise, for
        // example, SEARCHED followed by "3 / 10".
        final int doc = this.textSearchService.getNowSearchedTotal();
        final int total = this.textSearchService.getNowProcessingTotal();
        final boolean isFinished = !this.textSearchService.isSearchingNow();

        this.rootView.post(new Runnable() {

            @Override
            public void run() {
                if (total == 0) {
                    m.searchStateDetailView.setText(PDFUIViewEnvironment.LABEL_SEARCH_READY);
                } else {
                    m.searchStateDetailView.setText(Message.SEARCHED + " " + doc + " / " + total);
                }

                if (isFinished) {
                    m.searchStateView.setText(Message.SEARCH_DONE);
                } else {
                    m.searchStateView.setText(Message.SEARCHING);
                }
            }
        });
    }

    /**
     * Creates the stack on first use. Stack [2,5,8] at index 0 followed by a jump to 11 gives
     * [2,11] at index 1: forward entries are dropped before the push. The oldest entry is removed
     * once the size passes the maximum.
     */
    private void pushHistory(int page) {
        if (this.historyStack == null) {
            this.historyStack = new LinkedList<Integer>();
        }

        // A pending target means this change came from historyBackward or historyForward; it is
        // consumed and nothing is recorded.
        if (this.pendingHistoryTarget > 0) {
            this.pendingHistoryTarget = 0;
        } else {
            // Clear history that is currently useless
            while (this.historyStack.size() - 1 > this.historyIndex) {
                this.historyStack.removeLast();
            }

            // Push
            this.historyStack.add(page);
            if (this.historyStack.size() > LibConfiguration.NAVIGATION_HISTORY_SAVE_MAX) {
                this.historyStack.removeFirst();
            }

            // reset
            this.pendingHistoryTarget = 0;
            this.historyIndex = this.historyStack.size() - 1;
        }
    }

    private void updateBookmarkIcon() {
        // Runs only while the bookmark panel is visible; the icon shows remove if the current page
        // already has a bookmark and add otherwise.
        if (this.bookmarkNavView.getVisibility() == View.VISIBLE) {
            final NavigationService m = this;
            this.rootView.post(new Runnable() {

                @Override
                public void run() {
                    Bookmark bookmark = m.bookmarkService.getBookmarkOfPage(m.rootView.getContext(), m.pdfView.getPage());
                    m.bookmarkActionButton.setImageBitmap(BitmapService.getInstance().getIcon(bookmark != null ? "btn_nav_remove_bookmark" : "btn_nav_add_bookmark"));
                }
            });
        }
    }
    
    /**
     * Builds the quick bar text on a daemon thread. A label of "12" and a title of "Intro" give
     * "12 - Intro"; with neither, the file name after the last separator is used, so
     * "docs/report.pdf" gives "report.pdf".
     */
    private void updateQuickBar() {
        if (PDFUIViewEnvironment.USE_NAVIGATION_QUICKBAR && this.navigationQuickBar != null) {
            final NavigationService m = this;
            Thread t = new Thread() {

                @Override
                public void run() {
                    m.navigationQuickBar.setProgress(m.pdfView.getPage(), m.pdfView.getPageCount());
                    
                    String info = "";
                    String label = m.pdfView.getPageLabel(m.pdfView.getPage());
                    if (AssignChecker.isAssigned(label)) {
                        info += label;
                    }
                    
                    String title = m.findOutlineTitle(m.pdfView.getPage());
                    if (AssignChecker.isAssigned(title)) {
                        info += (AssignChecker.isAssigned(info) ? " - " : "") + title;
                    }
                    
                    if (AssignChecker.isEmpty(info)) {
                        String path = m.pdfView.getPdfPath();
                        if (AssignChecker.isAssigned(path) && path.indexOf(File.separator) >= 0) {
                            path = path.substring(path.lastIndexOf(File.separator) + 1);
                        }
                        
                        info = AssignChecker.isEmpty(path) ? "" : path;
                    }
                    
                    final String text = info;
                    m.rootView.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            m.navigationQuickBar.setText(text);
                        }
                    });
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }
    
    /**
     * When the cache is missing and a document is open, a loader thread is started and not waited
     * for, so the lookup below sees whatever the cache holds at that moment. Outlines at pages 1,
     * 4 and 9, looked up for page 7, give the one at 4.
     */
    private String findOutlineTitle(int page) {
        if (this.outlinesByPage == null && this.pdfView.isOpened()) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        List<Outline> outlines = pdfView.getOutlineService().instantGetAllOutlines();
                        SparseArray<Outline> outlinesByPage = new SparseArray<Outline>();
                        // Lists of one or zero outlines leave the map empty, but the empty map is
                        // still stored, so no reload is started until onOpened or onClosed clears
                        // it. Outlines sharing a destination page overwrite each other, and the
                        // last one wins.
                        if (outlines != null && outlines.size() > 1) {
                            for (Outline outline : outlines) {
                                outlinesByPage.put(outline.getDestPage(), outline);
                            }
                        }
                        
                        NavigationService.this.outlinesByPage = outlinesByPage;
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
        
        Outline outline = null;
        if (!AssignChecker.isEmpty(this.outlinesByPage) && this.outlinesByPage.size() >= 2) {
            // Walks back from the page down to page 1 and takes the nearest outline that starts at
            // or before it.
            for (int i = page; i > 0; i--) {
                outline = this.outlinesByPage.get(i);
                if (outline != null) {
                    break;
                }
            }
        }
        
        return outline != null ? outline.getTitle() : null;
    }

    private void updateHistoryButtons() {
        // Each button's enabled state and icon are derived from the same check, so they always
        // agree.
        this.historyBackwardButton.setEnabled(canHistoryBackward());
        this.historyBackwardButton.setImageBitmap(BitmapService.getInstance().getIcon(canHistoryBackward() ? "butt_history_backward" : "butt_history_backward_disabled"));

        this.historyForwardButton.setEnabled(canHistoryForward());
        this.historyForwardButton.setImageBitmap(BitmapService.getInstance().getIcon(canHistoryForward() ? "butt_history_forward" : "butt_history_forward_disabled"));
    }

    // //////////////////////////////////////////////////////////////////////////
    // Proxies
    // //////////////////////////////////////////////////////////////////////////
    final void requestRendering() {
        this.pdfView.requestRendering();
    }

    final void updateFit(int faceType) {
        // Fitting applies to the page view, so thumbnail mode is left first.
        if (this.pdfView.getViewMode() == PDFView.ViewMode.THUMBNAIL) {
            this.pdfView.changeViewMode(PDFView.ViewMode.PDF);
        }

        this.pdfView.updateFitDirectly(faceType);
    }

    final void gotoPage(int page) {
        // Jumping to a page leaves thumbnail mode first so the page itself is shown.
        if (this.pdfView.getViewMode() == PDFView.ViewMode.THUMBNAIL) {
            this.pdfView.changeViewMode(PDFView.ViewMode.PDF);
        }

        this.pdfView.page(page);
    }

    private void gotoLabel(String label) {
        // A page label match wins. If there is none (a result of 0 or less), the text is parsed as
        // a plain number, so "iv" resolves through labels and "12" falls back to page 12. If
        // parsing fails, the value from getPageForLabel is passed on unchanged.
        int page = this.pdfView.getPageForLabel(label);
        if (page <= 0) {
            try {
                page = Integer.parseInt(label);
            } catch (Exception ignore) {
                LogUtil.e(ignore);
            }
        }

        gotoPage(page);
    }
}
