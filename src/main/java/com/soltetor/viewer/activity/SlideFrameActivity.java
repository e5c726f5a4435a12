/*
 * Hosts the app's main screen: one content fragment in the slide_frame container, with a sliding
 * side menu behind it and a custom action-bar header whose title and option button follow the
 * current content. onCreate picks the first content from saved state or the logon state, builds
 * the menu, wires menu open/close handlers, seeds the font table and may fetch a once-a-day notice
 * popup. The field mFragment holds the current content and is read by the menu listeners, the back
 * key, the header option button and onNewIntent. Every content change is meant to go through
 * switchContent, which updates mFragment, the container and the header together.
 */
package com.soltetor.viewer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.FontInfo;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.app.PreferenceManager;
import com.soltetor.viewer.fragment.BookmarkFragment;
import com.soltetor.viewer.fragment.HomeFragment;
import com.soltetor.viewer.fragment.HopeFragment;
import com.soltetor.viewer.fragment.InformationFragment;
import com.soltetor.viewer.fragment.LibraryFragment;
import com.soltetor.viewer.fragment.SetFragment;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.fragment.SlideMenuFragment;
import com.soltetor.viewer.fragment.StoreFragment;
import com.soltetor.viewer.fragment.VodPartListFragment;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.task.PopupTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.util.CommonUtil;
import com.soltetor.viewer.view.IHeader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.IDSClientManager;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.service.book.IN3Book;
import kr.co.pelbenex.ebook.service.popup.IN3Popup;
import kr.co.pelbenex.utils.ImageManager;

/**
 * SlideFrameActivity - 슬라이딩 메뉴 프레임 & Layout
 */
public class SlideFrameActivity extends BaseSlidingActivity {
	/**
	 * Base address for most downloadable fonts in initFontData; each font URL is this prefix plus
	 * a file name such as "KoPubBatangMedium.ttf".
	 */
	private transient static String FONT_DOWNLOAD_URL_YES24 = "http://cdn.fonthost.example/Fonts/android/";

	/**
	 * Current main content fragment; the container, the header and the menu listeners all assume
	 * they match this field, so change it only through switchContent or onCreate.
	 */
	private Fragment mFragment;
	/**
	 * True on tablets; phones are locked to portrait in onCreate and other classes can read it
	 * through isTable().
	 */
	private boolean mIsTable;
	/**
	 * Set by the first back press at the bottom of the back stack and cleared by a Handler 2000 ms
	 * later; a second press while it is true exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Alias of this activity, kept so the anonymous listeners can reach it.
	 */
	private Context context;
	/**
	 * Font database helper, taken in onCreate before initFontData, which needs it.
	 */
	private DBHelper _dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlidingActionBarEnabled(false);
		this.context = this;

		// Must be set before initFontData runs, because every insert goes through this helper.
		_dbHelper = DBHelper.getInstance(this);
		initFontData();

		mIsTable = BFADevice.isTablet(getApplicationContext());

		// Phones are forced to portrait; tablets keep whatever orientation the system gives.
		if (!mIsTable) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 저장된 값이 없다면 로그온 여부에 따라 화면을 뿌린다.
		if (savedInstanceState != null) {
			// On recreation the fragment saved under "mFragment" by onSaveInstanceState is reused,
			// so the logon branch below is skipped.
			mFragment = getSupportFragmentManager().getFragment(
					savedInstanceState, "mFragment");
		}

