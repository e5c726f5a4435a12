/*
 * An abstract Android FrameLayout that hosts a book viewer and an overlay option screen with a
 * header of menu icons, a footer page seek bar and a page-helper bubble. The constructor inflates
 * the overlay, wires the header clicks, the key handling and a ViewerPopup, then runs a hook/setup
 * pair for each section before the subclass's init() and the brightness and touch-slop settings.
 * The overlay is a separate window: showOption() adds it to the WindowManager, dismissOption()
 * removes it, and isShowOption records which state it is in. Touch handling follows one active
 * pointer: a tap that reaches onTouchEvent opens the overlay, and a steep vertical drag changes
 * window brightness. Page moves, bookmarks and spread mode go through the IBookMediator that
 * subclasses assign.
 */
package com.soltetor.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.util.SeekBarTouchDelegate;
import com.soltetor.viewer.util.TouchDelegateComposite;
import com.soltetor.viewer.view.mediator.CPUBBookMediator;
import com.soltetor.viewer.view.mediator.EPUBBookMediator;
import com.soltetor.viewer.view.mediator.IBookMediator;

import kr.co.beltevan.android.BFADevice;

public abstract class ViewerLayout extends FrameLayout implements IViewerHandler, ITouchDelegate {
    /*
     * Layout Variables */
    private static final String TAG = ViewerLayout.class.getSimpleName();

    /**
     * One bit per header icon. Each value is also the icon's view tag, so headerClick can switch
     * on it, and the values are ORed into MENU_FLAGS to pick which icons are visible. For example,
     * FLAG_TAG_HOME | FLAG_TAG_SEARCH = 0x0021 shows only home and search.
     */
    public static final int FLAG_TAG_HOME = 0x0001;
    public static final int FLAG_TAG_SETTING = 0x0002;
    public static final int FLAG_TAG_SCRAP = 0x0004;
    public static final int FLAG_TAG_THUMB = 0x0008;
    public static final int FLAG_TAG_FONT = 0x0010;
    public static final int FLAG_TAG_SEARCH = 0x0020;
    public static final int FLAG_TAG_BOOKMARK = 0x0040;
    public static final int FLAG_TAG_SPREAD = 0x0080;
    
    /**
     * OR of FLAG_TAG_* bits read by setUsedMenu. It is 0 when the constructor first calls
     * setUsedMenu, so every header icon starts hidden until setMenuFlags or addMenuFlags is
     * called.
     */
    private int MENU_FLAGS = 0; // view menu flags
    
    /**
     * Assigned by subclasses. The seek bar listener checks it for null, but the bookmark branch,
     * the volume keys and onBrightnessSlide call it directly, so it must be set before those can
     * run.
     */
    protected IBookMediator bookMediator;
    private TouchDelegateComposite composite;

    /**
     * Cast to Activity for finish(), the window brightness and the window attributes, so the view
     * must be created with an Activity context.
     */
    protected Context mContext;
    protected ViewerPopup popup;

    // Option Layout
    protected RelativeLayout mRlEpubHeader;
    /**
     * Inflated without a parent and shown as its own window by showOption. The home and back paths
     * set it to null just before finishing the activity.
     */
    protected RelativeLayout optionLayout;
    protected LinearLayout llEpubHeaderGroup;
    /**
     * Created in setOptionLayout and used by showOption and dismissOption to attach and detach the
     * overlay window.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;

    // Header Icon Layout
    protected ImageView epub_header_mine; // home
    protected ImageView epub_header_light; // setting
    protected ImageView epub_header_list; // scrap
    protected ImageView epub_header_thumb; // thumb
    protected ImageView epub_header_text; // font
    protected ImageView epub_header_search; // search
    protected ImageView epub_header_spread; // spread
    protected ImageView epub_header_bookmark;

    // Footer Layout - Page Setting
    protected TextView epub_page_title;
    protected TextView epub_page_cnttxt;
    protected TextView epub_page_endtxt;
    protected SeekBar epub_pager;

    // Footer Layout - Page Helper
    protected LinearLayout epub_pagehelper;
    protected TextView epub_pagehelper_chapter;
    protected ProgressBar epub_pagehelper_progress;
    protected TextView epub_pagehelper_page;

    // Layout State Variables
    protected PopupWindow mPopupWindowShown;
    /**
     * While true, the scrap, search and bookmark-memo popups are refused.
     */
    protected boolean isPageLoadLock = false;
    protected boolean isShowOption = false;

