/*
 * Opens a library book: once the window is attached it loads the book's database row and runs
 * DecryptTask off the UI thread to verify and decrypt the file through IDSClientHandler. It then
 * hands EPUB and PDF to ViewerRunner, or embeds a CPUBBookViewer in this screen for cpub and mp3.
 * The extras written by newInstance are read in onCreate and drive both the database lookup and
 * the decryption. Volume keys page the embedded viewer or, while EPUB TTS plays, change music
 * volume; a ringing call or audio becoming noisy pauses TTS. Back clears the decrypted cache
 * folder for the book's type, and onActivityResult stores reading progress and finishes.
 */
package com.soltetor.viewer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.CPUBBookViewer;
import com.soltetor.viewer.view.EPUBBookViewer;
import com.soltetor.viewer.view.ViewerLayout;
import com.soltetor.viewer.view.mediator.IBookMediator;

import java.io.File;
import java.io.IOException;

import kr.co.beltevan.android.BFADevice;
import kr.co.pelbenex.ebook.drm.IDSClientHandler;
import kr.co.pelbenex.ebook.drm.file.FileManager;

public class ViewerActivity extends BaseActivity {
	private static final String TAG = ViewerActivity.class.getSimpleName();

	protected IBookMediator bookMediator;
	private TextView mTvLoadingMsg;
	/**
	 * Stays null until DecryptTask first succeeds; onActivityResult saves progress and finishes
	 * only when it is set.
	 */
	private BookInfo bookInfo;
	private Context mContext;
	private FrameLayout layout;
	/**
	 * In the shown code this is assigned only for cpub and mp3 books, so volume keys and
	 * back-press playback handling do nothing for other types.
	 */
	private ViewerLayout viewer;
	
	private String lib_id;
	private String internalId;
	private String user_id;
	private String mall_id;
	/**
	 * Loaded in onAttachedToWindow; onBackPressed reads its doc type to pick which cache folder to
	 * delete.
	 */
	private BookItem item;

