package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.IBDBaPubListener;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.fourth.R;
import java.util.List;
import java.util.UUID;

public class CremaEPUBMainFragment extends CremaFragment implements
		View.OnClickListener, OrientationManager.OrientationListener,
		CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener

{
	SharedPreferences sp;
	SharedPreferences.Editor mEdit1;
	public BookInfo _bookInfo;
	public BDBePubView mEpubView;
	Boolean _isMemoCreated;
	private CremaEPUBTTSFragment ttsFragment;
	private CremaApubFragment apubFragment;
	private boolean mIsReadyContents;
	private String mSelectedText;
	private TouchAreaHelper mTouchAreaHelper;

	/**
	 * Volume keys are left to the system while music plays, so they change volume instead of
	 * turning pages. With no TTS fragment the method handles nothing and returns false.
	 */
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean handled = false;
		if (ttsFragment != null) {
			if (!ttsFragment.isVisible()) {
				// Page keys act only while the TTS panel is hidden. While it is visible, every key
				// goes to the TTS fragment instead.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_PAGE_UP:
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (audioManager != null && audioManager.isMusicActive()) {
						return handled;
					}
					// falls through: volume down turns to the next page
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_PAGE_DOWN:
					// The page turn is posted to the UI thread and skipped until the content is
					// ready. The key still counts as consumed, even when no page moves.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mIsReadyContents) {
								moveNextPage();
							}
						}
					});
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (audioManager != null && audioManager.isMusicActive()) {
						return handled;
					}
					break;
				default:
					// Keys outside the page and volume set are not consumed, so the activity can
					// still handle them.
					return handled;
				}

				// the remaining keys turn to the previous page
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mIsReadyContents) {
							movePreviousPage();
						}
					}
				});
				handled = true;
			} else {
				handled = ttsFragment.onKeyDown(event);
			}
		}
		return handled;
	}

	class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper {

		public MyIBDBePubViewListenerWrapper(Activity activity) {
			super(activity);
		}

		@Override
		public void onSelection(boolean val) {

			if (val) {
				toggleMenu(false);
			}
		}

		@Override
		public void OnSelectionDataOnUI(BDBePubMenuType menuType, int spineId,
				String start, String end, String startXPath,
				int startXPathOffset, String endXPath, int endXPathOffset,
				String text, int left, int top, int width, int height) {
			Log.w("bookstore", "OnSelectionData : " + spineId);
			Log.w("bookstore", "------------OnSelectionData-----------");
			Log.d("bookstore", "menuType : " + menuType);
			Log.d("bookstore", "spineId : " + spineId);
			Log.d("bookstore", "start : " + start);
			Log.d("bookstore", "end : " + end);
			Log.d("bookstore", "text : " + text);
			Log.d("bookstore", "left : " + left);
			Log.d("bookstore", "top : " + top);
			Log.d("bookstore", "width : " + width);
			Log.d("bookstore", "height : " + height);
			Log.d("bookstore", "startXPath : " + startXPath);
			Log.d("bookstore", "startXPathOffset : " + startXPathOffset);
			Log.d("bookstore", "endXPath : " + endXPath);
			Log.d("bookstore", "endXPathOffset : " + endXPathOffset);
			Log.d("bookstore", "------------OnSelectionData-----------");

			// The pending selection is stored in preferences so the highlight color popup or
			// setHighlightPrefValue can save it later. Except for the search and share menus,
			// these puts are written only when the color picker path commits, or when some later
			// commit flushes them.
			mEdit1.putString("h_spineId", spineId + "");
			mEdit1.putString("h_start", start);
			mEdit1.putString("h_end", end);
			mEdit1.putString("h_text", text);
			mEdit1.putString("h_left", left + "");
			mEdit1.putString("h_top", top + "");
			mEdit1.putString("h_width", width + "");
			mEdit1.putString("h_height", height + "");
			mEdit1.putString("ebookId", _bookInfo.ebookId);
			mEdit1.putString("ebookSeq", _bookInfo.ebookSeq);
			mEdit1.putString("storeId", _bookInfo.storeId);
			// Each selection gets a new UUID as its annotation id. A highlight finished later
			// through the picker reuses the id stored here.
			String mUUID = UUID.randomUUID().toString();
			mEdit1.putString("annotationId", mUUID);
			// Annotation type "2" is a highlight and "3" is a memo, as used in the branches below.
			mEdit1.putString("changeHcolor", "0");
			mEdit1.putString("menuType", menuType + "");
			mEdit1.putString("startXPath", startXPath + "");
			mEdit1.putString("startXPathOffset", startXPathOffset + "");
			mEdit1.putString("endXPath", endXPath + "");
			mEdit1.putString("endXPathOffset", endXPathOffset + "");

			// With a saved highlight color the annotation is stored right away. Without one, the
			// type is committed and the color picker opens above the selection, and it finishes
			// the save.
			if (menuType == BDBePubMenuType.ADD_HIGHLIGHT_MENU) {
				if (mEpubView != null) {
					String highlightColor = JHPreferenceManager.getInstance(
							getActivity(), "pref").getString(
							"highlight_color");

					// no saved color yet: let the user pick one first
					if (TextUtils.isEmpty(highlightColor)) {
						mEdit1.putString("annotationType", "2");
						mEdit1.commit();
						CremaEPUBHilightColorFragment f = new CremaEPUBHilightColorFragment();
						showDownArrowPopup(left, top, width, height);
						replaceFragment(R.id.popup_fragment_container, f);
					} else {
						CremaEPUBHilightColorFragment.saveAnnotationItem(
								getActivity(), highlightColor, "" + spineId,
								start, end, text, left + "", top + "",
								width + "", height + "", _bookInfo.ebookId,
								mUUID, "2", highlightColor, "0", highlightColor,
								null, null, startXPath, startXPathOffset + "",
								endXPath, endXPathOffset + "");

					}
				}
			} else if (menuType == BDBePubMenuType.ADD_MEMO_MENU) {
				if (mEpubView != null) {
					// This flag is set before the color is known, so it is true even when saving
					// waits on the picker.
					_isMemoCreated = true;
					String highlightColor = JHPreferenceManager.getInstance(
							getActivity(), "pref").getString(
							"highlight_color");

					if (TextUtils.isEmpty(highlightColor)) {
						mEdit1.putString("annotationType", "3");
						mEdit1.commit();
						CremaEPUBHilightColorFragment f = new CremaEPUBHilightColorFragment();
						showDownArrowPopup(left, top, width, height);
						replaceFragment(R.id.popup_fragment_container, f);
					} else {
						CremaEPUBHilightColorFragment.saveAnnotationItem(
								getActivity(), highlightColor, "" + spineId,
								start, end, text, left + "", top + "",
								width + "", height + "", _bookInfo.ebookId,
								mUUID, "3", highlightColor, "0", highlightColor,
								null, null, startXPath, startXPathOffset + "",
								endXPath, endXPathOffset + "");
					}

				}
			} else if (menuType == BDBePubMenuType.SEARCH_MENU) {
				// A search needs at least two characters. A single character only shows an alert.
				if (text.length() > 1) {
					mEdit1.putInt("searchType", 1);
					mEdit1.putString("searchText", text);
					mEdit1.commit();
					toggleMenu(false);
					AddModalFragment(R.id.fragment_container,
							new CremaEPUBSearchFragment());

				} else {


					new CremaAlertBuilder(getActivity())
							.setTitle(getActivity().getText(R.string.alert))
							.setMessage(
									getActivity().getText(
											R.string.choice_more_character))
							.setPositiveButton(
									getActivity().getText(R.string.accept),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				}

			} else if (menuType == BDBePubMenuType.FACEBOOK_MENU) {
				Log.d("bookstore", "===== FACEBOOK_MENU");
				mEdit1.commit();
				if (NetworkUtil.isNetworkStat(getActivity())) {
					publishStoryFacebook(text);
				} else {
					showNetworkDialog(getActivity());
					return;
				}

			} else if (menuType == BDBePubMenuType.TWITTER_MENU) {
				Log.d("bookstore", "===== TWITTER_MENU");
				mEdit1.commit();
				if (NetworkUtil.isNetworkStat(getActivity())) {
					mSelectedText = text;
					// For the store at index 5 of STORE_CODES, Twitter posting starts with no
					// goods lookup. For other stores the goods number is fetched first, and the
					// result comes back through the connection listener under this identifier.
					if (_bookInfo.storeId.equals(Const.STORE_CODES[5]))
						publishStoryTwitter(null);
					else {
						JHHttpConnection conn = new JHHttpConnection();
						conn.get(getActivity(),
								CremaEPUBMainFragment.this,
								"http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode="
										+ _bookInfo.ebookCode
										+ "&goodsGb="
										+ (_bookInfo.saleType.equals("2") ? "11"
												: "02"),
								"IDENTIFIER_GETDATAtwitter",
								new GSONDataSet(ResEbookSoltetorGoodsNo.class),
								false, 10000);

					}
				} else {
					showNetworkDialog(getActivity());
					return;
				}
			} else if (menuType == BDBePubMenuType.EVERNOTE_MENU) {
				Log.d("bookstore", "===== EVERNOTE_MENU");
				mEdit1.commit();
				if (NetworkUtil.isNetworkStat(getActivity())) {
					mSelectedText = text;
					// This is the same store split as the Twitter branch, keyed by its own
					// identifier so the listener can tell the two replies apart.
					if (_bookInfo.storeId.equals(Const.STORE_CODES[5]))
						publishEvernote(null);
					else {
						JHHttpConnection conn = new JHHttpConnection();
						conn.get(getActivity(),
								CremaEPUBMainFragment.this,
								"http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode="
										+ _bookInfo.ebookCode
										+ "&goodsGb="
										+ (_bookInfo.saleType.equals("2") ? "11"
												: "02"),
								"IDENTIFIER_GETDATAevernote",
								new GSONDataSet(ResEbookSoltetorGoodsNo.class),
								false, 10000);

					}
				} else {
					showNetworkDialog(getActivity());
					return;
				}

			} else if (menuType == BDBePubMenuType.TTS_MENU) {
				Log.d("reader", "===== TTS_MENU");

				// TTS starts only when the book's tts field is "1". The selection values are
				// copied into finals so the callback can start speech once the TTS panel is ready.
				if ("1".equals(_bookInfo.tts)) {
					final String fSpineId = spineId + "";
					final String fStart = start;
					final String fEnd = end;
					final String fText = text;
					final int fLeft = left;
					final int fTop = top;
					final int fWidth = width;
					final int fHeight = height;
					ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
						@Override
						public void start() {
							mEpubView.StartTTSWithSelection(fSpineId, fStart,
									fEnd, fText, fLeft, fTop, fWidth, fHeight,
									"#4169e1");
						}
					});
					// The panel is pushed only when it is not already showing, so a second
					// selection just swaps the start callback.
					if (ttsFragment.isDestroy)
						pushFragmentNoAni(R.id.layout_menu, ttsFragment);
				} else
					Toast.makeText(getActivity(),
							R.string.tts_error_disable,
							Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void setTTS_CurrentPage(int min, int Max) {
		if (ttsFragment != null && !ttsFragment.isDestroy) {
			ttsFragment.mTTS_CurentPage.setText("" + min);
			ttsFragment.mTTS_TotalPage.setText("" + Max);
		}
	}

	private void setTouchAreaHelper() {
		mTouchAreaHelper = new TouchAreaHelper();

		// An unknown stored value leaves the helper's default area unchanged, because no branch
		// below matches it.
		int areaType = JHPreferenceManager.getInstance(getActivity(),
				"pref").getInt("key_touch_area",
				TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());

		if (areaType == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.LTOR);
		} else if (areaType == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.RTOL);
		} else if (areaType == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal()) {
			mTouchAreaHelper.setTouchArea(TouchAreaHelper.TOUCH_AREA.TTOB);
		}

		mTouchAreaHelper
				.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {

					@Override
					public void onClickedPreviousPageArea() {
						Log.w("reader", "OnPreviousPage : ");
						movePreviousPage();
					}

					@Override
					public void onClickedCenter() {
					}

					@Override
					public void onClickedNextPageArea() {
						moveNextPage();
					}

				});
	}

	Boolean _endOfPageCal;

	private void moveNextPage() {
		// The end-of-book alert shows only when the view cannot move forward and the page count
		// has finished. A failed move before that is ignored.
		if (mEpubView != null && !mEpubView.GotoNextPage() && _endOfPageCal) {
			Log.d("bookstore", "OnNextPage : 페이지 이동 안될때 = " + _bookInfo.serialNumber);

			showPageEndAlert(_bookInfo, new DialogCallbackListener() {
				@Override
				public void onPostClick(CremaFragment.DialogCallbackListener listener) {
					onBackPressed(listener);
				}
			});

		}
	}

	/**
	 * The first-page alert follows the same rule as the next-page check: it needs a failed move
	 * after the page count is done.
	 */
	private void movePreviousPage() {
		if (mEpubView != null && !mEpubView.GotoPreviousPage()
				&& _endOfPageCal) {

			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder.setTitle(getActivity().getText(R.string.alert))
					.setMessage(getActivity().getText(R.string.this_is_first_page))
					.setPositiveButton(getActivity().getText(R.string.accept),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * A highlight saved from stored selection data falls back to "#ffd700" when no color is set.
	 * It always saves as type "2", even for a memo selection.
	 */
	private void setHighlightPrefValue() {
		String highlightColor = JHPreferenceManager.getInstance(getActivity(),
				"pref").getString("highlight_color", "#ffd700");

		// These keys are read back exactly as written in OnSelectionDataOnUI. A missing key
		// becomes the text "null" through the string concatenation below.
		String spineId = sp.getString("h_spineId", null);
		String start = sp.getString("h_start", null);
		String end = sp.getString("h_end", null);
		String text = sp.getString("h_text", null);
		String left = sp.getString("h_left", null);
		String top = sp.getString("h_top", null);
		String width = sp.getString("h_width", null);
		String height = sp.getString("h_height", null);
		String ebookId = sp.getString("ebookId", null);
		String annotationId = sp.getString("annotationId", null);
		String startXPath = sp.getString("startXPath", null);
		String startXPathOffset = sp.getString("startXPathOffset", null);
		String endXPath = sp.getString("endXPath", null);
		String endXPathOffset = sp.getString("endXPathOffset", null);

		CremaEPUBHilightColorFragment.saveAnnotationItem(getActivity(),
				highlightColor, "" + spineId, start, end, text, "" + left, ""
						+ top, "" + width, "" + height, ebookId, annotationId,
				"2", highlightColor, "0", highlightColor, null, null,
				startXPath, "" + startXPathOffset, endXPath, ""
						+ endXPathOffset);

	}

	private FrameLayout loadingContainer;

	private void showLoadingProgress() {
		String bgTheme = _bookInfo.theme;
		Log.i("bookstore", "showLoadingProgress themeh = " + _bookInfo.theme);
		// Any theme other than black, brown or gray gets the white background, and the theme must
		// not be null.
		if (bgTheme.equals("black")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_black));
			Log.i("bookstore", "setBackgroundColor : epub_backround_black");
		} else if (bgTheme.equals("brown")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_brown));
			Log.i("bookstore", "setBackgroundColor : epub_backround_brown");
		} else if (bgTheme.equals("gray")) {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_gray));
			Log.i("bookstore", "setBackgroundColor : epub_backround_gray");
		} else {
			loadingContainer.setBackgroundColor(getResources().getColor(
					R.color.epub_backround_white));
			Log.i("bookstore", "setBackgroundColor : epub_backround_white");
		}
		loadingContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Locking pins the current portrait or landscape orientation. Any other orientation value
	 * leaves the request unchanged, and unlocking hands control back to the sensor and system.
	 */
	public void screenLock(boolean isLock) {
		if (isLock) {
			switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	class AudioListAdapter extends ArrayAdapter<BDBePubMultimediaItem> {

		public AudioListAdapter(Context context, int resource,
				List<BDBePubMultimediaItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled through a ViewHolder kept in the view tag, which saves repeating
			// the findViewById lookups.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.audio_list_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvPage = (TextView) convertView
						.findViewById(R.id.tv_page);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			BDBePubMultimediaItem info = getItem(position);
			if (info != null) {
				// The list shows the file name with ".mp3" removed. Any other extension is shown
				// as is.
				holder.tvTitle.setText(info.Filename.replace(".mp3", ""));
				holder.tvPage.setVisibility(View.GONE);
			} else {
				// Views hidden for a null item are never made visible again by the non-null
				// branch. A recycled row can stay blank because of this.
				holder.tvTitle.setVisibility(View.GONE);
				holder.tvPage.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvPage;
		}
	}

	@SuppressWarnings("unused")
	private class TocObject {
		public TocObject() {
		}

		public TocObject(String text, int pageno, String filename,
				String startPage, int depth) {
			this.text = text;
			this.pageno = pageno;
			this.filename = filename;
			this.startpage = startPage;
			this.depth = depth;
		}

		public String text = "";
		public int pageno = 0;
		public int depth;
		public String filename = "";
		public String startpage = "";

	}

	// -------------------APUB-------------------

	public class MyIBDBaPubListener implements IBDBaPubListener {

		@Override
		public void onApubPlaying(final int CurrnetIdx,
				final int i_CurrnetTime, final int i_TotalTime) {

			apubFragment.setPalyState(i_CurrnetTime, i_TotalTime);
		}

		@Override
		public void onApubReady(final int ApubIdx, final int i_CurrnetTime,
				final int i_TotalTime) {
			// The page state is saved before playback starts once the audio is ready, and then the
			// play icon is updated.
			SavePageState();
			mEpubView.playApub();
			apubFragment.setPlayIcon();
		}

		@Override
		public void onApubFinalFinish() {

		}

		@Override
		public void onApubPause(int i_CurrnetTime) {
		}

		@Override
		public void onApubStop() {
		}

		@Override
		public void OnErrorCode(int CurrnetIdx) {
		}

	}

}
