/*
 * Tracks when all of the app's activities have stopped. When an activity starts after that, a
 * background task syncs the books of every stored logon. Lifecycle callbacks registered in
 * onCreate forward start and stop events, which update a started-activity counter, the last
 * started activity and the isHome flag. A stop that leaves the app in the background, outside a
 * configuration change, sets isHome. The next start clears the flag and runs SyncAsyncTask. That
 * task shows loading on the current activity, restores and syncs each logon's library, then
 * refreshes a visible shelf fragment and hides the loading indicator.
 */
package com.soltetor.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.soltetor.viewer.activity.BaseActivityInterface;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.service.KephService;

import java.util.ArrayList;
import java.util.List;

/**
 * 프로세스 백그라운드 전환 처리<br/>
 * 백그라운드에서 돌아오면 모든 로그온 계정의 장서를 동기화한다.
 */

public class KephApplication extends MultiDexApplication {

	/**
	 * Set when the app goes to the background. The next activity start consumes it, so each return
	 * triggers one sync.
	 */
	private boolean isHome = false;
	private Activity currentActivity = null;	
	/**
	 * Number of activities started and not yet stopped. From Lollipop on, this alone decides
	 * whether the app is in the background.
	 */
	private int startedCount = 0;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this); //멀티덱스 처리.
		// The lifecycle callbacks exist from API 14, so registration is skipped on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) createCallback());
		}
		Const.initPath(getApplicationContext());
		// App A's requests carry the app's version and package (TraceInfoUtil), which A's activities
		// set up; B sends some (the Bluetooth send's GetContentsText) before any of them opens.
		TraceInfoUtil.setContext(getApplicationContext());
	}

	/**
	 * check whether the app has gone to the background
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		// For example, when one activity starts another and then stops, the count goes from 2 to 1
		// and the app still counts as foreground. It becomes background only at 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return startedCount <= 0;
		}
        // Before Lollipop, the top running task is checked instead. The app is in the background
        // when that task's top activity belongs to another package, and an empty task list counts
        // as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
            	return true;
            }
        }
        return false;
	}
	
	/**
	 * The counter drops before the check, so the stopping activity no longer counts as started.
	 */
	public void onActivityStopped(Activity activity) {
		startedCount--;
		boolean isbackground = isApplicationSentToBackground(getApplicationContext());

        // A configuration change, such as rotation, stops the activity and starts it again, so it
        // must not count as leaving.
        if (isbackground && !activity.isChangingConfigurations()) {
            isHome = true;
        }
        // Any loading indicator on the stopping activity is dismissed, including one shown by
        // SyncAsyncTask.
        if(activity instanceof BaseActivityInterface) {
        	((BaseActivityInterface)activity).dismissLoading();
        }
	}

	@SuppressLint("NewApi")
	public void onActivityStarted(Activity activity) {
		startedCount++;
		// Remembered as the target for the sync task's loading indicator and shelf refresh.
		currentActivity = activity;
		 if (isHome) {
			 isHome = false;
			 // From Honeycomb on, execute runs tasks one at a time. The thread pool lets the sync
			 // run alongside other AsyncTasks.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				 SyncAsyncTask task = new SyncAsyncTask();
				 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 } else {
				 new SyncAsyncTask().execute();				 
			 }
		 }
	}
	@SuppressLint("NewApi")
	private Object createCallback() {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityStopped(Activity activity) {
                        KephApplication.this.onActivityStopped(activity);
                }
                @Override public void onActivityStarted(Activity activity) {
                        KephApplication.this.onActivityStarted(activity);
                }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityResumed(Activity activity) {}
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityDestroyed(Activity activity) {}
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        };
        return callbacks;
	}	
	
	private class SyncAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(currentActivity != null && currentActivity instanceof BaseActivityInterface) {
				((BaseActivityInterface)currentActivity).showLoading();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// currentActivity is read again here, so if another activity started during the sync,
			// that one is refreshed and has its loading dismissed.
			if(currentActivity != null ) {
				
				if(currentActivity instanceof SlideFrameActivity) {
					// The shelf reloads only when the slide frame is currently showing a
					// ShelfFragment.
					Fragment mFragment = ((SlideFrameActivity)currentActivity).getmFragment();
					if(mFragment != null){ 
						if (mFragment instanceof ShelfFragment) {
							((ShelfFragment)mFragment).refresh();
						}
					}
				}
				
				if(currentActivity instanceof BaseActivityInterface) {
					((BaseActivityInterface)currentActivity).dismissLoading();
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {			
			KephService service = new KephService(getApplicationContext());
			// The list is read fresh from the database, and each logon is handled in turn, one
			// library after another.
			ArrayList<KephLogon> logonList = Keph.sharedKeph().getLogonManage().getLogonList(getApplicationContext());
			for(KephLogon logon:logonList){
				String lib_id = logon.lib_id;
				String user_id = logon.user_id;
				String user_passwd = logon.user_passwd;
				// The sync id is unique_id when it has non-blank text, otherwise user_id. For
				// example, a unique_id of "  " trims to empty, so user_id is used.
				String syncId = (logon.unique_id != null && logon.unique_id.trim().length() > 0) ? logon.unique_id : user_id;

				// Local books for the library are restored before the server sync runs for the
				// same account.
				service.restoreBookForLibrary(lib_id, user_id);
				service.syncUserBook(lib_id, user_id, user_passwd, syncId);
			}
			
			return null;
		}	
		
	}
}
