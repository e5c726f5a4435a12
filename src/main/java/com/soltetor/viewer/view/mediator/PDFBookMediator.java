/*
 * Connects a PDF view to the viewer UI: page navigation goes to the view, while page, count and
 * title updates go to the viewer handler. It fills adapters for thumbnails, search hits, the
 * outline and saved bookmarks, and reads and writes bookmark annotations through the annotation
 * database adapter. Thumbnails render on a serial background task into a byte-bounded LRU cache
 * keyed by 1-based page number, and a soft-referenced token on each ImageView lets a late result
 * land only on a view still waiting for that position. Search is asynchronous: search() stores the
 * keyword and starts the text search service, whose callbacks reset, fill and finish the shared
 * result list that the search adapter reads. setOutLine must run before getChapter, the table of
 * contents or search titles can return a non-empty chapter, and a book item must be set before
 * bookmark or scrap calls because they read its internal id.
 */
package com.soltetor.viewer.view.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.R;
import com.soltetor.viewer.database.KephAnnotationDBAdapter;
import com.soltetor.viewer.listener.ViewerSearchListener;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.IViewerHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.PDFView;

/**
 * Registered as a listener on the view's text search service in the constructor, so the
 * onTextSearch callbacks below arrive for searches started by search().
 */
public class PDFBookMediator implements IBookMediator, TextSearchListener {
	private static final String TAG = PDFBookMediator.class.getSimpleName();
	
	/**
	 * Annotation type stamped on every bookmark row and used to filter rows when listing, checking
	 * and removing bookmarks, so rows saved under another value are not treated as bookmarks.
	 */
	private final String BOOKMARK = "PDF_BOOKMARK";
	
	private PDFView mView;
	private IViewerHandler viewer;
	private TextSearchService tss;
	private ImageView bookmarkImage;
	private Context mContext;
	private BookItem bookItem;
	
	private KephAnnotationDBAdapter annotationDBAdapter;
	/**
	 * Outline entries in document order as parsed; null until setOutLine runs. getChapter depends
	 * on their pages ascending in this order.
	 */
	private ArrayList<OutLineItem> outLineItems;
	
	/**
	 * Total hit count reported by the search service; reset when a search starts and when it is
	 * disposed.
	 */
	private int mSearchCount;
	/**
	 * Keyword of the current search, used by updateResult to find hits and by the search adapter
	 * to highlight them; cleared on dispose.
	 */
	private String mSearchKeyword;
	/**
	 * Hits collected page by page; created on the first search start, cleared on later ones, and
	 * read by the search list adapter.
	 */
	private List<SearchResultItem> mSearchResults;
	private ViewerSearchListener searchListener;
	
	Handler handler = new Handler();
	
	/**
	 * Thumbnail bitmaps keyed by the 1-based page number as a string, shared by the grid adapter
	 * and ThumbExtractTask.
	 */
	LruCache<String, Bitmap> mBmpCache;
	int mThumbWidth;
	int mThumbHeight;
	
	@SuppressLint("NewApi")
	public PDFBookMediator(Context context, PDFView pdfView, IViewerHandler viewer){
		mContext = context;
		mView = pdfView;
		this.viewer = viewer;
		tss = mView.getTextSearchService();
		tss.addListener(this);
		
		bookmarkImage = new ImageView(context);
		bookmarkImage.setImageResource(R.drawable.img_bookmark);
		// Half transparent and hidden until a bookmark is found or created on the current page.
		bookmarkImage.setAlpha(0.5f);
		bookmarkImage.setVisibility(View.GONE);
		
		// The overlay is 30 by 60 dp, converted to pixels for this device.
		int w = BFADevice.dip2px(context, 30);
		int h = BFADevice.dip2px(context, 60);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.RIGHT;
		params.rightMargin = 20;
		
		FrameLayout root = (FrameLayout)pdfView.getParent();
		root.addView(bookmarkImage, params);
		
		annotationDBAdapter = new KephAnnotationDBAdapter(context);
		
		// The budget is 4,194,304 bytes, and sizeOf charges each bitmap its row bytes times
		// height. Example: a 100 by 140 ARGB_8888 thumbnail costs 400 * 140 = 56,000 bytes, so
		// about 74 fit before the least recently used ones are evicted.
		mBmpCache = new LruCache<String, Bitmap>(1024*1024*4){
			@Override
			protected int sizeOf(String key, Bitmap value){
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_thumb_img_w);
		mThumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_thumb_img_h);
	}
	
