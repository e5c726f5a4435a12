/*
 * Connects an EPUB reader view and its engine to the viewer screen. The constructor registers this
 * object as the engine's search listener, flattens the book's table of contents into a list and
 * adds a bookmark ribbon to the view's parent frame. Navigation is forwarded to the engine, and
 * search results arrive through onTextFound and onFindTextFinished into a shared match list that a
 * list adapter reads. Each bookmark, highlight and memo is created in the engine and copied as a
 * row into a local database, which is opened and closed around every access, while the ribbon's
 * visibility tracks bookmark state on the current page.
 */
package com.soltetor.viewer.view.mediator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalor.android.ebook.AnnotationItem;
import com.rensalor.android.ebook.EBookEngine;
import com.rensalor.android.ebook.FindTextMatchItem;
import com.rensalor.android.ebook.TextSearchEventListener;
import com.rensalor.android.ebook.epub.EpubView;
import com.rensalor.ebook.EBookTocItem;
import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.R;
import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.database.KephAnnotationDBAdapter;
import com.soltetor.viewer.listener.ViewerSearchListener;
import com.soltetor.viewer.model.KephAnnotationItem;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.IViewerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.utils.Utils;

/**
 * Implements TextSearchEventListener so the engine can hand search matches and completion back to
 * this mediator.
 */
public class EPUBBookMediator implements IBookMediator, TextSearchEventListener {
	private final static String TAG = EPUBBookMediator.class.getSimpleName();
	
	private BookItem bookItem;
	
	private IViewerHandler viewer;
	private EpubView view;
	private EBookEngine engine;
	private ImageView bookmarkImage;
	private ViewerSearchListener searchListener;
	/**
	 * Every table-of-contents entry below the root, in depth-first order; list positions in the
	 * contents adapter index straight into it.
	 */
	private ArrayList<EBookTocItem> tocItems;
	/**
	 * Matches of the latest search: cleared when a search starts, appended to by onTextFound, read
	 * by the search adapter.
	 */
	private ArrayList<FindTextMatchItem> findTextMatchItems;
	private KephAnnotationDBAdapter annotationDBAdapter;
	
	private Context mContext;
	/**
	 * Left indent in pixels added per table-of-contents depth level.
	 */
	private int mTocDetphMargin;
	
