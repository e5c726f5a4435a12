/*
 * Static Android helpers for loading asset bitmaps, the clipboard, unit conversion, device and
 * package information, soft keyboard control, and dialogs or toasts that end an activity or the
 * process. Most methods stand alone, but bitmapDrawableFromAsset feeds bitmapDrawableFromStream,
 * and the id form of messageAndFinishActivity resolves its string and delegates. Several methods
 * take a View only to post work onto its UI queue. The quit helpers build their dialog or toast in
 * an AsyncTask's onPostExecute.
 */
package udk.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.InputStream;
import java.io.Serializable;

import udk.android.code.KeepName;

@KeepName
public class SystemUtil implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * When set, isNookColor returns true regardless of the device fields.
	 */
	public static boolean FORCE_TO_NOOK_COLOR = false;
	
	public static final boolean THEME_LIGHT = true;
	
	public static  BitmapDrawable bitmapDrawableFromAsset(Context context, String assetUrl){
		BitmapDrawable bitmapDrawable = null;
		
		try {
			// An asset that cannot be opened is logged, and the method returns null.
			InputStream is = context.getAssets().open(assetUrl);
			bitmapDrawable = bitmapDrawableFromStream(context, is);
		} catch(Exception e){
			LogUtil.e(e);
		}
		
		return bitmapDrawable;
	}
	
	public static  BitmapDrawable bitmapDrawableFromStream(Context context, InputStream is){
		return new BitmapDrawable(context.getResources(), is);
	}
	
	public static void copyToClipboardAndToast(final View view, final String copyingText, final String message){
		ClipboardManager clipboardManager = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(copyingText);
		
		// The toast is posted to the view's queue so it shows on the UI thread. It is skipped when
		// AssignChecker.isAssigned rejects the message, but the copy still happens.
		if(AssignChecker.isAssigned(message)) view.post(new Runnable() {
			public void run() {
				Toast.makeText(view.getContext(), message , Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static  int dipToPixel(final Context context, final int dip){
        // Scales by display density and truncates: at density 1.5, 3 dip is 4.5 px and returns 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
	
	public static void executeAfterInitVeiw(final View view, final Runnable runnable){
		Thread t = new Thread(){
			public void run() {
				// Polls every 100 ms until the view has a height, then runs the runnable on this
				// daemon thread, not on the UI thread. A view that never gets a height keeps the
				// thread looping.
				while(view.getHeight() <= 0){
					try {
						Thread.sleep(100);
					} catch(Exception e){
						LogUtil.e(e);
					}
				}
				
				runnable.run();
			}
		};
		
		t.setDaemon(true);
		t.start();
	}
	
	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/** AndroidManifest.xml에서 정의된 Version값을 리턴한다. */
	public static int getApplicationVersionCode(Context context){
		// Stays -1 when the package manager cannot find this package.
		int versionCode = -1;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versionCode;
	} 
	
	public static  String getApplicationVersionName(Context context){
		// Stays null when the package is not found.
		String versionName = null;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versionName;
	}
	
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static  int getDeviceSDKVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public static  Display getDisplay(Context context){
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	public static  DisplayMetrics getDisplayMetrics(Context context){
		return context.getResources().getDisplayMetrics();
	}
	
	public static  float getDisplayMetricsDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int getMemoryClass(Activity activity){
		return ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	
	public static  Rect getResolution(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Gives the full display size in pixels as a Rect at the origin, taken from the resource
		// display metrics.
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
	
	@KeepName
	public static String getSignitureCharsString(Context context, String packageName){
		String signiture = null;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signature is returned, and any exception, such as an unknown package,
			// yields null.
			signiture = packageInfo.signatures[0].toCharsString();
		} catch (Exception e) {}
		
		return signiture;
	}
	
	public static String[] getSystemEnvironmentDescription(Activity activity){
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	
    	ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
    	        
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
       
    	// Builds one labeled line per item; the memory lines report the system's available bytes
    	// and this runtime's free and max heap.
    	String[] systemDesc = new String[] {
        	"## ANDROID ID : " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
        	"## SYSTEM AVAIL MEMORY : " + mi.availMem,
        	"## MEMORY : " + Runtime.getRuntime().freeMemory() + " / " + Runtime.getRuntime().maxMemory(),
        	"## MEMORY CLASS : " + activityManager.getMemoryClass(),
        	"## RESOLUTION : " + display.getWidth() + " * " + display.getHeight(),
        	"## DOWNLOAD FOLDER : " + Environment.getDownloadCacheDirectory(),
        	"## DEVICE SDK VERSION : " + Build.VERSION.SDK,
        	"## BOARD : " + Build.BOARD,
        	"## BRAND : " + Build.BRAND,
        	"## CPU_ABI : " + Build.CPU_ABI,
        	"## CPU_ABI2 : " + Build.CPU_ABI2,
        	"## DEVICE : " + Build.DEVICE,
        	"## DISPLAY : " + Build.DISPLAY,
        	"## FINGERPRINT : " + Build.FINGERPRINT,
        	"## HOST : " + Build.HOST,
        	"## ID : " + Build.ID,
        	"## MANUFACTURER : " + Build.MANUFACTURER,
        	"## MODEL : " + Build.MODEL,
        	"## PRODUCT : " + Build.PRODUCT,
        	"## TAGS : " + Build.TAGS,
        	"## TIME : " + Build.TIME,
        	"## TYPE : " + Build.TYPE,
        	"## USER : " + Build.USER,        	
        };
    	
    	return systemDesc;
    }
	
	public static void hideSoftInput(View view, ResultReceiver resultReceiver){
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0, resultReceiver);
	}
	
	public static  boolean isMips(){
		// Lower-cases the ABI, so "MIPS" and "mips64" both count.
		return Build.CPU_ABI != null && Build.CPU_ABI.toLowerCase().startsWith("mips");
	}
	
	public static  boolean isNookColor(){
		// && binds tighter than ||, so the forced flag alone is enough; otherwise the device must
		// be "zoom2" and the manufacturer one of the two listed.
		return FORCE_TO_NOOK_COLOR || "zoom2".equals(Build.DEVICE) && ("LogicPD".equals(Build.MANUFACTURER) || "BarnesAndNoble".equals(Build.MANUFACTURER));
	}
	
	public static void messageAndFinishActivity(final Activity activity, View view, final int messageStringId){
		// Resolves the string resource on the caller's thread, then delegates.
		SystemUtil.messageAndFinishActivity(activity, view, activity.getString(messageStringId));
	}
	
	public static void messageAndFinishActivity(final Activity activity, View view, final String message){
		view.post(new Runnable(){
			public void run(){
				// The dialog is not cancelable, so only the OK button closes it and finishes the
				// activity.
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK" , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).show();
			}
		});
	}
	
	public static void messageAndQuitApplication(final Context context, final String message){
		new AsyncTask<Object, Object, Object>(){
			// The background step does nothing; the dialog is built in onPostExecute, which
			// AsyncTask runs on the UI thread.
			protected Object doInBackground(Object... arg) {
				return null;
			}
			protected void onPostExecute(Object result) {
				new AlertDialog.Builder(context)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process, not just the activity.
							System.exit(0);
						}
					}).show();
			}
		}.execute(new Object());
	}
	
	public static void messageToastAndQuitApplication(final Context context, final String message, final long durationMs){
		new AsyncTask<Object, Object, Object>(){
			protected Object doInBackground(Object... arg) {
				return null;
			}
			protected void onPostExecute(Object result) {
				// The toast uses LENGTH_LONG whatever durationMs is, and the exit delay is timed
				// separately on a new thread.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				
				new Thread(){
					public void run() {
						try {
							Thread.sleep(durationMs);
						} catch(Exception e){
							LogUtil.d(e);
						}
						// Exits even if the sleep is interrupted, in which case it exits earlier
						// than durationMs.
						System.exit(0);
					}
				}.start();
			}
		}.execute(new Object());
	}
	
	public static  boolean needWhiteBackgroundForTheme(Context context){
		// Always returns false, and the context is not read.
		return false;
	}
	
	public static void showSoftInput(Context context){
		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard, so calling this while it is already shown can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void showSoftInput(View view, ResultReceiver resultReceiver){
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, resultReceiver);
	}
	
	@Deprecated
	public static void uiExecuteBackgroundWithProgressDialog(final Context context, final String message, final Runnable runnable, final Runnable postExecuteRunnable){
		// Must be called on the UI thread because it shows a dialog. The runnable then runs on a
		// new thread, and the dismissal plus postExecuteRunnable are posted back to the dialog's
		// decor view.
		final ProgressDialog dialog = ProgressDialog.show(context, null, message, true, false);
		
		new Thread(){
			public void run() {
				runnable.run();
				dialog.getWindow().getDecorView().post(new Runnable(){
					public void run() {
						dialog.dismiss();
						
						if(postExecuteRunnable != null)	postExecuteRunnable.run();
					}
				});
			}
		}.start();
	}
}