	/**
	 * Also pushes the title to the viewer, so a null item throws here.
	 */
	public void setBookItem(BookItem bookItem){
		this.bookItem = bookItem;
		setBookTitle(bookItem.getTitle());
	}
	
	public BookItem getBookItem(){
		return bookItem;
	}
	
	public void goFirst(){
		mView.firstPage();
	}
	
	public void goPrev(){
		mView.prevPage();
	}
	
	public void goNext(){
		mView.nextPage();
	}
	
	public void goLast(){
		mView.lastPage();
	}
	
	public void goPage(int page){
		mView.page(page);
	}
	
	/**
	 * Returns the title of the last outline entry whose page is at or before the given page,
	 * stopping at the first entry that starts after it. Example: entries at pages 1, 5 and 12 with
	 * page 7 give the entry at 5; page 0 gives an empty string because no entry qualifies.
	 */
	public String getChapter(int page){
		OutLineItem i = null;
		if(outLineItems != null && outLineItems.size() > 0){
			for(OutLineItem o : outLineItems){
				if(o.getPage() > page){
					break;
				}else{
					i = o;
				}
			}
			return i == null ? "" : i.title;
		}else{
			return "";
		}
	}
	
	/**
	 * Returns null when rendering throws, and ThumbExtractTask then leaves the placeholder image
	 * in place.
	 */
	private Bitmap getThumbnail(int page, int size){
		Bitmap bitmap = null;
		try {
			bitmap = mView.thumbnail(page, size);
		} catch (Exception e) {}
		return bitmap;
	}
	
