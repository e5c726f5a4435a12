/*
 * Connects a CPUB book view to the viewer's screen handler and keeps page bookmarks in an
 * annotation database. The constructor adds a half-transparent bookmark image to the view's parent
 * FrameLayout. The bookmark methods show or hide that image after they insert, query or delete
 * annotations for the view's current page. setBookItem must run before thumbnails or bookmarks are
 * used, because they read the book's internal id and the cache directory it sets. The current
 * page, page count and title go straight to the IViewerHandler, and thumbnail fills a grid whose
 * cells queue load tasks with the shared task pool.
 */
package com.soltetor.viewer.view.mediator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbevia.common.BDBCPubTaskPoolManager;
import com.lanbevia.common.BDBCPubThumbnailLoadTask;
import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.R;
import com.soltetor.viewer.database.KephAnnotationDBAdapter;
import com.soltetor.viewer.listener.ViewerSearchListener;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.view.CPUBBookViewer;
import com.soltetor.viewer.view.IViewerHandler;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.utils.Utils;

/**
 * .파일 관련 작업 Mediator 클래스
 */
public class CPUBBookMediator implements IBookMediator
{
	/**
	 * Annotation type stored for bookmarks. firstBookmark and removeAnnotation compare against it,
	 * so other annotation types on the same page are ignored.
	 */
	private final String BOOKMARK = "CPUB_BOOKMARK";
	private Context context;

    // task pool
 	private BDBCPubTaskPoolManager mTaskMgr;

    //북 캐싱 파일
 	private File bookCache = null;

 	/**
 	 * Bound to the looper of the thread that constructs the mediator.
 	 */
 	Handler handler = new Handler();
 	private IViewerHandler viewer;
	private CPUBBookViewer view;
	private BookItem bookItem;
	private ImageView bookmarkImage;
	private KephAnnotationDBAdapter annotationDBAdapter;
    

	/**
	 * 생성자
	 * @param context Context
	 * @param view CPUBBookViewer
	 * @param viewer IViewerHandler
	 */
	@SuppressLint("NewApi")
	public CPUBBookMediator(Context context, CPUBBookViewer view, IViewerHandler viewer)
	{
		this.context = context;
		this.view = view;
		this.viewer = viewer;
		
		// Shared task pool; each thumbnail cell sends its load task here.
		mTaskMgr= BDBCPubTaskPoolManager.getInstance();
		
		// The marker image is created only when a view exists, because it is added to that view's
		// parent.
		if(view!=null)
		{
			this.bookmarkImage = new ImageView(context);
			this.bookmarkImage.setImageResource(R.drawable.img_bookmark);
			this.bookmarkImage.setAlpha((float)0.5);
			this.bookmarkImage.setVisibility(View.GONE);
			
			// Width and height are given as 30 by 60 dp and converted to device pixels; the right
			// margin of 20 is in raw pixels.
			int width = BFADevice.dip2px(context, 30);
			int height = BFADevice.dip2px(context, 60);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			layoutParams.gravity = Gravity.RIGHT;
			layoutParams.rightMargin = 20;
			// The view's parent must be a FrameLayout, or this cast throws ClassCastException.
			FrameLayout frameLayout = (FrameLayout)view.getParent();
			frameLayout.addView(this.bookmarkImage, layoutParams);
		}
		
		this.annotationDBAdapter = new KephAnnotationDBAdapter(context);
	}

