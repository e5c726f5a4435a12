/*
 * Represents one library book. Catalog, purchase, file and reading-position fields live in the
 * inherited Bundle under underscore keys, so they are parcelled and written by makeContentValues.
 * The class also holds state that never enters the Bundle: the download state and percentage, the
 * bookmark, highlight and memo counts, and references to a row's button and progress views.
 * setComplete uses those view references to switch the row between its download and finished
 * looks. Equality is based on the server id and internal id, so two items read separately for the
 * same book compare as equal.
 */
package com.soltetor.viewer.provider.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.soltetor.viewer.provider.ProviderItem;

public class BookItem extends ProviderItem implements Parcelable{

	/**
	 * Lifecycle values held in mDownloadState. They live only in memory and are reset to
	 * NOT_STARTED when an item is rebuilt from a Parcel.
	 */
	public static enum DownloadState {
		NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE,
	}

	/**
	 * These fields are volatile, so a write from one thread is visible to reads from another. They
	 * sit outside the Bundle and are neither parcelled nor saved.
	 */
	private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
	private volatile Integer mProgress = 0;
	/**
	 * Views bound to this item. Any of them may be null, and setComplete checks each one before
	 * use.
	 */
	private volatile TextView button = null;
	private volatile ProgressBar progressBar = null;
	private volatile TextSwitcher  progressTxt = null;
    private volatile RelativeLayout progress_layout = null;

	/**
	 * Plain counts set by callers and kept outside the Bundle. They start at 0, are not saved, and
	 * are lost when the item is parcelled.
	 */
	private int bookmarksCount, highlightsCount, memosCount;
	
	public BookItem() {	}
	
	/**
	 * Rebuilds only the Bundle fields. Download state, in-memory progress, view references and
	 * counts take their initial values.
	 */
	public BookItem(Parcel source) {
    	super(source.readBundle());
    }
	
	/**
	 * The internal id is one of the two keys that equals compares.
	 */
	public void setInternalId(String internal_id) {
		putString("_internal_id", internal_id);
	}
	
	public String getInternalId() {
		return getString("_internal_id", "");
	}

	public void setEan(String ean) {
		putString("_ean", ean);
	}
	
	public String getEan() {
		return getString("_ean", "");
	}
	
	public void setIsbn(String isbn) {
		putString("_isbn", isbn);
	}
	
	public String getIsbn() {
		return getString("_isbn", "");
	}
	
	public void setTitle(String title) {
		putString("_title", title);
	}
	
	public String getTitle() {
		return getString("_title", "");
	}
	
	public void setSortTitle(String sort_title) {
		putString("_sort_title", sort_title);
	}
	
	public String getSortTitle() {
		return getString("_sort_title", "");
	}
	
	public void setAuthors(String authors) {
		putString("_authors", authors);
	}
	
	public String getAuthors() {
		return getString("_authors", "");
	}
	
	public void setPublisher(String publisher) {
		putString("_publisher", publisher);
	}
	
	public String getPublisher() {
		return getString("_publisher", "");
	}
	
	public void setReviews(String reviews) {
		putString("_reviews", reviews);
	}
	
	public String getReviews() {
		return getString("_reviews", "");
	}
	
	public void setPages(int pages) {
		putInt("_pages", pages);
	}
	
	public int getPages() {
		return getInt("_pages", 0);
	}
	
	public void setPublication(String publication) {
		putString("_publication", publication);
	}
	
	public String getPublication() {
		return getString("_publication", "");
	}
	
	
	public void setLastModified(int last_modified) {
		putInt("_last_modified", last_modified);
	}
	
	public int getLastModified() {
		return getInt("_last_modified", 0);
	}
	
	public void setDetailsUrl(String details_url) {
		putString("_details_url", details_url);
	}
	
	public String getDetailUrl() {
		return getString("_details_url", "");
	}
	
	public void setTinyUrl(String tiny_url) {
		putString("_tiny_url", tiny_url);
	}
	
	public String getTinyUrl() {
		return getString("_tiny_url", "");
	}
	
	public void setCategory(String category) {
		putString("_category", category);
	}
	
	public String getCategory() {
		return getString("_category", "");
	}
	
	public void setPurchaseDate(String purchase_date) {
		putString("_purchase_date", purchase_date);
	}
	
	public String getPurchaseDate() {
		return getString("_purchase_date", "");
	}
	
	public void setDownloadDate(String download_date) {
		putString("_download_date", download_date);
	}
	
	public String getDownloadDate() {
		return getString("_download_date", "");
	}
	
	public void setFileName(String filename) {
		putString("_filename", filename);
	}
	
	public String getFileName() {
		return getString("_filename", "");
	}
	
	public void setUserId(String userId) {
		putString("_userid", userId);
	}
	