	@SuppressLint("NewApi")
	public EPUBBookMediator(Context context, EpubView view, IViewerHandler viewer) {
		super();
		mContext = context;
		this.view = view;
		this.viewer = viewer;
		tocItems = new ArrayList<EBookTocItem>();
		engine = view.getEngine();
		// Without this registration onTextFound and onFindTextFinished would never be called and
		// search results would stay empty.
		engine.addEngineEventListener(this);
		EBookTocItem toc = engine.getEBook().getTableOfContents();
		// The root entry is only a container and is not listed; a null or childless root leaves
		// tocItems empty.
		if ( toc != null && toc.getChildCount() != 0) {
			addTocItems(toc);
		}
		findTextMatchItems = new ArrayList<FindTextMatchItem>();
		bookmarkImage = new ImageView(context);
		bookmarkImage.setImageResource(R.drawable.img_bookmark);
		// View.setAlpha(float) is used only above Honeycomb; on older devices the ribbon is drawn
		// fully opaque.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB )
		bookmarkImage.setAlpha(0.5f);
		bookmarkImage.setVisibility(View.GONE);
		// The ribbon is 30 by 60 dp, pinned to the right edge with a 20 px margin, and hidden
		// until a bookmark is found.
		int w = BFADevice.dip2px(context, 30);
		int h = BFADevice.dip2px(context, 60);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.gravity = Gravity.RIGHT;
		params.rightMargin = 20;
		// The view must already sit inside a FrameLayout when this mediator is built, or the cast
		// fails.
		FrameLayout root = (FrameLayout)view.getParent();
		root.addView(bookmarkImage, params);
		annotationDBAdapter = new KephAnnotationDBAdapter(context);
		mTocDetphMargin = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_toc_depth_margin);
	}
	/**
	 * Preorder walk: a root with children A (holding A1 and A2) and B yields the list A, A1, A2,
	 * B.
	 */
	private void addTocItems(EBookTocItem parent) {
		if ( parent.getChildCount() > 0 ) {
			int childCnt = parent.getChildCount();
			for ( int i = 0 ; i < childCnt ; i++ ) {
				EBookTocItem item = parent.getChild(i);
				tocItems.add(item);
				addTocItems(item);
			}
		}
	}
	@Override
	public void setBookItem(BookItem item) {
		this.bookItem = item;
	}
	@Override
	public BookItem getBookItem() {
		return this.bookItem;
	}
	@Override
	public void goFirst() {
		engine.moveToFirstPage();
	}

	@Override
	public void goPrev() {
		// When a previous page exists, the engine moves only if the view accepts the turn
		// animation; otherwise moveToPrevPage is still called and the engine handles the boundary.
		if ( engine.canMoveToPrevPage() ) {
			if ( view.animateToPrevPage() ) {
				engine.moveToPrevPage();
			}
		} else {
			engine.moveToPrevPage();
		}
	}

	@Override
	public void goNext() {
		// Same rule as goPrev, for the following page.
		if ( engine.canMoveToNextPage() ) {
			if ( view.animateToNextPage() ) {
				engine.moveToNextPage();
			}
		} else {
			engine.moveToNextPage();
		}
	}

	@Override
	public void goLast() {
		engine.moveToLastPage();	
	}
	
	@Override
	public void goPage(int page) {
		engine.moveToPage(page);
	}
	@Override
	public String getChapter(int page) {
		// A page with no table-of-contents entry from the engine gets placeholder text instead of
		// a title.
		return engine.getTocItem(page) == null ? "loading..." : engine.getTocItem(page).getTitle();
	}
	public String getCurrentChapter() {
		return engine.getTocItem(engine.getPageNavigationInfo().getCurrentPageNo()).getTitle();
	}

	@Override
	public void search(ListView listView, String text, ViewerSearchListener listener) {
		searchListener = listener;
		// The adapter is attached only once per ListView; later searches reuse it because it reads
		// the shared findTextMatchItems list.
		if ( listView.getAdapter() == null )
		listView.setAdapter(new BaseAdapter(){

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public FindTextMatchItem getItem(int position) {
				return findTextMatchItems.get(position);
			}

			@Override
			public int getCount() {
				return findTextMatchItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final FindTextMatchItem item = getItem(position);
				// A match without a sentence shows an empty body rather than failing on trim.
				final String sentence = item.getIncludingSentence() == null ? "" : item.getIncludingSentence().trim();
				
				// Each row is HTML rendered by Html.fromHtml: the bold chapter title, a line
				// break, the page number, then the sentence with every keyword occurrence wrapped
				// in a colored font tag, so keyword "sea" in "the sea and sea" gets two colored
				// spans.
				StringBuffer buffer = new StringBuffer();
				buffer.append("<strong>")
					.append(getChapter(item.getPageNo()))
					.append("</strong>")
					.append("<br/>");
				buffer.append("<span>").append(item.getPageNo()).append("page. ").append("</span>");
				// the keyword is plain text, so it is matched and inserted literally
				buffer.append("<span>").append(sentence.replaceAll(Pattern.quote(item.getKeyword())
						, "<font color=\"#AE4347\">" + Matcher.quoteReplacement(item.getKeyword()) + "</font>")).append("</span>");
				
				// A fresh TextView is built for each row; convertView is not reused here.
				TextView tv = new TextView(mContext);
				tv.setPadding(0, 10, 0, 10);
				tv.setText(Html.fromHtml(buffer.toString()));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a result moves the engine to that match.
						engine.moveToFindTextMatchItem(item);
					}
				});
				return tv;
			}
		});
		// Clearing first keeps matches from an earlier keyword out of the new results; the
		// listener's onStart is only notified after findTextAll has been issued.
		findTextMatchItems.clear();
		engine.findTextAll(text, true, "");
		if ( searchListener != null ) {
			searchListener.onStart();
		}
	}

	@Override
	public void tableOfContents(ListView listView) {
		// Set once per ListView; the rows come from tocItems, which is filled only in the
		// constructor.
		if ( listView.getAdapter() == null )
		listView.setAdapter(new BaseAdapter(){
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public EBookTocItem getItem(int position) {
				return tocItems.get(position);
			}
			@Override
			public int getCount() {
				return tocItems.size();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				// Rows are recycled; inflating a new one needs mContext to be an Activity.
				if(convertView==null){
				    LayoutInflater vi = ((Activity)mContext).getLayoutInflater();
				    view = vi.inflate(R.layout.scrap_tableofcontents_item, null);
				}else{
				    view = convertView;
				}
				final EBookTocItem item = getItem(position);
				
				final String title = item.getTitle();
				// Page 0 shows no number; page 12 shows "12p".
				final String number = item.getPageNo() != 0 ? (item.getPageNo()+"p") : "";
				TextView titleView = (TextView)view.findViewById(R.id.page_title);
				TextView numberView = (TextView)view.findViewById(R.id.page_number);
				
				// Negative depths are clamped to 0, and the indent is margin times depth, so depth
				// 2 with a 16 px margin gives 32 px.
				int depth = Math.max(0, item.getDepth());
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
				lp.leftMargin = mTocDetphMargin * depth;
				
				titleView.setText(title);
				numberView.setText(number );
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The contents page number is turned into an engine fragment id before
						// moving, then the popup closes.
						engine.moveToPage(engine.getPageFragmentId(item.getPageNo()));
						viewer.closePopup();
					}
				});
				
				return view;
			}
		});
	}
	@Override
	public void scrap(final ListView listView, final View layout, final int mode) {
		// The database stays open only for the query; a mode other than 2, 3 or 4 leaves
		// annotations null, which getCount treats as an empty list.
		annotationDBAdapter.open();
		
		ArrayList<KephAnnotation> annotations = null;
		
		// mode: 2 = bookmarks, 3 = highlights, 4 = memos
		if ( mode == 2 ) {
			annotations = annotationDBAdapter.selectBookAnnoList(bookItem.getInternalId(), AnnotationItem.Type.BOOKMARK.name());
		} else if ( mode == 3 ) {
			annotations = annotationDBAdapter.selectBookAnnoList(bookItem.getInternalId(), AnnotationItem.Type.HIGHLIGHT.name());
		} else if ( mode == 4 ) {
			annotations = annotationDBAdapter.selectBookAnnoList(bookItem.getInternalId(), AnnotationItem.Type.MEMO.name());
		}
		annotationDBAdapter.close();

		// Final copy so the anonymous adapter can capture the query result.
		final ArrayList<KephAnnotation> kephAnnotations = annotations; 
		// A new adapter is set on every call, so the list always shows the latest database read;
		// with a null ListView only the query runs.
		if ( listView != null )
		listView.setAdapter(new BaseAdapter(){
			
			// Maps each currently bound row position to its holder; it is scanned for checked
			// boxes and published as the ListView's tag.
			private HashMap<Integer, AnnoViewHolder> holders = new HashMap<Integer, AnnoViewHolder>();
			
			// After any checkbox click every bound holder is scanned: if at least one box is
			// checked the action layout slides in, otherwise it slides out, and the holder map is
			// then stored as the ListView's tag for code outside the adapter.
			View.OnClickListener checkboxClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim;
					boolean isVisible=false;
					for ( Map.Entry<Integer, AnnoViewHolder> entry : holders.entrySet() ) {
						if ( entry.getValue().checkbox.isChecked() ) {
							isVisible=true;
							break;
						}
					}
					if ( isVisible ) {
						anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
						layout.setAnimation(anim);
						layout.setVisibility(View.VISIBLE);
					} else {
						anim = AnimationUtils.loadAnimation(mContext, R.anim.push_down_out);
						layout.setAnimation(anim);
						layout.setVisibility(View.GONE);
					}
					listView.setTag(holders);
				}
			};
			// Keeps each holder under at most one position key, so the map never holds more
			// entries than there are live row views.
			public void add(Integer number, AnnoViewHolder holder) {
				// A recycled holder is moved from its old position to the one it now shows.
				holders.values().remove(holder);
				holders.put(number, holder);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public KephAnnotation getItem(int position) {
				return kephAnnotations.get(position);
			}
			@Override
			public int getCount() {
				// Stale holders from recycled rows are discarded in add.
				return kephAnnotations == null ? 0 : kephAnnotations.size();
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				AnnoViewHolder holder;
				// First use of a row inflates it and caches its child views in a holder on the
				// view's tag; recycled rows reuse that holder.
				if(convertView==null){
					LayoutInflater vi = ((Activity)mContext).getLayoutInflater();
					convertView = vi.inflate(R.layout.scrap_common_item, null);
					holder = new AnnoViewHolder();
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.page_checkbox);
					holder.titleView = (TextView)convertView.findViewById(R.id.page_title);
					holder.numberView = (TextView)convertView.findViewById(R.id.page_number);
					holder.memoView = (TextView)convertView.findViewById(R.id.page_memo);
					holder.dateView = (TextView)convertView.findViewById(R.id.page_date);
					convertView.setTag(holder);
				} else {
					holder = (AnnoViewHolder)convertView.getTag();
				}
				final KephAnnotation anno = getItem(position);
				final String title = getChapter(anno.page_no);
				final String number = anno.page_no + "p";
				final String memo;
				// Bookmarks show their memo text, while highlights and memos show the chapter
				// field, which createHighlight and createMemo fill with the selection.
				if ( mode == 2 ) memo = anno.text; else memo = anno.chapter;
				final String date = anno.reg_date;
				// The checkbox carries its row position so selection handlers can map it back to
				// an annotation.
				holder.checkbox.setTag(position);
				holder.titleView.setText(title);
				holder.numberView.setText(number );
				holder.memoView.setText(memo );
				// Only the first 10 characters of a longer timestamp are shown; a date of 10
				// characters or fewer, or a missing one, shows nothing.
				holder.dateView.setText(date != null && date.length() > 10 ? date.substring(0, 10) : "");
				holder.anno = anno;
				// Registered after holder.anno is set, so the map always points at the record this
				// row now shows.
				add(position, holder);
				holder.checkbox.setOnClickListener(checkboxClick );
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The database row is wrapped as an engine annotation to recover the
						// fragment id to jump to.
						AnnotationItem item = new KephAnnotationItem(engine, anno);
						Log.e("moveToPage", "moveToPage item.getFragmentId(): "+item.getFragmentId());
						engine.moveToPage(item.getFragmentId());
						viewer.closePopup();
					}
				});
				
				return convertView;
			}
			
		});
		
		
	}

	/**
	 * These three forward page and title updates to the viewer unchanged.
	 */
	@Override
	public void setCurrentPage(int page) {
		viewer.setCurrentPage(page);
	}

	@Override
	public void setPageCount(int count) {
		viewer.setPageCount(count);
	}

	@Override
	public void setBookTitle(CharSequence sequence) {
		viewer.setBookTitle(sequence);
	}

	
	@Override
	public void onFindTextFinished(String keyword, boolean complete) {
		if ( searchListener != null ) {
			searchListener.onFinish();
		}
	}

	@Override
	public void onTextFound(String keyword, FindTextMatchItem[] items) {
		// Matches arrive in batches that are appended in order; a null batch adds nothing.
		if ( items != null ) {
			for ( FindTextMatchItem item : items ) {
				findTextMatchItems.add(item);
			}
		}
	}
	@Override
	public boolean createBookmark() {
		// The engine places the bookmark; if it returns null nothing is stored and the ribbon is
		// hidden. Otherwise a database row copies the engine's id, page and fragment location with
		// empty chapter and text, and a database failure is only printed, so the ribbon is shown
		// and true returned.
		AnnotationItem anno = engine.createAnnotation(AnnotationItem.Type.BOOKMARK, null, null);
		boolean b = anno != null ? true : false;
		if (b) {
			try {
				KephAnnotation annotation = new KephAnnotation();
				annotation.internal_id = bookItem.getInternalId();
				annotation.anno_type = anno.getType().name();
				annotation.anno_id = anno.getId();
				annotation.page_no = anno.getPageNo();
				annotation.fid_fragment = anno.getFragmentId().getFragment();
				annotation.fid_resource = anno.getFragmentId().getResource();
				annotation.chapter = "";
				annotation.text = "";
				annotation.anno_color = anno.getAnnotationColor();
				annotation.reg_date = Utils.getNowDate();
				annotationDBAdapter.open();
				annotationDBAdapter.insert(annotation);
				annotationDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}
		return b;
	}
	@Override
	public boolean createBookmark(String memo) {
		AnnotationItem anno = engine.createAnnotation(AnnotationItem.Type.BOOKMARK, null, null);
		boolean b = anno != null ? true : false;
		if (b) {
			try {
				KephAnnotation annotation = new KephAnnotation();
				annotation.internal_id = bookItem.getInternalId();
				annotation.anno_type = anno.getType().name();
				annotation.anno_id = anno.getId();
				annotation.page_no = anno.getPageNo();
				annotation.fid_fragment = anno.getFragmentId().getFragment();
				annotation.fid_resource = anno.getFragmentId().getResource();
				annotation.chapter = "";
				annotation.text = memo;
				annotation.anno_color = anno.getAnnotationColor();
				annotation.reg_date = Utils.getNowDate();
				annotationDBAdapter.open();
				annotationDBAdapter.insert(annotation);
				annotationDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}
		return b;
	}
	@Override
	public boolean isBookmark() {
		// Queries the engine for bookmarks on the current page and syncs the ribbon with the
		// answer.
		AnnotationItem[] bookmarkList = engine.queryBookmarkOnCurrentPage();
		boolean b = bookmarkList != null && bookmarkList.length > 0 ? true : false;
		if ( b ) {
			bookmarkImage.setVisibility(View.VISIBLE);
		} else {
			bookmarkImage.setVisibility(View.GONE);
		}
		return b;
	}
	@Override
	public boolean removeBookmark() {
		AnnotationItem[] bookmarkList = engine.queryBookmarkOnCurrentPage();
		
		// Each bookmark on the current page is removed from the engine and its database row, found
		// by book id and annotation id; the ribbon is hidden and true returned even when there was
		// none.
		if ( bookmarkList != null && bookmarkList.length != 0 )
		for ( AnnotationItem annoItem : bookmarkList ) {
			engine.deleteAnnotation(annoItem);
			
			try {
				KephAnnotation annotation = new KephAnnotation();
				annotation.internal_id = bookItem.getInternalId();
				annotation.anno_id = annoItem.getId();
				annotationDBAdapter.open();
				annotationDBAdapter.delete(annotation);
				annotationDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		bookmarkImage.setVisibility(View.GONE);
		
		return true;
	}
	/**
	 * The highlight color comes from settings as an rgba hex string; the selector is stored in the
	 * chapter field, which the highlight list displays.
	 */
	public boolean createHighlight(String selector) {
		int color = ViewerSettings.getHilightColor(mContext);
		AnnotationItem anno = engine.createAnnotation(AnnotationItem.Type.HIGHLIGHT, Utils.rgbaHexColor(color), null);
		boolean b = anno != null ? true : false;
		
		if (b) {
			try {
				KephAnnotation annotation = new KephAnnotation();
				annotation.internal_id = bookItem.getInternalId();
				annotation.anno_type = anno.getType().name();
				annotation.anno_id = anno.getId();
				annotation.page_no = anno.getPageNo();
				annotation.fid_fragment = anno.getFragmentId().getFragment();
				annotation.fid_resource = anno.getFragmentId().getResource();
				annotation.chapter = selector;
				annotation.text = "";
				annotation.anno_color = anno.getAnnotationColor();
				annotation.reg_date = Utils.getNowDate();
				annotationDBAdapter.open();
				annotationDBAdapter.insert(annotation);
				annotationDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return b;
	}
	/**
	 * Like createHighlight, with the memo color; the selected text goes to the chapter field and
	 * the memo to the text field.
	 */
	public boolean createMemo(String selected, String memo) {
		int color = ViewerSettings.getMemoColor(mContext);
		AnnotationItem anno = engine.createAnnotation(AnnotationItem.Type.MEMO, Utils.rgbaHexColor(color), null);
		boolean b = anno != null ? true : false;
		
		if (b) {
			try {
				KephAnnotation annotation = new KephAnnotation();
				annotation.internal_id = bookItem.getInternalId();
				annotation.anno_type = anno.getType().name();
				annotation.anno_id = anno.getId();
				annotation.page_no = anno.getPageNo();
				annotation.fid_fragment = anno.getFragmentId().getFragment();
				annotation.fid_resource = anno.getFragmentId().getResource();
				annotation.chapter = selected;
				annotation.text = memo;
				annotation.anno_color = anno.getAnnotationColor();
				annotation.reg_date = Utils.getNowDate();
				annotationDBAdapter.open();
				annotationDBAdapter.insert(annotation);
				annotationDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return b;
	}
	
	/**
	 * Returns null when no row matches or the read throws; the finally block closes the database
	 * either way.
	 */
	public KephAnnotation getAnnotation(String annoId) {
		KephAnnotation anno = null;
		try {
			annotationDBAdapter.open(); 
			anno = annotationDBAdapter.getAnnotation(bookItem.getInternalId(), annoId);
			
		} catch (Exception e) {
			Log.d(TAG, "getAnnotation] error occurs while retrieving annotation "+annoId+". e="+e);
		} finally {
			annotationDBAdapter.close();
		}
		
		return anno;
	}
	
	/**
	 * The passed object is changed in place, with a null text stored as empty; true is returned
	 * only when the update did not throw.
	 */
	public boolean updateMemo(KephAnnotation anno, String newText) {
		boolean r = false;
		try {
			annotationDBAdapter.open();
			anno.text = (newText == null) ? "" : newText;
			annotationDBAdapter.update(anno);
			r = true;
		} catch (Exception e) {
			Log.d(TAG, "updateMemo] error occurs while updating annotation "+anno.anno_id+". e="+e);
		} finally {
			annotationDBAdapter.close();
		}
		
		return r;
	}
	
	public void changePageTurnStyle() {
		int pageFlip = ViewerSettings.getPageFlip(mContext);
		// Setting value 1 selects turn style 1; any other value falls back to style 0.
		if ( pageFlip == 1 ) {
			view.setPageTurnStyle(1);
		} else {
			view.setPageTurnStyle(0);
		}		
	}
	@Override
	public void removeAnnotation(KephAnnotation annotation) {
		AnnotationItem item = new KephAnnotationItem(engine, annotation);
		engine.deleteAnnotation(item);
		
		try {
			annotationDBAdapter.open();
			annotationDBAdapter.delete(annotation);
			annotationDBAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ( item.getType() == AnnotationItem.Type.BOOKMARK) {
			if ( item.getPageNo() == engine.getPageNavigationInfo().getCurrentPageNo() ) {
				bookmarkImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * These three forward display and settings changes straight to the engine or view.
	 */
	public void toggleSpread() {
		engine.toggleSpread();
	}
	public void reloadSetting() {
		engine.applyReaderSettings();
	}

	
	public void displayPageNo(boolean display) {
		view.displayPageNo(display);
	}
}
