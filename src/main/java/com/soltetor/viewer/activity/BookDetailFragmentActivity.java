/*
 * Shows the detail screen for one catalogue item and lets the user lend, reserve, cancel, return,
 * request or download it. onCreate reads the item and user ids and an action flag from the
 * launching Intent, builds the header, cover, tabs and description area, then starts
 * StoreBookDetailLoadTask if the network is up. The task picks a hope, video or regular book
 * service by the flag and fills the screen from the first returned row. It also decides the lend
 * button's state, which changeLentButton and taskListener keep in step with the counters after
 * each server action. Download clicks and progress go through the two listener classes, which set
 * mIsDownloading to block leaving mid-download.
 */
package com.soltetor.viewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephBookDownloader;
import com.soltetor.viewer.service.KephIN3BookService;
import com.soltetor.viewer.service.KephService;
import com.soltetor.viewer.task.HopeActionTask;
import com.soltetor.viewer.task.MyActionTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.BookView;
import com.soltetor.viewer.view.HeaderLayout;
import com.soltetor.viewer.view.IHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.book.IN3BookService;
import kr.co.pelbenex.ebook.service.hope.IN3HopeService;
import kr.co.pelbenex.ebook.service.hope.IN3HopeServiceImpl;
import kr.co.pelbenex.ebook.service.vod.IN3VodService;
import kr.co.pelbenex.ebook.service.vod.IN3VodServiceImpl;
import kr.co.pelbenex.utils.Utils;

public class BookDetailFragmentActivity extends BaseFragmentActivity implements ViewSwitcher.ViewFactory
{

	/**
	 * Intent extra keys; KEY_ACTION_FLAG and KEY_POSITION are also written back in result Intents
	 * so the caller can update its list row.
	 */
	public static final String KEY_GOODS_ID = "keph:key_goods_id";
	public static final String KEY_USER_ID 	= "keph:key_user_id";
	public static final String KEY_MALL_ID 	= "keph:key_mall_id";
	public static final String KEY_ACTION_FLAG = "keph:key_action_flag";
	public static final String KEY_GO_SHELF = "keph:key_is_go_shelf";
	public static final String KEY_POSITION	= "KEPH:KEY_POSITION";
	
	/**
	 * Cover view; also holds the local BookItem used to start downloads.
	 */
	BookView mBookView;	
	/**
	 * Set and cleared by BookDownloadListener; while true, back and close only show a toast.
	 */
	boolean mIsDownloading;
	
	private String user_id 	= null;
	private String mall_id 	= null;
	private String goods_id = null;
	/**
	 * Row index passed in by the caller and echoed back unchanged in every result Intent; -1 when
	 * absent.
	 */
	private int position 	= -1;
	/**
	 * Counters parsed from the loaded item; the lend, reserve and return paths in taskListener
	 * adjust them locally to redraw the count text without reloading.
	 */
	private int hopeCnt;
	private int orderCnt;
	private int lentCnt;
	private int totalCnt;
	private int reserveCnt;
	
	/**
	 * Action flag from the Intent: -1 when absent, 5 selects the hope service and hope button, 6
	 * selects the video service and skips download; other values use the regular book path.
	 */
	private int mActionTypePast;	
	
	private TextView slide_store_book_detail_title;
	private TextView slide_store_book_detail_auther;
	private TextView slide_store_book_detail_publisher;
	private TextView btnLent;
	TextView btnDownload;
	
	private TextView description_text;
	private WebView description_webview;
	private TextView slide_store_book_detail_size;
	TextSwitcher mTvDownloadMsg;
	TextView slide_store_books_item_count;
	private LinearLayout slide_store_book_detail_description;
	TabManager mTabManager;
	ProgressBar mPbDownloadRate;
	Context mContext;
	
	/**
	 * Current lend-button state; null until the load finishes or if parsing the counts failed,
	 * which is handled like USER_CANNOT.
	 */
	private KephService.UserAction mAction = null;
	
