package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Note;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookSoltetorGoodsNo;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {
	public BookInfo _bookInfo;
	public BDBePubView mEpubView;

	List<TocObject> mTocObjects;

	private boolean pendingAnnounce;
	private CallbackManager callbackManager;		/** save callback manager */
	private AccessTokenTracker accessTokenTracker;	/** save access token tracker */
	View 		_twitterView;
	Button 		_tweetSend;
	Button 		_tweetCancel;
	TextView 	_tweetCont;
	EditText 	_tweetText;
	
	EvernoteSession mEvernoteSession;

	private String mSelectedText;

	private static BookAnnotation mTempBookAnnotation3G = null;

	private class TocObject {
		public TocObject() {
		}

		public TocObject(String text, int pageNo, String fileName, String startPage, int depth) {
			this.text = text;
			this.pageno = pageNo;
			this.filename = fileName;
			this.startpage = startPage;
			this.depth = depth;
		}
		public String text 		= "";
		public int pageno 		= 0;
		public String filename 	= "";
		public String startpage = "";
		public int depth;
	}
	
	protected void showDownArrowPopup(final int x, final int y, final int width, final int lineHeight) {
		View popup = getActivity().getLayoutInflater().inflate(R.layout.annotation_background_main, null);

		View viewArrow = (View) popup.findViewById(R.id.view_arrow);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, lineHeight);
		FrameLayout.LayoutParams viewArrowParams = (FrameLayout.LayoutParams) viewArrow.getLayoutParams();

		int margin = 20;
		int popupWidth = (int) DPIUtil.getInstance().dp2px(353);
		int popupHeight = (int) DPIUtil.getInstance().dp2px(60);

		int leftMargin = x + width / 2 + margin;
		int topMargin = (y + margin);

		int screenWidth = getView().getWidth();
		int screenHeight = getView().getHeight();
		
		Log.d("EPUBViewer", "===== screenWidth : " + screenWidth);
		int end = leftMargin + popupWidth / 2;
		int start = leftMargin - popupWidth / 2;
		// keep the popup inside the screen and shift the arrow so it still points at the selection
		if (end > screenWidth) {
			int outWidth = end - screenWidth;
			leftMargin = start - outWidth;
			viewArrowParams.leftMargin = (popupWidth / 2) + outWidth;
		} else if (start < 0) {
			int outWidth = Math.abs(start);
			// At the left edge the popup is pinned at x=1 and the arrow is pulled left by the
			// overflow. If the overflow exceeds half the popup width, the arrow margin goes
			// negative.
			leftMargin = 1;
			viewArrowParams.leftMargin = (popupWidth / 2) - outWidth;
		} else {
			leftMargin = start;
			viewArrowParams.leftMargin = popupWidth / 2;
		}

		// When there is no room above the selection, the popup is placed at a top margin equal to
		// its own height and the arrow is hidden.
		if (topMargin - popupHeight < 0) {
			topMargin = popupHeight;
			viewArrow.setVisibility(View.GONE);
		} else {
			topMargin -= popupHeight;
			viewArrow.setVisibility(View.VISIBLE);
		}

		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		params.width = popupWidth;
		params.height = popupHeight;

		popup.setLayoutParams(params);
		showPopup(popup, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(getActivity() != null){
			mEvernoteSession = new EvernoteSession.Builder(getActivity())
			        .setEvernoteService(EvernoteFragment.EVERNOTE_SERVICE)
			        .setSupportAppLinkedNotebooks(true)
			        .setForceAuthenticationInThirdPartyApp(true)
			        .build("EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET")
			        .asSingleton();

			FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook results are forwarded only after a publish has created the callback manager.
		if(callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** prepares the facebook callbacks and starts publishing the selected text */
	private void publishStoryFacebook(String selectedText) {
		mSelectedText = selectedText;

		// The manager and the tracker are created once and reused on later publishes.
		if (callbackManager == null)
			callbackManager = CallbackManager.Factory.create();

		if (accessTokenTracker == null) {
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					updateWithToken(currentAccessToken);
				}
			};
		}
		handlePublish();
	}

	public void publishEvernote(final String goodsNo) {
		if(!mEvernoteSession.isLoggedIn()){
			CremaAlertBuilder evernoteAlertLongin = new CremaAlertBuilder(getActivity());
			evernoteAlertLongin.setTitle(getActivity().getText(R.string.alert));
			evernoteAlertLongin.setMessage(getActivity().getText(R.string.need_evernote_login));
			evernoteAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					toggleMenu(false);
				}
			});
			evernoteAlertLongin.show();
		}else{
			String strUrl;
			if (TextUtils.isEmpty(goodsNo))
				strUrl = "http://m.bookstore.example/Main/EBook";
			else
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

			final String title = "[BookStore eBook]-"+_bookInfo.title;
			final String contents = strUrl + "\n" + "\"" + mSelectedText + "\"";

			final Dialog evernoteDialog = new Dialog(getActivity());
			
			final View evernoteView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_evernote, null);

			final Button evernoteCancel = (Button) evernoteView.findViewById(R.id.button_evernote_cancel);
			final Button evernoteSend = (Button) evernoteView.findViewById(R.id.button_evernote_send);
			final EditText contentsView = (EditText) evernoteView.findViewById(R.id.evernote_text);
			contentsView.setText(contents);
			int pos = contentsView.getText().length();
			contentsView.setSelection(pos);

			evernoteCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					evernoteDialog.dismiss();
					toggleMenu(false);
				}
			});
			evernoteSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked again at send time because the session can change while the
					// dialog is open.
					if(EvernoteSession.getInstance().isLoggedIn()){
						EvernoteNoteStoreClient noteStoreClient = mEvernoteSession.getEvernoteClientFactory().getNoteStoreClient();
						Note note = new Note();
						note.setTitle(title.trim());
						note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
								"<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + TextUtils.htmlEncode(contents).replaceAll("\n", "<br></br>") + "</en-note>");

						noteStoreClient.createNoteAsync(note, new EvernoteCallback<Note>() {
							@Override
							public void onSuccess(Note result) {
								Toast.makeText(getActivity(), "["+result.getTitle()+"] note has been created", Toast.LENGTH_LONG).show();
							}
							@Override
							public void onException(java.lang.Exception exception) {
								Toast.makeText(getActivity(), exception.toString(), Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						Toast.makeText(getActivity(), getActivity().getText(R.string.need_evernote_login), Toast.LENGTH_LONG).show();
					}
					evernoteDialog.dismiss();
					toggleMenu(false);
				}
			});

			evernoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			evernoteDialog.setContentView(evernoteView);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(evernoteDialog.getWindow().getAttributes());

			int screenWidth = getView().getWidth();
			int screenHeight = getView().getHeight();

			int defWidth = (int) DPIUtil.getInstance().dp2px(400);
			int defHeight = (int) DPIUtil.getInstance().dp2px(640);
			int margin = (int) DPIUtil.getInstance().dp2px(20);

			// The dialog is capped at the view size minus a 20dp margin, so on small screens it
			// shrinks below 400x640dp.
			if (defWidth > screenWidth - margin)
				defWidth = screenWidth - margin;
			if (defHeight > screenHeight - margin)
				defHeight = screenHeight - margin;

			params.width = defWidth;
			params.height = defHeight;

			// The attributes are applied after show(), so the size set here takes effect once the
			// window exists.
			evernoteDialog.show();
			Window window = evernoteDialog.getWindow();
			window.setAttributes(params);
		}
	}

	/**
	 *  handling so as not to occur crash when handle null object is accessed from method
	 * @param currentAccessToken
	 */
	private void updateWithToken(AccessToken currentAccessToken) {

		if (currentAccessToken != null) {
			tokenUpdated(currentAccessToken);
		}
	}

	/**
	 * check whether the publish_actions permission was granted after the token changed
	 * @param accessToken
	 */
	private void tokenUpdated(AccessToken accessToken) {
		// Only acts while a publish is pending. A token without publish_actions clears the pending
		// flag and shows the login alert.
		if (pendingAnnounce) {
			// The result is discarded. If there is no current token, this throws before the null
			// check on the next line.
			AccessToken.getCurrentAccessToken().getPermissions();
			if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) {
				handlePublish();
			} else {
				pendingAnnounce = false;
				showRejectedPermissionError();
			}
		}
	}

	private void showRejectedPermissionError() {
		showNeedLoginError();
	}

	/** show alert popup to need to login facebook */
	private void showNeedLoginError() {
		CremaAlertBuilder facebookAlertLongin = new CremaAlertBuilder(getActivity());
		facebookAlertLongin.setTitle(getActivity().getText(R.string.alert));
		facebookAlertLongin.setMessage(getActivity().getText(R.string.need_facebook_login));
		facebookAlertLongin.setPositiveButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				toggleMenu(false);
			}
		});
		facebookAlertLongin.show();
	}

	/** request facebook publish process */
	private void handlePublish() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			// For the store code at index 5, the link falls back to the main page with no lookup.
			// For other stores, the goods number is fetched first, with saleType "2" mapped to
			// goodsGb 11 and anything else to 02. A null storeId or saleType would throw.
			if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
				excutePublishRequest(null);
			} else {
				JHHttpConnection conn = new JHHttpConnection();
				conn.get(getActivity(), this, "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookSoltetorGoodsNo?setYn=N&ebookCode=" + _bookInfo.ebookCode + "&goodsGb=" + (_bookInfo.saleType.equals("2") ? "11" : "02"), "IDENTIFIER_GETDATAfacebook", new GSONDataSet(ResEbookSoltetorGoodsNo.class), false, 10000);
			}
		} else {
			showNeedLoginError();
		}
	}

	/**
	 * facebook story publishing process
	 * @param goodsNo
     */
	private void excutePublishRequest(String goodsNo) {
		String strUrl;
		if (TextUtils.isEmpty(goodsNo))
			strUrl = "http://m.bookstore.example/Main/EBook";
		else
			strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

		String text = String.format("[BookStore eBook]-%s\n%s", _bookInfo.title, mSelectedText);

		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		// The quote text goes to the clipboard because the link share carries only the URL, so the
		// user can paste the text in themselves.
		clipboard.setPrimaryClip(clip);

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(strUrl))
				.build();

		ShareDialog.show(this, content);

		Toast.makeText(getActivity(), R.string.msg_copy_clipboard, Toast.LENGTH_SHORT).show();
	}

	/**
	 *twitter publish process
	 * @param goodsNo
     */
	private void publishStoryTwitter(String goodsNo) {
		final String twitterAccessToken = JHPreferenceManager.getInstance(getActivity(), "pref").getString("twitter_access_token");
		final String twitterAccessTokenSecret = JHPreferenceManager.getInstance(getActivity(), "pref").getString("twitter_access_token_secret");

		// Both the token and the secret must be non-empty to show the compose dialog. Otherwise a
		// login alert is shown. A null value from the preference manager would throw here.
		if (!(twitterAccessToken.equals("") || twitterAccessTokenSecret.equals(""))) {
			String strUrl;
			if (TextUtils.isEmpty(goodsNo))
				strUrl = "http://m.bookstore.example/Main/EBook";
			else
				strUrl = "http://m.bookstore.example/Goods/Detail/" + goodsNo;

			String tweet = "[BookStore eBook]\n" + _bookInfo.title + "\n" + strUrl + "\n" + "\"" + mSelectedText + "\"";

			final Dialog twitterDialog = new Dialog(getActivity());
			_twitterView = getActivity().getLayoutInflater().inflate(R.layout.popup_input_twitter, null);

			_tweetCancel = (Button) _twitterView.findViewById(R.id.button_twitter_cancel);
			_tweetSend = (Button) _twitterView.findViewById(R.id.button_twitter_send);
			_tweetCont = (TextView) _twitterView.findViewById(R.id.twitter_text_count);
			_tweetText = (EditText) _twitterView.findViewById(R.id.twitter_text);

			// The counter is set before the text is filled in, so it first shows 140 for an empty
			// field. It only reflects the real text after the listener fires on later edits.
			_tweetCont.setText(""+(140-_tweetText.length()));
			_tweetText.setText(ellipsize(tweet));
			_tweetText.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The counter is 140 minus the current length and goes negative when the text
					// is longer. The text itself is never blocked.
					int remainTextLenth = 140-_tweetText.length();
					_tweetCont.setText(""+remainTextLenth);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}

			});

			_tweetCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					twitterDialog.dismiss();
					toggleMenu(false);
				}
			});
			_tweetSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!twitterAccessToken.equals("") && !twitterAccessTokenSecret.equals("")){
						// updateStatus does network I/O, so it runs off the UI thread. The dialog
						// is dismissed straight away without waiting for the result, and a failure
						// is only printed.
						new Thread() {
							twitter4j.Status status = null;

							@Override
							public void run() {
								Twitter twitter = new TwitterFactory().getInstance();
								twitter4j.auth.AccessToken accessToken = new twitter4j.auth.AccessToken(twitterAccessToken, twitterAccessTokenSecret);
								//Set Consumer Key and Consumer Secret
								twitter.setOAuthConsumer(getString(R.string.twitter_key), getString(R.string.twitter_secret));
								twitter.setOAuthAccessToken(accessToken);
								// Reads the EditText from the worker thread after the dialog has
								// already been dismissed.
								String sendMessegae = _tweetText.getText().toString();

								try {
									status = twitter.updateStatus(sendMessegae);
								} catch (TwitterException e) {
									e.printStackTrace();
								}
								Log.d("EPUBViewer", "===== tweet status" + status);
							}
						}.start();
					}else{
						Toast.makeText(getActivity(), getActivity().getText(R.string.need_twitter_login), Toast.LENGTH_LONG).show();
					}
					twitterDialog.dismiss();
					toggleMenu(false);
				}
			});

			twitterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			twitterDialog.setContentView(_twitterView);

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(twitterDialog.getWindow().getAttributes());

			int screenWidth = getView().getWidth();
			int screenHeight = getView().getHeight();

			int defWidth = (int) DPIUtil.getInstance().dp2px(400);
			int defHeight = (int) DPIUtil.getInstance().dp2px(640);
			int margin = (int) DPIUtil.getInstance().dp2px(20);

			if (defWidth > screenWidth - margin)
				defWidth = screenWidth - margin;
			if (defHeight > screenHeight - margin)
				defHeight = screenHeight - margin;

			params.width = defWidth;
			params.height = defHeight;

			twitterDialog.show();
			Window window = twitterDialog.getWindow();
			window.setAttributes(params);
		}else{
			CremaAlertBuilder twitterAlertLongin = new CremaAlertBuilder(getActivity());
			twitterAlertLongin.setTitle(getActivity().getText(R.string.alert));
			twitterAlertLongin.setMessage(getActivity().getText(R.string.need_twitter_login));
			twitterAlertLongin.setNegativeButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toggleMenu(false);
				}
			});
			twitterAlertLongin.show();
		}
	}

	/** cuts the tweet text to 136 characters and appends a closing ellipsis */
	private String ellipsize(String str) {
		String result = "";
		// Text over 136 characters is cut to 136 and then "...\"" is added, giving 140 characters.
		// Shorter text also gets the ellipsis and quote appended.
		if(str.length() > 136){
			result += str.substring(0, 136);
			result += "...\"";
		}else{
			result += str;
			result += "...\"";
		}
		return result;
	}

	/**
	 * builds the table of contents list from the epub view
     */
	private void setTocArray() {
		// The list is cleared at once on the calling thread, but it is refilled later on the UI
		// thread. A lookup made in between sees an empty or partial list.
		mTocObjects.clear();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mEpubView != null && mEpubView.GetToc() != null) {
						ArrayList<Object> tocArray = (ArrayList<Object>) mEpubView.GetToc();
						if (tocArray != null && tocArray.size() != 0) {
							for (Object o : tocArray) {
								TocObject item = new TocObject();
								if (o instanceof BDBePubNcxItem) {
									BDBePubNcxItem ncxItem = (BDBePubNcxItem) o;
									item.depth = ncxItem.depth;
									item.text = ncxItem.Text;

									// Content holds a file name with an optional "#fragment". For
									// example, "ch1.xhtml#p3" gives file name "ch1.xhtml" and
									// start page "p3". Without a '#', startpage keeps its default
									// "".
									String content[] = ncxItem.Content.split("#");
									item.pageno = ncxItem.pageNo;
									item.filename = content[0];
									if (content.length>1)
										item.startpage = content[1];
								} else if (o instanceof BDBePubTocItem) {
									BDBePubTocItem tocItem = (BDBePubTocItem) o;
									item.depth = tocItem.depth;
									item.text = tocItem.Text;
									// Items of this type carry no file or fragment, so these
									// fields are null rather than "". Readers of filename and
									// startpage must allow for null.
									item.filename = null;
									item.startpage = null;
									item.pageno = tocItem.pageNo;
								}
								Log.d("EPUBViewer", "===== depth : " + item.depth+", text : " + item.text +",pageno : " + item.pageno);
								mTocObjects.add(item);
							}
						}else{
							Log.d("EPUBViewer", "===== Toc null");
						}
					}
				} catch (Exception ex) {
					Log.e("ebookapp", ex.toString(), this);
				}
			}
		});
	}

	/** gettting contents title corresponding to context page which user reading for now */
	private String getTocTitle(int pageno) {
		String ret = null;
		TocObject o = new TocObject();
		if (mTocObjects.size() > 0) {
			// The first entry's pageno is overwritten with -1 in the shared list object, not in a
			// copy, so from then on the stored first entry starts at -1. Pages before the first
			// chapter therefore resolve to its title.
			o = mTocObjects.get(0);
			o.pageno = -1;
		}
		for (TocObject t : mTocObjects) {
			// Scans consecutive entries: o is the previous entry and t the next. The page belongs
			// to o when o.pageno <= pageno < t.pageno. For example, with entries at pages 1, 5 and
			// 9, page 6 matches o=5 and t=9. On the first pass o and t are the same entry, and
			// since o.pageno is -1 the test holds for any page before the first entry.
			if (o.pageno <= pageno && pageno < t.pageno) {
				Log.i("TocLookup", ":" + pageno + "/" + o.pageno + "= "
						+ o.text);
				ret = o.text;
				return ret;
			} else {
				o = t;
			}
		}
		if(mTocObjects.size() > 0){
			TocObject t = mTocObjects.get(mTocObjects.size()-1);
			// Pages at or beyond the last entry get its title. If no entry matches, the method
			// returns null.
			if(t.pageno <= pageno) {
				ret = t.text;
				Log.i("TocLookup", ":" + pageno + "/" + t.pageno + "= " + t.text);
			}
		}

		return ret;
	}

	/** getting the table of contents index for the given page */
	private int getTocIndex(int pageno) {
		int ret = -1;
		TocObject o = new TocObject();
		if (mTocObjects.size() > 0) {
			o = mTocObjects.get(0);
			o.pageno = -1;
		}
		for (TocObject t : mTocObjects) {
			// ret is -1 when the first iteration matches and rises by one per entry skipped, so it
			// can return -1. For example, with entries at pages 1, 5 and 9 and the first entry set
			// to -1, page 6 returns 1, the index of the entry at page 5.
			if (o.pageno <= pageno && pageno < t.pageno) {
				return ret;
			} else {
				ret++;
				o = t;
			}
		}
		if(mTocObjects.size() > 0){
			TocObject t = mTocObjects.get(mTocObjects.size()-1);
			if(t.pageno <= pageno) {
				return ret;
			}
		}
		// Reached only when the list is empty or the page is below the last entry without matching
		// any pair, so 0 is the fallback index.
		ret = 0;

		return ret;
	}

	/** going to a page we choose right now by annotation click */
	public void GotoPageByAnnotion(BookAnnotation mAnnotation) {
		// Sync type "0" stores the position as an XPath and offset, with numeric chapter and
		// offset strings. Other types use a CFI. The annotation is also kept in a static field
		// that outlives this fragment.
		if(mAnnotation.syncType.equals("0")){
			mTempBookAnnotation3G = mAnnotation;
			mEpubView.GotoPageByXPath(Integer.parseInt(mAnnotation.chapterNo), mAnnotation.startPath, Integer.parseInt(mAnnotation.startOffset));
		}else{
			mEpubView.GotoPageByCfi(mAnnotation.chapterNo, mAnnotation.startPath);
		}
	}
}
