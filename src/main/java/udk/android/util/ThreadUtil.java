/*
 * Thread helpers for Android: choosing the UI thread or a background thread by comparing the
 * current Looper with the main Looper, waiting for a view's layout, listing threads, and running
 * work behind a progress indicator. uiBackgroundExecuteWithProgressDialog shows either a
 * ProgressDialog or, when one has been set with setCustomProgress, the shared CustomProgress. It
 * then runs the work on a new thread and goes back through checkAndRunOnUiThread to close the
 * indicator and run the follow-up.
 */
package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import udk.android.code.KeepName;

@KeepName
public class ThreadUtil
{
	public interface CustomProgress {
		public void onStart();
		public void onEnd();
	}
	
	/**
	 * A shared static hook; null means the default ProgressDialog is used.
	 */
	static CustomProgress customProgress;
	
	public static void asyncUiExecuteAfterViewLayouted(final View uiView, final Runnable uiRunnable){
		Thread t = new Thread(){
			public void run() {
				// Unlike the SystemUtil version, this waits for both width and height and hands
				// the runnable to the view's UI queue.
				while(uiView.getWidth() <= 0 || uiView.getHeight() <= 0){
					sleepQuietly(100);
				}
				
				uiView.post(uiRunnable);
			}
		};
		
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Runnable은 별도의 Thread를 만들어 실행된다. 
	 * 
	 * Run Runnable after the progress dialog is displayed completely 
	 */
	public static void backgroundExecuteWithProgressDialog(final Context context, final String message, final Runnable runnable, final Runnable postExecuteRunable){
		// uiBackgroundExecuteWithProgressDialog는 UI Thread에서 실행되기를 기대한다.
		checkAndRunOnUiThread(new Runnable(){
			public void run() {
				uiBackgroundExecuteWithProgressDialog(context, message, runnable, postExecuteRunable);
			}
		});
	}
	
	/** Runnable이 별도로 작성된 Thread임을 보장한다. */
	public static void checkAndRunOnBackgroundThread(Runnable runnable){
		Looper mainLooper = Looper.getMainLooper();
		// Off the main thread the runnable runs inline and synchronously; on it, a new thread runs
		// the runnable and this returns at once.
		if(mainLooper != Looper.myLooper()){
			runnable.run();	
		} else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Like checkAndRunOnBackgroundThread, but on the UI thread it waits for the new thread to end,
	 * so the caller sees the runnable's results when this returns.
	 */
	public static void checkAndRunOnBackgroundThreadWithJoin(Runnable runnable){
		if(Looper.getMainLooper() != Looper.myLooper()){
			runnable.run();
		} else {
			Thread t = new Thread(runnable);
			t.start();
			joinQuietly(t);
		}
	}
	
	/** 현재 UI Thread 에서 실행된다면 별도의 Runnable로 만들어 실행하고 join()한다. 현재 별도의 Thread에서 실행된다면  runnable.run() */
	public static void checkAndRunOnUiThread(Runnable runnable){
		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper == Looper.myLooper()){
			runnable.run();
		} else {
			
			// Posts without waiting, so off the UI thread this returns before the runnable runs.
			new Handler(mainLooper).post(runnable);
		}
	}
	
	/** 시스템에 등록된 모든 쓰레드들의 스택트레이스 */
	public static Map<Thread, StackTraceElement[]> getAllRunningThreadStackTrace(){
		return Thread.getAllStackTraces();
	}
	
	/** 현재 실행되고 있는 Thread 리턴 */
	public static  List<Thread> getAllRunningThreads() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}

		Thread[] threads = new Thread[root.activeCount()];
		// A filled array may have dropped threads, so it is doubled and enumerated again until
		// there is room; for example, 8 active threads filling 8 slots retry with 16. Unused slots
		// stay null and are skipped.
		while (root.enumerate(threads, true) == threads.length) {
			threads = new Thread[threads.length * 2];
		}
		
		List<Thread> activeThreads = new ArrayList<Thread>();

		for(int step = 0, len = threads.length; step < len; step++){
			if(threads[step] != null) activeThreads.add(threads[step]);
		}
		
		return activeThreads;
	}
	
	@KeepName
	public static  boolean isUiThread(){
		return Looper.getMainLooper() == Looper.myLooper();
	}
	
	public static void joinQuietly(Thread t){
		try {
			t.join();
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Setting custom <code>uiBackgroundExecuteWithProgressDialog</code>'s progress displaying method.
	 */
	public static void setCustomProgress(CustomProgress arg){
		customProgress = arg;
	}
	
	public static void sleepQuietly(long millisecond){
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
	}
	
	public static void uiBackgroundExecuteWithProgressDialog(final Context context, final String message, final Runnable runnable, final Runnable postExecuteRunable){
		// customProgress is read here for onStart and again later for onEnd, so it should not
		// change while the work runs.
		if(customProgress == null){
			// Showing the dialog needs the UI thread, which backgroundExecuteWithProgressDialog
			// arranges.
			final ProgressDialog dialog = ProgressDialog.show(context, null, message, true, false);
			
			new Thread(){
				public void run() {
					runnable.run();
					
					checkAndRunOnUiThread(new Runnable(){
						public void run() {
							dialog.dismiss();
							
							if(postExecuteRunable != null)	postExecuteRunable.run();
						}
					});
				}
			}.start();
		} else {
			customProgress.onStart();
			
			new Thread(){
				public void run() {
					runnable.run();
					
					checkAndRunOnUiThread(new Runnable(){
						public void run() {
							customProgress.onEnd();
							
							if(postExecuteRunable != null)	postExecuteRunable.run();
						}
					});
				}
			}.start();
		}
		
		
	}
	
	public static void waitQuietly(Object syncObj, long millisecond){
		try {
			// The caller must hold syncObj's monitor; only InterruptedException is caught here.
			syncObj.wait(millisecond);
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
	}

}
