package kr.co.pelbenex.ebook.engine.epub30;

import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

class IncubeEPubEngine {
	/** Defines the layout modes of the engine **/
	enum eLayoutMode {
		Port, // port orientation - show a single page
		LandSingle, // landscape orientation - show a single landscape page
		LandDouble, // landscape orientation - show two portrait pages side by
					// side
	}

	/** Defines types of the engine callback events **/
	protected enum EEngineCallbackEventType {
		ON_PAGE_LOADING_STARTED,
		ON_PAGE_LOADING_FINISHED,
		ON_UPDATE_PAGE_INFO,
		ON_FIRST_PAGE_HIT,
		ON_LAST_PAGE_HIT,
		ON_ETEXT_CLICKED,
		ON_PRE_PAGE_CALCULATION,
		ON_POST_PAGE_CALCULATION,

		SHOW_BOOKMARK_ICON,
		ON_BOOKMARK_ADDED,
		ON_BOOKMARKS_REMOVED,

		ON_UPDATE_SELECTION,
		ON_NOTIFY_SELECTION_POSITION,
		ON_CANCEL_SELECTION,

		ON_ANNOTATION_ADDED,
		ON_ANNOTATION_MODIFIED,
		ON_ANNOTATION_DELETED,
		ON_ANNOTATION_SELECTED,
		ON_MEMO_ICON_SELECTED,
		ON_ANNOTATION_UPDATED,
		ON_BOOKMARK_UPDATED,

		ON_TEXT_SEARCH_START,
		ON_TEXT_SEARCH_RESULT_UPDATE,
		ON_TEXT_SEARCH_DONE,

		ON_SHOW_FULLSCREEN_VIDEO,
		ON_HIDE_FULLSCREEN_VIDEO,
		ON_UNSUPPORTING_BOOKTYPE
	}

	/** Defines Engine's internal settings **/
	class EngineSettings {
		public static final int MASK_FONTSIZE = 0x00000001;
		public static final int MASK_FONTFAMILY = 0x00000002;
		public static final int MASK_BGCOLOR = 0x00000004;
		public static final int MASK_FGCOLOR = 0x00000008;
		public static final int MASK_COLUMNGAP = 0x00000010;

		/**
		 * This is the union of every setting mask bit, 0x1F.
		 */
		public static final int MAS_ALL = MASK_FONTSIZE | MASK_FONTFAMILY
				| MASK_BGCOLOR | MASK_FGCOLOR | MASK_COLUMNGAP;

		private static final int DEFAULT_COLUMN_GAP = 40;

		protected int mFontSize = -1;
		protected String mFontFamily = null;
		protected String mBgColor = null;
		protected String mFgColor = null;
		protected int mColumnGap = DEFAULT_COLUMN_GAP;