		if (mFragment == null) {
			if (Keph.sharedKeph().getLogonInfo() != null) {
				mFragment = new ShelfFragment();
			} else {
				// No logon and direct launch disabled: the activity shows a message and finishes,
				// returning before any layout or menu is built, so nothing below may run in that
				// case.
				if (getResources().getBoolean(R.bool.direct_lauch_enable)) {
					mFragment = new LibraryFragment();
				} else {
					Toast.makeText(this, R.string.msg_library_not_launch, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

			}
		}

		// With margin touch mode the menu opens only by a swipe from the screen edge, leaving
		// swipes inside the content to the content.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		setContentView(R.layout.slide_frame);

		// Puts the chosen first content into the main container; setContentView must come first
		// because it creates that container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slide_frame, mFragment).commit();

		final SlideMenuFragment slideMenuFragment = new SlideMenuFragment();
		FrameLayout newFrameLayout = new FrameLayout(getApplicationContext());
		// The menu container gets an id one above slide_frame so it differs from the content
		// container and the two replace transactions do not target the same view.
		newFrameLayout.setId(R.id.slide_frame + 1);

		setBehindContentView(newFrameLayout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slide_frame + 1, slideMenuFragment).commit();

		// On open the menu reloads its logon list and any BaseFragment content drops the soft
		// keyboard so it does not stay over the menu.
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// 슬라이드 메뉴가 열리기전 로그온 정보를 채워 넣어준다.
				slideMenuFragment.loadLogonList();

				// Only BaseFragment subclasses offer hideSoftInputFromWindow; other contents are
				// left as they are.
				if (mFragment instanceof BaseFragment) {
					((BaseFragment) mFragment).hideSoftInputFromWindow();
				}
			}
		});

		// On close, screens that need a logon are checked: with no logon, any content other than
		// Library, Bookmark or Information gets an alert whose button always leads to
		// LibraryFragment.
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				KephLogon logon = Keph.sharedKeph().getLogonInfo();

				if (logon == null &&
						!(mFragment instanceof LibraryFragment) &&
						!(mFragment instanceof BookmarkFragment) &&
						!(mFragment instanceof InformationFragment)) {
					BFAAlert alert = BFAAlert.alert(
							SlideFrameActivity.this,
							getString(R.string.app_nofity),
							getString(R.string.message_logon_history_isnull_go_login));
					alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
						@Override
						public void onClick(final BFAAlert.ButtonType buttonType) {
							Fragment fragment = new LibraryFragment();
							switchContent(fragment);
						}
					});
					alert.show();
				} else {
					// Reaching here with StoreFragment means a logon exists, since a StoreFragment
					// with no logon takes the alert branch above, so logon.lib_id is non-null-safe
					// to read.
					if (mFragment instanceof StoreFragment) {
						StoreFragment f = (StoreFragment) mFragment;
						// If the store shows a library other than the logged-on one (for example
						// after switching account in the menu), the header title is reloaded from
						// the cached library list and the store refreshes.
						if (f.getLibId() != null && !logon.lib_id.equals(f.getLibId())) {
							IHeader headerLayout = (IHeader) getSupportActionBar()
									.getCustomView();
							String title = Keph.sharedKeph().getCachedIN3Library(context)
									.getFindByLibraryId(Keph.sharedKeph().getLogonInfo().lib_id).get("lib_name");
							headerLayout.setTitle(title);

							f.refresh();
						}
					} else if (mFragment instanceof ShelfFragment) {
						ShelfFragment f = (ShelfFragment) mFragment;
						// The shelf always refreshes on close, since the menu may have changed the
						// logon.
						f.refresh();
					}
				}
			}
		});

		// 초기 screen 설정
		setFragment(mFragment);

		
		// The network warning is skipped when the launch intent carries a book under
		// "Keph:Key:Web", and shown otherwise only if the network is down.
		if (getIntent().getParcelableExtra("Keph:Key:Web") == null && (!BFADevice.device(context).isNetworkAlived())) {
			BFAAlert
			.alert(this, getString(R.string.app_nofity),
					getString(R.string.message_network_disabled))
					.show();
		}

		// The popup notice shows once a day: its close button keeps today's date.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(Calendar.getInstance().getTime());
		// The stored date and today are both "yyyy-MM-dd" strings, so the popup is fetched unless
		// today's date was saved; a missing key gives "" and the popup is fetched.
		if (!today.equals(PreferenceManager.getInstance(getApplicationContext()).getString(KephCommon.PREF_POPUP_OPEN_DATE, ""))) {
			getPopupInfo();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();


		// Application.ActivityLifecycleCallbacks exist only from API 14, so on older releases this
		// activity reports its own stop to KephApplication.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            KephApplication mApplication = (KephApplication)getApplication();
            mApplication.onActivityStopped(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Same as onStop: below API 14 the start event is forwarded by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KephApplication mApplication = (KephApplication)getApplication();
			mApplication.onActivityStarted(this);
		}
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this new intent rather than the launch
		// intent.
		setIntent(intent);

		// Only a shelf content reacts: it reloads its books and, if the intent carries a book,
		// opens it in the viewer.
		if (mFragment instanceof ShelfFragment) {
			((ShelfFragment)mFragment).loadShelfBook(null);

			if (intent.getParcelableExtra("Keph:Key:Web") != null) {
				BookItem item = intent.getParcelableExtra("Keph:Key:Web");

                // The extra is removed before opening so later reads of getIntent() no longer see
                // the book.
                getIntent().removeExtra("Keph:Key:Web");
                ((ShelfFragment) mFragment).startViewer(item);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same "mFragment" key that onCreate reads back, before super so it is in
		// the bundle the framework saves.
		getSupportFragmentManager().putFragment(outState, "mFragment",
				mFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() {
		// Back first unwinds any fragments pushed on the back stack, and only at the bottom does
		// the double-press exit logic apply.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					getString(R.string.fragment_vod_part_list));
			// When the VOD part list is on top, the header option is set back to the shelf's icon
			// before the pop; the cast requires mFragment to be a ShelfFragment while that tag is
			// present.
			if (fragment instanceof VodPartListFragment) {
				ShelfFragment shelfFragment = (ShelfFragment) mFragment;
				// View mode 1 shows the thumb icon and other modes the list icon, the reverse of
				// what optionClicked sets after a toggle.
				int option = (shelfFragment.getViewMode() == 1) ? R.drawable.selector_bt_thumb
						: R.drawable.selector_bt_list;
				setOptionResource(option);
			}

			super.onBackPressed();
		} else {
			// Second press within 2000 ms: the epub, pdf and cpub folders under the cache dir are
			// deleted, then the activity exits; an IOException only logs a stack trace and the
			// exit still happens.
			if (this.doubleBackToExitPressedOnce) {
				try {
					FileManager.deleteFiles(new File(context.getCacheDir(), "epub"));
					FileManager.deleteFiles(new File(context.getCacheDir(), "pdf"));
					FileManager.deleteFiles(new File(context.getCacheDir(), "cpub"));
				} catch (IOException e) {
					e.printStackTrace();
				}

				super.onBackPressed();
			} else {
				this.doubleBackToExitPressedOnce = true;
				CommonUtil.showToast(context, R.string.message_application_exit);

				// Clears the flag after 2000 ms, so presses further apart than that each just show
				// the exit toast again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image manager and the app cache directory after super.onDestroy, when no
		// view needs them any more.
		ImageManager.destoryInstance();
		IDSClientManager.removeAppCacheDirectory(this);
	}

	/**
	 * Header option button handler; it does nothing while the VOD part list is shown.
	 */
	@Override
	public void optionClicked() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				getString(R.string.fragment_vod_part_list));
		if (!(fragment instanceof VodPartListFragment)) {
			// Library and Bookmark swap with each other; Store and Hope both go back to a new
			// shelf.
			if (mFragment instanceof LibraryFragment) {
				((LibraryFragment)mFragment).hideSoftInputFromWindow();

				Fragment bookmarkFragment = new BookmarkFragment();
				switchContent(bookmarkFragment);
			} else if (mFragment instanceof BookmarkFragment) {
				Fragment libraryFragment = new LibraryFragment();
				switchContent(libraryFragment);
			} else if (mFragment instanceof StoreFragment) {
				switchContent(new ShelfFragment());
			} else if (mFragment instanceof HopeFragment) {
				switchContent(new ShelfFragment());
			} else if (mFragment instanceof ShelfFragment) {
				ShelfFragment shelfFragment = (ShelfFragment) mFragment; 
				// The icon is chosen from the mode before the toggle and shows the mode you can
				// switch to next: mode 1 gives the list icon and sets mode 0, any other mode gives
				// the thumb icon and sets mode 1.
				int option = (shelfFragment.getViewMode() == 1) ? R.drawable.selector_bt_list
						: R.drawable.selector_bt_thumb;
				
				if (shelfFragment.getViewMode() == 1) {
					shelfFragment.setViewMode(0);
				} else {
					shelfFragment.setViewMode(1);
				}
				
				IHeader headerLayout = (IHeader) getSupportActionBar().getCustomView();
				headerLayout.setOption(option);
			}
		}
	}
	
	/**
	 * Lets fragments change the header option icon directly, without the rest of setFragment.
	 */
	public void setOptionResource(int option) {
		IHeader headerLayout = (IHeader) getSupportActionBar().getCustomView();
		headerLayout.setOption(option);
	}

	/**
	 * Returns the current main content, the same one the menu listeners and back handling use.
	 */
	public Fragment getmFragment() {
		return mFragment;
	}

	/**
	 * Fragment 교체해주는 메소드 - 슬라이드 메뉴에의한
	 * 
	 * @param fragment
	 */
	public void switchContent(Fragment fragment) {
		// popBackStack only queues a pop, so the count stays the same during the loop and one pop
		// is queued per entry, which clears the whole stack before the new content goes in.
		FragmentManager fm = getSupportFragmentManager();
		
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.popBackStack();
		}
		
		// mFragment is updated before the transaction so the listeners and option handling see the
		// new content from now on.
		mFragment = fragment;
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slide_frame, fragment).commit();
		// Closes the menu; showContent fires the close listener, which checks the logon against
		// the new mFragment.
		getSlidingMenu().showContent();
		setFragment(fragment);
	}

	/**
	 * CustomActionBar Text & Option (하위 Fragment에서 호출 가능)
	 * 
	 */
	public void setFragment(Fragment fragment) {
		int titleId = 0;
		String title = null;
		int option = 0;

		// The header is the action bar's custom view, so this cast requires the action bar to
		// carry an IHeader.
		IHeader headerLayout = (IHeader) getSupportActionBar().getCustomView();
		// A type matched here gets its title and option icon; any other fragment gets a null title
		// and option 0.
		if (fragment instanceof LibraryFragment) {
			title = getString(R.string.header_title_library);
			option = R.drawable.selector_bt_bookmark;
		} else if (fragment instanceof BookmarkFragment) {
			title = getString(R.string.header_title_bookmark);
			option = R.drawable.selector_bt_bookmark;
		} else if (fragment instanceof HomeFragment) {
			title = getString(R.string.header_title_home);
		} else if (fragment instanceof ShelfFragment) {
			title = getString(R.string.header_title_shelf);
			option = R.drawable.selector_bt_list;
		} else if (fragment instanceof StoreFragment) {
			// The store title is the library name looked up by the logged-on lib_id, so this
			// branch needs a logon.
			String libName = Keph.sharedKeph().getCachedIN3Library(context)
					.getFindByLibraryId(Keph.sharedKeph().getLogonInfo().lib_id).get("lib_name");
			title = libName;
			option = R.drawable.selector_bt_shelf;
		} else if (fragment instanceof SetFragment) {
			title = getString(R.string.header_title_set);
		} else if (fragment instanceof HopeFragment) {
			title = getString(R.string.header_title_hope);
			option =R.drawable.selector_bt_shelf;
		} else if (fragment instanceof InformationFragment) {
			title = getString(R.string.header_title_information);
		}

		headerLayout.setTitle(titleId);
		headerLayout.setTitle(title);
		headerLayout.setOption(option);
	}

	public boolean isTable() {
		return mIsTable;
	}

    /**
     * Fetches the "notice" popup in the background with a loading indicator around it; only the
     * first entry of the result list is shown.
     */
    @SuppressLint("NewApi")
    private void getPopupInfo() {
        PopupTask popupTask = new PopupTask(getApplicationContext(), null, null, new TaskListener() {
            @Override
            public void onTaskStart() {
                showLoading();
            }

            @Override
            public void onTaskProgress(final Integer... values) { }

            @Override
            public void onTaskComplete(final int resultCode, final IN3Book proc, final String... params) {
                dismissLoading();
                // A null result or an empty book list shows no alert.
                if (proc != null) {
                    IN3Popup model = (IN3Popup)proc;

                    if (model.getBookList().size() > 0) {
                        final HashMap<String, String> map = model.getBookList().get(0);


                        // 공지사항 알림
                        BFAAlert alert = BFAAlert.alert(SlideFrameActivity.this, map.get("pop_message"));
                        alert.setPositive(getString(R.string.desc_close));
                        alert.setNegative(getString(R.string.text_ok));
                        alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
                            @Override
                            public void onClick(final BFAAlert.ButtonType buttonType) {
                                // The negative button, labelled OK, opens link_url only if it is
                                // non-blank and some activity can handle it, so a missing link or
                                // no browser does nothing.
                                if (buttonType == BFAAlert.ButtonType.NEGATIVE) {

                                    if (map.containsKey("link_url") && map.get("link_url").trim().length() > 0) {

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("link_url")));

                                        ResolveInfo launcherResolve = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        if (launcherResolve != null) {
                                            startActivity(intent);
                                        }
                                    }

                                } else if (buttonType == BFAAlert.ButtonType.POSITIVE) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

                                    PreferenceManager pref = PreferenceManager.getInstance(getApplicationContext());
                                    pref.putString("Keph:Pref:PopupOpenDate", simpleDateFormat.format(Calendar.getInstance().getTime()));
                                }
                            }
                        });
                        alert.show();

                    }
                }
            }
        });

        // From Honeycomb on, execute runs AsyncTasks one at a time, so the thread pool executor
        // lets this task run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            popupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "notice");
        } else {
            popupTask.execute("notice");
        }
    }



    /**
     * Writes one FontInfo row per selectable font each time onCreate runs; what a repeated insert
     * does is up to DBHelper.insertFontInfo.
     */
    private void initFontData() {
        // The one in-app font points at the system font file, with url and path naming the same
        // file.
        FontInfo fontInfoDroidSans = new FontInfo();
        fontInfoDroidSans.fontName = getString(R.string.font_DroidSans);
        fontInfoDroidSans.fontPosType = "in_app";
        fontInfoDroidSans.fontFamily = "DroidSans";
        fontInfoDroidSans.url = "file:///system/fonts/DroidSans.ttf";
        fontInfoDroidSans.path = "/system/fonts/DroidSans.ttf";
        _dbHelper.insertFontInfo(fontInfoDroidSans);

        // Download fonts start with an empty path and a URL built from the shared base, for
        // example base + "KoPubBatangMedium.ttf".
        FontInfo fontInfoKoPubBatangMedium = new FontInfo();
        fontInfoKoPubBatangMedium.fontName = getString(R.string.font_KoPubBatangMedium);
        fontInfoKoPubBatangMedium.fontPosType = "download";
        fontInfoKoPubBatangMedium.fontFamily = "KoPubBatangMedium";
        fontInfoKoPubBatangMedium.url = FONT_DOWNLOAD_URL_YES24 + "KoPubBatangMedium.ttf";
        fontInfoKoPubBatangMedium.path = "";
        _dbHelper.insertFontInfo(fontInfoKoPubBatangMedium);

        FontInfo fontInfoCREMA_MYUNGJO2B = new FontInfo();
        fontInfoCREMA_MYUNGJO2B.fontName = getString(R.string.font_CREMA_MYUNGJO2B);
        fontInfoCREMA_MYUNGJO2B.fontPosType = "download";
        fontInfoCREMA_MYUNGJO2B.fontFamily = "CREMA_MYUNGJO2B";
        fontInfoCREMA_MYUNGJO2B.url = FONT_DOWNLOAD_URL_YES24 + "CREMA_MYUNGJO2B.ttf";
        fontInfoCREMA_MYUNGJO2B.path = "";
        _dbHelper.insertFontInfo(fontInfoCREMA_MYUNGJO2B);

        FontInfo fontInfoSeoulNamsanB = new FontInfo();
        fontInfoSeoulNamsanB.fontName = getString(R.string.font_SeoulNamsanB);
        fontInfoSeoulNamsanB.fontPosType = "download";
        fontInfoSeoulNamsanB.fontFamily = "SeoulNamsanB";
        fontInfoSeoulNamsanB.url = FONT_DOWNLOAD_URL_YES24 + "SeoulNamsanB.ttf";
        fontInfoSeoulNamsanB.path = "";
        _dbHelper.insertFontInfo(fontInfoSeoulNamsanB);

        FontInfo fontInfoSeoulHangangB = new FontInfo();
        fontInfoSeoulHangangB.fontName = getString(R.string.font_SeoulHangangB);
        fontInfoSeoulHangangB.fontPosType = "download";
        fontInfoSeoulHangangB.fontFamily = "SeoulHangangB";
        fontInfoSeoulHangangB.url = FONT_DOWNLOAD_URL_YES24 + "SeoulHangangB.ttf";
        fontInfoSeoulHangangB.path = "";

        _dbHelper.insertFontInfo(fontInfoSeoulHangangB);


        FontInfo fontInfoNanumGothic = new FontInfo();
        fontInfoNanumGothic.fontName = getString(R.string.font_NanumGothic);
        fontInfoNanumGothic.fontPosType = "download";
        fontInfoNanumGothic.fontFamily = "NanumGothic";
        fontInfoNanumGothic.url = FONT_DOWNLOAD_URL_YES24 + "NanumGothic.ttf";
        fontInfoNanumGothic.path = "";

        _dbHelper.insertFontInfo(fontInfoNanumGothic);

        // From here on the download fonts use full URLs on a second host instead of the shared
        // base.
        FontInfo fontInfoKoPubDotumLight = new FontInfo();
        fontInfoKoPubDotumLight.fontName = getString(R.string.font_KoPubDotumLight);
        fontInfoKoPubDotumLight.fontPosType = "download";
        fontInfoKoPubDotumLight.fontFamily = "KoPubDotumLight";
        fontInfoKoPubDotumLight.url = "http://cloud.fonthost.example/Fonts/KoPubDotumLight.ttf";
        fontInfoKoPubDotumLight.path = "";

        _dbHelper.insertFontInfo(fontInfoKoPubDotumLight);

        FontInfo fontInfoNanumPen = new FontInfo();
        fontInfoNanumPen.fontName = getString(R.string.font_NanumPen);
        fontInfoNanumPen.fontPosType = "download";
        fontInfoNanumPen.fontFamily = "NanumPen";
        fontInfoNanumPen.url = "http://cloud.fonthost.example/Fonts/NanumPen.ttf";
        fontInfoNanumPen.path = "";

        _dbHelper.insertFontInfo(fontInfoNanumPen);

        FontInfo fontInfoUnGraphic = new FontInfo();
        fontInfoUnGraphic.fontName = getString(R.string.font_UnGraphic);
        fontInfoUnGraphic.fontPosType = "download";
        fontInfoUnGraphic.fontFamily = "UnGraphic";
        fontInfoUnGraphic.url = "http://cloud.fonthost.example/Fonts/UnGraphic.ttf";
        fontInfoUnGraphic.path = "";

        _dbHelper.insertFontInfo(fontInfoUnGraphic);

        FontInfo fontInfoUnDinaru = new FontInfo();
        fontInfoUnDinaru.fontName = getString(R.string.font_UnDinaru);
        fontInfoUnDinaru.fontPosType = "download";
        fontInfoUnDinaru.fontFamily = "UnDinaru";
        fontInfoUnDinaru.url = "http://cloud.fonthost.example/Fonts/UnDinaru.ttf";
        fontInfoUnDinaru.path = "";

        _dbHelper.insertFontInfo(fontInfoUnDinaru);

        // Last entry: UnPilgi, also a download font with an empty path until it is fetched.
        FontInfo fontInfoUnPilgi = new FontInfo();
        fontInfoUnPilgi.fontName = getString(R.string.font_UnPilgi);
        fontInfoUnPilgi.fontPosType = "download";
        fontInfoUnPilgi.fontFamily = "UnPilgi";
        fontInfoUnPilgi.url = "http://cloud.fonthost.example/Fonts/UnPilgi.ttf";
        fontInfoUnPilgi.path = "";

        _dbHelper.insertFontInfo(fontInfoUnPilgi);
    }
}