	/**
	 * 북 아이템 Setter
	 * @param bookItem BookItem
	 */
	@Override
	public void setBookItem(BookItem bookItem)
	{
		// The server id, user id and file name together select the cache directory that thumbnail
		// tasks later read. A null bookItem throws here.
		this.bookItem = bookItem;
		
		// 캐쉬 디렉토리
		this.bookCache = FileManager.getBookCacheDirectory(context, bookItem.getServerId(), bookItem.getUserid(), bookItem.getFileName());
	}
	
	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#getBookItem()
	 */
	@Override
	public BookItem getBookItem()
	{
		return this.bookItem;
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#goFirst()
	 */
	@Override
	public void goFirst()
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#goPrev()
	 */
	@Override
	public void goPrev()
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#goNext()
	 */
	@Override
	public void goNext()
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#goLast()
	 */
	@Override
	public void goLast()
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#goPage(int)
	 */
	@Override
	public void goPage(int page)
	{
		view.GotoPage(page);
	}
	
	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#getChapter(int)
	 */
	@Override
	public String getChapter(int page)
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#search(android.widget.ListView, java.lang.String, com.soltetor.viewer.listener.ViewerSearchListener)
	 */
	@Override
	public void search(ListView listView, String keyword, final ViewerSearchListener listener)
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#tableOfContents(android.widget.ListView)
	 */
	@Override
	public void tableOfContents(ListView listView)
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#scrap(android.widget.ListView, android.view.View, int)
	 */
	@Override
	public void scrap(ListView listView, View selectedView, int mode)
	{
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#setCurrentPage(int)
	 */
	@Override
	public void setCurrentPage(int page)
	{
		// This setter and the next two pass their values unchanged to the IViewerHandler given to
		// the constructor.
		viewer.setCurrentPage(page);
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#setPageCount(int)
	 */
	@Override
	public void setPageCount(int pageCount)
	{
		viewer.setPageCount(pageCount);
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#setBookTitle(java.lang.CharSequence)
	 */
	@Override
	public void setBookTitle(CharSequence text)
	{
		viewer.setBookTitle(text);
	}

	
	/**
	 * 섬네일 가져오기
	 * @param page int
	 * @param w int
	 * @return Bitmap
	 */
	private Bitmap getThumbnail(int page, int w)
	{
		// Any exception from the view becomes null, so a failed page gives no bitmap instead of an
		// error.
		Bitmap bitmap = null;
		try
		{
			bitmap = view.getThumbnail(page, w);
		}
		catch(Exception e)
		{
			bitmap = null;
		}
		return bitmap;
	}
	
	public void thumbnail(final GridView gridView)
	{
		// A grid that already has an adapter is left as it is, so repeated calls neither rebuild
		// nor reload its thumbnails.
		if(gridView.getAdapter() != null) return;
		
		BaseAdapter adapter = new BaseAdapter()
		{
			// Thumbnail size in pixels, read from dimension resources. It sets each cell's layout
			// size and is also passed to every load task.
			int w = context.getResources().getDimensionPixelSize(R.dimen.viewer_option_thumb_img_w);	// 썸네일 사이즈 - 넓이
			int h = context.getResources().getDimensionPixelSize(R.dimen.viewer_option_thumb_img_h);	// 썸네일 사이즈 - 높이
			// Cache of drawables keyed by position. Soft references let entries be cleared under
			// memory pressure, and after that loadDrawable finds a null drawable.
			HashMap<String, SoftReference<Drawable>> cacheMap = new HashMap<String, SoftReference<Drawable>>();
			
			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public int getCount()
			{
				// One cell for each page, using the total reported by the view.
				return view.getTotal();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				View imgThumView = convertView;
				
				
				GridHolder gridHolder;
				// A new cell builds its holder once and stores it in the view tag; a recycled cell
				// reuses that holder and skips the lookups and styling.
				if (imgThumView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					imgThumView = inflater.inflate(R.layout.cpub_thumb_item, null);

					gridHolder = new GridHolder();
					imgThumView.setTag(gridHolder);
					imgThumView.setLayoutParams(new AbsListView.LayoutParams(w, h));
					gridHolder.thumbnailImage = (ImageView) imgThumView.findViewById(R.id.img_thumb); 
					gridHolder.bookmark = (ImageView) imgThumView.findViewById(R.id.img_thumb_bookmark); 
					
					gridHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
					gridHolder.thumbnailImage.setPadding(5, 5, 5, 5);
					gridHolder.thumbnailImage.setBackgroundColor(Color.parseColor("#535353"));
					
				}
				else
				{
					gridHolder = (GridHolder) imgThumView.getTag();
				}
				// The adapter position is used directly as the page number. Any annotation type on
				// that page shows the marker, unlike isBookmark, which counts only bookmarks.
				boolean isAnno = false;
				
				// The database is opened and closed for each cell bind. If the query fails, list
				// stays null and the marker is hidden.
				annotationDBAdapter.open();
				ArrayList<KephAnnotation> list = null;
				
				try
				{
					list = annotationDBAdapter.selectBookForPageNo(bookItem.getInternalId(), position);
				}
				catch(Exception e)
				{
					annotationDBAdapter.close();
					
				}
				annotationDBAdapter.close();
				
				if(list!=null && list.size()>0) isAnno = true;
				
				gridHolder.bookmark.setVisibility( isAnno ? View.VISIBLE : View.INVISIBLE );
				
				// A placeholder is set first so a recycled cell does not keep the previous page's
				// image while its task loads.
				gridHolder.thumbnailImage.setImageResource(R.drawable.bg_viewer_thumb);
				// The task receives the image view, size, page, view and cache directory. It is
				// given the pool as its handler and is sent to the pool as the message object.
				BDBCPubThumbnailLoadTask pTask = new BDBCPubThumbnailLoadTask(context ,gridHolder.thumbnailImage ,w,h,position, view, bookCache);
				pTask.setHandler(mTaskMgr);
				Message msg = new Message();
				msg.arg1=100001;
				msg.obj=pTask;
				//썸네일 로딩을 위한 태스크리스트명령을 내린다.
				mTaskMgr.sendMessage(msg);
				
				Log.e("Jonas", "thumbnail : "+ position);
				return imgThumView;
			}
			
			public void loadDrawable( final ImageView imgView, int position )
			{
				// A cached, still-live drawable is reused by its position key. A cleared reference
				// leaves the image view unchanged.
				String key = String.valueOf(position);

				if( cacheMap.containsKey( key ) )
				{
					SoftReference<Drawable> softReference = cacheMap.get(key);
					Drawable drawable = softReference.get();
					if( drawable != null )
						imgView.setImageDrawable(drawable);
				}
				else
				{
					// On a cache miss, the drawable is loaded once on the calling thread and
					// loaded again on a background thread, and each result is stored in the cache.
					Drawable drawable = getThumbDrawable(position, w);
					if(drawable!=null)
					{
						cacheMap.put(key, new SoftReference<Drawable>( drawable ) );
						imgView.setImageDrawable(drawable);
					}
					
					// The handler is created on the calling thread, so handleMessage runs there
					// and sets the image on the thread that owns the view.
					final Handler handler = new Handler()
					{
						public void handleMessage( Message message )
						{
							imgView.setImageDrawable((Drawable) message.obj );
						}
					};
					new Thread()
					{
						public void run()
						{
							Drawable drawable = getThumbDrawable(position, w);
							
							if( drawable != null )
							{
								cacheMap.put(key, new SoftReference<Drawable>( drawable ) );
							}

							Message message = handler.obtainMessage( 0, drawable );
							
							handler.sendMessage(message);
						}
					}.start();

				}
			}
			// 섬네일 가져오기
			public Drawable getThumbDrawable(final int position, int w)
			{
				Bitmap bitmap = getThumbnail(position, w); 
				return new BitmapDrawable(bitmap);
			}
		};
		gridView.setAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#createBookmark()
	 */
	@Override
	public boolean createBookmark()
	{
		// Any exception returns false. The marker is shown only after the insert succeeds, so a
		// failure leaves it as it was.
		boolean isSuccess = false;
		try
		{
			KephAnnotation anno = new KephAnnotation();
			anno.internal_id = bookItem.getInternalId();
			anno.anno_type = BOOKMARK;
			// A random UUID gives each bookmark its own id, which removeBookmark later uses to
			// delete it. Adding a bookmark twice on one page stores two rows.
			anno.anno_id = UUID.randomUUID().toString();
			anno.page_no = view.getPage() ;
			anno.fid_fragment = "";
			anno.fid_resource = "";
			// getChapter returns an empty string here, so the stored chapter is empty.
			anno.chapter = getChapter(view.getPage());
			anno.text = "";
			anno.anno_color = "";
			anno.reg_date = Utils.getNowDate();
			annotationDBAdapter.open();
			annotationDBAdapter.insert(anno);
			annotationDBAdapter.close();
			bookmarkImage.setVisibility(View.VISIBLE);
			isSuccess = true;
		}
		catch(Exception e){ isSuccess = false; }
		
		return isSuccess;
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#createBookmark(java.lang.String)
	 */
	@Override
	public boolean createBookmark(String memo)
	{
		// 북마크 이미지 세팅
		bookmarkImage.setVisibility(View.VISIBLE);
		return false;
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#isBookmark()
	 */
	@Override
	public boolean isBookmark()
	{
		// Sets the marker to match the current page and returns the same result. A failed query
		// returns false and leaves the marker unchanged.
		annotationDBAdapter.open();
		ArrayList<KephAnnotation> list = null;
		boolean isBookmark = false;
		try
		{
			// This returns annotations of every type on the page; only bookmarks are counted below.
			list = annotationDBAdapter.selectBookForPageNo(bookItem.getInternalId(), view.getPage() );
		}
		catch(Exception e)
		{
			annotationDBAdapter.close();
			return false;
		}
		
		annotationDBAdapter.close();
		isBookmark = firstBookmark(list) != null;
		bookmarkImage.setVisibility(isBookmark ? View.VISIBLE : View.GONE);
		return isBookmark;
	}

	/** The first bookmark among a page's annotations, or null. */
	private KephAnnotation firstBookmark(ArrayList<KephAnnotation> list)
	{
		// Returns the first bookmark in list order; a null list gives null.
		if(list!=null) for(KephAnnotation a : list) if(BOOKMARK.equals(a.anno_type)) return a;
		return null;
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#removeBookmark()
	 */
	@Override
	public boolean removeBookmark()
	{
		// 북마크 검색
		annotationDBAdapter.open();
		try
		{
			// Only the first bookmark on the page is deleted, and the delete request carries just
			// the internal id and the anno id. The method returns true when the page has no
			// bookmark and false only when an exception is thrown.
			ArrayList<KephAnnotation> list = annotationDBAdapter.selectBookForPageNo(bookItem.getInternalId(), view.getPage());
			KephAnnotation found = firstBookmark(list);
			if(found!=null)
			{
				KephAnnotation kephAnnotation = new KephAnnotation();
				kephAnnotation.internal_id = bookItem.getInternalId();
				kephAnnotation.anno_id = found.anno_id;
				annotationDBAdapter.delete(kephAnnotation);
				
				bookmarkImage.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			annotationDBAdapter.close();
			return false;
		}
		
		annotationDBAdapter.close();
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.soltetor.viewer.view.mediator.IBookMediator#removeAnnotation(com.soltetor.viewer.KephAnnotation)
	 */
	@Override
	public void removeAnnotation(KephAnnotation kephAnnotation)
	{
		try
		{
			annotationDBAdapter.open();
			annotationDBAdapter.delete(kephAnnotation); 
			annotationDBAdapter.close();
		}
		catch(Exception e){ e.printStackTrace(); }
		// The marker is hidden only when the removed annotation is a bookmark on the page now
		// shown.
		if( kephAnnotation.anno_type.equals(BOOKMARK) && kephAnnotation.page_no == view.getPage() )
			bookmarkImage.setVisibility(View.GONE);
	}
	
	/**
	 * Kept in a cell's tag with the cell's two image views, so recycled cells skip findViewById.
	 */
	class GridHolder {
		ImageView thumbnailImage;
		ImageView bookmark;
	}
}
