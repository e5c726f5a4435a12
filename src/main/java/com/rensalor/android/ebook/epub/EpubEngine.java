package com.rensalor.android.ebook.epub;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;

import com.rensalor.android.ebook.AnnotationDelegator;
import com.rensalor.android.ebook.AnnotationEventListener;
import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.CustomViewDelegator;
import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.android.ebook.EBookFragmentIdentifier;
import com.rensalor.android.ebook.EBookFrgIdFactory;
import com.rensalor.android.ebook.EBookLoadingEventListener;
import com.rensalor.android.ebook.FindTextMatchItem;
import com.rensalor.android.ebook.PageNavigationEventListener;
import com.rensalor.android.ebook.PageNavigationInfo;
import com.rensalor.android.ebook.PageRenderer;
import com.rensalor.android.ebook.PageRenditionInfo;
import com.rensalor.android.ebook.PageTouchEventListener;
import com.rensalor.android.ebook.ReaderSettings;
import com.rensalor.android.ebook.ReaderSettingsDelegator;
import com.rensalor.android.ebook.SelectionInfo;
import com.rensalor.android.ebook.SentenceIterateListener;
import com.rensalor.android.ebook.TextSearchEventListener;
import com.rensalor.ebook.EBook;
import com.rensalor.ebook.EBookTocItem;
import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.model.NavItem;
import com.rensalor.ebook.epub.model.Rendition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpubEngine extends EBookEngine {
    
    private static final Logger sLogger = LoggerFactory.getLogger(EpubEngine.class.getSimpleName());
    
    /**
     * Returned by PageNavInfoImpl for the page count, current page and last page while the book is
     * not yet paginated; real page numbers start at startingPageNo, which is 1, so 0 cannot be
     * mistaken for a page.
     */
    private static final int PAGE_NO_WRONG = 0;
    
    /**
     * addToHistory drops the oldest entry once the list grows past this size, so at most 30
     * positions are kept and the back/forward cursor stays within them.
     */
    private static final int HISTORY_LIMIT = 30;
    
    /**
     * Number of on-screen views. getViewManager picks a view by spine index modulo this count, so
     * with 2 views even items use view 0 and odd items use view 1; two adjacent items shown as a
     * spread therefore never share a view.
     */
    private static final int DEFAULT_VIEWING_COUNT = 2; // spread
    
    /**
     * Number of hidden worker views. It also sizes mAvailable and mOccupied, so a background task
     * holds at most this many item loads at once; with 1 worker, items are paginated or searched
     * one after another.
     */
    private static final int DEFAULT_WORKER_COUNT = 1; // calculation
    
    /**
     * onLoadUrl treats a link as a book-internal file link when it starts with "./", "../" or a
     * word character and contains an extension matched by "\.x*html*", such as ".htm", ".html" or
     * ".xhtml". The match may be followed by a "#fragment".
     */
    private static final String REGEX_FRAGMENT_URI = "^(\\./|\\.\\./|\\w).+(\\.x*html*).*";
    
    /**
     * Used for resources and the current screen orientation; mView is the host view that shows and
     * hides the loading indicator and supplies the scroll offset used to translate tap and
     * selection coordinates.
     */
    private Context     mContext;
    private EpubView    mView;
    
    /**
     * Resolved lazily by getReaderSettings and then kept, so the first resolution decides which
     * settings object the engine reads.
     */
    private ReaderSettings  mReaderSettings;
    /**
     * Handler bound to the main looper; background tasks and view callbacks post listener
     * notifications and view requests through it so they run on the UI thread.
     */
    private Handler         mMainHandler;
    
    private EpubLayout                  mLayout;
    /**
     * Built lazily by getPreferenceSettings from the reader settings and passed into every view
     * load. applyReaderSettings sets it to null so the next load rebuilds it from the current
     * values.
     */
    private EpubXhtmlView.PreferenceSettings  mPrefSettings;
    /**
     * Optional host object. It is probed with instanceof for ReaderSettingsDelegator,
     * AnnotationDelegator and CustomViewDelegator, so one object can supply any combination of
     * these roles.
     */
    private Object                      mDelegator;
    /**
     * Created on the first addEngineEventListener call; each notification walks the list and calls
     * only the listeners implementing the interface that event belongs to.
     */
    private List<Object>                mEventListener;
    
    /**
     * Cached on first getPageProgression call; PaginationStrategy.init triggers that call, so it
     * is fixed for the loaded book.
     */
    private PageRenderer.PageProgression    mPageProgression;
    
    /**
     * Parallel lists: index i of mViewingManagerList wraps index i of mViewingViewList, and
     * likewise for the worker lists.
     */
    private List<EpubXhtmlView> mViewingViewList;
    private List<EpubXhtmlView> mWorkerViewList;
    
    private List<ViewManager>   mViewingManagerList;
    private List<ViewManager>   mWorkerManagerList;

    /**
     * mOccupied[i] is true while worker manager i is lent out; it is read and written only inside
     * code synchronized on this engine, and the semaphore permits count the false entries.
     */
    private boolean[]   mOccupied;
    
    private EpubFrgIdFactory        mFrgIdFactory;
    private PageNavigationInfo      mPageNavInfo;
    private PageRenditionInfo       mPageRendInfo;
    
    /**
     * mHistoryLocation is the index in mHistoryList of the position currently shown; backward and
     * forward moves shift it by one without changing the list.
     */
    private List<ForegroundHistoryItem>     mHistoryList;
    private int                             mHistoryLocation;

    /**
     * Supplies the spine resources, renditions and navigation data; most public navigation methods
     * do nothing until it is set.
     */
    private EpubResourceAdapter mAdapter;
    /**
     * Replaced in setAdapter and toggleSpread; any PaginatedItem held elsewhere belongs to
     * whichever strategy created it.
     */
    private PaginationStrategy  mPaginationStrategy;
    /**
     * Set when pagination is requested while the foreground page is still loading;
     * ForegroundState.updatePageReady starts pagination once all foreground views are ready and
     * paginate clears the flag.
     */
    private boolean             mPaginateRequested;
    
    /**
     * Describes what is on screen now: the PageSpec, its view managers and each view's loading
     * state.
     */
    private ForegroundState                 mForeState;
    private EpubViewingModelImpl            mModel;
    /**
     * The viewing manager whose view started the current text selection; createAnnotation uses it
     * for non-bookmark annotations.
     */
    private ViewManager                     mSelectingViewManager;
    
    
    /**
     * The launchers currently running; worker completion handlers compare their own launcher with
     * these fields so a replaced or stale task does not report results.
     */
    private BackgroundTaskLauncher  mCurrPaginateLauncher;
    private BackgroundTaskLauncher  mCurrFindTaskLauncher;
    
    /**
     * Custom-view state (for example full-screen media); it is filled only when the delegator
     * accepts the view, and hideCustomView checks mViewManagerShowingCustomView to decide whether
     * anything is shown.
     */
    private ViewManager                         mViewManagerShowingCustomView;
    private View                                mCustomViewShowing;
    private WebChromeClient.CustomViewCallback  mCustomViewCallback;
    private boolean                             mIsCustomViewHandledInClient;

    /**
     * Fair semaphore with one permit per worker view; obtainWorkerViewManager blocks on it, so
     * background loops wait here until a worker view is free.
     */
    private Semaphore   mAvailable;

    private int         mViewingCount;
    private int         mWorkerCount;

    /**
     * mIsSentenceGoing blocks long-press in viewing views; mPendingSentenceIterate asks
     * updatePageReady to restart iteration after moving to the next item. mSentenceIterateLimit is
     * a page number, and values of 0 or less disable it.
     */
    private boolean mIsSentenceGoing = false;
    private boolean mPendingSentenceIterate = false;
    private int     mSentenceIterateLimit;
    
    /**
     * Views and handler are created here, so the host can lay out getViewingViewList before
     * setAdapter is called.
     */
    public EpubEngine(Context context, EpubView view) {
        mContext = context;
        mView = view;

        init();
    }
    
    /**
     * The order matters: loadDefaultSettings sets the view counts that generateContentDocViews and
     * the semaphore and occupancy array are sized from.
     */
    private void init() {
        loadDefaultSettings();
        generateContentDocViews();
        initEngineState();
        
        // Bound to the main looper rather than the caller's thread, because AsyncTask background
        // threads also post through it.
        mMainHandler = new Handler(Looper.getMainLooper());
        
        mForeState = new ForegroundState();
        
        // Fair mode hands permits to waiting acquire calls in arrival order.
        mAvailable = new Semaphore(mWorkerCount, true);
        mOccupied = new boolean[mWorkerCount];
        Arrays.fill(mOccupied, false);
    }
    
    private void loadDefaultSettings() {
        mViewingCount = DEFAULT_VIEWING_COUNT; //TODO read from settings
        mWorkerCount = DEFAULT_WORKER_COUNT;
    }
    
    /**
     * Each viewing view gets a ViewingClient tied to its own manager, so callbacks know which
     * manager they came from. Worker views start in WORKER state without a client here;
     * PaginateWorker attaches one when it uses a worker view, and the advanced requests take
     * listeners instead.
     */
    private void generateContentDocViews() {
        mViewingViewList = new ArrayList<EpubXhtmlView>(mViewingCount);
        mViewingManagerList = new ArrayList<EpubEngine.ViewManager>(mViewingCount);
        int i;
        EpubXhtmlView view;
        ViewManager managner;
        ViewingClient client;
        for (i = 0; i < mViewingCount; ++i) {
            view = new EpubXhtmlView(mContext);
            managner = new ViewManager(view);
            client = new ViewingClient(managner);
            view.setEpubXhtmlViewClient(client);
            mViewingViewList.add(view);
            mViewingManagerList.add(managner);
        }
        
        mWorkerViewList = new ArrayList<EpubXhtmlView>(mWorkerCount);
        mWorkerManagerList = new ArrayList<EpubEngine.ViewManager>(mWorkerCount);
        for (i = 0; i < mWorkerCount; ++i) {
            view = new EpubXhtmlView(mContext);
            managner = new ViewManager(view, ContentDocViewingInfo.State.WORKER);
            mWorkerViewList.add(view);
            mWorkerManagerList.add(managner);
        }
        
        mModel = new EpubViewingModelImpl();
    }
    
    private void initEngineState() {
    }
    
    public EpubViewingModel getEpubViewingModel() {
        return mModel;
    }
    
    public List<EpubXhtmlView> getViewingViewList() {
        return mViewingViewList;
    }
    
    public List<EpubXhtmlView> getWorkerViewList() {
        return mWorkerViewList;
    }
    
    /**
     * Rejects null. The pagination strategy must be built before scanNavItems, because scanning
     * writes nav hooks and id maps into the strategy's items. The first display is posted rather
     * than run inline, so it happens after the caller returns.
     */
    public void setAdapter(EpubResourceAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException(new StringBuilder()
                .append("adapter must not be null.")
                .toString());
        }
        mAdapter = adapter;
        // PaginationStrategy.init reads mAdapter for the resource count and renditions, so
        // mAdapter is assigned just before this call.
        preparePaginationStrategy();
        
        NavInfo navInfo = adapter.getNavInfo();
        if (navInfo != null) {
            scanNavItems(navInfo.getTopNavItems());
        }
        
        mMainHandler.post(new DefaultLoader());
    }
    
    private void preparePaginationStrategy() {
        mPaginationStrategy = new PaginationStrategy();
    }
    
    /**
     * Prefers the delegator's settings and falls back to DefaultReaderSettings when there is no
     * ReaderSettingsDelegator or it returns null. The result is cached, so setEngineDelegator must
     * be called before anything triggers this, for example setAdapter through
     * PaginationStrategy.init.
     */
    ReaderSettings getReaderSettings() {
        if (mReaderSettings == null) {
            if (mDelegator != null && mDelegator instanceof ReaderSettingsDelegator) {
                mReaderSettings = ((ReaderSettingsDelegator)mDelegator).getReaderSettings();
            }
            if (mReaderSettings == null) {
                mReaderSettings = new DefaultReaderSettings();
            }
        }
        return mReaderSettings;
    }
    
    /**
     * Copies every reader setting into a PreferenceSettings once; colors go through getHtmlColor
     * and text alignment through getTextAlign, so 0 or unknown values become null.
     */
    private EpubXhtmlView.PreferenceSettings getPreferenceSettings() {
        if (mPrefSettings == null) {
            mPrefSettings = new EpubXhtmlView.PreferenceSettings(EpubXhtmlView.PreferenceSettings.SUPPORT_PREF_SET);

            final ReaderSettings readerSettings = getReaderSettings();
            mPrefSettings.setFontFaceMap(readerSettings.getFontFaceMap());
            mPrefSettings.setFontFamily(readerSettings.getFontFamily());
            mPrefSettings.setFontSize(readerSettings.getFontSize());
            mPrefSettings.setFontColor(getHtmlColor(readerSettings.getFontColor()));
            mPrefSettings.setBackgroundColor(getHtmlColor(readerSettings.getBackgroundColor()));
            mPrefSettings.setGutterWidth(readerSettings.getGutterWidth());
            mPrefSettings.setLeftMargin(readerSettings.getLeftMargin());
            mPrefSettings.setRightMargin(readerSettings.getRightMargin());
            mPrefSettings.setHeaderHeight(readerSettings.getHeaderHeight());
            mPrefSettings.setFooterHeight(readerSettings.getFooterHeight());
            mPrefSettings.setTextAlign(getTextAlign(readerSettings.getTextAlign()));
            mPrefSettings.setLineHeight(readerSettings.getLineHeight());
        }
        return mPrefSettings;
    }
    
    /**
     * Turns an ARGB int into a CSS "#rrggbb" string by dropping the first two hex digits (the
     * alpha byte): 0xFF336699 gives "ff336699", which becomes "#336699". A color of 0 yields null,
     * and a hex string shorter than two characters makes substring throw, which is logged and also
     * yields null.
     */
    private static String getHtmlColor(final int color) {
        String result = null;
        if (color != 0) {
            try {
                final String hexString = Integer.toHexString(color);
                result = "#" + hexString.substring(2);
            } catch (Exception e) {
                sLogger.debug("fail to convert color " + color + ". e=" + e);
            }
        }
        return result;
    }
    
    /**
     * Used when the spine gives no direction, "default", or a value other than "ltr" or "rtl".
     */
    private PageRenderer.PageProgression getDefaultPageProgression() {
        return PageRenderer.PageProgression.LTR;   //TODO temporary solution
    }
    
    /**
     * Maps reader-setting codes 1 to 4 to CSS text-align values; any other code, including the 0
     * from DefaultReaderSettings, gives null.
     */
    private String getTextAlign(final int textAlignValue) {
        String result = null;
        switch (textAlignValue) {
            case 1:
                result = "justify";
                break;
                
            case 2:
                result = "center";
                break;
                
            case 3:
                result = "left";
                break;
                
            case 4:
                result = "right";
                break;
                
        }
        return result;
    }
    
    /**
     * Anything other than ORIENTATION_PORTRAIT, including an undefined orientation, counts as
     * landscape.
     */
    Rendition.Orientation getScreenOrientation() {
        final boolean isPortrait = mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        return isPortrait? Rendition.Orientation.PORTRAIT : Rendition.Orientation.LANDSCAPE;
    }
    
    /**
     * Walks the navigation tree depth-first and skips entries with a negative spine index. Each
     * entry overwrites its item's navItemHooked, so the last entry visited for a spine item wins,
     * and a child visited after its parent replaces the parent's hook. Each href fragment id is
     * put into idOffsetMap with -1 as a placeholder page offset, so pagination knows which ids to
     * measure.
     */
    private void scanNavItems(List<NavItem> navItemList) {
        int index;
        PaginatedItem item;
        for (NavItem ni : navItemList) {
            index = ni.getSpineIndex();
            if (index < 0) {
                continue;
            }
            
            item = mPaginationStrategy.getItem(index);
            item.navItemHooked = ni;
            
            if (!TextUtils.isEmpty(ni.getHrefId())) {
                if (item.idOffsetMap == null) {
                    item.idOffsetMap = new HashMap<String, Integer>();
                }
                item.idOffsetMap.put(ni.getHrefId(), -1);
            }
            
            if (ni.getNavItems() != null) {
                scanNavItems(ni.getNavItems());
            }
        }
    }
    
    /**
     * Returns null without nav info. If the item has no hook, it walks back to the nearest earlier
     * item that has one and caches that hook on this item. If none is found, it falls back to the
     * first top-level entry, and that fallback is not cached.
     */
    private NavItem getNavItemHooked(PaginatedItem item) {
        NavItem result = null;
        final NavInfo navInfo = mAdapter.getNavInfo();
        if (navInfo != null) {
            if (item.navItemHooked == null) {
                PaginatedItem pi;       //TODO optimize
                for (int i = item.resItem.getIndex(); i >= 0; --i) {
                    pi = mPaginationStrategy.getItem(i);
                    if (pi.navItemHooked != null) {
                        item.navItemHooked = pi.navItemHooked;
                        result = item.navItemHooked;
                        break;
                    }
                }
                
                if (result == null) {
                    final List<NavItem> navItemList = navInfo.getTopNavItems();
                    if (navItemList != null && navItemList.size() > 0) {
                        result = navInfo.getItem(0);
                    }
                    
                }
            } else {
                result = item.navItemHooked;
            }
        }
        return result;
    }
    
    /**
     * Example with 2 viewing views: spine index 5 maps to manager 1 and index 6 to manager 0; an
     * item loaded into a manager replaces whatever that manager held.
     */
    private ViewManager getViewManager(PaginatedItem item) {
        final int index = item.resItem.getIndex() % mViewingManagerList.size();
        return mViewingManagerList.get(index);
    }
    
    /**
     * item and pendMovement are set before the load starts because ViewingClient.onPaginated reads
     * both when the view finishes; the outcome arrives only through the view's client callbacks.
     */
    private void loadItem(ViewManager vm, PaginatedItem item, PendingMovement pendMovement) {
        vm.item = item;
        vm.pendMovement = pendMovement;
        
        vm.view.loadResource(item.resItem, 
                item.layout, item.orientation, 
                item.portraitPlacement, item.landscapePlacement, 
                getPreferenceSettings());
        
        // callback when resource is completely loaded
    }
    
    /**
     * Loads after 1000 ms in landscape and on the next main-loop turn in portrait.
     */
    private void postLoadItem(final ViewManager vm, 
            final PaginatedItem item, final PendingMovement pendMovement) {
        
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadItem(vm, item, pendMovement);
            }
        },
        getScreenOrientation() == Rendition.Orientation.LANDSCAPE? 
                1000: 0);   // delayed in landscape
    }
    
    /**
     * Annotations are requested per resource, so the page rate in the fragment id is 0. Nothing
     * happens when the delegator is not an AnnotationDelegator.
     */
    private void loadAnnotationList(ViewManager viewMng) {
        if (mDelegator instanceof AnnotationDelegator) {
            final EpubResourceItem resItem = viewMng.item.resItem;
            final EpubFrgId frgId = new EpubPageFrgIdImpl(
                    resItem.getIndex(), resItem.getId(), 0f);   // rate gives no effect here
            List<AnnotationItem> annoList = ((AnnotationDelegator)mDelegator).
                    getAnnotationList(frgId);
            viewMng.view.loadAnnotationList(annoList);
        }
    }
    
    /**
     * Posted so the delegator is queried after the current pagination callback returns.
     */
    private void postLoadAnnoList(final ViewManager viewMng) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAnnotationList(viewMng);
            }
        });
    }
    
    /**
     * Single entry point for changing what is on screen. It computes the PageSpec, demotes all
     * viewing managers, binds the spec's items to managers, resets ForegroundState, then for each
     * item chooses between a full load, a repagination, a page move or immediate readiness.
     * ForegroundState reports the page ready only after every chosen view reaches READY.
     * storeHistory is false for history moves and internal refreshes so they do not add entries.
     */
    private void setForeground(final PaginatedItem reqItem, 
            final PendingMovement pendMovement,
            final boolean forceReload, final boolean forcePaginate,
            final boolean storeHistory) {
        
        final PageSpec pageSpec = mPaginationStrategy.getPageSpec(reqItem, pendMovement);
        // Every viewing manager drops to PREPARING first, so only managers in the new spec end up
        // FOREGROUND, and ViewingClient ignores load results from views that are no longer shown.
        for (ViewManager vm : mViewingManagerList) {
            backToPreparing(vm);
        }
        final PaginatedItem[] items = pageSpec.items;
        final ViewManager[] mngs = new ViewManager[items.length];
        int i;
        // The mapping is by spine index, so for a two-item spread the two items land on different
        // managers when there are 2 viewing views.
        for (i = 0; i < mngs.length; ++i) {
            mngs[i] = getViewManager(items[i]);
        }
        
        final ForegroundState foreState = mForeState;
        foreState.setPageSpec(pageSpec);
        // Also resets every view state to UNSET, so readiness of the previous page cannot carry
        // over.
        foreState.setViewManagers(mngs);
        
        PaginatedItem item;
        ViewManager vm;
        for (i = 0; i < items.length; ++i) {
            item = items[i];
            vm = mngs[i];
            vm.viewingState = ContentDocViewingInfo.State.FOREGROUND;
            // Reloads when forced or when the manager holds a different item; PaginatedItem.equals
            // compares resource items, so the same resource is not reloaded just because the
            // strategy was rebuilt.
            if (forceReload || !item.equals(vm.item)) {
                sLogger.trace("setForeground]forceReload:" + forceReload);
                mView.showLoadingView();
                // Above KitKat the load is posted (delayed by a second in landscape); on older
                // versions it runs immediately.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ) {
                    postLoadItem(vm, item, pageSpec.pendMoves[i]);
                }
                else {
                    loadItem(vm, item, pageSpec.pendMoves[i]);
                }
                // Marks the view LOADING; the first LOADING view of a page also fires the
                // loading-started callback.
                foreState.updateLoading(vm);        // TODO thread-safe logic ??
            } else {
                // For a reflowable item that is already loaded, repagination happens when forced
                // or when the placement the spec wants differs from the one the view applied, for
                // example after a spread toggle changed CENTER to LEFT. The pending move is stored
                // and runs in onPaginated.
                if (item.layout == Rendition.Layout.REFLOWABLE) {
                    if (forcePaginate 
                            || pageSpec.plcs[i] != vm.view.getAppliedPlacement()) {
                        sLogger.trace("setForeground]forcePaginate:" + forcePaginate);
                        mView.showLoadingView();
                        // Only a forced repagination hands the view fresh preference settings; a
                        // placement change reuses what the view already has.
                        if (forcePaginate) {
                            vm.view.paginate(getPreferenceSettings());
                        } else {
                            vm.view.paginate();
                        }
                        
                        vm.pendMovement = pageSpec.pendMoves[i];
                        foreState.updateMoving(vm);
                    } else {
                        // If the view has not finished paginating, the move is also stored so
                        // onPaginated runs it. doPendingMove returning false means the view is
                        // already at the target, so the view is marked ready instead of waiting
                        // for onPageMoved.
                        if (pageSpec.pendMoves[i] != null) {
                            if (!vm.view.isPaginated()) {
                                vm.pendMovement = pageSpec.pendMoves[i];
                            }
                            if (doPendingMove(vm, pageSpec.pendMoves[i])) {
                                foreState.updateMoving(vm);
                            } else {
                                sLogger.trace("setForeground]doPendingMove:false");
                                mView.showLoadingView();
                                foreState.updatePageReady(vm);
                            }
                        } else if (vm.view.getPageOffset() != 0) {
                            vm.view.setPageOffset(0);
                            foreState.updateMoving(vm);
                        } else {
                            // Already at page 0 with nothing to do: the view is marked ready now;
                            // the loading view is shown only if the view is not paginated yet.
                            sLogger.trace("setForeground]else vm.isReady():" + vm.isReady());
                            if (!vm.isReady()) {
                                mView.showLoadingView();
                            }
                            foreState.updatePageReady(vm);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                                reqHwRedraw(vm);
                            }
                            
                        }
                    }
                } else {
                    // Fixed-layout items that are already loaded have a single page and need no
                    // move, so they are ready at once.
                    foreState.updatePageReady(vm);
                }
            }
        }
        
        if (storeHistory) {
            addToHistory(reqItem, pendMovement);
        }
    }
    
    /**
     * Posted to the view's own queue so the redraw request runs after the current layout pass.
     */
    private void reqHwRedraw(final ViewManager vm) {
        final EpubXhtmlView v = vm.view;
        vm.view.post(new Runnable() {
            public void run() {
                v.requestHwRedraw();
            }
        });
    }
    
    /**
     * Runs only when the foreground page is ready and the whole book is paginated. Once the reader
     * is at least 80% through the first foreground item (offset 8 of 10 pages is 0.8), it loads
     * the next items into their managers. nextCnt = ceil((viewingCount - 1) / 2), which is 1 for 2
     * views. At most one item is loaded per call, and items already held by their manager are
     * skipped.
     */
    private void preloadViewing() {
        if (!mForeState.isReady()) {
            return;
        }
        
        if (!mPaginationStrategy.isPaginated()) {
            return;
        }
        
        final ViewManager currVm = mForeState.viewMngs[0];
        final int currPageOffset = currVm.view.getPageOffset();
        if (!(((float)currPageOffset / (float)currVm.view.getPageCount()) < 0.8f)) {

            final PaginatedItem currItem = mForeState.pageSpec.items[0];
            final int currItemIndex = currItem.resItem.getIndex();
            ViewManager viewMng;
            
            final int nextCnt = (int)Math.ceil(((float)(mViewingCount - 1) / 2f));   
            for (int i = currItemIndex + 1; i <= currItemIndex + nextCnt 
                    && i < mPaginationStrategy.items.length; ++i) {
                PaginatedItem item = mPaginationStrategy.items[i];
                viewMng = getViewManager(item);
                if (viewMng.item != item) {
                    sLogger.trace("preload item: " + item);
                    loadItem(viewMng, item, null);
                    return;
                }
            }
            sLogger.trace("all viewing views are ready.");
        }
    }
    
    /**
     * Managers not showing the current page release their resource and forget their item, so a
     * later getViewManager/setForeground for that item triggers a fresh load with current
     * settings.
     */
    private void invalidatePreloads() {
        for (ViewManager viewMng : mViewingManagerList) {
            if (viewMng.viewingState != ContentDocViewingInfo.State.FOREGROUND) {
                viewMng.view.invalidateResource();
                viewMng.item = null;
            }
        }
    }
    
    /**
     * Appends the new position and trims the oldest beyond HISTORY_LIMIT. Entries after the
     * current location are not removed first, so a new navigation after moving back is appended
     * after them and becomes the current location.
     */
    private void addToHistory(PaginatedItem item, PendingMovement pendMove) {
        if (mHistoryList == null) {
            mHistoryList = new ArrayList<EpubEngine.ForegroundHistoryItem>(10);
        }
        
        mHistoryList.add(new ForegroundHistoryItem(item, pendMove));
        if (mHistoryList.size() > HISTORY_LIMIT) {
            mHistoryList.remove(0);
        }
        
        mHistoryLocation = mHistoryList.size() - 1;
    }
    
    /**
     * corresponding to 'rotate' event enrolled to orientation change of mobile
     */
    /*package*/ void onScreenOrientationChanged() {
        // Invalidates whole-book pagination, then converts the requested view's position into a
        // page rate so the same relative spot is shown after relayout. The current item is
        // repaginated in place (forcePaginate, no reload, no history), other views are released,
        // and whole-book pagination restarts if the book has reflowable items. It requires a page
        // already in the foreground, because it reads mForeState.pageSpec.
        if (mAdapter != null) {
            mPaginationStrategy.invalidate();
            
            final PageSpec currSpec = mForeState.pageSpec;
            PaginatedItem item = currSpec.items[currSpec.requested];
            EpubXhtmlView view = mForeState.viewMngs[currSpec.requested].view;
            final PendingMovement pendMove = createPendMoveByPage(
                    EpubXhtmlView.computePageRate(
                            view.getPageCount(), view.getPageOffset()));
            setForeground(item, pendMove, false, true, false);
            //TODO need checking if we should reset preloads.
            invalidatePreloads();
            
            if (!mPaginationStrategy.isPaginated()) {
                requestPaginate();
            }
        }
    }
    
    private void bringToForeground(ViewManager viewManager) {
        viewManager.viewingState = ContentDocViewingInfo.State.FOREGROUND;
    }
    
    /**
     * PREPARING makes ViewingClient ignore load results from this view, so a view dropped from the
     * page cannot change the foreground state.
     */
    private void backToPreparing(ViewManager viewManager) {
        viewManager.view.isResourceLoaded();
        viewManager.viewingState = ContentDocViewingInfo.State.PREPARING;
    }
    
    /**
     * Offsets of 0 or less give null, meaning no move, so setForeground leaves the view at or
     * resets it to its first page; offset 3 gives a MOVE_BY_PAGE_OFFSET to page index 3.
     */
    private PendingMovement createPendMoveByPage(int offset) {
        PendingMovement move;
        if (offset <= 0) {
            move = null;
        } else {
            move = new PendingMovement(PendingMovement.MOVE_BY_PAGE_OFFSET);
            move.offset = offset;
        }
        return move;
    }
    
    /**
     * Rates of 0 or less give null (start of the item); a positive rate such as 1.0 is resolved to
     * a page offset later, in doPendingMove, once the page count is known.
     */
    private PendingMovement createPendMoveByPage(float rate) {
        PendingMovement move;
        if (rate <= 0f) {
            move = null;
        } else {
            move = new PendingMovement(PendingMovement.MOVE_BY_PAGE_RATE);
            move.rate = rate;
        }
        return move;
    }
    
    private PendingMovement createPendMoveByObject(String id) {
        PendingMovement move = new PendingMovement(PendingMovement.MOVE_BY_OBJECT_ID);
        move.objId = id;
        return move;
    }
    
    private PendingMovement createPendMoveByIndex(int index) {
        PendingMovement move = new PendingMovement(PendingMovement.MOVE_BY_CHAR_INDEX);
        move.charIndex = index;
        return move;
    }
    
    /**
     * The page offset where the match is expected travels with the move so the view can be placed
     * on that page when jumping to the match.
     */
    private PendingMovement createPendMoveByMatch(String keyword, int sequence, int offset) {
        PendingMovement move = new PendingMovement(PendingMovement.MOVE_BY_MATCH_SEQ);
        move.keyword = keyword;
        move.matchSeq = sequence;
        move.offset = offset;   // to make sure target page has a browsable area.
        return move;
    }
    
    /**
     * Performs a pending move on a view. It returns false when there is nothing to wait for
     * (already at the target offset, or no object id), so callers mark the view ready instead of
     * waiting for onPageMoved; true means a move was issued. For rate moves the page count is the
     * larger of the item's whole-book count and the view's own count when the book is paginated,
     * otherwise the view's count.
     */
    private boolean doPendingMove(ViewManager viewManager, PendingMovement pendMove) {
        String id;
        int offset;
        switch (pendMove.type) {
            case PendingMovement.MOVE_BY_PAGE_OFFSET:
                if (viewManager.view.getPageOffset() == pendMove.offset) {
                    return false;
                }
                viewManager.view.setPageOffset(pendMove.offset);
                break;
                
            case PendingMovement.MOVE_BY_PAGE_RATE:
                offset = EpubXhtmlView.computePageOffset(mPaginationStrategy.isPaginated?
                        Math.max(viewManager.item.pageCount, viewManager.view.getPageCount()): 
                            viewManager.view.getPageCount(), 
                        pendMove.rate);
                if (viewManager.view.getPageOffset() == offset) {
                    return false;
                }
                viewManager.view.setPageOffset(offset);
                break;
                
            case PendingMovement.MOVE_BY_OBJECT_ID:
                id = pendMove.objId;
                if (id == null) {
                    return false;
                }
                viewManager.view.goToObject(id);
                break;
                
            case PendingMovement.MOVE_BY_MATCH_SEQ:
                viewManager.view.goToMatch(pendMove.keyword, 
                        pendMove.matchSeq, pendMove.offset);
                break;
                
            case PendingMovement.MOVE_BY_CHAR_INDEX:
                viewManager.view.goToCharIndex(pendMove.charIndex);
                break;
        }
        return true;
    }
    
    /**
     * Returns false, leaving the tap to the page, when the hit is on something interactive
     * (onclick, jQuery event, media, text input or text area) or on an annotation. Links go to
     * onLoadUrl. Other taps are reported to PageTouchEventListeners in host-view coordinates: x =
     * hit x + view left - host scrollX, so hit 100 with left 720 and scrollX 700 gives 120. A null
     * hit result returns false.
     */
    private boolean handleOnSingleTap(final ViewManager viewManager, EpubJsBaseInterface.In3HitTestResult htr) {
        boolean result = false;
        if (htr != null) {
            if (htr.hasOnClick || htr.hasJQueryEvent || htr.isMultiMediaTag
                    || htr.isTextInput || htr.isTextArea) {
                return result;
            }
            
            if (htr.isAnnotation) {
                return result;
            }
            
            if (htr.hasLink) {
                result = onLoadUrl(viewManager, htr.href);
            } else {
                final int x = htr.x + viewManager.view.getLeft() - mView.getScrollX();
                final int y = htr.y + viewManager.view.getTop() - mView.getScrollY();
                if (mEventListener != null) {
                    for (Object listener : mEventListener) {
                        if (listener instanceof PageTouchEventListener) {
                            ((PageTouchEventListener)listener).onSingleTap(x, y);
                        }
                    }
                }
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Returns true (consumed) for any non-empty url, even when nothing navigates, and false only
     * for null or empty urls. Urls starting with "http" in any case, which covers https, are
     * consumed without navigation, and "#id" moves within the tapped view. For file links only the
     * name after the last '/' and before '#' is matched: "../Text/ch02.xhtml#sec3" looks up
     * "ch02.xhtml" and then moves to object "sec3".
     */
    private boolean onLoadUrl(final ViewManager vm, final String url) {
        boolean result = true;
        if (url != null && url.length() != 0) {
            if (url.toLowerCase().startsWith("http")) {
                // external links are consumed without navigation.
                return result;
            }
            
            if (url.startsWith("#")) {
                vm.view.goToObject(url.substring(1));
            } else if (url.matches(REGEX_FRAGMENT_URI)) {
                // we just use file-name-only comparison,
                // instead of open-a-url comparison.
                
                int startIdx = url.lastIndexOf('/');
                if (startIdx == -1) {
                    startIdx = 0;
                } else {
                    ++startIdx;
                }
                
                final int endIdx = url.indexOf('#', startIdx);
                final String resName = url.substring(startIdx, 
                        endIdx == -1? url.length(): endIdx);
                // Matching is by substring of the item's href via
                // PaginationStrategy.getItem(String), so the first spine item containing the name
                // wins.
                final PaginatedItem target = mPaginationStrategy.getItem(resName);
                if (target == null) {
                    sLogger.debug(new StringBuilder()
                        .append("fail to get a matching resource with ")
                        .append(resName).append(". consumes loading request anyway.")
                        .toString());
                } else {
                    if (endIdx == -1) {
                        setForeground(target, null, false, false, true);
                    } else {
                        String fragment = url.substring(endIdx + 1);
                        final PendingMovement pendMove = createPendMoveByObject(fragment);
                        setForeground(target, pendMove, false, false, true);
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /*package*/ void notifyOnSigleTap(int x, int y) {
        // Package-level entry point for taps that the host view detects itself; the coordinates
        // are passed to listeners unchanged.
        if (mEventListener != null) {
            for (Object listener : mEventListener) {
                if (listener instanceof PageTouchEventListener) {
                    ((PageTouchEventListener)listener).onSingleTap(x, y);
                }
            }
        }
    }
    
    /**
     * remember view manager which has initiated selection.
     * always prefers current view.
     */
    private void handleOnSelectionStarted(final ViewManager viewManager) {
        // Tracks which view owns the selection. When another view starts one, the previous view is
        // asked to clear its selection if it no longer reports being in selection, and the new
        // view becomes the selecting one.
        if (mSelectingViewManager != viewManager) {
            if (mSelectingViewManager != null 
                    && !mSelectingViewManager.view.isInSelection()) {
                mSelectingViewManager.view.reqClearSelection();
            }
            mSelectingViewManager = viewManager;
        }
    }
    
    /**
     * Shifts selection coordinates from the page view into host-view coordinates, as in
     * handleOnSingleTap, then posts the update; updates are dropped when no view has started a
     * selection.
     */
    private void handleOnSelectionUpdated(final ViewManager viewManager, 
            final SelectionInfoImpl selInfo) {
        if (mSelectingViewManager != null) {
            int offsetX = viewManager.view.getLeft() - mView.getScrollX();
            int offsetY = viewManager.view.getTop() - mView.getScrollY();
            selInfo.offset(offsetX, offsetY);   // normalized dv coordinate
            mMainHandler.post(new OnSelectionUpdatedCallback(selInfo));
        }
    }
    
    /**
     * Listeners hear about the clear only when it comes from the selecting view; the selecting
     * reference is dropped in either case.
     */
    private void handleOnSelectionCleared(final ViewManager viewManager) {
        if (mSelectingViewManager != null) {
            if (mSelectingViewManager == viewManager) {
                mMainHandler.post(new OnSelectionClear());
            }
            mSelectingViewManager = null;
        }
    }
    
    /**
     * Annotation hits are reported in host coordinates with the same offset as selections, whether
     * or not a selection is active.
     */
    private void handleOnAnnotationSelected(final ViewManager viewManager, 
            final AnnotationItem annoItem, final SelectionInfoImpl selInfo) {
        int offsetX = viewManager.view.getLeft() - mView.getScrollX();
        int offsetY = viewManager.view.getTop() - mView.getScrollY();
        selInfo.offset(offsetX, offsetY);   // normalized dv coordinate
        mMainHandler.post(new OnAnnotationSelected(annoItem, selInfo));
    }

    /**
     * Blocks on the semaphore, so it must run off the main thread (it is called from
     * doInBackground), then claims the first free slot under the engine lock. An interrupt while
     * waiting returns null without holding a permit. Permits equal free slots, so a slot is
     * expected; if none is found, the permit is given back and null is returned.
     */
    private ViewManager obtainWorkerViewManager() {
        try {
            mAvailable.acquire();
            synchronized (this) {
                for (int i = 0; i < mOccupied.length; ++i) {
                    if (!mOccupied[i]) {
                        mOccupied[i] = true;
                        return mWorkerManagerList.get(i);
                    }
                }
            }
        } catch (InterruptedException e) {
            sLogger.info(new StringBuilder()
                .append("error occurs while acquiring a free worker-view-manager. ")
                .append(e)
                .toString());
            return null;
        }
        sLogger.debug("obtainWorkerViewManager] unreachable line reached. check logic.");
        mAvailable.release();
        return null;
    }
    
    /**
     * Uses the same monitor as the claim block in obtainWorkerViewManager, so a slot is freed and
     * its permit released together. A manager that is not a worker changes nothing.
     */
    private synchronized void freedWorkerViewManager(final ViewManager viewManager) {
        for (int i = 0; i < mWorkerManagerList.size(); ++i) {
            if (mWorkerManagerList.get(i) == viewManager) {
                mOccupied[i] = false;
                mAvailable.release();
            }
        }
    }
    
    /**
     * Replaces any running pagination: the old launcher is cancelled without interrupting, and its
     * completion is then ignored because AdvPaginateWorker compares launchers. Does nothing before
     * an adapter is set; clearing mPaginateRequested ends any deferred request.
     */
    private void paginate() {
        if (mAdapter != null) {
            if (mCurrPaginateLauncher != null) {
                mCurrPaginateLauncher.cancel(false);
            }
            
            mCurrPaginateLauncher = new BackgroundTaskLauncher(
                    new AdvPaginateWorker());
            mCurrPaginateLauncher.execute();
            mPaginateRequested = false;
        }
    }    
    
    /**
     * If the foreground page is still loading, the request is only recorded;
     * ForegroundState.updatePageReady starts it once every foreground view is ready. A second
     * request while one is pending is dropped.
     */
    private void requestPaginate() {
        if (!mPaginateRequested) {
            if (mForeState.isReady()) {
                paginate();
            } else {
                mPaginateRequested = true;
            }
        }
    }
    
    /**
     * Assumes that all 'startingPage' of items are invalidated. 
     * Will have starting page numbers to updated items by order of its 
     * publisher-suggested order.
     */
    private boolean updatePaginationInfo() {
        // Assigns running starting pages from startingPageNo. Counts [3, 1, 5] give starts 1, 4
        // and 5 and a total of 9. The walk stops at the first item with fewer than 1 page and
        // returns false, leaving later items' starting pages as they were. On success it marks the
        // strategy paginated, writes TOC page numbers and starts AnnotationUpdateTask when the
        // delegator handles annotations.
        boolean completed = true;
        int startingPage = mPaginationStrategy.startingPageNo;
        PaginatedItem item;
        int pageCount = 0;
        for (PaginatedItem _item : mPaginationStrategy.items) {
            item = _item;
            item.startingPage = startingPage;
            if (item.pageCount < 1) {
                // paginated still not properly
                completed = false;
                break;
            }
            startingPage += item.pageCount;
            pageCount += item.pageCount;
        }
        
        if (completed) {
            mPaginationStrategy.onPaginated(pageCount);
            final NavInfo navInfo = mAdapter.getNavInfo();
            if (navInfo != null) {
                updateTocPageNo(navInfo.getTopNavItems());
            }
            if (mDelegator instanceof AnnotationDelegator) {
                new AnnotationUpdateTask().execute();
            }
        }
        
        return completed;
    }
    
    /**
     * Page number of a nav entry = its item's starting page plus the page offset recorded for its
     * href id; entries without an id, or whose item has no id map, get the item's starting page.
     * Recurses into children and skips negative spine indexes.
     */
    private void updateTocPageNo(final List<NavItem> navItems) {
        int pageNo;
        PaginatedItem item;
        if (navItems != null) {
            for (NavItem navItem : navItems) {
                if (navItem.getSpineIndex() < 0) {
                    continue;
                }
                
                item = mPaginationStrategy.getItem(navItem.getSpineIndex());
                
                final String id = navItem.getHrefId();
                if (id != null && id.length() != 0 && item.idOffsetMap != null) {
                    pageNo = item.startingPage + item.idOffsetMap.get(id);
                } else {
                    pageNo = item.startingPage;
                }
                navItem.setPageNo(pageNo);
                
                if (navItem.getNavItems() != null) {
                    updateTocPageNo(navItem.getNavItems());
                }
            }
        }
        
    }
    
    /**
     * pageIndexArray holds the starting character index of each page in ascending order, with
     * negative entries ignored. The result is the page containing startIndex. With [0, 120, 260],
     * index 200 gives 1, index 260 gives 2 (exact start), and a startIndex below every page start
     * gives -1.
     */
    private static int getPageOffset(final int[] pageIndexArray, final int startIndex) {
        // a fixed-layout item is one page and has no page index array
        if (pageIndexArray == null) {
            return 0;
        }
        int largest = -1;
        for (int i = 0; i < pageIndexArray.length; ++i) {
            if (pageIndexArray[i] >= 0) {
                if (pageIndexArray[i] == startIndex) {
                    largest = i;
                    break;
                }
                
                if (pageIndexArray[i] < startIndex) {
                    largest = i;
                } else if (pageIndexArray[i] > startIndex) {
                    break;
                }
            }
        }
        return largest;
    }
    
    /**
     * The worker loop calls this from doInBackground, so the request itself is posted to the main
     * thread. The item's idOffsetMap is passed along so the view measures the page of each TOC
     * fragment id.
     */
    private void postReqAdvPaginate(final ViewManager workerViewManager, 
            final EpubXhtmlView.OnAdvPaginateListener listener) {
        
        mMainHandler.post(new Runnable() {
            public void run() {
                final EpubXhtmlView view = workerViewManager.view;
                final PaginatedItem item = workerViewManager.item;
                view.requestAdvPaginate(
                        item.resItem, item.layout, item.orientation, 
                        item.portraitPlacement, item.landscapePlacement, 
                        getPreferenceSettings(), true, item.idOffsetMap, listener);
            }
        });
    }
    
    /**
     * Only one search runs at a time; a new keyword cancels the previous search before starting.
     */
    private void requestFind(final String keyword) {
        requestStopFind();
        mCurrFindTaskLauncher = new BackgroundTaskLauncher(
                new AdvFindWorker(keyword));
        mCurrFindTaskLauncher.execute();
    }
    
    /**
     * Cancels without interrupting; the old task's completion is then ignored because
     * AdvFindWorker compares its launcher with the current field.
     */
    private void requestStopFind() {
        if (mCurrFindTaskLauncher != null) {
            sLogger.debug("cancel existing find task.");
            mCurrFindTaskLauncher.cancel(false);
        }
    }
    
    private void postReqAdvFind(final ViewManager workerViewManager, 
            final String keyword, final EpubXhtmlView.OnAdvFindListener listener) {
        
        mMainHandler.post(new Runnable() {
            public void run() {
                final EpubXhtmlView view = workerViewManager.view;
                final EpubResourceItem resItem = workerViewManager.item.resItem;
                view.requestAdvFind(resItem, keyword, listener);
            }
        });
    }

/* ============== EBookEngine implementation ========= */
    
    @Override
    public EBook getEBook() {
        return mAdapter.getEBook();
    }

    @Override
    public void reload() {
        //TODO clean and reset all states
    }

    /**
     * Cancels both background tasks with interruption, which also wakes a loop blocked in
     * obtainWorkerViewManager.
     */
    @Override
    public void close() {
        if (mCurrPaginateLauncher != null) {
            mCurrPaginateLauncher.cancel(true);
        }
        
        if (mCurrFindTaskLauncher != null) {
            mCurrFindTaskLauncher.cancel(true);
        }
    }
    
    /**
     * Duplicates (by equals) are ignored, so a listener registered twice is called once.
     */
    @Override
    public void addEngineEventListener(Object listener) {
        if (mEventListener == null) {
            mEventListener = new ArrayList<Object>(3);
        }
        if (!mEventListener.contains(listener)) {
            mEventListener.add(listener);
        }
    }
    
    @Override
    public void removeEngineEventListener(Object listener) {
        if (mEventListener != null) {
            mEventListener.remove(listener);
        }
    }

    /**
     * Must be set before setAdapter for reader settings to come from the delegator, because
     * getReaderSettings caches its first result.
     */
    @Override
    public void setEngineDelegator(Object delegator) {
        mDelegator = delegator;
    }
    
/* ============== EBookRenderer implementation ========= */
    
    @Override
    public void toggleSpread() {
        // Rebuilds the strategy so spread placements are recomputed from what the reader settings
        // return now, rescans the nav hooks into the new items, then reloads the current item at
        // the same relative position without adding history. Other views are released and
        // whole-book pagination restarts for reflowable books.
        if (mAdapter != null) {
            
            mPaginationStrategy = new PaginationStrategy();
            final NavInfo navInfo = mAdapter.getNavInfo();
            if (navInfo != null) {
                scanNavItems(navInfo.getTopNavItems());
            }
            mPaginationStrategy.invalidate();
            
            final PageSpec currSpec = mForeState.pageSpec;
            // The new strategy has new PaginatedItem objects, so the current item is found again
            // by spine index rather than reused.
            int currIdx = currSpec.items[currSpec.requested].resItem.getIndex();
            PaginatedItem item = mPaginationStrategy.items[currIdx];
            EpubXhtmlView view = mForeState.viewMngs[currSpec.requested].view;
            
            // The relative position uses the larger of the item's whole-book page count and the
            // view's own count when paginated; after invalidate, books with reflowable items use
            // the view's count.
            final PendingMovement pendMove = createPendMoveByPage(
                    EpubXhtmlView.computePageRate(
                            mPaginationStrategy.isPaginated ? 
                                    Math.max(item.pageCount, view.getPageCount()) :
                                        view.getPageCount(),
                            view.getPageOffset()));
            setForeground(item, pendMove, true, false, false);
            mView.applyReaderSettings();
            //TODO also needs to verify preload-reset procedure.
            invalidatePreloads();
            
            if (!mPaginationStrategy.isPaginated()) {
                requestPaginate();
            }
        }
    }

    @Override
    public void applyReaderSettings() {
        // Drops the cached preference settings and forces a reload of the current item, keeping
        // the reader at the same relative position; the book must be repaginated because page
        // counts depend on these settings.
        if (mAdapter != null) {
            
            mPaginationStrategy.invalidate();
            mPrefSettings = null;   // clear old pref
            
            final PageSpec currSpec = mForeState.pageSpec;
            
            PaginatedItem item = currSpec.items[currSpec.requested];
            EpubXhtmlView view = mForeState.viewMngs[currSpec.requested].view;
            
            final PendingMovement pendMove = createPendMoveByPage(
                    EpubXhtmlView.computePageRate(
                            mPaginationStrategy.isPaginated ? 
                                    Math.max(item.pageCount, view.getPageCount()) :
                                        view.getPageCount(),
                            view.getPageOffset()));
            setForeground(item, pendMove, true, false, false);
            mView.applyReaderSettings();
            //TODO also needs to verify preload-reset procedure.
            invalidatePreloads();
            
            if (!mPaginationStrategy.isPaginated()) {
                requestPaginate();
            }
        }
    }
    
    @Override
    public EBookFrgIdFactory getFrgIdFactory() {
        if (mFrgIdFactory == null) {
            mFrgIdFactory = new EpubFrgIdFactory();
        }
        return mFrgIdFactory;
    }
    
    @Override
    public EBookFragmentIdentifier getFrgId(String fragment) {
        return getFrgIdFactory().decode(fragment);
    }
    
    @Override
    public EBookFragmentIdentifier getPageFragmentId(int pageNo) {
        EpubPageFrgIdImpl result = null;
        if (mPaginationStrategy.isPaginated()) {
            PaginatedItem[] items = mPaginationStrategy.items;
            
            int startingIndex = 0;
            int midIndex = (int)Math.floor(items.length / 2f);
            if (items[midIndex].startingPage <= pageNo) {
                startingIndex = midIndex;
            }
            
            PaginatedItem item;
            int pageOffset;
            float rate;
            for (int i = startingIndex; i < items.length; ++i) {
                item = items[i];
                if (pageNo < item.startingPage + item.pageCount 
                        && pageNo >= item.startingPage) {
                    pageOffset = pageNo - item.startingPage;
                    rate = EpubXhtmlView.computePageRate(item.pageCount, pageOffset);
                    result = new EpubPageFrgIdImpl(i, item.resItem.getId(), rate);
                    break;
                }
            }
        }
        return result;
    }
    
    @Override
    public int getPageNo(EBookFragmentIdentifier frgId) {
        int result = 0;
        if (mPaginationStrategy.isPaginated()) {
            if (frgId instanceof EpubFrgId) {
                final EpubFrgId efid = (EpubFrgId)frgId;
                final PaginatedItem item = mPaginationStrategy.getItem(efid.getSpineIndex());
                if (item != null) {
                    switch (efid.getType()) {
                        case PAGE:
                            float rate = ((EpubPageFrgId)efid).getPageRate();
                            result = item.startingPage + 
                                    EpubXhtmlView.computePageOffset(item.pageCount, rate);
                            break;
                            
                        case RANGE:
                            break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public PageNavigationInfo getPageNavigationInfo() {
        if (mPageNavInfo == null) {
            mPageNavInfo = new PageNavInfoImpl();
        }
        return mPageNavInfo;
    }

    @Override
    public boolean moveToHistoryBackward() {
        boolean result = false;
        if (mHistoryList != null && mHistoryList.size() != 0) {
            final int newLocation = mHistoryLocation - 1;
            if (newLocation >= 0) {
                ForegroundHistoryItem history = mHistoryList.get(newLocation);
                if (history != null) {
                    setForeground(history.item, history.pendMove, false, false, false);
                    mHistoryLocation = newLocation;
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean moveToHistoryForward() {
        boolean result = false;
        if (mHistoryList != null && mHistoryList.size() != 0) {
            final int newLocation = mHistoryLocation + 1;
            if (newLocation < mHistoryList.size()) {
                ForegroundHistoryItem history = mHistoryList.get(newLocation);
                if (history != null) {
                    setForeground(history.item, history.pendMove, false, false, false);
                    mHistoryLocation = newLocation;
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean moveToPage(int pageNo) {
        if (mPaginationStrategy.isPaginated()) {
            int startingIndex = 0;
            PaginatedItem[] items = mPaginationStrategy.items;
            int midIndex = (int)Math.floor(items.length / 2f);
            if (items[midIndex].startingPage <= pageNo) {
                startingIndex = midIndex;
            }
            
            PaginatedItem item;
            int index = 0;
            int pageOffset = 0;
            for (int i = startingIndex; i < items.length; ++i) {
                item = items[i];
                if (pageNo < item.startingPage + item.pageCount 
                        && pageNo >= item.startingPage) {
                    index = i;
                    pageOffset = pageNo - item.startingPage;
                    break;
                }
            }
            
            if (mForeState.isForeground(index, pageOffset)) {
                return false;
            }
            mForeState.onLeavePage();
            
            PaginatedItem reqItem = mPaginationStrategy.items[index];
            PendingMovement pendMove = createPendMoveByPage(pageOffset);
            setForeground(reqItem, pendMove, false, false, true);
            
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToPage(EBookFragmentIdentifier frgId) {
        boolean result = false;
        if (frgId instanceof EpubFrgId) {
            final EpubFrgId epubFrgId = (EpubFrgId)frgId;
            PaginatedItem reqItem = null;
            PendingMovement pendMove = null;
            int index;
            switch (epubFrgId.getType()) {
                case PAGE:
                    index = epubFrgId.getSpineIndex();
                    if (index >= mPaginationStrategy.items.length) {
                        return result;
                    }
                    float rate = ((EpubPageFrgId)epubFrgId).getPageRate();

                    if (mForeState.isForeground(epubFrgId.getSpineIndex(), rate)) {
                        return result;
                    }
                    
                    reqItem = mPaginationStrategy.items[index];
                    pendMove = createPendMoveByPage(rate);
                    break;
                    
                case RANGE:
                    index = epubFrgId.getSpineIndex();
                    if (index >= mPaginationStrategy.items.length) {
                        return result;
                    }
                    
                    final int charIndex = ((EpubRangeFrgId)epubFrgId).getStartIndex();
                    reqItem = mPaginationStrategy.items[index];
                    pendMove = createPendMoveByIndex(charIndex);
                    break;
            }
            
            if (reqItem != null) {
                mForeState.onLeavePage();
                setForeground(reqItem, pendMove, false, false, true);
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public boolean moveToPrevPage() {
        boolean result = false;
        if (mAdapter != null) {
            final ViewManager manager = mForeState.viewMngs[0];
            PaginatedItem item = null;
            PendingMovement pendMove = null;
            if (manager.item.layout == Rendition.Layout.REFLOWABLE) {
                final EpubXhtmlView view = manager.view;
                int pagesShown = mPaginationStrategy.isSpread(manager.item)? 2: 1;
                sLogger.debug(new StringBuilder()
                    .append("moveToPrevPage] pageOffset=").append(view.getPageOffset())
                    .append(", pagesShown=").append(pagesShown)
                    .append(", pageCounts=").append(view.getPageCount())
                    .append(" : current item=").append(manager.item)
                    .toString());
                if (mPaginationStrategy.isPaginated()) {
                    if (view.getPageOffset() - pagesShown >= 0) {
                        item = manager.item;
                        pendMove = createPendMoveByPage(view.getPageOffset() - pagesShown);
                    } else if (manager.item.resItem.getIndex() != 0) {
                        item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() - 1);
                        pendMove = createPendMoveByPage(1.0f);
                    }
                } else {
                    // Without whole-book pagination the current view must at least be paginated
                    // itself, because its page count and offset are used.
                    if (!view.isPaginated()) {
                        sLogger.info("haven't been paginated yet.");
                        return result;
                    }
                    if (view.getPageOffset() - pagesShown >= 0) {
                        item = manager.item;
                        pendMove = createPendMoveByPage(view.getPageOffset() - pagesShown);
                    } else if (manager.item.resItem.getIndex() != 0) {
                        item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() - 1);
                        pendMove = createPendMoveByPage(1.0f);
                    }
                }
            } else {
                item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() - 1);
            }
            
            if (item == null) {
                // means we got to first page.
                mMainHandler.post(new OnFirstPageHitCallback());
            } else {
                // TODO thread-safe needed !!!
                mForeState.onLeavePage();
                setForeground(item, pendMove, false, false, true);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean moveToNextPage() {
        boolean result = false;
        if (mAdapter != null) {
            final ViewManager manager = mForeState.viewMngs[mForeState.viewMngs.length - 1];
            PaginatedItem item;
            PendingMovement pendMove = null;
            int pageCnt;
            if (manager.item.layout == Rendition.Layout.REFLOWABLE) {
                final EpubXhtmlView view = manager.view;
                int pagesShown = mPaginationStrategy.isSpread(manager.item)? 2: 1;
                sLogger.debug(new StringBuilder()
                    .append("moveToNextPage] pageOffset=").append(view.getPageOffset())
                    .append(", pagesShown=").append(pagesShown)
                    .append(", pageCounts=").append(view.getPageCount())
                    .append(" : current item=").append(manager.item)
                    .toString());
                if (mPaginationStrategy.isPaginated()) {
                    pageCnt = Math.max(manager.item.pageCount, view.getPageCount());
                    if (view.getPageOffset() + pagesShown < pageCnt) {
                        item = manager.item;
                        pendMove = createPendMoveByPage(view.getPageOffset() + pagesShown);
                    } else {
                        item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() + 1);
                    }
                } else {
                    if (!view.isPaginated()) {
                        sLogger.info("haven't been paginated yet.");
                        return result;
                    }
                    if (view.getPageOffset() + pagesShown < view.getPageCount()) {
                        item = manager.item;
                        pendMove = createPendMoveByPage(view.getPageOffset() + pagesShown);
                    } else {
                        item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() + 1);
                    }
                }
            } else {
                item = mPaginationStrategy.getItem(manager.item.resItem.getIndex() + 1);
            }
            
            if (item == null) {
                // means we got to last page.
                mMainHandler.post(new OnLastPageHitCallback());
            } else {
                mForeState.onLeavePage();
                setForeground(item, pendMove, false, false, true);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean moveToFirstPage() {
        boolean result = false;
        if (!mForeState.isForeground(0, 0)) {
            mForeState.onLeavePage();
            final PaginatedItem firstItem = mPaginationStrategy.items[0];
            setForeground(firstItem, null, false, false, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean moveToLastPage() {
        boolean result = false;
        final int lastIndex = mPaginationStrategy.items.length - 1;
        
        if (!mForeState.isForeground(lastIndex, 0)) {
            mForeState.onLeavePage();
            final PaginatedItem lastItem = mPaginationStrategy.items[lastIndex];
            PendingMovement pendMove = null;
            if (lastItem.layout == Rendition.Layout.REFLOWABLE) {
                if (mPaginationStrategy.isPaginated()) {
                    pendMove = createPendMoveByPage(lastItem.pageCount - 1);
                } else {
                    pendMove = createPendMoveByPage(1f);    // go to end of book
                }
            }
            setForeground(lastItem, pendMove, false, false, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean moveToTocItem(EBookTocItem tocItem) {
        boolean result = false;
        if (mPaginationStrategy.isPaginated()) {
            moveToPage(tocItem.getPageNo());
            result = true;
        } else {
            if (tocItem instanceof NavInfo) {
                // can't handle this case
            } else if (tocItem instanceof NavItem) {
                NavItem navItem = (NavItem)tocItem;
                if (navItem.getSpineIndex() >= 0) {
                    PaginatedItem item = mPaginationStrategy.getItem(navItem.getSpineIndex());
                    if (navItem.getHrefId() == null) {
                        result = moveToPage(new EpubPageFrgIdImpl(item.resItem.getIndex(), item.resItem.getId(), 0f));
                    } else {
                        PendingMovement pendMove = createPendMoveByObject(navItem.getHrefId());
                        ViewManager viewManager;
                        if (mForeState.isForeground(item.resItem.getIndex())) {
                            
                            viewManager = mForeState.getForegroundViewManager(
                                    item.resItem.getIndex());
                            if (viewManager == null) {
                                return result;
                            }
                            
                            doPendingMove(viewManager, pendMove);
                        } else {
                            setForeground(item, pendMove, false, false, true);
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    public boolean canMoveToPrevPage() {
        boolean result = false;
        
        if (mForeState.pageSpec != null) {
            final PaginatedItem item = mForeState.pageSpec.items[0];
            if (item.resItem.getIndex() > 0) {
                result = true;
            } else {
                final ViewManager viewMng = mForeState.viewMngs[0];
                if (viewMng.view.getPageOffset() > 0) {
                    result = true;
                }
            }
        }
        
        return result;
    }

    @Override
    public boolean canMoveToNextPage() {
        boolean result = false;
        if (mForeState.pageSpec != null) {
            final PaginatedItem item = mForeState.pageSpec.items[mForeState.pageSpec.items.length - 1];
            if (item.resItem.getIndex() < mAdapter.getResCount() - 1) {
                result = true;
            } else {
                final ViewManager viewMng = mForeState.viewMngs[mForeState.viewMngs.length - 1];
                final int i = mPaginationStrategy.isPaginated?
                        Math.max(item.pageCount, viewMng.view.getPageCount()): 
                            viewMng.view.getPageCount();
                if (viewMng.view.getPageOffset() < i - 1) {
                    result = true;
                }
            }    
        }
        return result;
    }

    @Override
    public boolean canMoveToHistoryBackward() {
        return mHistoryList != null && mHistoryList.size() != 0
                && (mHistoryLocation - 1) >= 0;
    }

    @Override
    public boolean canMoveToHistoryForward() {
        return mHistoryList != null && mHistoryList.size() != 0
                && (mHistoryLocation + 1) < mHistoryList.size();
    }
    
    @Override
    public PageRenditionInfo getPageRenditionInfo(EBookFragmentIdentifier frgId) {
        PageRenditionInfo info = null;
        if (frgId instanceof EpubFrgId) {
            final EpubFrgId epubFrgId = (EpubFrgId)frgId;
            if (mForeState.isForeground(epubFrgId.getSpineIndex())) {
                if (mPageRendInfo == null) {
                    mPageRendInfo = new CurrPageRendInfoImpl();
                }
                info = mPageRendInfo;
            } else {
                PaginatedItem item = mPaginationStrategy.getItem(epubFrgId.getSpineIndex());
                PageSpec pageSpec = mPaginationStrategy.getPageSpec(item, null);
                info = new PageRendInfoImpl(pageSpec);
            }
        }
        return info;
    }
    

    @Override
    public PageRenderer.PageProgression getPageProgression() {
        if (mPageProgression == null) {
            String ppd = mAdapter.getPackageDocument()
                    .getSpine().getPageProgressionDirection();
            if (ppd == null || "default".equals(ppd)) {
                mPageProgression = getDefaultPageProgression();
            } else if ("ltr".equals(ppd)) {
                mPageProgression = PageRenderer.PageProgression.LTR;
            } else if ("rtl".equals(ppd)) {
                mPageProgression = PageRenderer.PageProgression.RTL;
            }
            if (mPageProgression == null) {
                mPageProgression = getDefaultPageProgression();
            }
        }
        return mPageProgression;
    }

    @Override
    public void requestPageImage(EBookFragmentIdentifier frgId, Rect dest) {
    }

    @Override
    public boolean applyZoomMode(PageRenderer.ZoomMode mode) {
        return false;
    }
    

    @Override
    public boolean applyZoom(float rate) {
        return false;
    }

    @Override
    public boolean hideCustomView() {
        final boolean result;
        if (mViewManagerShowingCustomView == null) {
            result = false;
        } else {
            handleOnHideCustomView(mViewManagerShowingCustomView);
            result = true;
        }
        return result;
    }

    /**
     * A second custom view while one is showing is dismissed immediately through its callback. The
     * view is recorded only when the CustomViewDelegator accepts it; when there is no delegator or
     * it declines, nothing is stored and hideCustomView later returns false.
     */
    private void handleOnShowCustomView(final ViewManager viewManager, View customView,
            WebChromeClient.CustomViewCallback customViewCallback) {
        if (mCustomViewShowing != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        mIsCustomViewHandledInClient = false;
        if (mDelegator != null && mDelegator instanceof CustomViewDelegator) {
            mIsCustomViewHandledInClient = ((CustomViewDelegator)mDelegator).onShowCustomView(customView);
        }
        if (mIsCustomViewHandledInClient) {
            // TODO stop pageloading state callback until hideCustomView.
            mViewManagerShowingCustomView = viewManager;
            mCustomViewShowing = customView;
            mCustomViewCallback = customViewCallback;
        }
    }
    
    /**
     * The delegator is told first, then the page's callback, after which all custom-view fields
     * are cleared so a new one can be shown.
     */
    private void handleOnHideCustomView(final ViewManager viewManager) {
        if (mCustomViewShowing != null) {
            if (mIsCustomViewHandledInClient) {
                ((CustomViewDelegator)mDelegator).onHideCustomView(mCustomViewShowing);
            }
            mCustomViewCallback.onCustomViewHidden();
            mViewManagerShowingCustomView = null;
            mCustomViewShowing = null;
            mCustomViewCallback = null;
        }
    }
    
    @Override
    public SelectionInfo getSelectionInfo() {
        return null;
    }

    @Override
    public AnnotationItem createAnnotation(final AnnotationItem.Type type, final String color,
            final Object extras) {
        ViewManager vm;
        if (type == AnnotationItem.Type.BOOKMARK) {
            vm = mForeState.viewMngs[0];
        } else {
            vm = mSelectingViewManager;
        }
        if (vm == null) {
            return null;
        }
        
        AnnotationItem annoItem = vm.view.markAnnotation(type, color, extras);
        if (annoItem == null) {
            return null;
        }
        if (vm.item.startingPage > 0) {
            int startingPage = vm.item.startingPage;
            int pageOffset = vm.view.getPageOffset();
            annoItem.setPageNo(startingPage + pageOffset);
        }
        return annoItem;
    }

    @Override
    public boolean deleteAnnotation(AnnotationItem annoItem) {
        EBookFragmentIdentifier frgId = annoItem.getFragmentId();
        if (frgId == null || !(frgId instanceof EpubFrgId)) {
            return false;
        }
        
        final int itemIndex = ((EpubFrgId)frgId).getSpineIndex();
        
        boolean result = false;
        for (ViewManager viewMng : mViewingManagerList) {
            if (viewMng.item != null 
                    && viewMng.item.resItem.getIndex() == itemIndex) {
                result = viewMng.view.removeAnnotation(annoItem);
            }
        }
        return result;
    }
    
    @Override
    public AnnotationItem updateAnnotation(AnnotationItem annoItem) {
        EBookFragmentIdentifier frgId = annoItem.getFragmentId();
        if (frgId == null || !(frgId instanceof EpubFrgId)) {
            return null;
        }
        
        final int itemIndex = ((EpubFrgId)frgId).getSpineIndex();
        
        AnnotationItem item = null;
        for (ViewManager viewMng : mViewingManagerList) {
            if (viewMng.item != null 
                    && viewMng.item.resItem.getIndex() == itemIndex) {
                item = viewMng.view.updateAnnotation(annoItem);
            }
        }
        return item;
    }
    
    @Override
    public void reloadAnnoations() {
        for (ViewManager viewMng : mViewingManagerList) {
            if (viewMng.view.isPaginated()) {
                loadAnnotationList(viewMng);
            }
        }
    }

    @Override
    public AnnotationItem[] queryBookmarkOnCurrentPage() {
        ViewManager vm = mForeState.viewMngs[0];
        AnnotationItem[] bmList = vm.view.queryBookmarksOnCurrPage();
        if (mForeState.viewMngs.length > 1) {
            AnnotationItem[] items = mForeState.viewMngs[1].view.queryBookmarksOnCurrPage();
            if (bmList == null) {
                bmList = items;
            } else if (items != null){
                AnnotationItem[] temp = new AnnotationItem[bmList.length + items.length];
                System.arraycopy(bmList, 0, temp, 0, bmList.length);
                System.arraycopy(items, 0, temp, bmList.length, items.length);
                bmList = temp;
            }
        }
        return bmList;
    }
    
    @Override
    public void clearSelection() {
        if (mSelectingViewManager != null) {
            mSelectingViewManager.getView().reqClearSelection();
            handleOnSelectionCleared(mSelectingViewManager);
        }
    }

    @Override
    public void findTextAll(String keyword, boolean visible, String color) {
        requestFind(keyword);
    }
    
    @Override
    public void stopFindText() {
        requestStopFind();
    }

    @Override
    public void moveToFindTextMatchItem(FindTextMatchItem matchItem) {
        final EBookFragmentIdentifier frgId = matchItem.getFrgId();
        if (frgId != null && frgId instanceof EpubRangeFrgId) {
            final int itemIndex = ((EpubRangeFrgId)frgId).getSpineIndex();
            final int startIndex = ((EpubRangeFrgId)frgId).getStartIndex();
            PaginatedItem item = mPaginationStrategy.getItem(itemIndex);
            int pageOffset = getPageOffset(item.pageIndexArray, startIndex);
            final PendingMovement pendMove = createPendMoveByMatch(
                    matchItem.getKeyword(), matchItem.getSequence(), pageOffset);
            if (mForeState.isForeground(itemIndex)) {
                final ViewManager viewManager = mForeState.getForegroundViewManager(itemIndex);
                doPendingMove(viewManager, pendMove);
            } else {
                setForeground(item, pendMove, false, false, true);
            }
        }
    }
    
    @Override
    public EBookTocItem getTocItem(int pageNo) {
        if (mPaginationStrategy.isPaginated()) {
            int startingIndex = 0;
            PaginatedItem[] items = mPaginationStrategy.items;
            final int midIndex = (int)Math.floor(items.length / 2f);
            if (items[midIndex].startingPage <= pageNo) {
                startingIndex = midIndex;
            }
            
            PaginatedItem item;
            int index = 0;
            for (int i = startingIndex; i < items.length; ++i) {
                item = items[i];
                if (pageNo < item.startingPage + item.pageCount 
                        && pageNo >= item.startingPage) {
                    index = i;
                    break;
                }
            }
            
            PaginatedItem reqItem = mPaginationStrategy.getItem(index);
            return getNavItemHooked(reqItem);
        }
        return null;
    }
    
    @Override
    public EBookTocItem getTocItem(EBookFragmentIdentifier frgId) {
        NavItem navItem = null;
        if (frgId instanceof EpubFrgId) {
            final int index = ((EpubFrgId)frgId).getSpineIndex();
            PaginatedItem reqItem = mPaginationStrategy.getItem(index);
            navItem = getNavItemHooked(reqItem);
        }
        return navItem;
    }
    
    /**
     * returns a viewing view by offset diff, from the very first view of viewing-views.
     * side-effect : set offsetInFile to outOffsetInFile vector. 
     *   it will have a value that ensured to have a non-negative value.
     * can return null when exists any view which doesn't hold anything.
     * empty view (view that it doesn't even hold a resource) will not return.
     */
    EpubXhtmlView getViewByOffset(final int offsetFromCurrent, int[] outOffsetInFile) {
        // Positive offsets first try the current item, then walk forward through following items,
        // with remains counting pages past the end of the current one. The walk stops with null at
        // the first item whose manager does not hold that exact item already paginated. Negative
        // offsets walk backward the same way: from offset 1, a request for -3 leaves remains -2,
        // and a previous item with 10 pages yields offset 8 in that item's view.
        EpubXhtmlView view = null;
        ViewManager viewManager;
        int pageCnt;
        int startIndex;
        int remains;
        if (offsetFromCurrent == 0) {
            view = mForeState.viewMngs[0].view;
            outOffsetInFile[0] = view.getPageOffset();
        } else if (offsetFromCurrent > 0) {
            view = mForeState.viewMngs[0].view;
            if (mPaginationStrategy.isPaginated) {
                pageCnt = mPaginationStrategy.items
                        [view.getResourceItem().getIndex()].pageCount;
            } else {
                pageCnt = view.getPageCount();
            }
            
            if ((view.getPageOffset() + offsetFromCurrent) < pageCnt) {
                outOffsetInFile[0] = view.getPageOffset() + offsetFromCurrent;
            } else {
                startIndex = mForeState.viewMngs[0].item.resItem.getIndex() + 1;
                remains = view.getPageOffset() + offsetFromCurrent - pageCnt;
                view = null;
                for (int i = startIndex; i < mPaginationStrategy.items.length; ++i) {
                    viewManager = getViewManager(mPaginationStrategy.items[i]);
                    if (viewManager == null || viewManager.item == null 
                            || viewManager.item.resItem == null
                            || viewManager.item.resItem.getIndex() != i
                            || !viewManager.view.isPaginated()) {
                        break;
                    }
                    
                    if (remains < pageCnt) {
                        outOffsetInFile[0] = remains;
                        view = viewManager.view;
                        break;
                    }
                    remains -= pageCnt;
                }
            }
        } else {
            view = mForeState.viewMngs[0].view;
            
            if ((view.getPageOffset() + offsetFromCurrent) < 0) {
                startIndex = mForeState.viewMngs[0].item.resItem.getIndex() - 1;
                remains = offsetFromCurrent + view.getPageOffset();
                view = null;
                for (int i = startIndex; i >= 0; --i) {
                    viewManager = getViewManager(mPaginationStrategy.items[i]);
                    if (viewManager == null || viewManager.item == null 
                            || viewManager.item.resItem == null
                            || viewManager.item.resItem.getIndex() != i
                            || !viewManager.view.isPaginated()) {
                        break;
                    }
                    
                    if (mPaginationStrategy.isPaginated) {
                        pageCnt = Math.max(viewManager.item.pageCount, viewManager.view.getPageCount());
                    } else {
                        pageCnt = viewManager.view.getPageCount();
                    }
                    if ((pageCnt + remains) >= 0) {
                        outOffsetInFile[0] = pageCnt + remains;
                        view = viewManager.view;
                        break;
                    }
                    remains += pageCnt;
                }
            } else {
                outOffsetInFile[0] = view.getPageOffset() + offsetFromCurrent;
            }
        }
        return view;
    }
    
    /**
     * Absolute page = the item's starting page + offset; 0 until paginated or when the view holds
     * no resource.
     */
    int getPageNo(EpubXhtmlView view, int offsetInFile) {
        int result = 0;
        if (mPaginationStrategy.isPaginated()) {
            if (view.getResourceItem() != null) {
                final PaginatedItem item = mPaginationStrategy.items
                        [view.getResourceItem().getIndex()];
                result = item.startingPage + offsetInFile;
            }
        }
        return result;
    }
    
    @Override
    public void startSentenceIteration() {
        ViewManager vm = mForeState.viewMngs[0];
        PaginatedItem item = vm.item;
        vm.view.reqStartSentenceIterator(item.pageIndexArray);
        mIsSentenceGoing = true;
    }
    
    @Override
    public void requestNextSentence() {
        ViewManager vm = mForeState.viewMngs[0];
        vm.view.reqNextSentence();
    }
    
    @Override
    public void stopSentenceIteration() {
        ViewManager vm = mForeState.viewMngs[0];
        vm.view.reqStopSentenceIteration();
        mIsSentenceGoing = false;
        mSentenceIterateLimit = -1;
    }
    
    @Override
    public void setSentenceIterateLimit(int pageNo) {
        mSentenceIterateLimit = pageNo;
    }

    /**
     * Stops when the sentence's absolute page passes the limit. Otherwise it turns the page when
     * the sentence lies beyond what is visible: any later page without a spread, or more than one
     * page ahead in a spread, so from offset 4 a sentence on 5 stays and one on 6 turns. The
     * sentence is then reported with its absolute page number.
     */
    private void handleOnSentenceReady(ViewManager vm, String sentence, int offset) {
        if (mSentenceIterateLimit > 0 && 
                vm.item.startingPage + offset > mSentenceIterateLimit) {
            mSentenceIterateLimit = -1;
            mMainHandler.post(new OnSentenceIterateFinished());
        } else {
            if (offset > vm.view.getPageOffset() 
                    && (!mPaginationStrategy.isSpread(vm.item) 
                            || offset - vm.view.getPageOffset() > 1)) {
                moveToNextPage();
            }
            
            // temporary callback behavior.
            mMainHandler.post(new OnSentenceReady(sentence, vm.item.startingPage + offset));
        }
    }
    
    /**
     * At the last spine resource, or when this item ends at or past the limit, iteration finishes.
     * Otherwise the current view stops and the next item is shown; updatePageReady restarts
     * iteration there because mPendingSentenceIterate is set.
     */
    private void handleOnNoMoreSentence(ViewManager vm) {
        if (vm.item.resItem.getIndex() == mAdapter.getResCount() - 1) {
            // finished
            mMainHandler.post(new OnSentenceIterateFinished());
        } else if (mSentenceIterateLimit > 0 
                && (vm.item.startingPage + vm.view.getPageCount()) >= mSentenceIterateLimit) {
            // finished
            mSentenceIterateLimit = -1;
            mMainHandler.post(new OnSentenceIterateFinished());
        } else {
            vm.view.reqStopSentenceIteration();
            PaginatedItem nextItem = mPaginationStrategy.getItem(vm.item.resItem.getIndex() + 1);
            mPendingSentenceIterate = true;
            setForeground(nextItem, null, false, false, false);
        }
    }

/* ================ state attacher and caller ==================*/
    
    private abstract class CallbackDoer<T> implements Runnable {
        /**
         * Base for listener notifications: when run, it calls doCallback on each registered
         * listener that is an instance of listenerClazz. These runnables are posted to
         * mMainHandler, so listeners are called on the main thread.
         */
        protected Class<T> listenerClazz;
        
        public CallbackDoer(Class<T> listenerClazz) {
            this.listenerClazz = listenerClazz;
        }
        
        @SuppressWarnings("unchecked")
        private void iterateCallback() {
            if (mEventListener != null) {
                for (Object listener : mEventListener) {
                    if (listenerClazz.isInstance(listener)) {
                        doCallback((T)listener);
                    }
                }
            }
        }
        
        @Override
        public void run() {
            iterateCallback();
        }
        
        public abstract void doCallback(T listener);
    }
    
    private class OnPageLoadingStartedCallback extends CallbackDoer<EBookLoadingEventListener> {
        public OnPageLoadingStartedCallback() {
            super(EBookLoadingEventListener.class);
        }
        
        @Override
        public void doCallback(EBookLoadingEventListener l) {
            l.onPageLoadingStarted();
        }
    }
    
    private class OnPageLoadingFinishedCallback extends CallbackDoer<EBookLoadingEventListener> {
        private boolean result;
        public OnPageLoadingFinishedCallback(boolean result) {
            super(EBookLoadingEventListener.class);
            this.result = result;
        }
        
        @Override
        public void doCallback(EBookLoadingEventListener l) {
            l.onPageLoadingFinished(result);
        }
    }
    
    private class OnPageReadyCallback extends CallbackDoer<PageNavigationEventListener> {
        private EpubFrgId[] frgIds;
        public OnPageReadyCallback(EpubFrgId[] frgIds) {
            super(PageNavigationEventListener.class);
            this.frgIds = frgIds;
        }
        
        @Override
        public void doCallback(PageNavigationEventListener l) {
            l.onPageReady(frgIds);
        }
    }
    
    private class OnTextFoundCallback extends CallbackDoer<TextSearchEventListener> {
        private String keyword;
        private FindTextMatchItem[] matchItems;
        
        public OnTextFoundCallback(String keyword, FindTextMatchItem[] matchItems) {
            super(TextSearchEventListener.class);
            this.keyword = keyword;
            this.matchItems = matchItems;
        }
        
        @Override
        public void doCallback(TextSearchEventListener l) {
            l.onTextFound(keyword, matchItems);
        }
    }
    
    private class OnFindTextFinishedCallback extends CallbackDoer<TextSearchEventListener> {
        private String keyword;
        private boolean result;
        
        public OnFindTextFinishedCallback(String keyword, boolean result) {
            super(TextSearchEventListener.class);
            this.keyword = keyword;
            this.result = result;
        }
        
        @Override
        public void doCallback(TextSearchEventListener l) {
            l.onFindTextFinished(keyword, result);
        }
    }
    
    private class OnLeavePageCallback extends CallbackDoer<PageNavigationEventListener> {
        private EpubFrgId[] frgIds;
        public OnLeavePageCallback(EpubFrgId[] frgIds) {
            super(PageNavigationEventListener.class);
            this.frgIds = frgIds;
        }
        
        @Override
        public void doCallback(PageNavigationEventListener l) {
            l.onLeavePage(frgIds);
        }
    }
    
    private class OnFirstPageHitCallback extends CallbackDoer<PageNavigationEventListener> {
        public OnFirstPageHitCallback() {
            super(PageNavigationEventListener.class);
        }
        
        @Override
        public void doCallback(PageNavigationEventListener l) {
            l.onFirstPageHit();
        }
    }
    
    private class OnLastPageHitCallback extends CallbackDoer<PageNavigationEventListener> {
        public OnLastPageHitCallback() {
            super(PageNavigationEventListener.class);
        }
        
        @Override
        public void doCallback(PageNavigationEventListener l) {
            l.onLastPageHit();
        }
    }
    
    private class OnSelectionClear extends CallbackDoer<AnnotationEventListener> {
        public OnSelectionClear() {
            super(AnnotationEventListener.class);
        }
        
        @Override
        public void doCallback(AnnotationEventListener l) {
            l.onSelectionClear();
        }
    }
    
    private class OnSelectionUpdatedCallback extends CallbackDoer<AnnotationEventListener> {
        private SelectionInfoImpl selInfo;
        public OnSelectionUpdatedCallback(SelectionInfoImpl selInfo) {
            super(AnnotationEventListener.class);
            this.selInfo = selInfo;
        }
        
        @Override
        public void doCallback(AnnotationEventListener l) {
            l.onSelectionUpdated(selInfo);
        }
    }
    
    private class OnAnnotationSelected extends CallbackDoer<AnnotationEventListener> {
        private AnnotationItem annoItem;
        private SelectionInfoImpl selInfo;
        public OnAnnotationSelected(AnnotationItem annoItem, SelectionInfoImpl selInfo) {
            super(AnnotationEventListener.class);
            this.annoItem = annoItem;
            this.selInfo = selInfo;
        }
        
        @Override
        public void doCallback(AnnotationEventListener l) {
            l.onAnnotationSelected(annoItem, selInfo);
        }
    }
    
    
    private class OnPaginationStartedCallback extends CallbackDoer<EBookLoadingEventListener> {
        public OnPaginationStartedCallback() {
            super(EBookLoadingEventListener.class);
        }
        
        @Override
        public void doCallback(EBookLoadingEventListener l) {
            l.onPaginationStarted();
        }
    }
    
    private class OnPaginationProgressUpdated extends CallbackDoer<EBookLoadingEventListener> {
        private int progress;
        public OnPaginationProgressUpdated(int progress) {
            super(EBookLoadingEventListener.class);
            this.progress = progress;
        }
        
        @Override
        public void doCallback(EBookLoadingEventListener l) {
            // Reports the total resource count together with how many items have been processed so
            // far.
            l.onPaginationProgressUpdated(mAdapter.getResCount(), progress);
        }
    }
    
    private class OnPaginationFinishedCallback extends CallbackDoer<EBookLoadingEventListener> {
        private boolean result;
        public OnPaginationFinishedCallback(boolean result) {
            super(EBookLoadingEventListener.class);
            this.result = result;
        }
        
        @Override
        public void doCallback(EBookLoadingEventListener l) {
            l.onPaginationFinished(result);
        }
    }
    
    private class OnSentenceReady extends CallbackDoer<SentenceIterateListener> {
        private String sentence;
        private int pageNo;
        public OnSentenceReady(String sentence, int pageNo) {
            super(SentenceIterateListener.class);
            this.sentence = sentence;
            this.pageNo = pageNo;
        }
        
        @Override
        public void doCallback(SentenceIterateListener l) {
            l.onSentenceReady(sentence, pageNo);
        }
    }
    
    private class OnSentenceIterateFinished extends CallbackDoer<SentenceIterateListener> {
        public OnSentenceIterateFinished() {
            super(SentenceIterateListener.class);
        }
        
        @Override
        public void doCallback(SentenceIterateListener l) {
            l.onSentenceIterateFinished();
        }
    }
    
    
/* ========= model ========== */
    
    public static interface ContentDocViewingInfo {
        /**
         * PREPARING marks viewing views not part of the current page, FOREGROUND those shown, and
         * WORKER the hidden views used by background tasks.
         */
        public enum State {
            PREPARING,
            FOREGROUND,
            WORKER;
        }
        
        public State getState();
        
        public boolean isReady();
        
        public EpubXhtmlView getView();
    }
    
    public static interface EpubLayout {
        public boolean addContentDocView(EpubXhtmlView view);
        public boolean removeContentDocView(EpubXhtmlView view);
    }
    
    public static interface EpubViewingModel {
        public int getViewingViewCount();
        public int getWorkerViewCount();
        
        public ContentDocViewingInfo getViewingViewInfo(int index);
        public ContentDocViewingInfo getWorkerViewInfo(int index);
        public ContentDocViewingInfo[] getCurrViewingViewInfo();
        
        public boolean isInSelectionMode();
        
        public void addStateUpdateListener(EpubViewingModelListener l);
        public void removeStateUdateListener(EpubViewingModelListener l);
    }
    
    /**
     * Exposes the engine's managers to the layout; updateView notifies listeners on the main
     * thread whether it is called from there or from a background thread.
     */
    private class EpubViewingModelImpl implements EpubViewingModel {
        
        private List<EpubViewingModelListener> listenerList; 
        
        public EpubViewingModelImpl() {
            listenerList = new ArrayList<EpubViewingModelListener>(2);
        }
        
        @Override
        public void addStateUpdateListener(EpubViewingModelListener l) {
            if (!listenerList.contains(l)) {
                listenerList.add(l);
            }
        }

        @Override
        public void removeStateUdateListener(EpubViewingModelListener l) {
            listenerList.remove(l);
        }

        @Override
        public int getViewingViewCount() {
            return mViewingViewList.size();
        }

        @Override
        public int getWorkerViewCount() {
            return mWorkerViewList.size();
        }

        @Override
        public ContentDocViewingInfo getViewingViewInfo(int index) {
            return mViewingManagerList.get(index);
        }

        @Override
        public ContentDocViewingInfo getWorkerViewInfo(int index) {
            return mWorkerManagerList.get(index);
        }

        @Override
        public ContentDocViewingInfo[] getCurrViewingViewInfo() {
            // Returns the live array that setForeground replaces, so callers should read it again
            // after each update.
            return mForeState.viewMngs;
        }
        
        @Override
        public boolean isInSelectionMode() {
            return (mSelectingViewManager != null 
                    && mSelectingViewManager.view.isInSelection());
        }
        
        /**
         * Calls listeners directly on the main thread and posts to the main handler from other
         * threads.
         */
        private synchronized void updateView() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                iterateUpdated();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iterateUpdated();
                    }
                });
            }
        }
        
        private synchronized void pageReady() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                iteratePageReady();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iteratePageReady();
                    }
                });
            }
        }
        
        private void iterateUpdated() {
            Iterator<EpubViewingModelListener> listeners = listenerList.iterator();
            while (listeners.hasNext()) {
                listeners.next().onViewingModelUpdated();
            }
        }
        
        private void iteratePageReady() {
            
        }
        
    }
    
    public static interface EpubViewingModelListener {
        public void onViewingModelUpdated();
        
        public void onShowFullScreenVideo();
        
        public void onHideFullScreenVideo();
    }
    
    
    /**
     * Connects one viewing view to the engine. Load results count only while its manager is
     * FOREGROUND, and taps, selections, custom views and sentence events are forwarded to the
     * engine's handlers with this manager.
     */
    private class ViewingClient implements EpubXhtmlView.EpubXhtmlViewClient {
        
        private ViewManager viewManager;
        
        public ViewingClient(ViewManager viewManager) {
            this.viewManager = viewManager;
        }

        @Override
        public void onResourceLoaded(EpubXhtmlView view, EpubResourceItem resItem) {
            sLogger.trace("onResourceLoaded] " + viewManager.viewingState + " : " + resItem.getHref());
            if (viewManager.viewingState == ContentDocViewingInfo.State.FOREGROUND) {
                mForeState.updateLoaded(viewManager);
            }
        }
        
        @Override
        public void onReleaseResource(EpubXhtmlView view, EpubResourceItem resItem) {
            
        }
        
        @Override
        public void onLoadFailed(EpubXhtmlView view, EpubResourceItem resItem) {
            sLogger.trace("onLoadFailed] " + viewManager.viewingState + " : " + resItem.getHref());
            if (viewManager.viewingState == ContentDocViewingInfo.State.FOREGROUND) {
                mForeState.updateLoadFailed(viewManager);
            }
        }

        /**
         * A whole-book page count already known (1 or more) is kept; otherwise the view's count is
         * stored. A pending move is cleared before it runs so it runs once, and its result decides
         * MOVING or READY for foreground views. Without a move, updatePageReady is called, which
         * ignores managers that are not on the current page. Annotations are then loaded on the
         * next main-loop turn.
         */
        @Override
        public void onPaginated(EpubXhtmlView view, EpubResourceItem resItem, int pageCount) {
            sLogger.trace("onPaginated] " + viewManager.viewingState 
                    + " : count=" + pageCount + " : " + resItem.getHref());
            
            final PaginatedItem item = viewManager.item;
            if (item == null) {
                sLogger.debug("onPaginated] weird case! resItem=" + resItem);
            } else {
                if (item.pageCount < 1) {
                    item.pageCount = pageCount;
                }
                final boolean fore = viewManager.viewingState 
                        == ContentDocViewingInfo.State.FOREGROUND;
                if (viewManager.pendMovement != null) {
                    final PendingMovement pendMove = viewManager.pendMovement;
                    viewManager.pendMovement = null;
                    if (doPendingMove(viewManager, pendMove)) {
                        if (fore) {
                            mForeState.updateMoving(viewManager);
                        }
                    } else {
                        if (fore) {
                            mForeState.updatePageReady(viewManager);
                        }
                    }
                } else {
                    mForeState.updatePageReady(viewManager);
                }
                
                postLoadAnnoList(viewManager);
            }
        }

        @Override
        public void onPaginationFailed(EpubXhtmlView view, EpubResourceItem resItem) {
            sLogger.trace("onPaginationFailed] " + viewManager.viewingState + " : " + resItem.getHref());
        }

        /**
         * Completes a MOVING view: once the view reports the new offset, the foreground page can
         * become ready.
         */
        @Override
        public void onPageMoved(EpubXhtmlView view, EpubResourceItem resItem, int pageOffset) {
            sLogger.trace("onPageMoved] " + viewManager.viewingState 
                    + " : offset=" + pageOffset + " : " + resItem.getHref());
            if (viewManager.viewingState == ContentDocViewingInfo.State.FOREGROUND) {
                mForeState.updatePageReady(viewManager);
            }
        }
        
        @Override
        public void onError(EpubXhtmlView view, EpubResourceItem resItem) {
            
        }
        
        @Override
        public boolean onSingleTap(EpubXhtmlView view, EpubResourceItem resItem, 
                EpubJsBaseInterface.In3HitTestResult htr) {
            return handleOnSingleTap(viewManager, htr);
        }

        @Override
        public void onSelectionStarted() {
            handleOnSelectionStarted(viewManager);
        }

        @Override
        public void onSelectionUpdated(SelectionInfoImpl selInfo) {
            handleOnSelectionUpdated(viewManager, selInfo);
        }

        @Override
        public void onSelectionClear() {
            handleOnSelectionCleared(viewManager);
        }
        
        @Override
        public void onAnnotationSelected(EpubXhtmlView view,
                EpubResourceItem resItem, AnnotationItem annoItem,
                SelectionInfoImpl selInfo) {
            handleOnAnnotationSelected(viewManager, annoItem, selInfo);
        }
        
        @Override
        public void onShowCustomView(EpubXhtmlView view, View customView,
                WebChromeClient.CustomViewCallback customViewCallback) {
            handleOnShowCustomView(viewManager, customView, customViewCallback);
        }
        
        @Override
        public void onHideCustomView(EpubXhtmlView view) {
            handleOnHideCustomView(viewManager);
        }

        @Override
        public void onSentenceReady(String sentence, int offset) {
            handleOnSentenceReady(viewManager, sentence, offset);
        }

        @Override
        public void onNoMoreSentence() {
            handleOnNoMoreSentence(viewManager);
        }

        /**
         * Blocks long-press while sentence iteration runs.
         */
        @Override
        public boolean shouldBlockLongpress() {
            return mIsSentenceGoing;
        }
    }
    
    /**
     * Pairs a view with the item it holds and a move to perform once the view has paginated. It
     * does not override equals, so managers are compared by identity in ForegroundState and the
     * worker lists.
     */
    private class ViewManager implements ContentDocViewingInfo {

        private PaginatedItem item;
        private PendingMovement pendMovement;
        
        private EpubXhtmlView view;
        private State viewingState;
        
        public ViewManager(EpubXhtmlView view) {
            this.view = view;
            this.viewingState = State.PREPARING;
        }
        
        public ViewManager(EpubXhtmlView view, State state) {
            this.view = view;
            this.viewingState = state;
        }
        
        @Override
        public State getState() {
            return viewingState;
        }
        
        /**
         * A manager counts as ready once its view has paginated the loaded content.
         */
        @Override
        public boolean isReady() {
            return view == null? false: view.isPaginated();
        }
        
        @Override
        public EpubXhtmlView getView() {
            return view;
        }
    }
    
    /**
     * Reads mForeState on every call, so the answers track the current page; both spread queries
     * report the current spec's spread flag.
     */
    private class CurrPageRendInfoImpl implements PageRenditionInfo {
        
        public CurrPageRendInfoImpl() {
            
        }

        @Override
        public boolean isPageSpread() {
            return mForeState.pageSpec == null? false: mForeState.pageSpec.spread;
        }
        
        @Override
        public boolean canBeSpread() {
            return mForeState.pageSpec == null? false: mForeState.pageSpec.spread;
        }
        
        @Override
        public Rect getPageRect() {
            return null;
        }

        @Override
        public PageRenderer.ZoomMode getPageZoomMode() {
            return PageRenderer.ZoomMode.OVERVIEW;
        }
    }
    
    /**
     * Wraps a PageSpec computed for an item not on screen; both spread queries report that spec's
     * spread flag.
     */
    private class PageRendInfoImpl implements PageRenditionInfo {
        
        private PageSpec pageSpec;
        
        public PageRendInfoImpl(PageSpec pageSpec) {
            this.pageSpec = pageSpec;
        }

        @Override
        public boolean isPageSpread() {
            return pageSpec.items == null? false: pageSpec.spread;
        }
        
        @Override
        public boolean canBeSpread() {
            return pageSpec.items == null? false: pageSpec.spread;
        }
        
        @Override
        public Rect getPageRect() {
            if (pageSpec.items == null) {
            }
            return null;
        }

        @Override
        public PageRenderer.ZoomMode getPageZoomMode() {
            return PageRenderer.ZoomMode.OVERVIEW;
        }
    }
    
    /**
     * Page numbers come from whole-book pagination; until it finishes, the count, current page and
     * last page report PAGE_NO_WRONG.
     */
    private class PageNavInfoImpl implements PageNavigationInfo {
        public PageNavInfoImpl() {
            
        }

        @Override
        public boolean isPaginated() {
            return mPaginationStrategy.isPaginated();
        }

        @Override
        public int getPageCount() {
            return !mPaginationStrategy.isPaginated()? PAGE_NO_WRONG : 
                mPaginationStrategy.pageCount;
        }

        @Override
        public int getCurrentPageNo() {
            if (!mPaginationStrategy.isPaginated()) {
                return PAGE_NO_WRONG;
            }
            
            // The current page is that of the first foreground view; in a spread, the second page
            // is this plus one.
            final PaginatedItem item = mForeState.pageSpec.items[0];
            final ViewManager viewManager = mForeState.viewMngs[0];
            return item.startingPage + viewManager.view.getPageOffset();
        }

        @Override
        public int getLatestReadPageNo() {
            return -1;      //TODO this is a problematic point.
        }

        @Override
        public int getFirstPageNo() {
            return mPaginationStrategy.startingPageNo; 
        }

        @Override
        public int getLastPageNo() {
            if (!mPaginationStrategy.isPaginated()) {
                return PAGE_NO_WRONG;
            }
            
            // Last page = the last item's start + count - 1: an item starting at 120 with 8 pages
            // gives 127.
            final PaginatedItem lastItem = mPaginationStrategy.items
                    [mPaginationStrategy.items.length - 1];
            return lastItem.startingPage + lastItem.pageCount - 1;
        }
    }
    
    /**
     * Shows item 0 only if nothing is on screen yet (forced reload, recorded in history), then
     * requests whole-book pagination for books with reflowable content.
     */
    private class DefaultLoader implements Runnable {
        @Override
        public void run() {
            sLogger.trace("run DefaultLoader");
            if (mForeState.viewMngs == null) {
                setForeground(mPaginationStrategy.getItem(0), null, true, false, true);
            }
            if (!mPaginationStrategy.isPaginated()) {
                requestPaginate();
            }
        }
    }
    
    /**
     * Spread in landscape only, colors 0 (none) and text align 0 (none), which getHtmlColor and
     * getTextAlign turn into null; margins, gutter and header/footer sizes are passed to the views
     * as given.
     */
    private class DefaultReaderSettings implements ReaderSettings {
        @Override
        public boolean preferSpreadInPortrait() {
            return false;
        }

        @Override
        public boolean preferSpreadInLandscape() {
            return true;
        }

        @Override
        public Map<String, String> getFontFaceMap() {
            return null;
        }

        @Override
        public String getFontFamily() {
            return null;
        }

        @Override
        public String getFontSize() {
            return null;
        }

        @Override
        public int getFontColor() {
            return 0;
        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public int getGutterWidth() {
            return 40;
        }

        @Override
        public int getLeftMargin() {
            return 40;
        }

        @Override
        public int getRightMargin() {
            return 40;
        }

        @Override
        public int getHeaderHeight() {
            return 100;
        }

        @Override
        public int getFooterHeight() {
            return 100;
        }

        @Override
        public int getTextAlign() {
            return 0;
        }

        @Override
        public String getLineHeight() {
            return null;
        }

        @Override
        public boolean showPageNo() {
            return true;
        }
    }
    
    /**
     * Walks every item on a background thread. For each item the worker accepts, it borrows a
     * worker manager (blocking while all are busy) and hands it to the worker, which posts the
     * view request and later returns the manager through done(). The worker's onTaskCompleted runs
     * once the loop has ended and no manager is still lent out, either in
     * onPostExecute/onCancelled or in the last freedViewManager, whichever happens last.
     */
    private class BackgroundTaskLauncher extends AsyncTask<Void, Integer, Boolean> {

        private Worker worker;
        private List<ViewManager> workingViewManagerlist;
        private boolean isLoopDone;
        
        public BackgroundTaskLauncher(Worker worker) {
            this.worker = worker;
            worker.setTaskLauncher(this);
        }
        
        /**
         * Records each borrowed manager so completion can wait until all are returned.
         */
        public ViewManager getViewManager() {
            final ViewManager viewManager = obtainWorkerViewManager();
            if (workingViewManagerlist == null) {
                workingViewManagerlist = new ArrayList<EpubEngine.ViewManager>(
                        mWorkerCount);
            }
            if (!workingViewManagerlist.contains(viewManager)) {
                workingViewManagerlist.add(viewManager);
            }
            return viewManager;
        }
        
        /**
         * Returns a manager to the pool; if the loop has already ended, the last returned manager
         * reports completion, with false when the task was cancelled.
         */
        public void freedViewManager(final ViewManager viewManager) {
            workingViewManagerlist.remove(viewManager);
            freedWorkerViewManager(viewManager);
            if (isLoopDone && (workingViewManagerlist == null
                    || workingViewManagerlist.size() == 0)) {
                worker.onTaskCompleted(!isCancelled());
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            worker.onStartTask();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            // Marked true on every exit path so freedViewManager can tell whether more managers
            // may still be borrowed.
            isLoopDone = false;
            
            PaginatedItem item;
            ViewManager viewManager;
            
            for (int i = 0; i < mPaginationStrategy.items.length; ++i) {
                item = mPaginationStrategy.getItem(i);
                boolean shouldLoad = worker.onHandleItem(item);
                
                if (shouldLoad) {
                    // With one worker view this blocks until the previous item's view request
                    // completes, so items are processed one at a time.
                    viewManager = getViewManager();
                    // A task cancelled while waiting gives the manager back immediately and ends
                    // the loop.
                    if (isCancelled()) {
                        freedViewManager(viewManager);
                        isLoopDone = true;
                        return false;
                    }
                    viewManager.item = item;
                    worker.onReadyToLoad(viewManager, item);
                }
                
                if (isCancelled()) {
                    isLoopDone = true;
                    return false;
                }
            }
            
            isLoopDone = true;
            return true;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            
        }
        
        @Override
        protected void onCancelled(Boolean result) {
            if (result == null) {
                result = new Boolean(false);
            }
            if (workingViewManagerlist == null || workingViewManagerlist.size() == 0) {
                worker.onTaskCompleted(result);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if (workingViewManagerlist == null || workingViewManagerlist.size() == 0) {
                worker.onTaskCompleted(result);
            }
        }
    }
    
    /**
     * Hooks called by BackgroundTaskLauncher. onHandleItem decides whether an item needs a worker
     * view, and onReadyToLoad starts the work. Each onReadyToLoad must end in exactly one done()
     * call, or the task never reports completion.
     */
    private abstract class Worker {
        
        protected BackgroundTaskLauncher launcher;
        
        public final void setTaskLauncher(BackgroundTaskLauncher launcher) {
            this.launcher = launcher;
        }
        
        protected void onStartTask() {};
        
        /**
         * Item to handle.
         * @return false for a non-loadable, not-calculatable item.
         */
        protected abstract boolean onHandleItem(PaginatedItem item);
        
        protected void onReadyToLoad(final ViewManager workerViewManager, 
                final PaginatedItem item) {};
        
        /**
         * Worker shall call job completion of its client-side logic by calling
         * this method.
         */
        protected final void done(final ViewManager workerViewManager) {
            // Returns the worker view to the pool and may trigger task completion.
            launcher.freedViewManager(workerViewManager);
        }
        
        protected void onTaskCompleted(boolean result) {};
        
        protected void onCancelTask() {};
    }
    
    /**
     * Counts each fixed-layout item as one page immediately and sends reflowable items to a worker
     * view for advanced pagination. progress is shared with the listener, which increments it as
     * each item finishes.
     */
    private class AdvPaginateWorker extends Worker {
        
        private int progress = 0;
        
        @Override
        protected void onStartTask() {
            progress = 0;
            mMainHandler.post(new OnPaginationStartedCallback());
        }
        
        @Override
        protected boolean onHandleItem(PaginatedItem item) {
            boolean shouldLoad = false;
            if (item.layout == Rendition.Layout.PRE_PAGINATED) {
                // Starting pages are reset here and reassigned in updatePaginationInfo once every
                // count is known.
                item.pageCount = 1;
                item.startingPage = 0;
                mMainHandler.post(new OnPaginationProgressUpdated(++progress));
            } else {
                item.pageCount = 0;
                item.startingPage = 0;
                shouldLoad = true;
            }
            return shouldLoad;
        }

        @Override
        protected void onReadyToLoad(final ViewManager workerViewManager,
                final PaginatedItem item) {
            postReqAdvPaginate(workerViewManager, 
                    new OnAdvPaginateListenerImpl(this, workerViewManager));
        }
        
        @Override
        protected void onTaskCompleted(boolean result) {
            if (mCurrPaginateLauncher == launcher) {
                mCurrPaginateLauncher = null;
                if (result) {
                    updatePaginationInfo();
                    
                    mModel.updateView();    // notify pageCount update.
                }
                mMainHandler.post(new OnPaginationFinishedCallback(result));
            }
        }
        
        @Override
        protected void onCancelTask() {
            if (mCurrPaginateLauncher == launcher) {
                mCurrPaginateLauncher.cancel(false);
            }
        }
    }
    
    /**
     * Stores each item's page count, page start indexes and fragment-id page offsets, then frees
     * the worker view. On error the count becomes -1, which stops updatePaginationInfo from
     * completing, and the whole task is cancelled.
     */
    private class OnAdvPaginateListenerImpl implements EpubXhtmlView.OnAdvPaginateListener {

        private AdvPaginateWorker worker;
        private ViewManager viewManager;
        
        public OnAdvPaginateListenerImpl(AdvPaginateWorker worker, 
                ViewManager viewManager) {
            this.worker = worker;
            this.viewManager = viewManager;
        }

        @Override
        public void onPaginated(int pageCount, int[] pageIndexArray, 
                Map<String, Integer> idOffsetMap) {
            
            viewManager.item.pageCount = pageCount;
            viewManager.item.pageIndexArray = pageIndexArray;
            viewManager.item.idOffsetMap = idOffsetMap;
            mMainHandler.post(new OnPaginationProgressUpdated(++worker.progress));
            
            worker.done(viewManager);
        }

        @Override
        public void onError() {
            viewManager.item.pageCount = -1;
            viewManager.item.pageIndexArray = null;
            viewManager.item.idOffsetMap = null;
            worker.onCancelTask();
            worker.done(viewManager);
        }
        
    }
    
    /**
     * Searches every item; results are reported per item as each view request completes.
     */
    private class AdvFindWorker extends Worker {
        
        private String keyword;
        
        public AdvFindWorker(String keyword) {
            this.keyword = keyword;
        }
        
        @Override
        protected void onStartTask() {
            super.onStartTask();
            
            //TODO indication via loading bar ? it depends on UI policy.
        }

        @Override
        protected boolean onHandleItem(PaginatedItem item) {
            return true;
        }

        @Override
        protected void onReadyToLoad(ViewManager workerViewManager, PaginatedItem item) {
            postReqAdvFind(workerViewManager, keyword, new OnAdvFindListenerImpl(this, workerViewManager));
        }
        
        /**
         * Ignored unless this is the current search; otherwise it posts the finished callback with
         * the task result.
         */
        @Override
        protected void onTaskCompleted(boolean result) {
            if (mCurrFindTaskLauncher == launcher) {
                mCurrFindTaskLauncher = null;
                mMainHandler.post(new OnFindTextFinishedCallback(keyword, result));
            }
        }
        
        @Override
        protected void onCancelTask() {
            if (mCurrFindTaskLauncher == launcher) {
                mCurrFindTaskLauncher.cancel(false);
            }
        }
    }
    
    /**
     * Runs on a background thread after pagination and assigns page numbers to every stored
     * annotation: bookmarks with a page id use start + computePageOffset(rate), other annotations
     * use start + the page holding their start character. Listeners are called directly on this
     * background thread, not through the main handler.
     */
    private class AnnotationUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int pageNo;
            AnnotationDelegator provider = (AnnotationDelegator)mDelegator;
            for (PaginatedItem item : mPaginationStrategy.items) {
                final EpubResourceItem resItem = item.resItem;
                final EpubFrgId frgId = new EpubPageFrgIdImpl(resItem.getIndex(), resItem.getId(), 0f);
                List<AnnotationItem> annoList = provider.getAnnotationList(frgId);
                if (annoList == null || annoList.size() == 0) {
                    continue;
                }
                
                for (AnnotationItem anno : annoList) {
                    if (anno.getFragmentId() instanceof EpubFrgId) {
                        if (anno.getType() == AnnotationItem.Type.BOOKMARK
                                && anno.getFragmentId() instanceof EpubPageFrgId) {
                            float rate = ((EpubPageFrgId)anno.getFragmentId()).getPageRate();
                            pageNo = item.startingPage + 
                                    EpubXhtmlView.computePageOffset(item.pageCount, rate);
                        } else {
                            int pageOffset = getPageOffset(item.pageIndexArray, 
                                    ((EpubRangeFrgId)anno.getFragmentId()).getStartIndex());
                            pageNo = item.startingPage + pageOffset;
                        }
                        anno.setPageNo(pageNo);
                    }
                } 
                if (mEventListener != null) {
                    for (Object listener : mEventListener) {
                        if (listener instanceof AnnotationEventListener) {
                            ((AnnotationEventListener)listener).onAnnotationListUpdated(frgId, annoList);
                        }
                    }
                }
            }
            
            return null;
        }
    }
    
    /**
     * Results for a different keyword produce no callback. A page number is computed only once
     * whole-book pagination has assigned starting pages. The end index is inclusive: a match at 40
     * for "cat" ends at 42. The worker view is freed whether or not anything matched.
     */
    private class OnAdvFindListenerImpl implements EpubXhtmlView.OnAdvFindListener {
        
        private AdvFindWorker worker;
        private ViewManager viewManager;
        
        public OnAdvFindListenerImpl(AdvFindWorker worker, 
                ViewManager viewManager) {
            this.worker = worker;
            this.viewManager = viewManager;
        }
        
        @Override
        public void onFindCompleted(String keyword, EpubJsBaseInterface.In3MatchResult[] resultList) {
            int pageNo;
            if (worker.keyword.equals(keyword) && resultList != null && resultList.length != 0) {
                final PaginatedItem item = viewManager.item;
                FindTextMatchItemImpl matchItem;
                FindTextMatchItem[] matchItemArray = new FindTextMatchItemImpl[resultList.length];
                for (int i = 0; i < resultList.length; ++i) {
                    final EpubJsBaseInterface.In3MatchResult result = resultList[i];
                    pageNo = 0;
                    if (item.startingPage > 0) {
                        pageNo = item.startingPage + 
                            getPageOffset(item.pageIndexArray, result.charIndex);
                    }
                    matchItem = new FindTextMatchItemImpl();
                    matchItem.keyword = keyword;
                    matchItem.itemIndex = item.resItem.getIndex();
                    matchItem.pageNo = pageNo;
                    matchItem.seq = result.seq;
                    matchItem.startIndex = result.charIndex;
                    matchItem.endIndex = result.charIndex + worker.keyword.length() - 1;
                    matchItem.includingText = result.neighborText;
                    
                    matchItemArray[i] = matchItem;
                }
                
                mMainHandler.post(new OnTextFoundCallback(keyword, matchItemArray));
                
                worker.done(viewManager);
            } else {
                worker.done(viewManager);
            }
        }
        
        @Override
        public void onError() {
            // Any search error cancels the whole search task.
            worker.onCancelTask();
            worker.done(viewManager);
        }
    }
    
    /**
     * Paginates by fully loading each reflowable item into a worker view through the normal load
     * path; it swaps the view's client for a PaginateClient so the results reach this worker.
     * Fixed-layout items count one page at once.
     */
    private class PaginateWorker extends Worker {
        
        private int progress = 0;
        
        @Override
        protected void onStartTask() {
            mMainHandler.post(new OnPaginationStartedCallback());
        }
        
        @Override
        protected boolean onHandleItem(PaginatedItem item) {
            boolean shouldLoad = false;
            if (item.layout == Rendition.Layout.PRE_PAGINATED) {
                item.pageCount = 1;
                item.startingPage = 0;
                mMainHandler.post(new OnPaginationProgressUpdated(++progress));
            } else {
                item.pageCount = 0;
                item.startingPage = 0;
                shouldLoad = true;
            }
            
            return shouldLoad;
        }

        @Override
        protected void onReadyToLoad(ViewManager workerViewManager, PaginatedItem item) {
            PaginateClient client = new PaginateClient(this, workerViewManager);
            EpubXhtmlView view = workerViewManager.view;
            view.setEpubXhtmlViewClient(client);
            postLoadItem(workerViewManager, item, null);
        }
        
        /**
         * Same as AdvPaginateWorker's completion except that the viewing model is not notified.
         */
        @Override
        protected void onTaskCompleted(boolean result) {
            if (mCurrPaginateLauncher == launcher) {
                mCurrPaginateLauncher = null;
                if (result) {
                    updatePaginationInfo();
                }
                mMainHandler.post(new OnPaginationFinishedCallback(result));
            }
        }
        
        @Override
        protected void onCancelTask() {
            if (mCurrPaginateLauncher == launcher) {
                mCurrPaginateLauncher.cancel(false);
            }
        }
    }
    
    /**
     * Client for worker views used by PaginateWorker; only load failure, pagination and pagination
     * failure act, and each of them returns the worker view.
     */
    private class PaginateClient implements EpubXhtmlView.EpubXhtmlViewClient {
        
        private PaginateWorker worker;
        private ViewManager viewManager;
        
        public PaginateClient(PaginateWorker worker, ViewManager viewManager) {
            this.worker = worker;
            this.viewManager = viewManager;
        }

        @Override
        public void onResourceLoaded(EpubXhtmlView view, EpubResourceItem resItem) {
            
        }

        @Override
        public void onReleaseResource(EpubXhtmlView view, EpubResourceItem resItem) {
            
        }

        @Override
        public void onLoadFailed(EpubXhtmlView view, EpubResourceItem resItem) {
            worker.onCancelTask();
            worker.done(viewManager);
        }

        @Override
        public void onPaginated(EpubXhtmlView view, EpubResourceItem resItem,
                int pageCount) {
            
            // The view's page index array is copied to exactly pageCount entries, so the stored
            // array stays unchanged when the view paginates again.
            viewManager.item.pageCount = pageCount;
            viewManager.item.pageIndexArray = Arrays.copyOf(
                    view.getPageIndexArray(), pageCount);
            mMainHandler.post(new OnPaginationProgressUpdated(++worker.progress));
            
            worker.done(viewManager);
        }

        @Override
        public void onPaginationFailed(EpubXhtmlView view, EpubResourceItem resItem) {
            worker.onCancelTask();
            worker.done(viewManager);
        }

        @Override
        public void onPageMoved(EpubXhtmlView view, EpubResourceItem resItem,
                int pageOffset) {
            
        }
        
        @Override
        public void onError(EpubXhtmlView view, EpubResourceItem resItem) {
            
        }
        
        @Override
        public boolean onSingleTap(EpubXhtmlView view, EpubResourceItem resItem, 
                EpubJsBaseInterface.In3HitTestResult htr) {
            return false;
        }
        
        @Override
        public void onSelectionStarted() {
            
        }

        @Override
        public void onSelectionUpdated(SelectionInfoImpl selInfo) {
            
        }
        
        @Override
        public void onSelectionClear() {
            
        }

        @Override
        public void onAnnotationSelected(EpubXhtmlView view,
                EpubResourceItem resItem, AnnotationItem annoItem, 
                SelectionInfoImpl selInfo) {
            
        }
        
        @Override
        public void onShowCustomView(EpubXhtmlView view, View customView,
                WebChromeClient.CustomViewCallback customViewCallback) {
            
        }
        
        @Override
        public void onHideCustomView(EpubXhtmlView view) {
            
        }

        @Override
        public void onSentenceReady(String sentence, int offset) {
            
        }

        @Override
        public void onNoMoreSentence() {
            
        }

        @Override
        public boolean shouldBlockLongpress() {
            return false;
        }
    }
    
    /**
     * Tracks the loading state of each view on the current page and turns the sequence LOADING,
     * then LOADED, MOVING and READY into listener callbacks. didCallbackLoadStart keeps
     * loading-started and loading-finished callbacks paired per page.
     */
    private class ForegroundState {
        public static final int STATE_UNSET = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_LOADED = 3;
        public static final int STATE_LOAD_FAILED = 4;
        public static final int STATE_MOVING = 5;
        
        private PageSpec pageSpec;
        private ViewManager[] viewMngs;
        private int[] viewStates;
        private boolean didCallbackLoadStart;
        
        public void setPageSpec(PageSpec pageSpec) {
            this.pageSpec = pageSpec;
        }
        
        /**
         * resets view-states as well.
         */
        public void setViewManagers(ViewManager[] viewManagers) {
            // Resetting to UNSET means isReady stays false until each new view reports READY.
            this.viewMngs = viewManagers;
            viewStates = new int[viewManagers.length];
            Arrays.fill(viewStates, STATE_UNSET);
        }

        /**
         * Returns -1 for managers not on the current page, which makes every update method ignore
         * them.
         */
        private int findIndex(ViewManager viewManager) {
            int i;
            for (i = 0; i < viewMngs.length; ++i) {
                if (viewMngs[i].equals(viewManager)) {
                    return i;
                }
            }
            return -1;
        }
        
        public void updateLoading(ViewManager loading) {
            int i = findIndex(loading);
            if (i >= 0) {
                viewStates[i] = STATE_LOADING;
                if (!didCallbackLoadStart) {
                    sLogger.trace("start loading.");
                    mMainHandler.post(new OnPageLoadingStartedCallback());
                    didCallbackLoadStart = true;
                }
            }
        }
        
        public void updateMoving(ViewManager moving) {
            int i = findIndex(moving);
            if (i >= 0) {
                viewStates[i] = STATE_MOVING;
            }
        }
        
        /**
         * Loading-finished(true) is posted only when no view is still LOADING or failed; the view
         * stays LOADED until pagination makes it READY.
         */
        public void updateLoaded(ViewManager loaded) {
            int i = findIndex(loaded);
            if (i >= 0) {
                viewStates[i] = STATE_LOADED;
                boolean needCallback = true;
                for (int j = 0; j < viewStates.length; ++j) {
                    if (viewStates[j] == STATE_LOADING 
                            || viewStates[j] == STATE_LOAD_FAILED) {
                        needCallback = false;
                    }
                }
                if (needCallback) {
                    sLogger.trace("loaded.");
                    mMainHandler.post(new OnPageLoadingFinishedCallback(true));
                    didCallbackLoadStart = false;
                }
                
                return;
            }
        }
        
        /**
         * Reports failure once per page: the callback is skipped if another view already failed.
         */
        public void updateLoadFailed(ViewManager failed) {
            int i = findIndex(failed);
            if (i >= 0) {
                viewStates[i] = STATE_LOAD_FAILED;
                boolean needCallback = true;
                for (int j = 0; j < viewStates.length; ++j) {
                    if (j != i && viewStates[j] == STATE_LOAD_FAILED) {
                        needCallback = false;
                    }
                }
                if (needCallback) {
                    sLogger.trace("load failed.");
                    mMainHandler.post(new OnPageLoadingFinishedCallback(false));
                    didCallbackLoadStart = false;
                }
                
                return;
            }
        }
        
        /**
         * When every view is READY: runs any deferred pagination, closes an open loading-started
         * callback, notifies the model, and posts page-ready with each view's position as a page
         * rate. It then restarts pending sentence iteration, hides the loading view and schedules
         * preloading one second later.
         */
        public void updatePageReady(ViewManager ready) {
            int index = findIndex(ready);
            if (index >= 0) {
                viewStates[index] = STATE_READY;
                
                if (isReady()) {
                    if (mPaginateRequested) {
                        paginate();
                    }

                    if (didCallbackLoadStart) {
                        sLogger.trace("loaded.");
                        mMainHandler.post(new OnPageLoadingFinishedCallback(true));
                        didCallbackLoadStart = false;
                    }
                    sLogger.trace("page is ready.");
                    mModel.updateView();
                    
                    EpubFrgId[] frgIds = new EpubFrgId[viewMngs.length];
                    ViewManager vm;
                    int pageCnt;
                    for (int i = 0; i < viewMngs.length; ++i) {
                        vm = viewMngs[i];
                        pageCnt = mPaginationStrategy.isPaginated?
                                Math.max(vm.item.pageCount, vm.view.getPageCount()): 
                                    vm.view.getPageCount();
                        frgIds[i] = new EpubPageFrgIdImpl(vm.item.resItem.getIndex(), 
                            vm.item.resItem.getId(), 
                            EpubXhtmlView.computePageRate(pageCnt, vm.view.getPageOffset()));
                    }
                    mMainHandler.post(new OnPageReadyCallback(frgIds));
                    
                    if (mIsSentenceGoing && mPendingSentenceIterate) {
                        mPendingSentenceIterate = false;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startSentenceIteration();
                            }
                        });
                    }
                    
                    mView.hideLoadingView();
                    
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preloadViewing();
                        }
                    },
                    1000);      // temp delay to 1 seconds.
                    return;
                }
            }
        }
        
        /**
         * True only when every view state is READY; an empty array would count as ready.
         */
        public boolean isReady() {
            boolean areAllReday = true;
            for (int state : viewStates) {
                if (state != STATE_READY) {
                    areAllReday = false;
                }
            }
            return areAllReday;
        }
        
        public ViewManager getForegroundViewManager(final int index) {
            ViewManager result = null;
            if (pageSpec != null) {
                for (int i = 0; i < pageSpec.items.length; ++i) {
                    if (pageSpec.items[i].resItem.getIndex() == index) {
                        result = viewMngs[i];
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * Checks only the spine index, not the page within the item.
         */
        public boolean isForeground(final int index) {
            boolean result = false;
            if (pageSpec != null) {
                for (PaginatedItem item : pageSpec.items) {
                    if (item.resItem.getIndex() == index) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * single page sheet (sheet with one page) has ignored 
         * page offset check in here.
         */
        public boolean isForeground(final int index, final int pageOffset) {
            // Fixed-layout items match at any offset; reflowable items must be on exactly
            // pageOffset.
            boolean result = false;
            if (pageSpec != null) {
                for (int i = 0; i < pageSpec.items.length; ++i) {
                    PaginatedItem item = pageSpec.items[i];
                    if (item.resItem.getIndex() == index) {
                        if (item.layout == Rendition.Layout.REFLOWABLE) {
                            result = viewMngs[i].view.getPageOffset() == pageOffset;
                        } else {
                            result = true;
                        }
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * The rate is converted with the item's whole-book page count before comparing with the
         * view's offset.
         */
        public boolean isForeground(final int index, final float rate) {
            boolean result = false;
            if (pageSpec != null) {
                for (int i = 0; i < pageSpec.items.length; ++i) {
                    PaginatedItem item = pageSpec.items[i];
                    if (item.resItem.getIndex() == index) {
                        if (item.layout == Rendition.Layout.REFLOWABLE) {
                            int pageOffset = EpubXhtmlView.computePageOffset(item.pageCount, rate);
                            result = viewMngs[i].view.getPageOffset() == pageOffset;
                        } else {
                            result = true;
                        }
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * Reports the positions being left as page rates; does nothing before the first page has
         * been shown.
         */
        public void onLeavePage() {
            if (pageSpec == null || viewMngs == null) {
                return;
            }
            
            sLogger.trace("leave current page.");
            EpubFrgId[] frgIds = new EpubFrgId[viewMngs.length];
            ViewManager vm;
            int pageCnt;
            for (int i = 0; i < viewMngs.length; ++i) {
                vm = viewMngs[i];
                pageCnt = mPaginationStrategy.isPaginated?
                        Math.max(vm.item.pageCount, vm.view.getPageCount()): 
                            vm.view.getPageCount();
                frgIds[i] = new EpubPageFrgIdImpl(vm.item.resItem.getIndex(), 
                        vm.item.resItem.getId(), 
                        EpubXhtmlView.computePageRate(pageCnt, vm.view.getPageOffset()));
            }
            mMainHandler.post(new OnLeavePageCallback(frgIds));
        }
    }
    
    /**
     * this class determines how books are displayed.
     */
    private class PaginationStrategy {
        /**
         * One PaginatedItem per spine resource in spine order; isPaginated means every item has a
         * known page count and starting page, and pageCount is the book total.
         */
        private PaginatedItem[] items;
        private boolean         isPaginated;
        private int             startingPageNo;
        private int             pageCount;
        private boolean         hasReflowable;
        
        private PaginationStrategy() {
            init();
        }
        
        /**
         * For each resource, local renditions override global layout, orientation and spread, and
         * placements are computed separately for portrait and landscape. The isNext flags
         * alternate pairing. With LTR, landscape spread AUTO and fixed-layout items without
         * explicit placement, item 0 gets LEFT, item 1 RIGHT and item 2 LEFT. A reflowable item
         * resets the pairing.
         */
        private void init() {
            items = new PaginatedItem[mAdapter.getResCount()];
            
            final ReaderSettings readerSettings = getReaderSettings();
            final PageRenderer.PageProgression pageProgression = getPageProgression();
            
            final Rendition globalRendition = mAdapter.getGlobalRendition();
            Rendition.Placement applyingPlacement;
            Rendition localRendition;
            EpubResourceItem resItem;
            Rendition.Layout layout;
            Rendition.Spread spread;
            Rendition.Orientation orientation;
            PaginatedItem item;
            boolean isNextInPortrait = false;
            boolean isNextInLandscape = false;
            Rendition.Placement placementInPortrait;
            Rendition.Placement placementInLandscape;
            for (int i = 0; i < items.length; ++i) {
                resItem = mAdapter.getResItem(i);
                localRendition = resItem.getRendition();
                
                if (localRendition != null) {
                    applyingPlacement = localRendition.getPlacement();
                } else {
                    applyingPlacement = null;
                }
                
                layout = applyingLayout(globalRendition, localRendition);
                orientation = applyingOrientation(globalRendition, localRendition);
                spread = applyingSpread(globalRendition, localRendition);
                
                placementInPortrait = determinePlacementInPortrait(
                        pageProgression, isNextInPortrait, spread, 
                        applyingPlacement, readerSettings);
                placementInLandscape = determinePlacementInLandscape(
                        pageProgression, isNextInLandscape, spread, 
                        applyingPlacement, readerSettings);
                
                
                if (layout == Rendition.Layout.REFLOWABLE) {
                    isNextInPortrait = false;
                    isNextInLandscape = false;
                } else {
                    if (pageProgression == PageRenderer.PageProgression.LTR) {
                        isNextInPortrait = placementInPortrait == Rendition.Placement.LEFT;
                    } else {
                        isNextInPortrait = placementInPortrait == Rendition.Placement.RIGHT;
                    }
                    if (pageProgression == PageRenderer.PageProgression.LTR) {
                        isNextInLandscape = placementInLandscape == Rendition.Placement.LEFT;
                    } else {
                        isNextInLandscape = placementInLandscape == Rendition.Placement.RIGHT;
                    }
                }
                
                item = new PaginatedItem(resItem, layout, orientation, 
                        placementInPortrait, placementInLandscape);
                if (layout == Rendition.Layout.REFLOWABLE) {
                    if (!hasReflowable) {
                        hasReflowable = true;
                    }
                } else {
                    // Fixed-layout items occupy one page each, so they need no measuring.
                    item.pageCount = 1;
                }
                items[i] = item;
            }
            // Books are numbered from page 1; updatePaginationInfo starts from this value.
            startingPageNo = 1; // might not be
            // A book with only fixed-layout items has one page per item and is paginated at once
            // through invalidate.
            if (!hasReflowable) {
                pageCount = items.length;
            }
            invalidate();
        }
        
        /**
         * A local value wins only when present; the global rendition must supply the fallback.
         */
        private Rendition.Layout applyingLayout(Rendition global, Rendition local) {
            if (local != null && local.getLayout() != null) {
                return local.getLayout();
            } else {
                return global.getLayout();
            }
        }
        
        private Rendition.Orientation applyingOrientation(Rendition global, Rendition local) {
            if (local != null && local.getOrientation() != null) {
                return local.getOrientation();
            } else {
                return global.getOrientation();
            }
        }
        
        private Rendition.Spread applyingSpread(Rendition global, Rendition local) {
            if (local != null && local.getSpread() != null) {
                return local.getSpread();
            } else {
                return global.getSpread();
            }
        }
        
        /**
         * A spread applies when the spread is PORTRAIT or BOTH, or AUTO with the reader preferring
         * portrait spreads; without a spread the item is CENTER. An explicit placement wins,
         * otherwise the first page of a pair goes left in LTR and right in RTL, and the next page
         * the other side.
         */
        private Rendition.Placement determinePlacementInPortrait(
                PageRenderer.PageProgression pageProgression, 
                boolean isNextPage, 
                Rendition.Spread spread, 
                Rendition.Placement placement, 
                ReaderSettings readerSettings) {
            
            boolean computedSpread = false;
            if (spread == Rendition.Spread.PORTRAIT || spread == Rendition.Spread.BOTH) {
                computedSpread = true;
            } else if (spread == Rendition.Spread.AUTO) {
                computedSpread = readerSettings.preferSpreadInPortrait();
            }
            
            Rendition.Placement computedPlacement = Rendition.Placement.CENTER;
            if (computedSpread) {
                if (placement == null) {
                    if (pageProgression == PageRenderer.PageProgression.LTR) {
                        computedPlacement = isNextPage? Rendition.Placement.RIGHT: 
                            Rendition.Placement.LEFT;
                    } else {
                        computedPlacement = isNextPage? Rendition.Placement.LEFT: 
                            Rendition.Placement.RIGHT;
                    }
                } else {
                    computedPlacement = placement;
                }
            }
            return computedPlacement;
        }
        
        /**
         * Same rules as the portrait version, but keyed on LANDSCAPE and the landscape spread
         * preference.
         */
        private Rendition.Placement determinePlacementInLandscape(
                PageRenderer.PageProgression pageProgression, 
                boolean isNextPage, 
                Rendition.Spread spread, 
                Rendition.Placement placement, 
                ReaderSettings readerSettings) {
            
            boolean computedSpread = false;
            if (spread == Rendition.Spread.LANDSCAPE || spread == Rendition.Spread.BOTH) {
                computedSpread = true;
            } else if (spread == Rendition.Spread.AUTO) {
                computedSpread = readerSettings.preferSpreadInLandscape();
            }
            
            Rendition.Placement computedPlacement = Rendition.Placement.CENTER;
            if (computedSpread) {
                if (placement == null) {
                    if (pageProgression == PageRenderer.PageProgression.LTR) {
                        computedPlacement = isNextPage? Rendition.Placement.RIGHT: 
                            Rendition.Placement.LEFT;
                    } else {
                        computedPlacement = isNextPage? Rendition.Placement.LEFT: 
                            Rendition.Placement.RIGHT;
                    }
                } else {
                    computedPlacement = placement;
                }
            }
            return computedPlacement;
        }
        
        
        
        /**
        * Reset pagination information of all articles. will not execute
        * actual layout.
        */
        public void invalidate() {
            // Books with any reflowable item become unpaginated with a total of 0 until pagination
            // finishes; fixed-only books stay paginated.
            isPaginated = !hasReflowable;
            if (!isPaginated) {
                pageCount = 0;
            }
        }
        
        /**
         * Record how many pages layout-or-paginated articles will consume.
         */
        public void onPaginated(int pageCount) {
            // Marks the book paginated with the given total; starting pages must already be
            // assigned.
            isPaginated = true;
            this.pageCount = pageCount;
        }
        
        public boolean isPaginated() {
            return isPaginated;
        }

        
        /**
         * Out-of-range indexes give null, which is how the previous/next page methods detect the
         * ends of the book.
         */
        public PaginatedItem getItem(int index) {
            return index < 0 || index >= items.length? null: items[index];
        }
        
        /**
         * Returns the first item, in spine order, whose href contains the given name anywhere, or
         * null.
         */
        public PaginatedItem getItem(String fileName) {
            for (PaginatedItem item : items) {
                if (item.resItem.getHref().indexOf(fileName) >= 0) {
                    return item;
                }
            }
            return null;
        }
        
        /**
         * The left neighbour is the previous item in LTR and the next in RTL; it qualifies only if
         * it is fixed-layout and placed LEFT in the given orientation.
         */
        public PaginatedItem getLeftPlacedItem(final PaginatedItem item, 
                final Rendition.Orientation applyOrientation) {
            
            final int i = item.resItem.getIndex() + 
                    (PageRenderer.PageProgression.LTR == getPageProgression()? -1: 1);
            PaginatedItem leftItem = getItem(i);
            if (leftItem == null) {
                leftItem = null;
            } else if (leftItem.layout == Rendition.Layout.REFLOWABLE) {
                leftItem = null;
            } else if ((applyOrientation == Rendition.Orientation.PORTRAIT 
                        ? leftItem.portraitPlacement: leftItem.landscapePlacement) 
                        != Rendition.Placement.LEFT) {
                leftItem = null;
            }
            return leftItem;
        }
        
        /**
         * The right neighbour is the next item in LTR and the previous in RTL, qualifying only
         * when fixed-layout and placed RIGHT.
         */
        public PaginatedItem getRightPlacedItem(final PaginatedItem item, 
                final Rendition.Orientation applyOrientation) {
            
            final int i = item.resItem.getIndex() + 
                    (PageRenderer.PageProgression.LTR == getPageProgression()? 1: -1);
            PaginatedItem rightItem = getItem(i);
            if (rightItem == null) {
                rightItem = null;
            } else if (rightItem.layout == Rendition.Layout.REFLOWABLE) {
                rightItem = null;
            } else if ((applyOrientation == Rendition.Orientation.PORTRAIT 
                        ? rightItem.portraitPlacement: rightItem.landscapePlacement) 
                        != Rendition.Placement.RIGHT) {
                rightItem = null;
            }
            return rightItem;
        }
        
        /**
         * Resolves AUTO orientation from the screen and takes the matching placement. A
         * fixed-layout item placed LEFT or RIGHT is paired with a neighbour on the other side, and
         * the pair is ordered by reading order. In LTR landscape, item 3 placed RIGHT with item 2
         * placed LEFT gives items [2, 3] with requested = 1, and the pending movement stays with
         * item 3.
         */
        private PageSpec getPageSpec(PaginatedItem item, PendingMovement pendMovement) {
            final Rendition.Orientation ort = item.orientation == Rendition.Orientation.AUTO?
                    getScreenOrientation(): item.orientation; 
            final Rendition.Placement plc = ort == Rendition.Orientation.PORTRAIT ?
                    item.portraitPlacement: item.landscapePlacement;
            
            /**
             * true : LTR, left pages come first.
             */
            boolean isLtR = getPageProgression() == PageRenderer.PageProgression.LTR;
            
            PaginatedItem firstItem, nextItem = null;
            PendingMovement firstPendMove, nextPendMove = null;
            int requestedIndex;
            if (item.layout != Rendition.Layout.REFLOWABLE 
                    && plc != Rendition.Placement.CENTER) {
                
                PaginatedItem adjItem;
                if (plc == Rendition.Placement.LEFT) {
                    adjItem = getRightPlacedItem(item, ort);
                } else {
                    adjItem = getLeftPlacedItem(item, ort);
                }
                
                if (adjItem == null) {
                    firstItem = item;
                    firstPendMove = pendMovement;
                    requestedIndex = 0;
                } else {
                    final boolean givenIsFirst =
                            (plc == Rendition.Placement.LEFT && isLtR)
                            || (plc == Rendition.Placement.RIGHT && !isLtR);
                    firstItem     = givenIsFirst ? item: adjItem;
                    nextItem      = givenIsFirst ? adjItem: item;
                    firstPendMove = givenIsFirst ? pendMovement: null;
                    nextPendMove  = givenIsFirst ? null: pendMovement;
                    requestedIndex = givenIsFirst ? 0: 1;
                }
            } else {
                firstItem     = item;
                firstPendMove = pendMovement;
                requestedIndex = 0;
            }
            
            final PageSpec spec = new PageSpec();
            
            if (nextItem == null) {
                spec.items = new PaginatedItem[1];
                spec.pendMoves = new PendingMovement[1];
                spec.plcs = new Rendition.Placement[1];
            } else {
                spec.items = new PaginatedItem[2];
                spec.pendMoves = new PendingMovement[2];
                spec.plcs = new Rendition.Placement[2];
            }
            
            spec.items[0] = firstItem;
            spec.pendMoves[0] = firstPendMove;
            spec.plcs[0] = ort == Rendition.Orientation.PORTRAIT ?
                    firstItem.portraitPlacement: firstItem.landscapePlacement;
            spec.ort = ort;
            spec.spread = spec.plcs[0] != Rendition.Placement.CENTER;
            spec.reflowable = firstItem.layout == Rendition.Layout.REFLOWABLE;
            spec.requested = requestedIndex;
            
            if (nextItem != null) {
                spec.items[1] = nextItem;
                spec.pendMoves[1] = nextPendMove;
                spec.plcs[1] = ort == Rendition.Orientation.PORTRAIT ?
                        nextItem.portraitPlacement: nextItem.landscapePlacement;
            }
            
            return spec;
        }
        
        /**
         * Uses the device's current configuration rather than the item's declared orientation, so
         * an item fixed to one orientation is judged by the screen.
         */
        public boolean isSpread(PaginatedItem item) {
            Rendition.Placement plc = mContext.getResources().getConfiguration().orientation 
                    == Configuration.ORIENTATION_PORTRAIT?
                    item.portraitPlacement: item.landscapePlacement;
            
            return plc == Rendition.Placement.CENTER? false: true;
        }
    }
    
    /**
     * items, plcs and pendMoves are parallel arrays of one or two entries; requested is the index
     * of the item the caller asked for, and spread follows the first item's placement.
     */
    private class PageSpec {
        private boolean                     spread;
        private PaginatedItem[]             items;
        private Rendition.Placement[]       plcs;
        private Rendition.Orientation       ort;
        private boolean                     reflowable;
        private int                         requested;
        private PendingMovement[]           pendMoves;
    }
    
    /**
     * item to place into viewing
     */
    private class PaginatedItem {
        
        /**
         * Fragment id to page offset within the item; scanNavItems seeds TOC ids with -1, and
         * advanced pagination replaces the map with measured offsets.
         */
        Map<String, Integer> idOffsetMap;
        
        NavItem navItemHooked;
        
        /**
         * Starting character index of each page, used to map character positions (search matches,
         * annotations) to pages.
         */
        int[] pageIndexArray;
        
        EpubResourceItem resItem;
        Rendition.Layout layout;
        Rendition.Orientation orientation;
        Rendition.Placement portraitPlacement;
        Rendition.Placement landscapePlacement;
        /**
         * -1 until known, 0 while pagination of the item is pending, 1 or more once measured;
         * startingPage stays 0 until whole-book pagination assigns it.
         */
        int pageCount;
        int startingPage;
        
        public PaginatedItem(EpubResourceItem resItem, Rendition.Layout layout, 
                Rendition.Orientation orientation, Rendition.Placement portraitPlacement, 
                Rendition.Placement landscapePlacement) {
            this.resItem = resItem;
            this.layout = layout;
            this.orientation = orientation;
            this.portraitPlacement = portraitPlacement;
            this.landscapePlacement = landscapePlacement;
            
            this.pageCount = -1;
            this.startingPage = 0;
        }
        
        /**
         * Items compare by resource item, so items from a rebuilt strategy equal the old ones for
         * the same resource; anything that is not a PaginatedItem falls back to identity.
         */
        @Override
        public boolean equals(Object another) {
            if (another == null || !(another instanceof PaginatedItem)) {
                return super.equals(another);
            } else {
                PaginatedItem pi = (PaginatedItem)another;
                return pi.resItem != null && resItem.equals(pi.resItem);
            }
        }
        
        @Override
        public String toString() {
            return new StringBuilder()
                    .append(PaginatedItem.class.getSimpleName())
                    .append('[').append('#').append(resItem.getIndex()).append(" : ")
                    .append(resItem.getId()).append(" : ")
                    .append(layout).append(" : ").append(orientation).append(" : ")
                    .append(portraitPlacement).append(", ").append(landscapePlacement)
                    .append(" : ").append('p').append('=').append(pageCount).append(", ")
                    .append('s').append('=').append(startingPage).append(']')
                    .toString();
        }
    }

    /**
     * getFrgId looks the item up in the current strategy by index, so the id reflects the strategy
     * at call time.
     */
    private class FindTextMatchItemImpl implements FindTextMatchItem {
        private String keyword;
        private int pageNo;
        
        private int itemIndex;
        private int startIndex;
        private int endIndex;
        
        private int seq;
        private String includingText;
        
        @Override
        public String getKeyword() {
            return keyword;
        }
        
        @Override
        public int getSequence() {
            return seq;
        }
        
        @Override
        public int getPageNo() {
            return pageNo;
        }
        
        @Override
        public EBookFragmentIdentifier getFrgId() {
            EpubResourceItem resItem = mPaginationStrategy.items[itemIndex].resItem;
            return new EpubRangeFrgIdImpl(resItem.getIndex(), resItem.getId(), 
                startIndex, endIndex);
        }
        
        @Override
        public String getIncludingSentence() {
            return includingText;
        }
    }
    
    private class ForegroundHistoryItem {
        private PaginatedItem item;
        private PendingMovement pendMove;
        
        public ForegroundHistoryItem(PaginatedItem item, PendingMovement pendMove) {
            this.item = item;
            this.pendMove = pendMove;
        }
    }
    
    /**
     * type selects which field a move uses; offset serves both page-offset moves and the expected
     * page of a match move.
     */
    private class PendingMovement {
        
        private static final int MOVE_BY_PAGE_OFFSET    = 0;
        private static final int MOVE_BY_PAGE_RATE      = 1;
        private static final int MOVE_BY_OBJECT_ID      = 2;
        private static final int MOVE_BY_MATCH_SEQ      = 3;
        private static final int MOVE_BY_CHAR_INDEX     = 4;
        
        private int type;
        
        private int offset;
        private float rate;
        private String objId;
        private String keyword;
        private int matchSeq;
        private int charIndex;
        
        public PendingMovement(int type) {
            this.type = type;
        }
        
        @Override
        public String toString() {
            return new StringBuilder()
                    .append(PendingMovement.class.getSimpleName())
                    .append('[').append("type=").append(type)
                    .append(" : ").append(offset).append(", ").append(rate)
                    .append(", ").append(objId)
                    .append(", ").append(matchSeq).append(", ").append(charIndex)
                    .append(']')
                    .toString();
        }
    }
}