	public String getUserid() {
		return getString("_userid", "");
	}
	
	/**
	 * The server id is the other key that equals compares.
	 */
	public void setServerId(String serverId) {
		putString("_serverid", serverId);
	}
	
	public String getServerId() {
		return getString("_serverid", "");
	}
	
	public void setReturnDate(String returnDate) {
		putString("_return_date", returnDate);
	}
	
	public String getReturnDate() {
		return getString("_return_date", "");
	}
	
	public void setThumbnailPath(String thumbnailPath) {
		putString("_thumbnail_path", thumbnailPath);
	}
	
	public String getThumbnailPath() {
		return getString("_thumbnail_path", "");
	}
	
	/**
	 * Stored in the Bundle under _progress and saved with the row, unlike the in-memory mProgress.
	 */
	public void setProgress(int progress) {
		putInt("_progress", progress);
	}
	public int getProgress() {
		return getInt("_progress", 0);
	}
	
	/**
	 * The file index and file offset default to 0 when absent, as in AnnotationItem.
	 */
	public void setFileIndex(int fileIndex) {
		putInt("_file_index", fileIndex);
	}
	
	public int getFileIndex() {
		return getInt("_file_index", 0);
	}

	public void setFileOffset(float fileOffset) {
		putFloat("_file_offset", fileOffset);
	}
	
	public float getFileOffset() {
		return getFloat("_file_offset", 0f);
	}
	
	public void setLicenseId(String licenseId) {
		putString("_license_id", licenseId);
	}
	
	public String getLicenseId() {
		return getString("_license_id", "");
	}
	
	public void setDocType(String docType) {
		putString("_doc_type", docType);
	}
	
	public String getDocType() {
		return getString("_doc_type", "");
	}
	
	public void setGoodId(String good_id) {
		putString("_good_id", good_id);
	}
	
	public String getGoodId() {
		return getString("_good_id", "");
	}
	
	public void setDrmType(String drmType) {
		putString("_drm_type", drmType);
	}
	
	public String getDrmType() {
		return getString("_drm_type", "");
	}

	public void setBookmarksCount(int cnt) {
		bookmarksCount = cnt;
	}

	public int getBookmarksCount() {
		return bookmarksCount;
	}

	public void setHighlightsCount(int cnt) {
		highlightsCount = cnt;
	}

	public int getHighlightsCount() {
		return highlightsCount;
	}

	public void setMemosCount(int cnt) {
		memosCount = cnt;
	}

	public int getMemosCount() {
		return memosCount;
	}

    public void setFragmentId(String gubun) {
        putString("_frg_id", gubun);
    }

    public String getFragmentId() {
        return getString("_frg_id", "");
    }

    public void setLendingIdx(String lendingIdx) {
        putString("_lending_idx", lendingIdx);
    }

    public String getLendingIdx() {
        return getString("_lending_idx", "");
    }
    
    public void setPartCnt(String partcnt) {
        putString("_partcnt", partcnt);
    }

    public String getPartCnt() {
        return getString("_partcnt", "");
    }
    
    public void setContentSort(String contentSort) {
        putString("_contentsort", contentSort);
    }

    public String getContentSort() {
        return getString("_contentsort", "");
    }
	
	public int describeContents() {
    	return 0;
    }