	/**
	 * Shared by every instance; it matches only the broadcast sent when audio output is about to
	 * switch to the speaker, such as when headphones are unplugged.
	 */
	private static IntentFilter mIntentFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private EarphoneIntentReceiver myReceiver;
	private PhoneStateCheckListener phoneCheckListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// Phones are held in portrait; a failure to set the orientation is ignored so the screen
		// still opens.
		if (!BFADevice.isTablet(getApplicationContext())) {
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception ex) {
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (FrameLayout) inflater.inflate(R.layout.viewer_container, null);
		mTvLoadingMsg = (TextView) layout.findViewById(R.id.tv_loading_msg);
		setContentView(layout);

		if(getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		//TTS
		phoneCheckListener = new PhoneStateCheckListener();
		// The call-state listener and the receiver below are undone in onDestroy, so the two steps
		// must stay paired.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		myReceiver = new EarphoneIntentReceiver();
		registerReceiver(myReceiver, mIntentFilter);

		// 화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		lib_id = getIntent().getStringExtra("lib_id");
		internalId = getIntent().getStringExtra("internalId");
		user_id = getIntent().getStringExtra("user_id");
		// mall_id is looked up from the cached library entry for lib_id and is later passed to
		// every decrypt call.
		mall_id = (String) Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(lib_id).get("lib_Mall_id");
		
		PreferenceManager pm = PreferenceManager.getInstance(mContext);
        // Remembers which book was opened last, keyed by its internal id.
        pm.putString("Keph:Pref:LastBookInternalId", internalId);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			WebView.setWebContentsDebuggingEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Below ICE_CREAM_SANDWICH the platform has no activity lifecycle callbacks, so the
		// application is told of stop and start directly here and in onStart.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KephApplication application = (KephApplication) getApplication();
			application.onActivityStopped(this);
		}

	    super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KephApplication application = (KephApplication) getApplication();
			application.onActivityStarted(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are always consumed, even while viewer is still null, so the system volume
		// never changes except through the TTS branch.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if(viewer instanceof EPUBBookViewer) {
				if(((EPUBBookViewer) viewer).isTtsStopped()) {
					// Non-EPUB viewers always page with the volume keys once viewer is set; until
					// then the keys are ignored.
					viewer.getBookMediator().goPrev();
				} else {
					((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 
							((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) + 1,
							AudioManager.FLAG_SHOW_UI);
				}
			} else if(viewer != null) {
				viewer.getBookMediator().goPrev();
			}

			return true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if(viewer instanceof EPUBBookViewer) {
				if(((EPUBBookViewer) viewer).isTtsStopped()) {
					viewer.getBookMediator().goNext();
				} else {
					((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 
							((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) - 1,
							AudioManager.FLAG_SHOW_UI);
				}
			} else if(viewer != null) {
				viewer.getBookMediator().goNext();
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The matching key-up events are consumed too, so the system never acts on half of a
		// volume key press.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Builds the intent whose three extras onCreate reads back by the same keys.
	 */
	public static Intent newInstance(Activity activity, String lib_id, String ite_internal_id, String user_id) {
		Intent newIntent = new Intent(activity, ViewerActivity.class);
		newIntent.putExtra("lib_id", lib_id);
		newIntent.putExtra("internalId", ite_internal_id);
		newIntent.putExtra("user_id", user_id);
		return newIntent;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// This text is replaced by DecryptTask.onPreExecute as soon as the task starts.
				showLoadingMessage(getString(R.string.message_view_decrypt));
				
				item = KephDatabaseAdapter.getInstance(mContext).getBook(lib_id, internalId, user_id);
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// From HONEYCOMB on, execute() runs tasks one at a time on a shared serial
					// executor, so the thread pool is used to keep decryption from waiting behind
					// other tasks.
					new DecryptTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new DecryptTask(item).execute();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While playback is shown, back only hides the player and keeps the activity open.
		if(viewer != null && viewer.isPlaying()) {
			viewer.hidePlayView();
		} else {
			if(item != null) {
				try {
					// Each doc type decrypts into its own cache subfolder: epub into "epub", cpub
					// and mp3 into "cpub", pdf into "pdf"; any other type leaves the cache
					// untouched.
					if(item.getDocType().equalsIgnoreCase("epub")) {
						FileManager.deleteFiles(new File(mContext.getCacheDir(), "epub"));
					} else if(item.getDocType().equalsIgnoreCase("cpub") || item.getDocType().equalsIgnoreCase("mp3")) {
						FileManager.deleteFiles(new File(mContext.getCacheDir(), "cpub"));
					} else if (item.getDocType().equalsIgnoreCase("pdf")) {
						FileManager.deleteFiles(new File(mContext.getCacheDir(), "pdf"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if(viewer instanceof EPUBBookViewer) {
			((EPUBBookViewer) viewer).reqStopTts();
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
		}
		unregisterReceiver(myReceiver);

		if(viewer != null) {
			viewer.onDestoryViewer();
		}
		
		super.onDestroy();
	}

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(viewer != null) {
			viewer.onActivityResult(requestCode, resultCode, data);
    	}
    	
		// bookInfo is non-null only after a successful decryption, so this block runs only once a
		// book has been opened.
		if(bookInfo != null) {
			BookInfo bookdate = DBHelper.getInstance(mContext).selectBookInfo(bookInfo);
			if(!TextUtils.isEmpty(bookdate.lastReadPercent)) {
				// lastReadPercent must hold an integer string; a value such as "12.5" makes
				// Integer.parseInt throw.
				KephDatabaseAdapter.getInstance(mContext).updateEpubProgress(item, "0", Integer.parseInt(bookdate.lastReadPercent));
			}
			
	    	finish();
		}
	}

	private void showLoadingMessage(String msg) {
		if (mTvLoadingMsg.getVisibility() != View.VISIBLE)
			mTvLoadingMsg.setVisibility(View.VISIBLE);
		mTvLoadingMsg.setText(msg);
	}

	private void dismissLoadingMessage() {
		mTvLoadingMsg.setText("");
		mTvLoadingMsg.setVisibility(View.GONE);
	}

	/**
	 * Decryption runs in doInBackground; onPostExecute then chooses the viewer on the UI thread
	 * from the book's doc type.
	 */
	class DecryptTask extends AsyncTask<Integer, Integer, File> {
		DecryptTask(BookItem item) {
			this.item = item;
		}

		BookItem item;

		@Override
		protected File doInBackground(Integer... param) {
			KephLogon logon = Keph.sharedKeph().getLogonManage().getFindLogonByLibrary(mContext, lib_id);
			String unique_id = "";

			// A non-blank unique_id from the library logon takes priority; otherwise the user_id
			// extra is used as the decryption identity.
			if (logon.unique_id != null && !logon.unique_id.trim().isEmpty()) {
				unique_id = logon.unique_id;
			} else {
				unique_id = user_id;
			}

			// The library's version string selects which IDSClientHandler manager performs
			// decryption.
			String version = (String) Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(lib_id).get("lib_Version");
            IDSClientHandler idscH = IDSClientHandler.getManager(version);

			File decrtyptedFile = null;

			File f = new File(FileManager.getBooksDirectory(mContext, lib_id, user_id), item.getFileName());
			// Takes the text after the last underscore, so "LIB_12345" gives "12345"; with no
			// underscore, lastIndexOf returns -1, the start index becomes 0 and the whole id is
			// kept.
			String bookId = item.getInternalId().substring(item.getInternalId().lastIndexOf("_") + 1);
			if(item.getDocType().equals("pdf")) {
				decrtyptedFile = idscH.verifyAndDecryptForPDF(mContext, lib_id, unique_id, bookId, f, false, mall_id);
			} else if(item.getDocType().equals("cpub") || item.getDocType().equalsIgnoreCase("mp3")) {
				// cpub and mp3 files are not decrypted here; the stored file is returned
				// unchanged.
				decrtyptedFile = f;
			} else {
				// An empty DRM type goes through the no-DRM path. Exceptions in either path are
				// printed and leave the result null, which onPostExecute reports as file not
				// found.
				if (item.getDrmType().equalsIgnoreCase("")){
					try {
						decrtyptedFile = idscH.verifyAndDecryptNoneDrm(mContext, lib_id, unique_id, internalId, f, false, mall_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						decrtyptedFile = idscH.verifyAndDecrypt(mContext, lib_id, unique_id, internalId, f, false, mall_id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			return decrtyptedFile;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading();
			showLoadingMessage("도서 DRM 해제 중 ... "); 
		}

		@SuppressLint("WrongThread")
		@Override
		protected void onPostExecute(File result) {
			dismissLoading();
			
			if(result != null) {
				// bookInfo is built only the first time, so its savePath starts as the decrypted
				// path.
				if(bookInfo == null) {
					bookInfo = CommonUtil.makeBookInfo(item);
					bookInfo.savePath = result.getPath();
				}

				Log.i("viewertest", bookInfo.toJson());
				
				if(item.getDocType().equalsIgnoreCase("epub")) {
					BookInfo exsistBookInfo = DBHelper.getInstance(mContext).selectBookInfo(bookInfo);
					// An existing EPUB record is reused and only its contentsType is set in
					// memory; it is not written back, unlike the PDF branch below.
					if(exsistBookInfo != null) {
						exsistBookInfo.contentsType = "EPUB";
					
						ViewerRunner.run(mContext, exsistBookInfo, 1);
					} else {
						bookInfo.contentsType = "EPUB";
						DBHelper.getInstance(mContext).insertBookInfo(bookInfo);
						
						ViewerRunner.run(mContext, bookInfo, 1);
					}
				} else if(item.getDocType().equalsIgnoreCase("cpub") || item.getDocType().equalsIgnoreCase("mp3")) {
					layout.setVisibility(View.VISIBLE);
					CPUBBookViewer cpubView = new CPUBBookViewer(mContext);
					// Index 0 places the viewer beneath the loading message in the FrameLayout, so
					// the message stays visible until the viewer reports that loading has ended.
					layout.addView(cpubView, 0);
					cpubView.setOnViewerLoadingListener(onViewerLoadingListener);
					cpubView.openBook(item);
					viewer = cpubView;
				} else if(item.getDocType().equalsIgnoreCase("pdf")) {
					// For PDF the decrypt result is treated as a folder holding pdf.pdf, so that
					// file path replaces the one set above.
					bookInfo.savePath = result.getPath()+"/pdf.pdf";

					BookInfo exsistBookInfo = DBHelper.getInstance(mContext).selectBookInfo(bookInfo);
					if(exsistBookInfo != null) {
						exsistBookInfo.contentsType = "PDF";
						exsistBookInfo.savePath = bookInfo.savePath;
						// The stored record gets the new path, because the decrypted location may
						// differ from one open to the next.
						DBHelper.getInstance(mContext).updateBookInfo(exsistBookInfo);
						ViewerRunner.run(mContext, exsistBookInfo, 1);
					} else {
						bookInfo.contentsType = "PDF";
						DBHelper.getInstance(mContext).insertBookInfo(bookInfo);
						ViewerRunner.run(mContext, bookInfo, 1);
					}
				}
			} else {
				Toast.makeText(mContext, R.string.FileNotFound, Toast.LENGTH_SHORT).show();

				// On failure the activity shows a toast and closes instead of opening any viewer.
				viewer = null;
				finish();
				return ;
			}
		}

	}

	ViewerLayout.ViewerLoadingListener onViewerLoadingListener = new ViewerLayout.ViewerLoadingListener() {
		@Override
		public void onLoadingStarted() {}
		
		@Override
		public void onLoadingEnded() {
			// runOnUiThread runs the view updates on the UI thread whichever thread the viewer
			// calls this from.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					dismissLoadingMessage();
				}
			});
		}
	};

	/** Locks the orientation to match the current screen rotation. **/
	public void lockScreenOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		int tempOrientation;
		int width;
		int height;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			//noinspection deprecation
			width = display.getWidth();
			//noinspection deprecation
			height = display.getHeight();
		}

		// Maps rotation and current size to a fixed orientation, covering devices whose natural
		// orientation is landscape: ROTATION_90 on a 1920x1080 screen gives LANDSCAPE, but with
		// width less than height it gives REVERSE_PORTRAIT.
		switch (rotation) {
			case Surface.ROTATION_90:
				if (width > height) {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				break;
			case Surface.ROTATION_180:
				if (width < height) {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;
			case Surface.ROTATION_270:
				if (width > height) {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				} else {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				break;
			default:
				if (width < height) {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					tempOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;
		}
		setRequestedOrientation(tempOrientation);
	}

	public void unlockScreenOrientatiion () {
		// UNSPECIFIED hands orientation back to the system, undoing lockScreenOrientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	//TTS
	private class PhoneStateCheckListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only a ringing call pauses TTS; off-hook and idle states are ignored.
			if(state == TelephonyManager.CALL_STATE_RINGING) {
				if(viewer != null) {
					if(viewer instanceof EPUBBookViewer) {
						((EPUBBookViewer) viewer).reqPauseTts();
					}
				}
			}
		}
	}

	public class EarphoneIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Pausing when output becomes noisy keeps TTS from continuing through the speaker
			// after headphones are removed.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				if(viewer instanceof EPUBBookViewer) {
					((EPUBBookViewer) viewer).reqPauseTts();
				}
			}
		}
	}

}