	/**
	 * First row of the loaded item; stays null until the load succeeds, so tab changes before then
	 * do nothing.
	 */
	private HashMap<String, String> detailItem;
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);


		mContext = this;
		goods_id 	= getIntent().getStringExtra(KEY_GOODS_ID);
		user_id 	= getIntent().getStringExtra(KEY_USER_ID);
		mall_id 	= getIntent().getStringExtra(KEY_MALL_ID);
		position	= getIntent().getIntExtra(KEY_POSITION, -1);
		
		mActionTypePast = getIntent().getIntExtra(KEY_ACTION_FLAG, -1);

        // The custom action bar view is cast both to IHeader and HeaderLayout, so it must
        // implement both.
        IHeader header = (IHeader) this.getSupportActionBar().getCustomView();
		header.setTitle(getString(R.string.header_book_detail));
		
		HeaderLayout headerLayout = (HeaderLayout) this.getSupportActionBar().getCustomView();
		headerLayout.setBackgroundColor(getResources().getColor(R.color.detailview_header_color));
		headerLayout.setBack(-1);
		
		int size = getResources().getDimensionPixelSize(
				R.dimen.header_bt_close_width);
		headerLayout.setOption(R.drawable.selector_bt_close, size, size);

		int w = getResources().getDimensionPixelSize(R.dimen.store_book_detail_cover_width);
		int h = getResources().getDimensionPixelSize(R.dimen.store_book_detail_cover_height);
		mBookView = new BookView(mContext, w, h, false);
		mBookView.setNewFlagVisible(false);
		
		FrameLayout slide_store_book_detail_book = (FrameLayout)findViewById(R.id.slide_store_book_detail_book);
		slide_store_book_detail_book.addView(mBookView);

		
		slide_store_book_detail_title =  (TextView)findViewById(R.id.slide_store_book_detail_title);
		slide_store_book_detail_auther =  (TextView)findViewById(R.id.slide_store_book_detail_auther);
		slide_store_book_detail_publisher =  (TextView)findViewById(R.id.slide_store_book_detail_publisher);		
		slide_store_book_detail_size =  (TextView)findViewById(R.id.slide_store_book_detail_size);
		btnLent = (TextView)findViewById(R.id.btn_lent);
		
		slide_store_books_item_count =  (TextView)findViewById(R.id.slide_store_books_item_count);
		
		slide_store_book_detail_description =  (LinearLayout)findViewById(R.id.slide_store_book_detail_description);
		
		btnDownload = (TextView)findViewById(R.id.iv_download);
		mTvDownloadMsg = (TextSwitcher)findViewById(R.id.tv_download_msg);
		mPbDownloadRate = (ProgressBar)findViewById(R.id.pb_download);
		// The TextSwitcher builds its child TextViews through makeView below.
		mTvDownloadMsg.setFactory(this);

		// Before Honeycomb the description is a plain TextView inside a ScrollView; later versions
		// use a WebView. loadDescription makes the same version check, so only the matching field
		// is ever non-null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
			ScrollView scrollView = new ScrollView(mContext);
			description_text = new TextView(mContext);
			
			int margin = BFADevice.dip2px(mContext, 0);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param.topMargin 	= margin;
			param.rightMargin 	= margin;
			param.bottomMargin 	= margin;
			param.leftMargin 	= margin;
			
			scrollView.addView(description_text);		
			slide_store_book_detail_description.addView(scrollView, param);
		} 
		else 
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			descriptionview: {
				description_webview = new WebView(mContext);
				description_webview.getSettings().setDefaultTextEncodingName("UTF-8");
				slide_store_book_detail_description.addView(description_webview, param);
			}
		}
		
		// The tab contents are empty placeholders; switching tabs only reloads the shared
		// description area from detailItem.
		tab: {
			mTabManager = new TabManager(mContext);
			TabHost tabHost = mTabManager.handleCreateView(findViewById(android.R.id.tabhost));
			mTabManager.addTab(
					mTabManager.newTabSpec(tabHost, "0", getString(R.string.text_store_book_detail_tab_tab1)), 
					null, null);
			
			mTabManager.addTab(
					mTabManager.newTabSpec(tabHost, "1", getString(R.string.text_store_book_detail_tab_tab2)), 
					null, null);
			
			mTabManager.addTab(
					mTabManager.newTabSpec(tabHost, "2", getString(R.string.text_store_book_detail_tab_tab3)), 
					null, null);
			
			// Tag "1" shows author_description, "2" index_info, and any other tag (including "0")
			// long_description.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {				
				@Override
				public void onTabChanged(String tabId) {
					if(detailItem != null)
					{
						String description;
						if(tabId.equals("1")) 
						{
							description = detailItem.get("author_description");
						}
						else if(tabId.equals("2"))
						{
							description = detailItem.get("index_info");
						}
						else
						{
							description = detailItem.get("long_description");
						}
	
						loadDescription(description);
					}
				}
			});
		}

		// With no network the load never starts; the alert's button closes the activity.
		BFADevice device = new BFADevice(mContext);
		if(device.isNetworkAlived())
		{
			new StoreBookDetailLoadTask().execute();			
		}
		else
		{
			BFAAlert alert = BFAAlert.alert(mContext, 
					mContext.getString(R.string.app_nofity), 
					mContext.getString(R.string.message_network_connection_fail));
			alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener()
			{
				
				@Override
				public void onClick(BFAAlert.ButtonType arg0)
				{
					finish();
				}
			});
			
			alert.show();
		}		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Before Ice Cream Sandwich there are no application-level activity callbacks, so the
		// start and stop events are forwarded to the application by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			KephApplication app = (KephApplication)getApplication();
			app.onActivityStopped(this);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
			KephApplication app = (KephApplication)getApplication();
	    	app.onActivityStarted(this);
	    }
	}

	/**
	 * Loads the item detail off the UI thread; a null result (no logon or a failed call) only
	 * dismisses the loading indicator.
	 */
	public class StoreBookDetailLoadTask extends AsyncTask<String, Integer, IN3Book>
	{
		
		IN3Book in3Book = null;
		
		@Override
		protected void onPreExecute()
		{
			showLoading();
		}
		
		@Override
		protected IN3Book doInBackground(String... params) 
		{
			KephLogon logon = Keph.sharedKeph().getLogonInfo();

			if( logon == null ) 
			{
				return in3Book;
			}

			/* 유니크 아이디 유무 판단 후 있으면 사용, 없슨 기존처럼 쓰자잣... */
			String unique_id = (logon.unique_id==null || logon.unique_id.trim().isEmpty())?logon.user_id:logon.unique_id;
			
			try {
				// The service is chosen by the action flag; the video and regular paths take the
				// service URL from the cached library entry for the logged-in library id.
				if(5 == mActionTypePast)	//	희망도서 DetailView 진입
				{
					String cmsURL = "http://wishlist.service.example";
					IN3HopeService service = new IN3HopeServiceImpl(mContext);
					in3Book = service.getBookDetailForIN3Book(cmsURL, unique_id, goods_id, mall_id);
				}
				else if(6 == mActionTypePast)	//	동영상 DetailView 진입
				{
					String cmsURL = Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_url");
					IN3VodService service = new IN3VodServiceImpl(mContext);
					in3Book = service.getBookDetailForIN3Book(cmsURL, unique_id, goods_id);
				}
				else	//	일반 DetailView 진입
				{
					String cmsURL = Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(logon.lib_id).get("lib_url");
					IN3BookService service = KephIN3BookService.newIN3BookService(mContext, false);
					in3Book = service.getBookDetailForIN3Book(cmsURL, unique_id, goods_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return in3Book;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			
		}
		
		@Override
		protected void onPostExecute(
				IN3Book in3BookResult) 
		{
			dismissLoading();
			if(in3BookResult != null )
			{
				if(in3BookResult.getBookList() != null)
				{
					// Only the first row of the book list is used.
					HashMap<String, String> item = in3BookResult.getBookList().get(0);
					detailItem = item;
					
					String thumbnail = item.get("thumbnail");
					String title = item.get("pdName");
					String author = getString(R.string.text_book_author);
					String publisher = getString(R.string.text_book_publisher);
					String size	= getString(R.string.text_book_size);
					
					String pd_auther = String.format(author, item.get("author"));
					String pd_publisher = String.format(publisher, item.get("publisher"));
					String pd_size = String.format(size, Utils.getFileSize(item.get("file_size")));
					String long_description = item.get("long_description");
					
					mBookView.setThumbnailImageURL(thumbnail);
					slide_store_book_detail_title.setText(title);
					slide_store_book_detail_auther.setText(pd_auther);
					slide_store_book_detail_publisher.setText(pd_publisher);		
					slide_store_book_detail_size.setText(pd_size);
					
					/*Hope 도서는 별도의 아이템카운트 메세지*/
					if(5 == mActionTypePast)
					{
						// Hope items treat null or blank counts as 0; for example ordercnt "3" and
						// chasu blank give orderCnt 3 and the round text "0".
						String chasu		= ((item.get("chasu")==null || item.get("chasu").trim().isEmpty())?"0":item.get("chasu")); //	회차
						
						String format 		= getString(R.string.text_hope_book_count);
						orderCnt			= ((item.get("ordercnt")==null || item.get("ordercnt").trim().isEmpty())?0:Integer.parseInt(item.get("ordercnt")));	//	희망도서 현재 주문수량
						hopeCnt				= ((item.get("hopecnt")==null || item.get("hopecnt").trim().isEmpty())?0:Integer.parseInt(item.get("hopecnt")));	//	Hope 수량
						String bookCount	= String.format(format, orderCnt, chasu);
						
						slide_store_book_detail_size.setText(String.format(getString(R.string.text_hope_req_count), hopeCnt));	// hope 수량
						slide_store_books_item_count.setText(bookCount);
					}
					else
					{
						String format = getString(R.string.text_store_book_count);
						// Here only null falls back to 0; a non-numeric value throws out of
						// onPostExecute.
						lentCnt = item.get("lentCNT")==null?0:Integer.parseInt(item.get("lentCNT"));
						totalCnt = item.get("volume_cnt")==null?0:Integer.parseInt(item.get("volume_cnt"));
						reserveCnt = item.get("reserveCNT")==null?0:Integer.parseInt(item.get("reserveCNT"));						
						String format_book_count = String.format(format, lentCnt, totalCnt, reserveCnt);
						slide_store_books_item_count.setText(format_book_count);
					}
					
					loadDescription(long_description);
					
					try {
						// Flag -1 means no action; 5 means hope; anything else derives the action
						// from total, lent and reserved copies plus the two Y/N hard flags.
						switch (mActionTypePast) {
							case -1:
								mAction = KephService.UserAction.USER_CANNOT;
								break;
							case 5:
								mAction = KephService.UserAction.USER_CAN_HOPE;
								break;
							default:
								int total 		= (item.get("volume_cnt")==null)?0:Integer.parseInt(item.get("volume_cnt"));
								int lending 	= (item.get("lentCNT")==null)?0:Integer.parseInt(item.get("lentCNT"));
								int reserve		= (item.get("reserveCNT")==null)?0:Integer.parseInt(item.get("reserveCNT"));
								boolean hardLent = "Y".equalsIgnoreCase(item.get("lending_flag"));
								boolean hardReserve = "Y".equalsIgnoreCase(item.get("reserve_flag"));
	
								mAction = KephService.computeUserAction(total, lending, reserve,
																		   hardLent, hardReserve);
								break;
						};
					} catch (Exception e) {
						Log.d(this.getClass().getName(), "error occurs while retrieving lent info. e=" + e);
					}
	
					boolean isLentable = false;
					if( mAction != null && mAction != KephService.UserAction.USER_CANNOT ) 
					{
						if(mAction == KephService.UserAction.USER_CAN_HOPE) 
						{
							btnLent.setText(R.string.desc_book_req);
							btnLent.setBackgroundResource(R.drawable.selector_bt_purple);
							btnLent.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View view) 
								{
									BFADevice device = new BFADevice(mContext);
									if(device.isNetworkAlived())
									{
										HopeActionTask task = new HopeActionTask(mContext, mall_id, user_id, taskListener);
										// Sends a single-item hope request; the result arrives in
										// taskListener under HopeActionTask.IDENTIFIER.
										task.execute(new String[]{goods_id, String.valueOf(HopeActionTask.REQ_TYPE_SINGLE)});
									}
									else
									{
										BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity), mContext.getString(R.string.message_network_hope_req_fail)).show();
									}
								}
							});
							btnLent.setVisibility(View.VISIBLE);
						}
						else 
						{
							changeLentButton(mAction); // change lent, reserve button
							btnLent.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View view) 
								{
									// The button is re-labelled from the current mAction on each
									// click, so after taskListener changes mAction the next click
									// sends the new action code (0 lend, 1 reserve, 2 reserve
									// cancel, 3 return).
									int actionType = changeLentButton(mAction); //change lent, reserve button
									BFADevice device = new BFADevice(mContext);

									if(device.isNetworkAlived())
									{
										KephLogon kl = Keph.sharedKeph().getLogonInfo();
										if (kl != null) 
										{
											// param: goods_id, epub_id, contentsort
											MyActionTask task = new MyActionTask(mContext, kl.lib_id, kl.user_id, kl.user_passwd, taskListener);
											// The action code is the second argument; taskListener
											// reads it back as params[1].
											task.execute("-1", String.valueOf(actionType), detailItem.get("goods_id"), detailItem.get("epubID"), detailItem.get("contentsort"));
										}
									}
									else
									{
										String message = mContext.getString(R.string.message_network_connection_fail);
										// Offline messages match the action code; any other code
										// keeps the generic connection message.
										switch (actionType)
										{
											case 0:
												message = mContext.getString(R.string.message_network_lent_fail);
												break;
											case 1:
												message = mContext.getString(R.string.message_network_reserve_fail);
												break;
											case 2:
												message = mContext.getString(R.string.message_network_reserve_cancel_fail);
												break;
											case 3:
												message = mContext.getString(R.string.message_network_return_fail);
												break;
											default:
											break;
										}

										BFAAlert.alert(mContext, mContext.getString(R.string.app_nofity), message).show();
									}
								}
							});
							btnLent.setVisibility(View.VISIBLE);
						}
					} 
					else 
					{
						// With no available action, the button is hidden and the local database
						// copy of the book decides whether it can be downloaded.
						btnLent.setVisibility(View.INVISIBLE);
						
						KephLogon li = Keph.sharedKeph().getLogonInfo();
						String id = KephService.genInternalId(li, detailItem.get("epubID"));
						BookItem bi = KephDatabaseAdapter.getInstance(BookDetailFragmentActivity.this).getBook(li.lib_id, id, li.user_id);
						mBookView.setBookItem(bi);
						isLentable = mBookView.isPossibleBookDownload();
					}
					
					/*	dev. 이 도서가 VOD 타입인걸 토글 */
					String contentsort = item.get("contentsort");
					// Only a contentsort of exactly "109" toggles the cover's video icon.
					if(contentsort != null && "109".equals(contentsort))
					{
						mBookView.toggleVodIcon();
					}
					
					if(isLentable)
					{
						enableDownload();
					}
				}
			}
		}

	}
	
		
	
	/**
	 * Receives results from both MyActionTask and HopeActionTask, told apart by their identifier.
	 */
	TaskListener taskListener = new TaskListener()
	{
		@Override
		public void onTaskStart() 
		{
			showLoading();
		}
		
		@Override
		public void onTaskProgress(Integer... params) 
		{
			
		}
		
		@Override
		public void onTaskComplete(int idetifier, IN3Book result, String... params) 
		{
			dismissLoading();
			if (MyActionTask.IDENTIFIER == idetifier) {
				if (result != null) {
					String errorMessage = null;
					// On success the result Intent carries the action code and position; the
					// code-specific branches then update counters and the button.
					if (result.getCode().equals("Y")) {
						String textCount 	= getString(R.string.text_store_book_count);
						String format_book_count 	= String.format(textCount, lentCnt, totalCnt, reserveCnt);
						int actionType 		= Integer.parseInt(params[1]);
						Intent returnIntent = new Intent();
						returnIntent.putExtras(getIntent());
						returnIntent.putExtra(KEY_ACTION_FLAG, actionType);
						returnIntent.putExtra(KEY_POSITION, position);

						setResult(RESULT_OK, returnIntent);
						
						// Lending success: for example counts 2/5/1 become 3/5/1, the button
						// becomes Return, the local BookItem is reloaded and download is enabled;
						// the popup replaces the server message, hence the early return.
						if (actionType == 0) {
							format_book_count = String.format(textCount, ++lentCnt, totalCnt, reserveCnt);
							mAction = KephService.UserAction.USER_CAN_RETURN;
							changeLentButton(mAction);
							
							KephLogon li = Keph.sharedKeph().getLogonInfo();
							String id = KephService.genInternalId(li, detailItem.get("epubID"));
							BookItem bi = KephDatabaseAdapter.getInstance(BookDetailFragmentActivity.this).getBook(li.lib_id, id, li.user_id);
							mBookView.setBookItem(bi);

							enableDownload();
							slide_store_books_item_count.setText(format_book_count);
							
							showBookActionPopup(actionType);
							return;
						} else if (actionType == 1) {
							format_book_count = String.format(textCount, lentCnt, totalCnt, ++reserveCnt);
							mAction = KephService.UserAction.USER_CAN_RESERVE_CANCEL;
							changeLentButton(mAction);
							errorMessage = getString(R.string.message_book_reserve_completed);
						} else if (actionType == 2) {
							// Decrements stop at zero; with reserveCnt 0 the text keeps the
							// unchanged counts computed above.
							if(reserveCnt>0) format_book_count = String.format(textCount, lentCnt, totalCnt, --reserveCnt);
							mAction = KephService.UserAction.USER_CAN_RESERVE;
							changeLentButton(mAction);
						} else if (actionType == 3) {
							if(lentCnt>0) format_book_count = String.format(textCount, --lentCnt, totalCnt, reserveCnt);
							mAction = KephService.UserAction.USER_CAN_LEND;
							changeLentButton(mAction);
						}
						
						slide_store_books_item_count.setText(format_book_count);
					}

					if (errorMessage == null) {
						BFAAlert.alert(mContext, result.getMessage()).show();
					} else {
						BFAAlert.alert(mContext, errorMessage).show();
					}
				} else {
					BFAAlert.alert(mContext, getString(R.string.message_action_error)).show();
				}
			} else if (HopeActionTask.IDENTIFIER == idetifier) {
				if (result != null) {
					if (result.getCode().equals("Y")) {
						List<HashMap<String, String>> list = result.getBookList();
						if (list != null && list.size() > 0) {
							HashMap<String, String> map = list.get(0);
							String cnt = map.get("hopecnt");
							slide_store_book_detail_size.setText(String.format(
									getString(R.string.text_hope_req_count),
									cnt));

							Intent returnIntent = new Intent();
							returnIntent.putExtras(getIntent());
							// The returned hope count string is stored under the action-flag key.
							returnIntent.putExtra(KEY_ACTION_FLAG, cnt);
							returnIntent.putExtra(KEY_POSITION, position);
							
							setResult(RESULT_OK, returnIntent);
						}
					}
					// The server message is shown for both success and failure codes.
					BFAAlert.alert(mContext, result.getMessage()).show();
				} else {
					BFAAlert.alert(mContext, getString(R.string.message_action_error)).show();
				}
			}
		}
	};
	
	/**
	 * Shown after a successful lend; OK finishes with KEY_GO_SHELF set so the caller can move to
	 * the shelf, while Cancel just closes the dialog and stays here.
	 */
	private void showBookActionPopup(final int actionType)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_book_lent_completed);
		builder.setPositiveButton(R.string.desc_cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.text_ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtras(getIntent());
						returnIntent.putExtra(KEY_ACTION_FLAG, actionType);
						returnIntent.putExtra(KEY_GO_SHELF, true);
						returnIntent.putExtra(KEY_POSITION, position);
						setResult(RESULT_OK, returnIntent);
						
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Drops the TabHost reference and tab list so the manager could be set up again.
		mTabManager.handleDestroyView();
	}
	
	@Override
	public void backClicked() 
	{
		// Closing is refused while a download is running.
		if( mIsDownloading ) 
		{
			CommonUtil.showToast( mContext, R.string.message_book_isdownloading2 );
		} 
		else 
		{
			finish();
		}
	}

	@Override
	public void optionClicked()
	{
		backClicked();
	}

	@Override
	public void onBackPressed() 
	{
		if( mIsDownloading ) 
		{
			CommonUtil.showToast( mContext, R.string.message_book_isdownloading2 );
		} 
		else 
		{
			dismissLoading();
			super.onBackPressed();
		}
	}

	/**
	 * Sets only the item id; the missing action flag defaults to -1, which leaves the lend button
	 * hidden.
	 */
	public static Intent newInstance(Activity activity, String goods_id)
	{
		Intent intent = new Intent(activity, BookDetailFragmentActivity.class);
		intent.putExtra(KEY_GOODS_ID, goods_id);
		
		return intent;
	}
	
	/**
	 * Wraps the HTML fragment in a UTF-8 page with a 10px margin; a null fragment is appended as
	 * the text null. Pre-Honeycomb it renders through Html.fromHtml, which supports only basic
	 * tags.
	 */
	public void loadDescription(String desp) 
	{
		StringBuffer data = new StringBuffer();
		
		data.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		data.append("<html>");
		data.append("<head>");
		data.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>");	
		data.append("</head>");		
		data.append("<body>");
		data.append("<div style=\"margin:10px\">");
		data.append(desp);
		data.append("</div>");
		data.append("</body>");
		data.append("</html>");		

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			description_text.setText(Html.fromHtml(data.toString()));
		}
		else 
		{
			description_webview.loadDataWithBaseURL("", data.toString(), "text/html", "UTF-8", null);
		}	
	}

	/**
	 * Sets the button label and color for the action and returns its request code: lend 0, reserve
	 * 1, reserve cancel 2, return 3; any other action returns 0 and leaves the button unchanged.
	 */
	private int changeLentButton(KephService.UserAction action)
	{
		int bt = 0;
		if( KephService.UserAction.USER_CAN_LEND == action ) {
			btnLent.setText(R.string.desc_book_lent);
			btnLent.setBackgroundResource(R.drawable.selector_bt_purple);
		} else if( KephService.UserAction.USER_CAN_RESERVE == action ) {
			bt = 1;
			btnLent.setText(R.string.desc_book_reserve);
			btnLent.setBackgroundResource(R.drawable.selector_bt_yellow);
		} else if( KephService.UserAction.USER_CAN_RETURN == action ) {
			bt = 3;
			btnLent.setText(R.string.desc_book_return);
			btnLent.setBackgroundResource(R.drawable.selector_bt_purple);
		} else if( KephService.UserAction.USER_CAN_RESERVE_CANCEL == action ) {
			bt = 2;
			btnLent.setText(R.string.desc_cancel);
			btnLent.setBackgroundResource(R.drawable.selector_bt_yellow);
		}
		return bt;
	}
	
	private void enableDownload()
	{
		// Flag 6 (the video path) never shows the download button.
		int actionType = mActionTypePast;

		if (6 == actionType)
		{
		}
		else
		{
			btnDownload.setVisibility(View.VISIBLE);
			btnDownload.setOnClickListener(new BookDownloadClickListener(this));
			// Registers the progress listener on the shared downloader; each call replaces the
			// previous listener.
			KephBookDownloader.getInstance(this).setBookViewDownloadListener(new BookDownloadListener(this));
		}
	}

	/**
	 * Builds a TabHost whose tabs use inflated indicator views and empty content; handleCreateView
	 * must run before addTab.
	 */
	public static class TabManager
	{
		private final Context mContext;
		private TabHost mTabHost;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			
			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}
			
			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				v.setBackgroundColor(Color.BLUE);
				return v;
			}
		}
		
		public TabManager(Context context) 
		{
			mContext = context;
		}

		public TabHost handleCreateView(View v) 
		{
			// A second call without handleDestroyView throws.
			if (mTabHost != null) 
			{
				throw new IllegalStateException("TabHost already set");
			}
			mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);
			// setup() is required before tabs can be added to a TabHost found by id.
			mTabHost.setup();
			
			return mTabHost;
		}

		public TabHost.TabSpec newTabSpec(TabHost tabhost,String tag, String title)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.tags_bg, null);
			view.setBackgroundResource(R.drawable.selector_tab_bg);
			
			TextView textView = (TextView)view.findViewById(R.id.tabsText); 
			textView.setText(title);
			
			return tabhost.newTabSpec(tag).setIndicator(view);
		}
		
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) 
		{
			// Each tab gets an empty placeholder view as its content.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			
			mTabHost.addTab(tabSpec);
		}
		
		public void handleDestroyView()
		{
			mTabHost = null;
			mTabs.clear();
		}
	}
	
	/**
	 * Factory for the TextSwitcher's two children: right-aligned, vertically centered, 14sp text.
	 */
	@Override
	public View makeView()
	{
		TextView t = new TextView(mContext);
		t.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP,  14);
		
		return t;
	}
	
}
