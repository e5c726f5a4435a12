/*
 * A WebView subclass that shows one EPUB spine item inside the reader view and draws highlights,
 * underlines and selection marks over its content. init configures WebSettings, installs the
 * chrome and web clients, and exposes a BDBePubScriptHelper to page JavaScript under the name
 * "android". Scroll, over-scroll and touch handling read the parent reader's scroll mode,
 * selection mode and TTS state. Page-info and edge checks run as delayed tasks on one Handler.
 * moveAnchor turns link hrefs into spine-relative hrefs and anchors and reports them to the
 * listener, and dismis releases the helper before destroying the view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;

class BDBWebView extends WebView implements View.OnTouchListener {
	
    private static final boolean D = false;
    private static final String TAG = "BUILDBOOK";
    private static final String CLASS = "BDBWebView";
    private static final String ANDROID_JS_BRIDGE_NAME = "android";
    
    BDBePubScriptHelper 			mScriptHelper = null;
    Context                         mContext;
    /**
     * Both tasks are single reused instances, so removeCallbacks can cancel a pending run before
     * reposting. Rapid events then collapse into one run after the last event.
     */
    private Runnable 				pageInfoRunnable = new GetPageInfoTask(this);
    private Runnable 				overScrollRunnable = new ScrollEdgeCheckTask(this);
    
    private FullscreenChromeClient 	mWebChromeClient = null;
    private EpubWebViewClient       mWebClient = null;
    
    private BDBePubViewConfig 		mConfig = null;
    
    /**
     * Viewport size in pixels. onScrollChanged uses the height as the page height, and InitPage
     * passes both values to the script helper.
     */
    int 							mContentWidth = 0, mContentHeight = 0;   
    IBDBePubViewListener            mListener = null;
    
    String 							highlightColor = "#800080"; 
    String 							underLineColor = "#C92925"; 
    private Paint 					paint = new Paint();
    
    BDBePubView 					mParentView;
    
    View 							mCustomView;
    FrameLayout 					mFullscreenContainer;
    WebChromeClient.CustomViewCallback mCustomViewCallback;
    int 							mOriginalOrientation;
    
    /**
     * Scratch flag shared across onDraw iterations and reset for every rectangle before the
     * visibility checks.
     */
    boolean 						result = false;
    /**
     * Page number last computed from the vertical scroll offset in scroll mode.
     */
    int 							current = 0 ;
    
    /**
     * Read and written through setNeedToMove/getNeedToMove; ResetData sets it back to true for
     * each new spine item.
     */
    private boolean bFirstPage = true;

    boolean 						bLoaded = false;
    boolean 						mPageFinished = false;
    float 							mDPI = 0;
    public String 					OPFBasePath ;
    DisplayMetrics 					dm;
    BDBePubAnnotationItem 			item;
	
	/**
	 * All delayed tasks of this view (page info, edge check, script init) are posted here, on the
	 * thread that constructed the view.
	 */
	private Handler 				mHandler = new Handler();
	
	final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	
	public BDBWebView(Context context, AttributeSet attrs, BDBePubView pReaderView, BDBePubViewConfig config, 
			final BDBWebViewHelper pWebViewHelper, IBDBePubViewListener pListener, int pContentWidth, int pContentHeight, boolean pEpubType, boolean pShowHint)
	{
		this(context, attrs, 0, pReaderView, config, pWebViewHelper, pListener, pContentWidth, pContentHeight, pEpubType, pShowHint);
	}
	 
	public BDBWebView(Context context, AttributeSet attrs, int defStyle, BDBePubView pReaderView, BDBePubViewConfig config, 
			final BDBWebViewHelper pWebViewHelper, IBDBePubViewListener pListener, int pContentWidth, int pContentHeight, boolean pEpubType, boolean pShowHint)
    {
        super(context, attrs, defStyle);  
        
        init(context, pReaderView, config, pWebViewHelper, pListener, pContentWidth, pContentHeight, pEpubType, pShowHint);
            

    }

	public BDBWebView(Context context, BDBePubView pReaderView, BDBePubViewConfig config, 
			final BDBWebViewHelper pWebViewHelper, IBDBePubViewListener pListener, int pContentWidth, int pContentHeight, boolean pEpubType, boolean pShowHint)
	{
		this(context, null, pReaderView, config, pWebViewHelper, pListener, pContentWidth, pContentHeight, pEpubType, pShowHint);
	}
	
	/**
	 * Sets or clears FLAG_FULLSCREEN on the window's flags with OR / AND-NOT, leaving other flags
	 * intact. When leaving fullscreen it also makes the status bar visible on the custom view, if
	 * one is showing. mContext must be an Activity, or the cast throws ClassCastException.
	 */
	final void setFullscreen(boolean enabled) {
        Window win = ((Activity)mContext).getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

	@SuppressLint("InlinedApi")
    private void init(Context context, BDBePubView pReaderView, BDBePubViewConfig config, 
			final BDBWebViewHelper pWebViewHelper, IBDBePubViewListener pListener, int pContentWidth, int pContentHeight, boolean pEpubType, boolean pShowHint) {
    	mContext = context;
    	
    	mContentWidth = pContentWidth;
        mContentHeight = pContentHeight;    		
        mParentView = pReaderView;

        // scaledDensity from these metrics is later passed to the script helper's Init.
        dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
        mWebChromeClient = new FullscreenChromeClient(this);
        mWebClient = new EpubWebViewClient(this); 
        
		this.setWebChromeClient(mWebChromeClient);
		this.setWebViewClient(mWebClient);
		
		mListener = pListener;	
		
		final WebSettings webSettings = getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setAllowFileAccess(true);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);	
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// A wide viewport is used only from KitKat on; older platforms lay out at the view width.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webSettings.setUseWideViewPort(true);
		}
		else{
			webSettings.setUseWideViewPort(false);
		}
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Ebook devices skip both the file-URL access restrictions and the media autoplay
			// change.
			if (!mParentView.isEbookDevice())
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					webSettings.setAllowFileAccessFromFileURLs(false);
					webSettings.setAllowUniversalAccessFromFileURLs(false);
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)	
				{
					webSettings.setMediaPlaybackRequiresUserGesture(false);
				}
			}
			
			
		}
		
		// No hardware or software layer, so drawing goes straight to the view's canvas, where
		// onDraw paints the overlays.
		setLayerType(View.LAYER_TYPE_NONE, null);

		this.setClickable(true);
        // A long-click listener is installed and long clicks are then disabled.
        this.setOnLongClickListener(new ConsumeLongClickListener(this));
        this.setLongClickable(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollContainer(false);
        this.setOnTouchListener(this);
        
        mConfig = config;
        mScriptHelper = new BDBePubScriptHelper(pReaderView, this, pWebViewHelper, pListener, pEpubType, pShowHint);

		// Must follow the creation of mScriptHelper; page scripts reach the helper through this
		// bridge name.
		this.addJavascriptInterface(mScriptHelper, ANDROID_JS_BRIDGE_NAME);
		
		this.setDownloadListener(new EpubDownloadListener(this));
	}
	
	/**
	 * Skipped while TTS is playing or selectionMode is 1. Otherwise any pending request is dropped
	 * and a new one is posted, so a burst of scroll events yields one page-info run pDelay ms
	 * after the last.
	 */
	private void getPageInfo(long pDelay)
	{
		if (mParentView.ttsPlaying || mParentView.selectionMode == 1)
			return;
		
		mHandler.removeCallbacks(pageInfoRunnable);
		mHandler.postDelayed(pageInfoRunnable, pDelay);
		
	}	
	
	public void setContentWidthHeight(int pWidth, int pHeight) {
        mContentWidth = pWidth;
        mContentHeight = pHeight;    
	}
		
	public void setNeedToMove(boolean needMove){
		bFirstPage = needMove;
	}
	
	public boolean getNeedToMove() {

		return bFirstPage;
	}	
	
	
	/**
	 * Gives the script helper the viewport size, the double-page flag and scaledDensity. On
	 * platforms before Ice Cream Sandwich this happens through a task posted 200 ms later instead
	 * of immediately.
	 */
	void InitPage() {
		if(mHandler != null)
		{
			// older platforms initialize the page script after a short delay
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
				mHandler.postDelayed(new ScriptInitTask(this), 200);
			else {
				if (mScriptHelper != null)
					mScriptHelper.Init(mContentWidth, mContentHeight, mParentView.mUseDoublePage, dm.scaledDensity);
			}
			
		}

	}  	
	
	/**
	 * Shrinks the view's height by the press position when the chapter has more than one page and
	 * the press lies in the upper half. Example: mContentHeight 1000 and nPressY 300 give height
	 * 700, while nPressY 600 changes nothing. The layout params must be RelativeLayout params.
	 */
	public void ReCalHeight(int nPressY)
	{
		if(mScriptHelper != null && mScriptHelper.totalPages > 1 && mContentHeight / 2 > nPressY && nPressY > 0)
		{
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.getLayoutParams();
			param.height = mContentHeight - nPressY;
			this.setLayoutParams(param);
		}
	}

	/**
	 * Prepares the view for another spine item by stopping the load, clearing history and
	 * resetting the loaded and finished flags. It also stores the new spine index in the script
	 * helper, which must not be null here.
	 */
	void ResetData(int pSpineIndex, float pDPI)
	{
		this.stopLoading();
		bLoaded = false;
		this.setNeedToMove(true);
		mScriptHelper.spineIndex = pSpineIndex;
		this.clearHistory();
		mDPI = pDPI;
		mPageFinished = false;
	}
	

	
	public void setOPFBasePath(String pPath)
	{
		OPFBasePath = pPath;
	}
	
	/**
	 * Returning false lets WebView handle the event. ACTION_DOWN is never consumed, so gestures
	 * always start. In page mode only ACTION_MOVE is consumed, which stops drag scrolling. In
	 * scroll mode events are consumed while a selection, a highlight or TTS is active.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			return false;
		}
		else if(event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP)
		{
			
		}
		else if(event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
		{
			
		}
		
		if(mParentView != null && mParentView.selectionMode == 2){
			return false;
		}
		
		if(!mParentView.mUseScrollMode) {
			return (event.getAction() == MotionEvent.ACTION_MOVE);
		}
		else {
			if(mParentView.selectionMode == 1 || mParentView.highlightShown || mParentView.selectionShown || mParentView.ttsPlaying)
				return true;
		}
		
		
		return false;
	}
	
	
	/**
	 * The helper is dismissed and dropped before destroy(); after destroy() this view must not be
	 * used again.
	 */
	public void dismis()
	{
		if (mScriptHelper != null)
		{
			mScriptHelper.dismiss();
			mScriptHelper = null;
		}
		
		dm = null;
		mWebClient = null;
		mWebChromeClient = null;
		
		this.clearHistory();
		this.removeAllViews();
		this.destroy();
	}
	
	
	public Activity getActivityContext() {
		return (Activity)mContext;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * In scroll mode a vertical clamp, meaning the top or bottom edge was reached, schedules the
	 * edge check 200 ms later. Repeated clamps keep pushing it back.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {		
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (mParentView.mUseScrollMode) {
			if (clampedY)
			{
				mHandler.removeCallbacks(overScrollRunnable);
				mHandler.postDelayed(overScrollRunnable, 200);
			}
		}
		
		
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		if (mParentView.mUseScrollMode) {

			// Integer division maps the scroll offset to a 1-based page. Example: mContentHeight
			// 800 and t 1700 give 1700/800 = 2, so page 3.
			current = t / mContentHeight + 1;
			
			// Within 5 px of the bottom, where scaled content height minus viewport height is the
			// largest offset, the page is forced to the last page. A short final page therefore
			// still counts as the last one.
			if (t >= (this.getContentHeight() * mScriptHelper.scale) - mContentHeight - 5.f)
				current = mScriptHelper.totalPages;
			
			// The parent is notified only when the page number actually changes; the memo position
			// and page info are refreshed on every scroll.
			if( mScriptHelper.currentPage != current)
			{
				mScriptHelper.currentPage = current; 
				mParentView.bdbWebViewMoveDidFinishLoad(this);
			}

			mParentView.alterMemoViewPosition();
			
			
			getPageInfo(200);

		}		

	}
	
	/**
	 * After WebView draws the content, two overlays are painted: saved annotations from
	 * spineHrefs, then the live selection or TTS marks from pageStyles.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
			
		// Iteration holds the map's lock, so code that synchronizes on the same map cannot change
		// it mid-loop.
		synchronized (mParentView.webViewHelper.spineHrefs)	{
			Iterator<?> keys = mParentView.webViewHelper.spineHrefs.keySet().iterator();
			
			while(keys.hasNext()){
				Object key = keys.next();
				item = mParentView.webViewHelper.spineHrefs.get(key);
				
				try{
					if(mScriptHelper.spineIndex == Integer.parseInt(item.SpineId))
					{		
						if (item.Color.equalsIgnoreCase("UNDERLINE"))
						{
							paint.setColor(Color.parseColor(underLineColor));
						}
						else
						{
							// Ebook devices draw every highlight in the fixed highlightColor
							// instead of the item's own color.
							if( mParentView.isEbookDevice() )
								paint.setColor(Color.parseColor(highlightColor));
							else
								paint.setColor(Color.parseColor(item.Color));
							
							// Alpha 64 of 255 keeps the fill translucent so the text underneath
							// stays readable.
							paint.setAlpha(64);
						}						
						
						
						// Index h addresses one rectangle across the item's parallel lists
						// (startNodeIds, startOffsets, endNodeIds, endOffsets, extraPositions).
						for(int h=0; h<item.startNodeIds.size(); h++){
							result = false;
							
							if(mScriptHelper != null)
							{
								
								// Scroll mode draws every rectangle of the current spine. Page
								// mode draws those stored for the current page, and double-page
								// mode also draws those for the following page.
								if (mParentView.mUseScrollMode && Integer.parseInt(item.SpineId.trim()) == mScriptHelper.spineIndex )
								{
									result = true;
								}
								else if (mScriptHelper.currentPage == (Integer) item.extraPositions.get(h)
										&& (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE
										|| mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
								{
									result = true;
								}
								else if (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && mScriptHelper.currentPage+1 == (Integer) item.extraPositions.get(h) )
								{
									result = true;
								}
							}
							
							if (result) {
								// The "end" lists hold width and height, which are added to the
								// start x and y. Example: start (10, 20) with 100 and 15 gives the
								// rectangle 10,20 to 110,35, and an underline at y 40.
								float startNodeId = ((Integer) item.startNodeIds.get(h)).intValue();
								float startOffset = ((Integer) item.startOffsets.get(h)).intValue();
								float endNodeId = startNodeId + ((Integer) item.endNodeIds.get(h)).intValue();
								float endOffset = startOffset + ((Integer) item.endOffsets.get(h)).intValue();
								
								if (item.Color.equalsIgnoreCase("UNDERLINE"))
								{
									paint.setStrokeWidth(3.5f);
									canvas.drawLine(startNodeId, endOffset + 5, endNodeId, endOffset + 5, paint);
								}
								else 
								{
									canvas.drawRect(startNodeId, startOffset, endNodeId, endOffset, paint);
								}
								
							}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
			
		// Each entry is drawn only when it belongs to the current spine. It can also place the
		// selection start and end handles.
		for(BDBePubAnnotationItem item : (Collection<BDBePubAnnotationItem>)mParentView.webViewHelper.pageStyles.values())
		{
			try
			{		
				if (mScriptHelper.spineIndex == Integer.parseInt(item.SpineId))
				{
					boolean showHandlers = true;
					// The TTS reading mark is painted without selection handles.
					if (item.AnnotationId.compareToIgnoreCase("bdb_tts_selection") == 0)
					{
						showHandlers = false;
					}

					if (item.Color.equalsIgnoreCase("UNDERLINE"))
						paint.setColor(Color.RED);
					else
					{
						paint.setColor(Color.parseColor(item.Color));
						paint.setAlpha(64);
					}

					for(int h=0; h<item.startNodeIds.size(); h++){
						float startNodeId = ((Integer) item.startNodeIds.get(h)).intValue();
						float startOffset = ((Integer) item.startOffsets.get(h)).intValue();
						float endNodeId = startNodeId + ((Integer) item.endNodeIds.get(h)).intValue();
						float endOffset = startOffset + ((Integer) item.endOffsets.get(h)).intValue();

						boolean drawNodes = false; 					

						if ( mParentView.mUseScrollMode )  
						{
							drawNodes = true;
						}
						else if (mScriptHelper.currentPage >= (Integer) item.extraPositions.get(h) && (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE || mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
						{
							drawNodes = true;
						}
						else if (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && mScriptHelper.currentPage + 1 == (Integer) item.extraPositions.get(h)
								&& !mParentView.isSubWebView(this) )
						{
							drawNodes = true;    							
						}
						
						// The first rectangle that is not visible ends the selection. The end
						// handle goes to the previous rectangle's right edge, and onDraw returns
						// at once, so later rectangles and entries are not painted.
						if(h > 0 && !drawNodes && showHandlers) {
							
							mParentView.setSelectionEndHandler((int)item.Left.get(h - 1) + (int)item.Width.get(h - 1)- mParentView.mEndHandle.getWidth()/2,
											(int)item.startOffsets.get(h - 1) - getScrollY() + (int)item.Height.get(h - 1));
							return;
						}					

						if (item.Color.equalsIgnoreCase("UNDERLINE"))
							canvas.drawLine(startNodeId, endOffset, endNodeId, endOffset, paint);
						else 
							canvas.drawRect(startNodeId, startOffset, endNodeId, endOffset, paint);

						
						// Handles are centred horizontally by subtracting half their width. Their
						// y is the rectangle's bottom edge converted to view coordinates by
						// subtracting the scroll offset.
						if(h == 0 && drawNodes && showHandlers)
							mParentView.setSelectionStartHandler((int)item.Left.get(h) - mParentView.mStartHandle.getWidth()/2,
									(int)item.startOffsets.get(h) - getScrollY() + (int)item.Height.get(h));
						// The last rectangle always places the end handle at its right edge.
						if(h == item.startNodeIds.size() - 1 && showHandlers)
							mParentView.setSelectionEndHandler((int)item.Left.get(h) + (int)item.Width.get(h) - mParentView.mEndHandle.getWidth()/2,
									(int)item.startOffsets.get(h) - getScrollY() + (int)item.Height.get(h));
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
		}			
	}
	
	public void moveAnchor(String pHref)	{

		String[] split = pHref.split("//");

		if(split != null && split.length > 1 && split[0].length() != 0)	{
			String[] heads = split[1].split("#");
			
			if(heads != null) {	
				
				if (heads.length == 2) {
					String uri;
					try {
						// "+" is escaped before decoding so a literal plus in a file name
						// survives, since URLDecoder would turn it into a space.
						uri = URLDecoder.decode(heads[0].replace("+", "%2B"), "UTF-8");
						String anchor = URLDecoder.decode(heads[1], "UTF-8");
						// Doubled slashes are collapsed so the prefix length of OPFBasePath lines
						// up.
						uri = uri.replace("//", "/");

						if (mParentView != null) {
							// Drops OPFBasePath and the separator after it. Example: with base
							// "/base/OPS", "/base/OPS/ch1.xhtml" becomes "ch1.xhtml".
							String tmpHref = uri.substring(OPFBasePath.length()+1, uri.length());
							int spineIndex = mParentView.getSpineIndexByHref(tmpHref);

							// Falls back to the href with the raw, undecoded fragment attached,
							// for spine entries stored that way.
							if (spineIndex == -1)
								spineIndex = mParentView.getSpineIndexByHref(tmpHref + "#" + heads[1]);							

							// A known anchor is reported as fired with its href rebuilt; otherwise
							// the listener is asked to go to the page and anchor.
							BDBePubAnchor item = mParentView.anchorList.GetAnchor(spineIndex, anchor);
							if (item != null) {
								if (mListener != null) {
									item.Href = tmpHref + "#" + anchor;
									mListener.OnAnchorFired(item, true);
								}							                                
							}
							else {
								if (mListener != null)
									mListener.OnGotoPage(tmpHref ,anchor);
							}

						}
						else
							return;

					} catch (UnsupportedEncodingException e) {}
				} else if (heads.length == 1) {
					try {
						String uri = URLDecoder.decode(heads[0].replace("+", "%2B"), "UTF-8");
						uri = uri.replace("//", "/");

						if (mListener != null){
							String tmpHref = uri.substring(OPFBasePath.length()+1, uri.length());
							mListener.OnGotoPage(tmpHref ,"");
						}

					} catch (UnsupportedEncodingException e) {}
				}
				
			}
		}
		else {
			// Only the part after the first "#" is used, and an href without "#" does nothing. A
			// registered anchor is reported with its spine's href; otherwise the script helper
			// jumps to the anchor in the current document.
			int index = pHref.indexOf("#");
			
			if (index >= 0) {
				String anchor = pHref.substring(index+1);
				
				if (mParentView != null) {
	                BDBePubAnchor item = mParentView.anchorList.GetAnchor(mScriptHelper.spineIndex, anchor);
	                if(item != null)
	                {
	                    item.Href = mParentView.getHrefBySpine(item.SpineIdx);
	                    if (mListener != null)
	                    	mListener.OnAnchorFired(item, true);
	                }
	                else {
	                	if (mScriptHelper != null)	                	
	                		mScriptHelper.GotoPageByAnchor(anchor);
	                }
				}	
			}
		}
		
	}
}