		/**
		 * Only settings that were actually set are sent; -1 or null means leave the current value
		 * alone. The column count and KEEP_CURRENT_PAGE are always included.
		 */
		public JSONObject toJSONObject(eLayoutMode layoutMode) {
			JSONObject jsonObj = new JSONObject();
			try {
				if (mFontSize != -1)
					jsonObj.put("FONT_SIZE", String.format("%d%%", mFontSize));
				if (mFontFamily != null)
					jsonObj.put("FONT_FAMILY", mFontFamily);
				if (mBgColor != null)
					jsonObj.put("BACKGROUND_COLOR", mBgColor);
				if (mFgColor != null)
					jsonObj.put("FOREGROUND_COLOR", mFgColor);
				// The column gap starts at 40 and its setter ignores -1, so this check only skips
				// the value if the field is assigned -1 directly.
				if (mColumnGap != -1)
					jsonObj.put("COLUMN_GAP", mColumnGap);

				jsonObj.put("COLUMN_COUNT", getColumnCount(layoutMode));
				jsonObj.put("KEEP_CURRENT_PAGE", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		/**
		 * All setters ignore the -1 or null sentinel, so a setting that has been set once cannot
		 * be cleared back to its unset state through these methods.
		 */
		public void setFontSize(int fontSize) {
			if (fontSize != -1)
				mFontSize = fontSize;
		}

		public void setFontFamily(String fontFamily) {
			if (fontFamily != null)
				mFontFamily = fontFamily;
		}

		public void setBgColor(String bgColor) {
			if (bgColor != null)
				mBgColor = bgColor;
		}

		public void setFgColor(String fgColor) {
			if (fgColor != null)
				mFgColor = fgColor;
		}

		public void setColumnGap(int columnGap) {
			if (columnGap != -1)
				mColumnGap = columnGap;
		}
	}

	/** Engine Event callback **/
	protected ArrayList<IEPubEngineEventListener> mEngineEventListener;

	protected FrameLayout mFullscreenVideoLayout;
	protected boolean mInFullscreenMode = false;

	/** Engine Event callback runnable implementation **/
	class EngineEventCallbackRunnable implements Runnable {
		private EEngineCallbackEventType mCallbackType;

		// page loading, page info and e-text events
		private String mFileUrl;
		private boolean mIsLoadingCompleted;
		private int mCurrentPage;
		private int mTotalPage;
		private int mSpineIndex;
		private float mOffsetFromFile;
		private String mEtextUrl;
		private int mEpubIndex;

		// bookmark and annotation markers
		private boolean mShowBookmark;
		private String mMarkerId;
		private int mMarkerPage;
		private int mMarkerIndex;
		private String[] mMarkerIdList;
		private int mStartIndex;
		private int mEndIndex;

		// selection and annotation details
		private int mBeginPointX;
		private int mBeginPointY;
		private int mEndPointX;
		private int mEndPointY;
		private String mSelectionText;
		private String mBgColor;
		private boolean mHasMemo;

		private boolean mShowHide;
		private int mSelectionLeft;
		private int mSelectionTop;
		private int mSelectionRight;
		private int mSelectionBottom;

		// ON_MEMO_ICON_SELECTED
		private int mContentBoxLeft;
		private int mContentBoxTop;
		private int mContentBoxRight;
		private int mContentBoxBottom;

		// text search events
		private String mSearchKeyword;

		private SurfaceView mSurfaceView;

		private int mDescription;

		/**
		 * Each event type reads a fixed positional layout from params, and the casts must match
		 * the order the listener method expects; a missing or misordered argument throws at
		 * construction, not when the event is dispatched.
		 */
		public EngineEventCallbackRunnable(EEngineCallbackEventType callbackType, Object... params) {
			mCallbackType = callbackType;

			switch (callbackType) {
			case ON_ANNOTATION_ADDED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mStartIndex = (Integer) params[2];
				mEndIndex = (Integer) params[3];
				mSelectionText = (String) params[4];
				mBgColor = (String) params[5];
				mHasMemo = (Boolean) params[6];
				mMarkerPage = (Integer) params[7];
				break;
			case ON_ANNOTATION_MODIFIED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mBgColor = (String) params[2];
				mHasMemo = (Boolean) params[3];
				break;
			case ON_ANNOTATION_DELETED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				break;
			case ON_ANNOTATION_SELECTED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mSelectionText = (String) params[2];
				mBgColor = (String) params[3];
				mHasMemo = (Boolean) params[4];
				mSelectionLeft = (Integer) params[5];
				mSelectionTop = (Integer) params[6];
				mSelectionRight = (Integer) params[7];
				mSelectionBottom = (Integer) params[8];
				break;
			case ON_MEMO_ICON_SELECTED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mContentBoxLeft = (Integer) params[2];
				mContentBoxTop = (Integer) params[3];
				mContentBoxRight = (Integer) params[4];
				mContentBoxBottom = (Integer) params[5];
				break;
			case ON_ANNOTATION_UPDATED:
			case ON_BOOKMARK_UPDATED:
				mFileUrl = (String) params[0];
				break;
			case ON_BOOKMARK_ADDED:
				mFileUrl = (String) params[0];
				mMarkerId = (String) params[1];
				mMarkerPage = (Integer) params[2];
				mMarkerIndex = (Integer) params[3];
				break;
			case ON_BOOKMARKS_REMOVED:
				mFileUrl = (String) params[0];
				mMarkerIdList = (String[]) params[1];
				break;
			case ON_CANCEL_SELECTION:
				break;
			// The description is carried as an integer code and passed through unchanged to the
			// listener.
			case ON_UNSUPPORTING_BOOKTYPE:
				mDescription = (Integer) params[0];
				break;
			case ON_ETEXT_CLICKED:
				mEtextUrl = (String) params[0];
				mEpubIndex = (Integer) params[1];
				break;
			case ON_FIRST_PAGE_HIT:
				mFileUrl = (String) params[0];
				break;
			// Hide needs no arguments; the surface view is cleared because every view is removed
			// from the fullscreen layout on dispatch.
			case ON_HIDE_FULLSCREEN_VIDEO:
				mSurfaceView = null;
				break;
			case ON_LAST_PAGE_HIT:
				mFileUrl = (String) params[0];
				break;
			case ON_NOTIFY_SELECTION_POSITION:
				mShowHide = (Boolean) params[0];
				mSelectionLeft = (Integer) params[1];
				mSelectionTop = (Integer) params[2];
				mSelectionRight = (Integer) params[3];
				mSelectionBottom = (Integer) params[4];
				mSelectionText = (String) params[5];
				mSpineIndex = (Integer) params[6];
				break;
			case ON_PAGE_LOADING_FINISHED:
				mFileUrl = (String) params[0];
				mIsLoadingCompleted = (Boolean) params[1];
				break;
			case ON_PAGE_LOADING_STARTED:
				mFileUrl = (String) params[0];
				break;
			case ON_POST_PAGE_CALCULATION:
				mCurrentPage = (Integer) params[0];
				mTotalPage = (Integer) params[1];
				mSpineIndex = (Integer) params[2];
				mOffsetFromFile = (Float) params[3];
				break;
			case ON_SHOW_FULLSCREEN_VIDEO:
				mSurfaceView = (SurfaceView) params[0];
				break;
			case ON_TEXT_SEARCH_DONE:
			case ON_TEXT_SEARCH_RESULT_UPDATE:
			case ON_TEXT_SEARCH_START:
				mSearchKeyword = (String) params[0];
				break;
			case ON_UPDATE_PAGE_INFO:
				mCurrentPage = (Integer) params[0];
				mTotalPage = (Integer) params[1];
				mSpineIndex = (Integer) params[2];
				mOffsetFromFile = (Float) params[3];
				mFileUrl = (String) params[4];
				break;
			case ON_UPDATE_SELECTION:
				mBeginPointX = (Integer) params[0];
				mBeginPointY = (Integer) params[1];
				mEndPointX = (Integer) params[2];
				mEndPointY = (Integer) params[3];
				mSpineIndex = (Integer) params[4];
				break;
			case SHOW_BOOKMARK_ICON:
				mShowBookmark = (Boolean) params[0];
				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// The listener list is cloned before iterating so a listener that registers or
			// unregisters during its callback does not disturb this loop or throw a concurrent
			// modification error.
			ArrayList<IEPubEngineEventListener> eventListenerList = (ArrayList<IEPubEngineEventListener>) IncubeEPubEngine.this.mEngineEventListener
					.clone();
			Iterator<IEPubEngineEventListener> i = eventListenerList.iterator();
			IEPubEngineEventListener listener = null;
			while (i.hasNext()) {
				listener = i.next();

				switch (mCallbackType) {
				case ON_PAGE_LOADING_STARTED:
					listener.onPageLoadingStarted(mFileUrl);
					break;
				case ON_PAGE_LOADING_FINISHED:
					listener.onPageLoadingFinished(mFileUrl, mIsLoadingCompleted);
					break;
				case ON_UPDATE_PAGE_INFO:
					listener.onUpdatePage(mCurrentPage, mTotalPage, mSpineIndex, mOffsetFromFile, mFileUrl);
					break;
				case ON_FIRST_PAGE_HIT:
					listener.onFirstPageHit(mFileUrl);
					break;
				case ON_LAST_PAGE_HIT:
					listener.onLastPageHit(mFileUrl);
					break;
				case ON_ETEXT_CLICKED:
					listener.onEtextClicked(mEtextUrl, mEpubIndex);
					break;
				case ON_PRE_PAGE_CALCULATION:
					listener.onPrePageCalculation();
					break;
				case ON_POST_PAGE_CALCULATION:
					listener.onPostPageCalculation(mCurrentPage, mTotalPage, mSpineIndex, mOffsetFromFile);
					break;
				case SHOW_BOOKMARK_ICON:
					listener.showBookmark(mShowBookmark);
					break;
				case ON_BOOKMARK_ADDED:
					listener.onBookmarkAdded(mFileUrl, mMarkerId, mMarkerPage, mMarkerIndex);
					break;
				case ON_BOOKMARKS_REMOVED:
					listener.onBookmarksRemoved(mFileUrl, mMarkerIdList);
					break;
				case ON_UPDATE_SELECTION:
					listener.onUpdateSelection(mBeginPointX, mBeginPointY, mEndPointX, mEndPointY, mSpineIndex);
					break;
				case ON_NOTIFY_SELECTION_POSITION:
					listener.notifyAnnotationToolbarPosition(mShowHide, mSelectionLeft, mSelectionTop, mSelectionRight,
							mSelectionBottom, mSelectionText, mSpineIndex);
					break;
				case ON_CANCEL_SELECTION:
					listener.onCancelSelection();
					break;
				case ON_ANNOTATION_ADDED:
					listener.onAnnotationAdded(mFileUrl, mMarkerId, mStartIndex, mEndIndex, mSelectionText, mBgColor, mHasMemo, mMarkerPage);
					break;
				case ON_ANNOTATION_MODIFIED:
					listener.onAnnotationModified(mFileUrl, mMarkerId, mBgColor, mHasMemo);
					break;
				case ON_ANNOTATION_DELETED:
					listener.onAnnotationDeleted(mFileUrl, mMarkerId);
					break;
				case ON_ANNOTATION_SELECTED:
					listener.onAnnotationSelected(mFileUrl, mMarkerId, mSelectionText, mBgColor, mHasMemo, mSelectionLeft, mSelectionTop,
							mSelectionRight, mSelectionBottom);
					break;
				case ON_MEMO_ICON_SELECTED:
					listener.onMemoIconSelected(mFileUrl, mMarkerId, mContentBoxLeft, mContentBoxTop, mContentBoxRight, mContentBoxBottom);
					break;
				case ON_ANNOTATION_UPDATED:
					// The page table is looked up at dispatch time rather than when the event was
					// created, so listeners receive the annotation list as it stands when this
					// runnable runs.
					FilePageT filePage = getFilePageInfo(mFileUrl);
					// The lookup result is dereferenced directly, so an unknown file url makes
					// this dispatch throw.
					listener.onAnnotationUpdated(mFileUrl, filePage.aryAnnotationResult);
					break;
				case ON_BOOKMARK_UPDATED:
					filePage = getFilePageInfo(mFileUrl);
					listener.onBookmarkUpdated(mFileUrl, filePage.aryBookmarkResult);
					break;
				case ON_TEXT_SEARCH_START:
					listener.onTextSearchStart(mSearchKeyword);
					break;
				case ON_TEXT_SEARCH_RESULT_UPDATE:
					listener.onTextSearchResultUpdate(mSearchKeyword);
					break;
				case ON_TEXT_SEARCH_DONE:
					listener.onTextSearchDone(mSearchKeyword);
					break;
				// The fullscreen video cases change engine state instead of calling the listener,
				// yet they still sit inside the per-listener loop, so they run once for each
				// registered listener and not at all when the list is empty.
				case ON_SHOW_FULLSCREEN_VIDEO:
					mInFullscreenMode = true;
					// The surface view is added once per listener here, so with two or more
					// listeners the same view is added again to the layout.
					mFullscreenVideoLayout.addView(mSurfaceView);
					mFullscreenVideoLayout.setVisibility(View.VISIBLE);
					break;
				case ON_HIDE_FULLSCREEN_VIDEO:
					mInFullscreenMode = false;
					mFullscreenVideoLayout.removeAllViews();
					mFullscreenVideoLayout.setVisibility(View.GONE);
					break;
				case ON_UNSUPPORTING_BOOKTYPE:
					listener.unsupportingBookType(mDescription);
					break;
				default:
					break;
				}
			}
		}
	}

	/** Defines the table of each file page **/
	class FilePageT {
		/**
		 * The file path is the identity key that equals and hashCode use; no other field affects
		 * them.
		 */
		String strFilePath = null; // a key
		/**
		 * The start page and page count stay at -1 until this file's pages have been calculated.
		 */
		int nStartPage = -1;
		int nPageCounts = -1;
		WebView webView = null;

		String strSearchKeyword = null;
		List<TextSearchResultItem> arySearchResult = null;

		List<IBookmarkMarker> aryBookmarkResult;

		List<IAnnotationMarker> aryAnnotationResult;

		public FilePageT() {
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The owning engine is part of the hash and of equality, so tables from two engine
			// instances with the same path never match.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((strFilePath == null) ? 0 : strFilePath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Object equality
			if (this == obj)
				return true;
			if (obj == null)
				return false;

			// A FilePageT also counts as equal to a String that matches its strFilePath, so a list
			// of tables can be searched by path alone. The reverse check, a String compared
			// against a table, is still false, and hashCode does not match the String's, so this
			// only works for linear lookups, not for hashed ones.
			if (getClass() != obj.getClass()) {
				// String equality
				if (obj.getClass() != String.class)
					return false;

				// This branch assumes strFilePath is set; a table with a null path throws here
				// when it is compared with a String.
				return strFilePath.equals((String) obj);
			}

			// FilePage table equality
			FilePageT other = (FilePageT) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (strFilePath == null) {
				if (other.strFilePath != null)
					return false;
			} else if (!strFilePath.equals(other.strFilePath))
				return false;
			return true;
		}

		private IncubeEPubEngine getOuterType() {
			return IncubeEPubEngine.this;
		}
	};

	private class ExtractionInfo {
		int index;
		String url;
		String path;
		IEPubThumbnailProvider.OnExtractListener listener;

		public ExtractionInfo(int index, String url, String path, IEPubThumbnailProvider.OnExtractListener listener) {
			this.index = index;
			this.url = url;
			this.path = path;
			this.listener = listener;
		}
	}
}