    /**
     * Casts the clicked view's tag to Integer, so it relies on setHeaderOption having tagged every
     * icon it is attached to with a FLAG_TAG_* value.
     */
    private View.OnClickListener headerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (tag) {
            case ViewerLayout.FLAG_TAG_HOME:
                // Removes the overlay window before the activity finishes.
                dismissOption();
                optionLayout=null;
                ((Activity) mContext).finish();
                break;
            case ViewerLayout.FLAG_TAG_SETTING:
                // The PDF and CPUB viewers both get the PDF settings popup. Every other viewer
                // gets the general settings popup built from the mediator.
                if (ViewerLayout.this instanceof PDFBookViewer)
                    showPopup(popup.showPdfSetting());
                else if (ViewerLayout.this instanceof CPUBBookViewer)
                    showPopup(popup.showPdfSetting());
                else
                    showPopup(popup.showSetting(bookMediator));
                break;
            case ViewerLayout.FLAG_TAG_SCRAP: {
                // Scrap and search are ignored while a page is loading.
                if (isPageLoadLock)
                    break;
                showPopup(popup.showScrap(bookMediator));
                break;
            }
            case ViewerLayout.FLAG_TAG_THUMB:
                showPopup(popup.showThumbnail(bookMediator));
                break;
            case ViewerLayout.FLAG_TAG_FONT:
                showPopup(popup.showFontSet());
                break;
            case ViewerLayout.FLAG_TAG_SEARCH: { 
                if (isPageLoadLock)
                    break;
                showPopup(popup.showSearch(bookMediator));
                break;
            }
            case ViewerLayout.FLAG_TAG_BOOKMARK: {          
                // The PDF and CPUB viewers toggle the bookmark directly. Other viewers with memo
                // bookmarks enabled open a memo popup instead of creating the bookmark. That popup
                // is centred on the clicked icon and is not recorded in mPopupWindowShown.
                if(ViewerLayout.this instanceof PDFBookViewer)
                {
                    if (bookMediator.isBookmark() == false)                 
                        bookMediator.createBookmark();
                    else
                        bookMediator.removeBookmark();
                }
                else if(ViewerLayout.this instanceof CPUBBookViewer)
                {
                    if (bookMediator.isBookmark() == false)                 
                        bookMediator.createBookmark();
                    else
                        bookMediator.removeBookmark();
                }
                else
                {
                    if (bookMediator.isBookmark() == false) {
                        if (ViewerSettings.isBookmarkMemo(mContext)) {
                            if (isPageLoadLock)
                                break;
                            popup.showBookmarkMemo(bookMediator).showAtLocation(v, Gravity.CENTER, 0, 0);
                        } else {
                            boolean created = bookMediator.createBookmark();
                            Log.e("bookmark", "bookmark create " + created);
                        }
                    } else {
                        boolean removed = bookMediator.removeBookmark();
                        Log.e("bookmark", "bookmark remove " + removed);
                    }
                }
                break;
            }
            case ViewerLayout.FLAG_TAG_SPREAD:
                // Flips the stored spread setting and shows the icon for the new state: going from
                // normal to spread shows icon_view_spread. The mediator then re-lays out the
                // pages.
                if(bookMediator instanceof EPUBBookMediator) {
                    boolean isSpread = ViewerSettings.isSpread(mContext);
                    ViewerSettings.saveSpread(mContext, !isSpread);
                    
                    if (!isSpread)
                        epub_header_spread.setImageResource(R.drawable.icon_view_spread);
                    else
                        epub_header_spread.setImageResource(R.drawable.icon_view_normal);
                    ((EPUBBookMediator) bookMediator).toggleSpread();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. This repeats setUsedMenu's rule so
        // the spread icon appears only on a tablet in landscape when FLAG_TAG_SPREAD is set.
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_SPREAD) > 0 && BFADevice.isTablet(mContext)&& 2 == newConfig.orientation)
        {
            epub_header_spread.setVisibility(View.VISIBLE);
        }
        else
        {
            epub_header_spread.setVisibility(View.GONE);
        }
        
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The footer views are looked up first so the subclass hooks can use them. Each on-hook runs
     * just before its matching private setup. init() is called from this superclass constructor,
     * so a subclass's own field initializers have not run yet when it executes.
     */
    public ViewerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        optionLayout = (RelativeLayout) inflater.inflate(R.layout.viewer_option, null);
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOption();
            }
        });
        // Making the overlay focusable lets its key listener receive the back and volume keys
        // while it is shown.
        optionLayout.setFocusable(true);
        optionLayout.setFocusableInTouchMode(true);
        optionLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled on ACTION_UP and always consumed. It hides the play view if one
                // is playing; otherwise it removes the overlay and finishes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    
                    if (isPlaying())
                			hidePlayView();	
                    else
                    {
                        dismissOption();
                        optionLayout=null;
                        ((Activity) mContext).finish();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // Volume +
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(ViewerLayout.this instanceof EPUBBookViewer)
                        {
                            // while TTS is playing, the volume keys change the volume instead of the page
                            if(!((EPUBBookViewer)ViewerLayout.this).isTtsStopped())
                            {
                                AudioManager mgr = (AudioManager)mContext.getSystemService(android.content.Context.AUDIO_SERVICE);
                                mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    mgr.getStreamVolume(AudioManager.STREAM_MUSIC)+1, AudioManager.FLAG_SHOW_UI);
                                return false;
                            }
                            else
                                getBookMediator().goPrev();
                        }
                        else
                             getBookMediator().goPrev();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // Volume -
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(ViewerLayout.this instanceof EPUBBookViewer)
                        {
                            if(!((EPUBBookViewer)ViewerLayout.this).isTtsStopped())
                            {
                                AudioManager mgr = (AudioManager)mContext.getSystemService(android.content.Context.AUDIO_SERVICE);
                                mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    mgr.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, AudioManager.FLAG_SHOW_UI);
                                return false;
                            }
                            else
                                getBookMediator().goNext();
                        }
                        else
                             getBookMediator().goNext();
                    }
                    return true;
                }
                return false;
            }
        });
        popup = new ViewerPopup(mContext, new ViewerPopup.onPopupListener() {
            @Override
            public void onSave(int mode) {
            }

            @Override
            public void onCancel(int mode) {
            }

            @Override
            public void onDismissed(int mode) {
                // Clearing this re-enables gesture detection in onInterceptTouchEvent and stops
                // onSizeChanged from dismissing a popup that is already gone.
                mPopupWindowShown = null;
                // The font popup only reloads settings. The settings popup also re-applies spread and
                // refreshes the spread icon. Both do nothing unless a setting changed and the mediator is EPUB.
                if (mode == ViewerPopup.POPUP_MODE_FONTSET) {
                    if (ViewerSettings.isSettingChanged()) {
                        if (bookMediator instanceof EPUBBookMediator){
                            ((EPUBBookMediator) bookMediator).reloadSetting();
                        }
                    }
                } else if (mode == ViewerPopup.POPUP_MODE_SETTING) {
                    if (ViewerSettings.isSettingChanged()) {
                        if (bookMediator instanceof EPUBBookMediator){
                            ((EPUBBookMediator) bookMediator).reloadSetting();
                            ((EPUBBookMediator) bookMediator).toggleSpread();
                            setVisibleSpreadMenu();
                        }
                    }
                }
            }
        });
        epub_pager = (SeekBar) optionLayout.findViewById(R.id.epub_pager);
        epub_page_title = (TextView) optionLayout.findViewById(R.id.epub_page_title);
        epub_page_cnttxt = (TextView) optionLayout.findViewById(R.id.epub_page_cnttxt);
        epub_page_endtxt = (TextView) optionLayout.findViewById(R.id.epub_page_endtxt);
        onSetOptionLayout();
        setOptionLayout();
        onSetHeaderOption();
        setHeaderOption();
        onSetPageHelper();
        setPageHelper();
        onSetFooterOption();
        setFooterOption();
        init();
        settings();
    }

    public ViewerLayout(Context context) {
        this(context, null);
    }
    public ViewerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }  

    /**
     * Applies the saved brightness to the activity window and resets the stored screen-lock flag
     * to false. It then sets mTouchSlop to half the platform slop: the unscaled static value
     * before Ice Cream Sandwich, the density-scaled value after. For example, a scaled slop of 24
     * px gives 12.
     */
    private void settings() {
        float valueBrightness = ViewerSettings.loadBrightness(mContext);
        WindowManager.LayoutParams _lp = ((Activity) mContext).getWindow().getAttributes();
        _lp.screenBrightness = valueBrightness;
        ((Activity) mContext).getWindow().setAttributes(_lp);
        ViewerSettings.saveScreenLock(mContext, false);
        
        ViewConfiguration vc = ViewConfiguration.get(getContext());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            mTouchSlop = (ViewConfiguration.getTouchSlop())/2;
        }
        else
        {
            mTouchSlop = (vc.getScaledTouchSlop())/2;
        }
    }

    
    /**
     * Replaces the whole flag set and refreshes the icons at once. addMenuFlags instead ORs bits
     * into the current set.
     */
    public void setMenuFlags(int menuflags)
    {
        MENU_FLAGS = menuflags;
        setUsedMenu();
    }
    public void addMenuFlags(int menuflags)
    {
        MENU_FLAGS |= menuflags;
        setUsedMenu();
    }
    
    /**
     * Picks the spread icon from the stored setting; it does not change visibility.
     */
    private void setVisibleSpreadMenu(){
        if (ViewerSettings.isSpread(mContext))
            epub_header_spread.setImageResource(R.drawable.icon_view_spread);
        else
            epub_header_spread.setImageResource(R.drawable.icon_view_normal);
    }  
  
    /**
     * Each icon is VISIBLE exactly when its bit is set. The "> 0" test works because every flag is
     * a small positive bit. Spread also needs a tablet in landscape, read from the current
     * configuration.
     */
    private void setUsedMenu()
    {
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_HOME) > 0 )
            epub_header_mine.setVisibility(View.VISIBLE);
        else
            epub_header_mine.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_SETTING) > 0 )
            epub_header_light.setVisibility(View.VISIBLE);
        else
            epub_header_light.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_SCRAP) > 0 )
            epub_header_list.setVisibility(View.VISIBLE);
        else
            epub_header_list.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_THUMB) > 0 )
            epub_header_thumb.setVisibility(View.VISIBLE);
        else
            epub_header_thumb.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_FONT) > 0 )
            epub_header_text.setVisibility(View.VISIBLE);
        else
            epub_header_text.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_SEARCH) > 0 )
            epub_header_search.setVisibility(View.VISIBLE);
        else
            epub_header_search.setVisibility(View.GONE);
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_BOOKMARK) > 0 )
            epub_header_bookmark.setVisibility(View.VISIBLE);
        else
            epub_header_bookmark.setVisibility(View.GONE);        
        int nowConfig = getResources().getConfiguration().orientation;
        if( (MENU_FLAGS & ViewerLayout.FLAG_TAG_SPREAD) > 0  && BFADevice.isTablet(mContext)&& Configuration.ORIENTATION_LANDSCAPE == nowConfig)
            epub_header_spread.setVisibility(View.VISIBLE);
        else
            epub_header_spread.setVisibility(View.GONE);
    }

    /**
     * Full-screen, centred, translucent window that keeps the screen on and has no window
     * animation. The constructor calls it, and showOption calls it again if the window manager is
     * missing.
     */
    private void setOptionLayout() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.CENTER;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;
    }

    /**
     * Looks up each header icon, gives it the shared click listener and its FLAG_TAG_* tag, then
     * syncs the spread icon and visibility. The tags must be set here because headerClick unboxes
     * them.
     */
    private void setHeaderOption() {
        mRlEpubHeader = (RelativeLayout)optionLayout.findViewById(R.id.epub_header);
        llEpubHeaderGroup = (LinearLayout)optionLayout.findViewById(R.id.ll_epub_header);
        epub_header_mine = (ImageView) optionLayout.findViewById(R.id.epub_header_mine);
        epub_header_light = (ImageView) optionLayout.findViewById(R.id.epub_header_light);
        epub_header_list = (ImageView) optionLayout.findViewById(R.id.epub_header_list);
        epub_header_thumb = (ImageView) optionLayout.findViewById(R.id.epub_header_thumb);
        epub_header_text = (ImageView) optionLayout.findViewById(R.id.epub_header_text);
        epub_header_search = (ImageView) optionLayout.findViewById(R.id.epub_header_search);
        epub_header_bookmark = (ImageView) optionLayout.findViewById(R.id.epub_header_bookmark);
        epub_header_spread = (ImageView) optionLayout.findViewById(R.id.epub_header_spread);
        epub_header_mine.setOnClickListener(headerClick);
        epub_header_light.setOnClickListener(headerClick);
        epub_header_list.setOnClickListener(headerClick);
        epub_header_thumb.setOnClickListener(headerClick);
        epub_header_text.setOnClickListener(headerClick);
        epub_header_search.setOnClickListener(headerClick);
        epub_header_bookmark.setOnClickListener(headerClick);
        epub_header_spread.setOnClickListener(headerClick);
        epub_header_mine.setTag(ViewerLayout.FLAG_TAG_HOME);
        epub_header_light.setTag(ViewerLayout.FLAG_TAG_SETTING);
        epub_header_list.setTag(ViewerLayout.FLAG_TAG_SCRAP);
        epub_header_thumb.setTag(ViewerLayout.FLAG_TAG_THUMB);
        epub_header_text.setTag(ViewerLayout.FLAG_TAG_FONT);
        epub_header_search.setTag(ViewerLayout.FLAG_TAG_SEARCH);
        epub_header_bookmark.setTag(ViewerLayout.FLAG_TAG_BOOKMARK);
        epub_header_spread.setTag(ViewerLayout.FLAG_TAG_SPREAD);
        setVisibleSpreadMenu();
        setUsedMenu();
    }

    /**
     * Binds the page-helper bubble shown while the seek bar is being dragged.
     */
    private void setPageHelper() {
        epub_pagehelper = (LinearLayout) optionLayout.findViewById(R.id.epub_pagehelper);
        epub_pagehelper_chapter = (TextView) optionLayout.findViewById(R.id.epub_pagehelper_chapter);
        epub_pagehelper_progress = (ProgressBar) optionLayout.findViewById(R.id.epub_pagehelper_progress);
        epub_pagehelper_page = (TextView) optionLayout.findViewById(R.id.epub_pagehelper_page);
    }

    // protected abstracts
    protected abstract void init();

    // protected virutals
    protected void onSetOptionLayout() {};
    /**
     * Empty by default. Subclasses can override these to adjust views; the constructor calls each
     * one just before the matching private setup.
     */
    protected void onSetHeaderOption() {};
    protected void onSetPageHelper() {};    
    protected void onSetFooterOption() {};
    
    // private functions
    private void setFooterOption() {
        // The seek bar works in 1-based pages. Dragging fills the helper bubble, and releasing
        // sends the page to the mediator.
        epub_pager.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (bookMediator != null)
                    bookMediator.goPage(bookMediator instanceof CPUBBookMediator ? Math.max(0, seekBar.getProgress() - 1) : seekBar.getProgress()); // the CPUB viewer's index is 0-based, the bar's pages 1-based
                // Fades the helper out and hides it after the jump.
                Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
                epub_pagehelper.setAnimation(anim);
                epub_pagehelper.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Fills the helper bubble with the current page and its chapter before showing it,
                // so it is correct before the first move.
                int localProgress = seekBar.getProgress();
                String chapter = "";
                if (bookMediator != null)
                    chapter = bookMediator.getChapter(localProgress);
                epub_pagehelper_progress.setProgress(localProgress);
                epub_pagehelper_chapter.setText(chapter);
                epub_pagehelper_page.setText(String.valueOf(localProgress));
                epub_pagehelper.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is not a page, so it is pushed up to 1. That programmatic setProgress
                // calls back here with fromUser false, so the labels are not rewritten for it.
                if (progress == 0){
                    seekBar.setProgress(1);
                    epub_pagehelper_progress.setProgress(1);
                    return;
                }
                // Only user drags update the labels; setCurrentPage updates them itself.
                if (fromUser) {
                    int localProgress = progress; 
                    String chapter = "";
                    if (bookMediator != null)
                        chapter = bookMediator.getChapter(localProgress);
                    epub_page_cnttxt.setText(String.valueOf(localProgress));
                    epub_pagehelper_progress.setProgress(localProgress);
                    epub_pagehelper_chapter.setText(chapter);
                    epub_pagehelper_page.setText(String.valueOf(localProgress));
                }
            }
        });
    }

    /**
     * Drops the popup below the bookmark icon, shifted left so the right edges line up and down by
     * half the gap between header and icon heights. For example, a popup 400 wide, an icon 60×60
     * and a header 100 high give offsets (-340, 20).
     */
    private void showPopup(PopupWindow popup) {
        int offset = popup.getWidth() - epub_header_bookmark.getWidth();
        int bookmarkHeight = (int) ((mRlEpubHeader.getHeight() - epub_header_bookmark.getHeight())/ 2.0f);
        popup.showAsDropDown(epub_header_bookmark, -offset, bookmarkHeight);
        mPopupWindowShown = popup;
    }

    protected boolean isShowOption() {
        return isShowOption;
    }

    /**
     * WindowManager.addView throws IllegalStateException for a view that is already in a window.
     * That exception is swallowed, the touch delegate step is skipped, and isShowOption still
     * becomes true.
     */
    protected void showOption() {
        if(mWindowManager == null) {
        	setOptionLayout();
        }
        try {
            mWindowManager.addView(optionLayout, mWindowParams);
            setTouchDelegate(mRlEpubHeader);
        } catch (IllegalStateException e) {

        }
        isShowOption = true;
    }
    /**
     * Not guarded: each caller in this class reaches it from the overlay itself or after checking
     * isShowOption().
     */
    protected void dismissOption() {
        mWindowManager.removeView(optionLayout);
        isShowOption = false;
    }
    
    /**
     * A size change such as a rotation closes any popup and the overlay, so none stays placed for
     * the old size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPopupWindowShown != null) {
            mPopupWindowShown.dismiss();
        }
        if (isShowOption()) {
            dismissOption();
        }        
    }
    
    // virtual functions
    public void setSearchText() {
    }
    @Override
    public void closePopup() {
        // Delegates to ViewerPopup; mPopupWindowShown is cleared through onDismissed.
        popup.dismissPopup();
    }

    // public functions
    @Override
    public void setPageCount(int page) {
        // A positive count sets the bar's and helper's maximum and the end label. Zero or less
        // means pagination is still running: the bar is parked at 50 of 100 and the labels show
        // the paginating text.
        if (page > 0) {
            epub_pager.setMax(page);
            epub_page_endtxt.setText(String.valueOf(page));
            epub_pagehelper_progress.setMax(page);
        } else {
            epub_pager.setMax(100);
            epub_pager.setProgress(50);
            epub_page_cnttxt.setText(getResources().getString(R.string.text_viewer_paginating));
            epub_page_endtxt.setText("");
        }
    }

    @Override
    public void setCurrentPage(int page) {
    	// Pages at or below 0 are ignored, matching the bar's 1-based range.
    	if(page > 0){
    		epub_pager.setProgress(page);
            epub_page_cnttxt.setText(String.valueOf(page));
        	epub_pagehelper_progress.setProgress(page);
        	epub_pagehelper_page.setText(String.valueOf(page));
    	}        
    }

    @Override
    public void setBookTitle(CharSequence title) {
        epub_page_title.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // override point
    }

    public IBookMediator getBookMediator() {
        return bookMediator;
    }

    /**
     * Subclasses load the book and release the viewer; the book item is later read through the
     * mediator by onBrightnessSlide.
     */
    public abstract void openBook(BookItem book);
    public abstract void onDestoryViewer();
    
    /*
     * Touch Event Handler (with Gesture) */
    private boolean mIsTrackingGesture;
    /**
     * Set by a second finger or a drag that is not steep enough. It stops gesture checks until
     * onGestureFinished clears it.
     */
    private boolean mPassGestureToChid;
    private float mMotionX;
    private float mMotionY;

    /**
     * Half the platform touch slop, set in settings(). Movement beyond it in either axis counts as
     * a drag.
     */
    private int mTouchSlop;
    /**
     * True once a steep vertical drag is taken over. onTouchEvent then changes brightness instead
     * of opening the overlay on release.
     */
    private boolean mSetBrightness;
    
    private static final int MIN_SCROLL_Y = 20;
    /**
     * yDiff / xDiff must be above this for a drag to count as vertical.
     */
    private static final float MIN_GRADIENT = 2f;

    /**
     * Returning true on ACTION_DOWN intercepts the whole gesture. Its value also becomes the
     * tracking flag once a drag passes the slop.
     */
    protected boolean shouldBlockTouchEvent() {
        return false;
    }
    
	/**
	 * Subclass gate: brightness dragging happens only when this is true at the moment a steep drag
	 * is seen.
	 */
	protected abstract boolean canInterceptTouchEvent();
    private static final int INVALID_POINTER = -1;
    private int mActivePointId = INVALID_POINTER;
    
    /**
     * Decides whether this layout takes the gesture from its children. A single-finger drag with
     * no popup open is measured from the down point, and it is intercepted when it is steep and
     * the subclass allows it. The return value is mIsTrackingGesture, which is reset on up or
     * cancel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {            
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (shouldBlockTouchEvent()) {
                    return true;
                }
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                mPassGestureToChid = true;
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (!mPassGestureToChid && mPopupWindowShown == null) {
                    int id = mActivePointId;                    
                    if (id != INVALID_POINTER) {
                        float x = ev.getX(id);                        
                        int xDiff = (int)Math.abs(x - mMotionX);
                        // Zero differences become 1 so the gradient never divides by zero.
                        if (xDiff == 0)
                            xDiff = 1;
                        
                        float y = ev.getY(id);
                        int yDiff = (int)Math.abs(y - mMotionY);
                        if (yDiff == 0)
                            yDiff = 1;

                        // Once movement exceeds the slop, tracking follows shouldBlockTouchEvent;
                        // a steep drag below can still force it true.
                        if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                            mIsTrackingGesture = shouldBlockTouchEvent();
                        }
                        
                        if (yDiff > mTouchSlop) {
                            
                            // Integer division: yDiff 25, xDiff 10 gives 2, which is not above
                            // MIN_GRADIENT, so the drag passes to the children; yDiff 30, xDiff 10
                            // gives 3 and is intercepted.
                            float gradient = yDiff / xDiff;
                            
                            Log.v("onInterceptTouchEvent", "onInterceptTouchEvent] yDiff=" + yDiff + ", xDiff="+ xDiff + " > " + gradient);

                            // a steep vertical drag adjusts the brightness
                            if (gradient > MIN_GRADIENT && canInterceptTouchEvent()) {
                                Log.v(TAG, "intercept vertical scroll.");
                                mIsTrackingGesture = true;
                                mSetBrightness = true;
                            } else {
                                mPassGestureToChid = true;
                            }
                        }
                    }
                }        
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onGestureFinished(ev);
                break;
        }        
        return mIsTrackingGesture;
    }
    
    /**
     * Always consumes. A brightness drag changes the window brightness and saves it on release;
     * any other gesture that ends here opens the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "unreachable line. onTouchEvent called with ACTION_DOWN.");
                onDown(ev); 
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // The fraction is measured from the down point, not the last move, and mBrightness
                // holds the base captured at the first slide. Upward is positive: from 800 to 600
                // on a 2000 px display gives +0.1.
                if (mSetBrightness) {
                    int y = (int) ev.getY();
                    BFADevice device = new BFADevice(mContext);
                    int displayHeight = device.getDisplay().heightPixels;
                    onBrightnessSlide((mMotionY - y) / displayHeight);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mSetBrightness) {
                    ViewerSettings.saveBrightness(mContext);
                } else {
                    // Runs on both ACTION_UP and ACTION_CANCEL when no brightness drag took place.
                    showOption();
                }
                onGestureFinished(ev);
                break;
        }
        return true;
    }

    /**
     * Records the first pointer's id and position as the origin for slop, gradient and brightness.
     */
    private void onDown(MotionEvent ev) {
        mActivePointId = ev.getPointerId(0);
        mMotionX = ev.getX(0);
        mMotionY = ev.getY(0);        
    }
    
    /**
     * Clears all per-gesture state. mBrightness goes back below zero so the next drag captures a
     * fresh base.
     */
    private void onGestureFinished(MotionEvent ev) {
        mActivePointId = INVALID_POINTER;
        mIsTrackingGesture = false;
        mPassGestureToChid = false;       
        mSetBrightness = false;
        mBrightness = -1.0f;
    }
    /**
     * If the tracked pointer lifts, tracking moves to the other of the first two pointers: index 1
     * if index 0 lifted, otherwise index 0.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Brightness captured at the first slide of a drag and used as the base for the rest of that drag. Below zero
     * means it has not been captured yet.
     */
    float mBrightness = -1.0f;
    /**
     * Only books whose doc type is "epub" change brightness. A window brightness below zero has no
     * explicit value set, so the base is raised to at least 0.01. The result is clamped to [0.01,
     * 1]: base 0.5 with +0.1 gives 0.6, and with +0.7 gives 1.0.
     */
    private void onBrightnessSlide(float percent) {
        if (!bookMediator.getBookItem().getDocType().equalsIgnoreCase("epub")) {
            return;
        }
                
        if (mBrightness < 0) {
            mBrightness = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            if (mBrightness < 0.01f) 
                mBrightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = ((Activity) mContext).getWindow().getAttributes();
        
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) 
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f) 
            lpa.screenBrightness = 0.01f;
        
        ((Activity)mContext).getWindow().setAttributes(lpa);
    }

    /**
     * Does nothing here. showOption calls it with the header after attaching the overlay, so
     * subclasses can install delegates there.
     */
    @Override
    public void setTouchDelegate(View parent) {

    }

    /**
     * Grows the view's hit rectangle by size above and below. Every icon except the pager is also
     * widened by 5 px on each side. Except for the home icon, the rectangle is shifted by the
     * parent's position into the parent's container coordinates. For example, an icon at
     * (10,0,60,50) with size 20 in a parent at (100,30) becomes (105,10,165,100). The pager gets a
     * SeekBarTouchDelegate instead of a plain TouchDelegate.
     */
    @Override
    public TouchDelegate getTouchDelegate(View header, int size) {
        Rect delegateArea = new Rect();
        final View delegate = header;
        delegate.getHitRect(delegateArea);

        delegateArea.top -= size;
        delegateArea.left += 0;
        delegateArea.right += 0;
        delegateArea.bottom += size;
        
        if (header.getId() == R.id.epub_header_mine) {
            delegateArea.left -= 5;
            delegateArea.right += 5;
        } else if (header.getId() == R.id.epub_pager) {
            Rect delegateArea2 = new Rect();
            ((View) epub_pager.getParent()).getHitRect(delegateArea2);
            delegateArea.top += delegateArea2.top;
            delegateArea.left += delegateArea2.left;
            delegateArea.right += delegateArea2.left;
            delegateArea.bottom += delegateArea2.top;
            return new SeekBarTouchDelegate(delegateArea, delegate);
        } else {
            delegateArea.left -= 5;
            delegateArea.right += 5;
            Rect delegateArea2 = new Rect();
            ((View) delegate.getParent()).getHitRect(delegateArea2);
            delegateArea.top += delegateArea2.top;
            delegateArea.left += delegateArea2.left;
            delegateArea.right += delegateArea2.left;
            delegateArea.bottom += delegateArea2.top;
        }

        return new TouchDelegate(delegateArea, delegate);
    }   
    
    /**
     * Stores the listener that subclasses can notify when loading starts and ends; null is
     * accepted.
     */
    public void setOnViewerLoadingListener(ViewerLoadingListener listener) {
        this.viewerLoadingListener = listener;
    }
    
    protected ViewerLoadingListener viewerLoadingListener;
    public interface ViewerLoadingListener {
        public void onLoadingStarted();
        public void onLoadingEnded();
    }
    
    /**
     * Used by the back key: while playing, back hides the play view instead of closing the viewer.
     */
    public abstract boolean isPlaying();
    public abstract void hidePlayView();

}