	/**
	 * Installs an adapter only when the grid has none, so later calls keep the existing one; its
	 * count follows the view's page count.
	 */
	public void thumbnail(final GridView gridView){
		
		if(gridView.getAdapter() == null){
			BaseAdapter baseAdapter = new BaseAdapter() {
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					return mView.getPageCount();
				}
				
				@Override
				public View getView(final int position, View convertView, ViewGroup parent){
					ImageView imgView = null;
					if(convertView == null){
						imgView = new ImageView(mContext);
						imgView.setLayoutParams(new GridView.LayoutParams(mThumbWidth, mThumbHeight));
						imgView.setScaleType(ImageView.ScaleType.FIT_XY);
						imgView.setPadding(5,5,5,5);
						imgView.setBackgroundColor(Color.parseColor("#535353"));
					}else{
						imgView = (ImageView)convertView;
					}
					imgView.setImageResource(R.drawable.bg_viewer_thumb);
					loadDrawable(imgView, position);
					return imgView;
				}
				
				@SuppressLint("NewApi")
				public void loadDrawable(ImageView imgView, int position){
					// Grid positions are 0-based while cache keys and rendered pages are 1-based:
					// position 0 reads key "1".
					String key = String.valueOf(position+1);
					Bitmap bmp = mBmpCache.get(key);

					if(bmp != null){
						imgView.setImageBitmap(bmp);
						// A null tag marks the view as not loading, so a pending task for an older
						// position leaves it unchanged.
						imgView.setTag(null);
					}else{
						// 현재 로딩중에 있는지 검사한다.
						if(imgView.getTag() != null){
							LoadingToken token = ((SoftReference<LoadingToken>)imgView.getTag()).get();
							// Skips starting a second task when this view is already loading this
							// same position, for example when getView runs again for it during
							// layout.
							if(token != null && token.loadingPosition == position){
								return;
							}
						}
						
						//버전에 따라 분기.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							// The serial executor renders one page at a time, in request order.
							new ThumbExtractTask(imgView, position).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void)null);
						}else{
							new ThumbExtractTask(imgView, position).execute();
						}
						// Set right after starting the task; onPostExecute runs later on the main
						// thread, after this line, so it sees this token.
						imgView.setTag(new SoftReference<LoadingToken>(new LoadingToken(imgView, position)));
					}
				}
			};
			gridView.setAdapter(baseAdapter);
		}
	}
	
	/**
	 * The adapter is installed once per list; results reach it only through mSearchResults, which
	 * the search callbacks fill.
	 */
	public void search(ListView listView, String keyword, final ViewerSearchListener listener){
		this.searchListener = listener;
		
		if(listView.getAdapter() == null){
			BaseAdapter baseAdapter = new BaseAdapter() {
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public Object getItem(int position) {
					return mSearchResults != null ? mSearchResults.get(position) : null;
				}
				
				@Override
				public int getCount() {
					return mSearchResults != null ? mSearchResults.size() : 0;
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					SearchResultItem item = (SearchResultItem)getItem(position);
					
					// Captured for the click listener so tapping a hit jumps to its page.
					final int searchedPage = item.pageNo;
					StringBuffer buffer = new StringBuffer();
					buffer.append("<strong>").append(item.title).append("</strong>").append("<br/>");
					buffer.append("<span>").append(item.pageNo).append(" page. ").append("</span>");
					// Every exact occurrence of the keyword in the snippet is wrapped in a colored
					// font tag before the row is rendered as HTML.
					buffer.append("<span>").append(item.sentence.replace(mSearchKeyword, "<font color=\"#AE4347\">"+mSearchKeyword+"</font>")).append("</span>");
					
					// A new TextView is built for each row; convertView is not reused here.
					TextView tv = new TextView(mContext);
					tv.setPadding(0, 10, 0, 10);
					tv.setText(Html.fromHtml(buffer.toString()));
					
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goPage(searchedPage);
						}
					});
					return tv;
				}
			};
			
			listView.setAdapter(baseAdapter);
		}
		
		if(mSearchKeyword != null){
		}
		
		// Stored before starting so the per-page callbacks can search paragraphs for it.
		mSearchKeyword = keyword;
		int options = 0;
		// The search is started with no option flags set.
		tss.startSearch(keyword, false, false, options);
	}
	
	public void tableOfContents(ListView listView){
		
		// Installs an adapter only when the list has none; its data is read from outLineItems at
		// bind time.
		if(listView.getAdapter() == null){
			BaseAdapter baseAdapter = new BaseAdapter() {
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public OutLineItem getItem(int position) {
					// Only reached for positions below getCount, which is zero while the outline
					// is null.
					return outLineItems.get(position);
				}
				
				@Override
				public int getCount() {
					return outLineItems == null ? 0 : outLineItems.size();
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					
					if(convertView == null)
					{
						// The inflater comes from casting the context, so mContext must be an
						// Activity.
						LayoutInflater vi = ((Activity)mContext).getLayoutInflater();
						view = vi.inflate(R.layout.scrap_tableofcontents_item, null);
					}
					
					final OutLineItem item = getItem(position);
					
					String title = item.getTitle();
					String number = item.getPage() + "p";
					
					TextView titleView = (TextView) view.findViewById(R.id.page_title);
					TextView numberView = (TextView) view.findViewById(R.id.page_number);

					// An open value of 1 renders the title bold; any other value renders it normal
					// with an 8 dp left margin.
					if(item.getOpen() == 1){
						titleView.setTypeface(null, Typeface.BOLD);
					}else{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
						params.leftMargin = BFADevice.dip2px(mContext, 8);
						titleView.setLayoutParams(params);
						titleView.setTypeface(null, Typeface.NORMAL);
					}
					
					titleView.setText(title);
					numberView.setText(number);
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Jumps to the entry's page and closes the popup that hosts the list.
							goPage(item.getPage());
							viewer.closePopup();
						}
					});
					return view;
				}
			};
			
			listView.setAdapter(baseAdapter);
		}
	}
	
	/**
	 * Only type 2 loads bookmarks; any other type leaves the list empty. Rows are read once per
	 * call, so a fresh adapter is set each time to show database changes.
	 */
	public void scrap(final ListView listView, final View layout, int type){
		
		//북마크는 바로 DB에서 처리하면 된다.
		annotationDBAdapter.open();
		
		ArrayList<KephAnnotation> annotations = null;
		if(type == 2){
			annotations = annotationDBAdapter.selectBookAnnoList(bookItem.getInternalId(), BOOKMARK);
		}
		
		// The list is fully read before closing, so the adapter works only on the in-memory copy.
		annotationDBAdapter.close();
		final ArrayList<KephAnnotation> kephAnnotations = annotations;
		
		if(listView != null){
			BaseAdapter baseAdapter = new BaseAdapter() {
				
				// Holders of rows bound since the last count, keyed by position; the checkbox
				// listener scans them and then stores the map as the list view's tag.
				private HashMap<Integer, AnnoViewHolder> holders = new HashMap<Integer, AnnoViewHolder>();
				
				// Keeps the first holder bound for a position; later binds of the same position do
				// not replace it.
				public void add(Integer p, AnnoViewHolder h){
					if(!holders.containsKey(p)){
						holders.put(p,h);
					}
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public KephAnnotation getItem(int position) {
					// kephAnnotations is non-null whenever getCount is above zero, so this is only
					// reached with data.
					return kephAnnotations.get(position);
				}
				
				@Override
				public int getCount() {
					holders.clear();	// 리사이클 할때마다 클리어 해야 한다.
					return kephAnnotations == null ? 0 : kephAnnotations.size();
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final AnnoViewHolder holder;
					
					// A new row inflates the layout once and caches its child views in a holder on
					// the row's tag; recycled rows reuse that holder.
					if(convertView == null)
					{
						LayoutInflater vi = ((Activity)mContext).getLayoutInflater();
						convertView = vi.inflate(R.layout.scrap_common_item, null);
						
						holder = new AnnoViewHolder();
						holder.checkbox = ((CheckBox)convertView.findViewById(R.id.page_checkbox));
						holder.titleView = (TextView) convertView.findViewById(R.id.page_title);
						holder.numberView = (TextView) convertView.findViewById(R.id.page_number);
						holder.memoView = (TextView) convertView.findViewById(R.id.page_memo);
						holder.dateView = (TextView) convertView.findViewById(R.id.page_date);
						
						convertView.setTag(holder);
					}else{
						holder = (AnnoViewHolder)convertView.getTag();
					}
					
					final KephAnnotation anno = getItem(position);
					
					String title = anno.chapter;
					String number = anno.page_no+ "p";
					String memo = anno.text;
					String date = anno.reg_date;
					
					// The checkbox carries its row position as its tag.
					holder.checkbox.setTag(position);
					holder.titleView.setText(title);
					holder.numberView.setText(number);
					holder.memoView.setText(memo);
					// Dates longer than 10 characters are cut to their first 10; null values and
					// values of 10 characters or fewer show as empty.
					holder.dateView.setText(date != null && date.length() > 10 ? date.substring(0,10) : "");
					holder.anno = anno;
					
					add(position, holder);
					holder.checkbox.setOnClickListener(checkboxClick);
					
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goPage(anno.page_no);
							viewer.closePopup();
						}
					});
					
					return convertView;
				}
				
				// Shows the action layout with a slide-up animation while any tracked row is
				// checked and hides it with a slide-down animation once none is, then stores the
				// holder map on the list view.
				View.OnClickListener checkboxClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isVisible = false;
						for (Map.Entry<Integer, AnnoViewHolder> entry : holders.entrySet()) {
							if(entry.getValue().checkbox.isChecked()){
								isVisible = true;
								break;
							}
						}
						if(isVisible){
							Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
							layout.setAnimation(anim);
							layout.setVisibility(View.VISIBLE);
						}else{
							Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_down_out);
							layout.setAnimation(anim);
							layout.setVisibility(View.GONE);
						}
						listView.setTag(holders);
					}
				};
			};
			
			listView.setAdapter(baseAdapter);
		}
	}
	
	/**
	 * These three methods pass state to the viewer handler unchanged.
	 */
	public void setCurrentPage(int number){
		viewer.setCurrentPage(number);
	}
	
	public void setPageCount(int number){
		viewer.setPageCount(number);
	}
	
	public void setBookTitle(CharSequence title){
		viewer.setBookTitle(title);
	}
	
	/**
	 * Resets the count and empties the shared result list before new hits arrive, so the adapter's
	 * data no longer holds rows from an earlier search.
	 */
	public void onTextSearchStarted(TextSearchEvent evt){
		mSearchCount = 0;
		
		if(mSearchResults == null){
			mSearchResults = new ArrayList<SearchResultItem>();
		}else{
			mSearchResults.clear();
		}
		
		if(searchListener != null){
			searchListener.onStart();
		}
	}
	/**
	 * Runs for each page on which the search service reports hits.
	 */
	public void onTextSearchedInPage(TextSearchEvent evt){
		updateResult(evt);
	}
	
	/**
	 * Scans the page's styled text for <Paragraph> blocks and, for each keyword occurrence in a
	 * block, adds a snippet with up to 10 characters on either side, tagged with the page and its
	 * chapter. Example: a 3-character keyword at index 25 of a 60-character paragraph gives the
	 * substring from 15 to 38.
	 */
	private void updateResult(TextSearchEvent evt){
		mSearchCount = evt.searchedCountTotal;
		
		int pageNo = evt.page;
		String styledText = mView.getPageStyledText(evt.page);
		
		int beginParaIdx = 0;
		
		do{
			// Resumes from beginParaIdx, which points past the previous closing tag.
			beginParaIdx = styledText.indexOf("<Paragraph>", beginParaIdx);
			if(beginParaIdx < 0){
				break;
			}
			
			int endParaIdx = styledText.indexOf("</Paragraph>", beginParaIdx);
			// A paragraph without a closing tag ends the scan of this page.
			if(endParaIdx < 0){
				break;
			}
			String paragraph = styledText.substring(beginParaIdx + "<Paragraph>".length(), endParaIdx);
			int foundIdx = paragraph.indexOf(mSearchKeyword);
			
			String title = null;

			while(foundIdx >= 0){
				int startIdx = Math.max(0, foundIdx -10);
				int endIdx = Math.min(paragraph.length(), foundIdx + mSearchKeyword.length() + 10);
				
				if(title == null){
					// The chapter is looked up at most once per paragraph, and only when that
					// paragraph has a hit.
					title = getChapter(pageNo);
				}
				
				mSearchResults.add(new SearchResultItem(pageNo, title, paragraph.substring(startIdx, endIdx)));
				
				// Within a paragraph, the next hit is searched from one character before the end
				// of the previous snippet, and always after the start of the previous hit.
				beginParaIdx = endIdx -1;
				// With the earlier example the snippet ends at 38, so the next search starts at
				// index 37.
				foundIdx = paragraph.indexOf(mSearchKeyword, Math.max(beginParaIdx, foundIdx + 1));
			}
			
			// Moves past the closing tag so the loop ends once the page text is used up.
			beginParaIdx = endParaIdx + "</Paragraph>".length();
			
		}while(beginParaIdx < styledText.length());
		
	}
	
	/**
	 * Only records the final total and signals the listener; the results were already added page
	 * by page.
	 */
	public void onTextSearchFinished(TextSearchEvent evt){
		mSearchCount = evt.searchedCountTotal;
		
		if(searchListener != null){
			searchListener.onFinish();
		}
	}
	
	/**
	 * Clears the keyword and count; the result list itself is left as it is.
	 */
	public void onTextSearchDisposed(TextSearchEvent evt){
		mSearchKeyword = null;
		mSearchCount = 0;
	}
	
	/**
	 * Stores a bookmark for the current page with the current chapter title and empty text and
	 * resource fields, then shows the overlay. Any exception makes it return false.
	 */
	public boolean createBookmark(){
		boolean result = false;
		
		try {
			KephAnnotation anno = new KephAnnotation();
			anno.internal_id = bookItem.getInternalId();
			anno.anno_type = BOOKMARK;
			// A random UUID gives each bookmark its own id, which removeBookmark later uses to
			// delete it.
			anno.anno_id = String.valueOf(UUID.randomUUID().toString());
			anno.page_no = mView.getPage();
			anno.fid_fragment = "";
			anno.fid_resource = "";
			anno.chapter = getChapter(mView.getPage());
			anno.text = "";
			anno.anno_color = "";
			anno.reg_date = Utils.getNowDate();

			annotationDBAdapter.open();
			annotationDBAdapter.insert(anno);
			annotationDBAdapter.close();
			
			bookmarkImage.setVisibility(View.VISIBLE);
			result = true;
		} catch (Exception e) {}
		
		return result;
	}

	/**
	 * Like createBookmark() but stores the given text and puts the page number, as a string, in
	 * the resource field. The database is opened before the try and closed after it, so it is
	 * closed even when building or inserting the row fails.
	 */
	public boolean createBookmark(String text) {
		boolean result = false;

		annotationDBAdapter.open();
		
		try {
			KephAnnotation anno = new KephAnnotation();
			anno.internal_id = bookItem.getInternalId();
			anno.anno_type = BOOKMARK;
			anno.anno_id = String.valueOf(UUID.randomUUID().toString());
			anno.page_no = mView.getPage();
			anno.fid_fragment = "";
			anno.fid_resource = String.valueOf(mView.getPage());
			anno.chapter = getChapter(mView.getPage());
			anno.text = text;
			anno.anno_color = "";
			anno.reg_date = Utils.getNowDate();

			annotationDBAdapter.insert(anno);
			bookmarkImage.setVisibility(View.VISIBLE);
			result = true;
		} catch (Exception e) {}
		
		annotationDBAdapter.close();
		return result;
	}
	
	/**
	 * Only a bookmark among the annotations of the current page counts. The overlay image is
	 * updated to match. On an error the method returns false and the database is closed.
	 */
	public boolean isBookmark(){
		boolean bookmarkFlag = false;
		ArrayList<KephAnnotation> annos = null;
		
		annotationDBAdapter.open();
		
		try{
			annos = annotationDBAdapter.selectBookForPageNo(bookItem.getInternalId(), mView.getPage());
			bookmarkFlag = firstBookmark(annos) != null;
			bookmarkImage.setVisibility(!bookmarkFlag ? View.GONE : View.VISIBLE);
		}catch(Exception e){
			annotationDBAdapter.close();
			return false;
		}
		annotationDBAdapter.close();
		
		return bookmarkFlag;
	}
	
	/** The first bookmark among a page's annotations, or null. */
	private KephAnnotation firstBookmark(List<KephAnnotation> annos){
		if(annos != null) for(KephAnnotation a : annos) if(BOOKMARK.equals(a.anno_type)) return a;
		return null;
	}
	
	/**
	 * Only the first bookmark on the current page is deleted. The method returns true even when
	 * nothing was found, and false only on an error.
	 */
	public boolean removeBookmark(){
		ArrayList<KephAnnotation> annos = null;
		
		annotationDBAdapter.open();
		
		try{
			annos = annotationDBAdapter.selectBookForPageNo(bookItem.getInternalId(), mView.getPage());
			KephAnnotation found = firstBookmark(annos);
			if(found != null){
				// The delete receives a fresh annotation holding only the book's internal id and
				// the found bookmark's id.
				KephAnnotation anno = new KephAnnotation();
				anno.internal_id = bookItem.getInternalId();
				anno.anno_id = found.anno_id;
				annotationDBAdapter.delete(anno);
				
				bookmarkImage.setVisibility(View.GONE);
			}
		}catch(Exception e){
			annotationDBAdapter.close();
			return false;
		}
		annotationDBAdapter.close();
		
		return true;
	}
	
	
	/**
	 * Renders one page thumbnail off the main thread and shows it only when the target view is
	 * still waiting for the same position.
	 */
	private class ThumbExtractTask extends AsyncTask<Void, Void, Bitmap>{
		
		private ImageView targetView;
		private int position;
		
		public ThumbExtractTask(ImageView targetView, int position){
			this.targetView = targetView;
			this.position = position;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			// position + 1 turns the 0-based grid position into the page number passed to the
			// view, with the thumbnail width as the size.
			Bitmap loaded = getThumbnail(position+1, mThumbWidth);
			
			if(loaded == null){
				loaded = null;
			}else{
				String key = String.valueOf(position+1);
				// Cached on the worker thread before delivery, so a later bind of this page finds
				// it even when this result is not shown.
				mBmpCache.put(key, loaded);
			}
			
			return loaded;
		}
		
		@Override
		protected void onPostExecute(Bitmap result){
			Object tag = targetView.getTag();
			
			if(tag != null){
				LoadingToken token = ((SoftReference<LoadingToken>)tag).get();
				
				//같은 포지셔에서 한것만 가져가자.
				if(token != null && token.loadingPosition == position){
					// A failed render keeps the placeholder but still clears the tag, so the next
					// bind of this position starts a new task.
					if(result != null){
						targetView.setImageBitmap(result);
					}
					targetView.setTag(null);
				}
			}
		}
	}
	
	/**
	 * One outline entry with its target page, open flag and title, filled from the attributes of
	 * an outline tag.
	 */
	public static class OutLineItem{
		private int page;
		private int open;
		private String title;
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public int getOpen() {
			return open;
		}
		public void setOpen(int open) {
			this.open = open;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}
	
	/**
	 * One search hit: page number, chapter title at that page and the snippet around the keyword.
	 */
	private class SearchResultItem{
		
		int pageNo;
		String title;
		String sentence;
		
		public SearchResultItem(int pageNo, String title, String sentence){
			this.pageNo = pageNo;
			this.title = title;
			this.sentence = sentence;
		}
	}

	/**
	 * Replaces any previous outline; when parsing fails partway, the entries read before the error
	 * stay in the list.
	 */
	public void setOutLine(String outline){
		if(outLineItems == null){
			outLineItems = new ArrayList<OutLineItem>();
		}else{
			outLineItems.clear();
		}
		
		parsingOutLine(outline);
	}
	
	private void parsingOutLine(String xmlString){
		try{
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
			// encoding given to the parser.
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is,"utf-8");
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for events that are not tags; the event type is checked first,
				// so the name is compared only for start tags.
				String sTag = xpp.getName();
				
				// Tag names match case-insensitively, and nested outline tags are all collected
				// into one flat list in document order.
				if(eventType == XmlPullParser.START_TAG && sTag.equalsIgnoreCase("outline")){
					
					OutLineItem item = new OutLineItem();
					item.setPage(getIntVal(xpp, "page"));
					item.setOpen(getIntVal(xpp, "open"));
					item.setTitle(getStringVal(xpp, "title", "no title"));
					
					outLineItems.add(item);
				}
				eventType = xpp.next();
			}
		}catch(Exception e){
			//table of content 없다.
		}
	}

	/**
	 * Looks the attribute up with no namespace and returns null when it is missing.
	 */
	private String getStringVal(XmlPullParser p, String name){
		return p.getAttributeValue(null, name);
	}
	
	private String getStringVal(XmlPullParser p, String name, String initString){
		String ret = getStringVal(p, name);
		return ret != null ? ret : initString; 
	}
	
	/**
	 * A missing attribute gives null, which Integer.parseInt rejects with NumberFormatException,
	 * so missing and non-numeric values both give 0.
	 */
	private int getIntVal(XmlPullParser p, String name){
		int tempVal = 0;
		try{
			tempVal = Integer.parseInt(getStringVal(p, name));
		}catch(NumberFormatException ex){
			tempVal = 0;
		}
		return tempVal;
	}

	/**
	 * Records which grid position a view is loading; it is held through a SoftReference in the
	 * view's tag, and a cleared reference counts as not loading.
	 */
	private class LoadingToken{
		ImageView targetView;
		int loadingPosition;
		public LoadingToken(ImageView targetView, int loadingPosition){
			this.targetView = targetView;
			this.loadingPosition = loadingPosition;
		}
	}

	@Override
	public void removeAnnotation(KephAnnotation anno) {
			try{
				annotationDBAdapter.open();
				annotationDBAdapter.delete(anno);
				annotationDBAdapter.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(anno.anno_type.equals(BOOKMARK) && anno.page_no == mView.getPage()){
				bookmarkImage.setVisibility(View.GONE);
			}
	}
}