	/**
	 * Writes only the Bundle; see the Parcel constructor for what is not carried.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(getProviderItemData());
    }
    

	public static final Parcelable.Creator<BookItem> CREATOR = new Parcelable.Creator<BookItem>() {
		public BookItem createFromParcel(Parcel in) {
    		return new BookItem(in);
    	}
    	
		public BookItem[] newArray(int size) {
    		return new BookItem[size];
    	}
    };
    
    //parsing book item
    public static BookItem parseBookItemFromCursor(Cursor cursor) {
    	// Reads the row at the cursor's current position. A missing column makes
    	// getColumnIndexOrThrow throw IllegalArgumentException. A NULL text column leaves a null
    	// value, which the getters report as an empty string.
    	BookItem item = new BookItem();
    	item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    	item.setInternalId(cursor.getString(cursor.getColumnIndexOrThrow("_internal_id")));
    	item.setEan(cursor.getString(cursor.getColumnIndexOrThrow("_ean")));
    	item.setIsbn(cursor.getString(cursor.getColumnIndexOrThrow("_isbn")));
    	item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
    	item.setSortTitle(cursor.getString(cursor.getColumnIndexOrThrow("_sort_title")));
    	item.setAuthors(cursor.getString(cursor.getColumnIndexOrThrow("_authors")));
    	item.setPublisher(cursor.getString(cursor.getColumnIndexOrThrow("_publisher")));
    	item.setReviews(cursor.getString(cursor.getColumnIndexOrThrow("_reviews")));
    	item.setPages(cursor.getInt(cursor.getColumnIndexOrThrow("_pages")));
    	item.setPublication(cursor.getString(cursor.getColumnIndexOrThrow("_publication")));
    	item.setLastModified(cursor.getInt(cursor.getColumnIndexOrThrow("_last_modified")));
    	item.setDetailsUrl(cursor.getString(cursor.getColumnIndexOrThrow("_details_url")));
    	item.setTinyUrl(cursor.getString(cursor.getColumnIndexOrThrow("_tiny_url")));
    	item.setCategory(cursor.getString(cursor.getColumnIndexOrThrow("_category")));
    	item.setPurchaseDate(cursor.getString(cursor.getColumnIndexOrThrow("_purchase_date")));    	
    	item.setDownloadDate(cursor.getString(cursor.getColumnIndexOrThrow("_download_date")));
    	item.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("_filename")));
    	item.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("_userid")));
    	item.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("_serverid")));
    	item.setReturnDate(cursor.getString(cursor.getColumnIndexOrThrow("_return_date")));
    	item.setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("_thumbnail_path")));
    	item.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("_progress")));
    	item.setFileIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_file_index")));
    	item.setFileOffset(cursor.getFloat(cursor.getColumnIndexOrThrow("_file_offset")));
    	item.setLicenseId(cursor.getString(cursor.getColumnIndexOrThrow("_license_id")));
    	item.setDocType(cursor.getString(cursor.getColumnIndexOrThrow("_doc_type")));
    	item.setGoodId(cursor.getString(cursor.getColumnIndexOrThrow("_good_id")));
    	item.setDrmType(cursor.getString(cursor.getColumnIndexOrThrow("_drm_type")));
    	
    	// These four columns are required just like the rest, so a cursor without them fails the
    	// whole parse.
    	item.setFragmentId(cursor.getString(cursor.getColumnIndexOrThrow("_frg_id")));
    	item.setLendingIdx(cursor.getString(cursor.getColumnIndexOrThrow("_lending_idx")));
    	item.setPartCnt(cursor.getString(cursor.getColumnIndexOrThrow("_partcnt")));
    	item.setContentSort(cursor.getString(cursor.getColumnIndexOrThrow("_contentsort")));

    	return item;
    	}
	
	/**
	 * Two BookItems are equal when both their server ids and internal ids match. Missing ids read
	 * as empty strings, so two items lacking both ids compare as equal. Null and objects of other
	 * types are never equal.
	 */
	@Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;
        
        if(obj instanceof BookItem)
            return (getServerId().equals(((BookItem) obj).getServerId()) 
            		&& getInternalId().equals(((BookItem) obj).getInternalId()));
        
        return false;
    }
	/**
	 * Returns true when the stored file name is empty, absent or the literal text "null", so the
	 * book has no recorded file.
	 */
	public boolean isPossibleBookDownload(){
		return (getFileName() == null || getFileName().equals("null") || getFileName().equals(""));
	}
	
	/**
	 * In-memory download percentage, separate from the saved _progress field.
	 */
	public Integer getmProgress() {
		return mProgress;
	}

	public void setmProgress(Integer mProgress) {
		this.mProgress = mProgress;
	}

	public DownloadState getmDownloadState() {
		return mDownloadState;
	}

	/**
	 * Only replaces the reference; it updates no view.
	 */
	public void setmDownloadState(DownloadState mDownloadState) {
		this.mDownloadState = mDownloadState;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Keeps a reference to the bar so setComplete can hide it later.
	 */
	public void setProgressBar(ProgressBar mProgressBar) {
		this.progressBar = mProgressBar;
	}

	public TextSwitcher getProgressTxt() {
		return progressTxt;
	}

	public void setProgressTxt(TextSwitcher mProgressTxt) {
		this.progressTxt = mProgressTxt;
	}

	public TextView getButton() {
		return button;
	}

	public void setButton(TextView button) {
		this.button = button;
	}
	
	public RelativeLayout getProgress_layout() {
        return progress_layout;
    }

    public void setProgress_layout(RelativeLayout mRl) {
        this.progress_layout = mRl;
    }

	/**
	 * Hides the button when complete and shows it otherwise. The progress layout, bar and text are
	 * hidden in both cases. Null views are skipped, so this can be called before any view is
	 * bound.
	 */
	public void setComplete(boolean isComplete) {
		if(isComplete) {
			if(button != null) this.button.setVisibility(View.GONE);
		} else {
			if(button != null) this.button.setVisibility(View.VISIBLE);
		}
		
		if(this.progress_layout!= null) this.progress_layout.setVisibility(View.GONE);
		if(this.progressBar != null) this.progressBar.setVisibility(View.GONE);
		if(this.progressTxt != null) this.progressTxt.setVisibility(View.GONE);
	}
	
}
