/*
 * Reads device state for an Android app: the telephony and connectivity system services, display
 * metrics, internal and external storage capacity, screen size class, and whether su or superuser
 * files exist. The instance methods use the Context given to the constructor. The constructor also
 * fetches the TelephonyManager once, for the operator, country and roaming queries. The other
 * helpers are static and take a Context only where they need one. getNetwork feeds
 * isNetworkAlived, which the HTTP wrapper in this package calls before each request.
 */
package kr.co.beltevan.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class BFADevice {
	/**
	 * Network kinds returned by getNetwork, each with a short string label from getValue; ERROR
	 * marks a failed lookup rather than a network type.
	 */
	public enum NetWork {
		WIFI("wifi"),
		MOBILE("3g"),
		WIMAX("4g"),
		ERROR("permission"),
		NONE("none");
		
		private String value;
		
		NetWork(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	private Context mContext;
	private TelephonyManager tm;
	
	public BFADevice(Context context) {
		mContext = context;
		
		tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static BFADevice device(Context context) {
		return new BFADevice(context);
	}
	
	/**
	 * An operator name that is null or empty comes back as "none", so callers never get an empty
	 * string here.
	 */
	public String getNetworkOperatorName() {
		String netOperator = tm.getNetworkOperatorName();
		
		if (netOperator == null || netOperator.equals(""))
			netOperator = "none";
		
		return netOperator;
	}
	
	public String getSimCountryIso() {
		return tm.getSimCountryIso();
	}
	
	public boolean isNetworkRoaming() {
		return tm.isNetworkRoaming();
	}
	
	public String getLanguage() {
		return mContext.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * No active network maps to NONE, and so does an active network whose type is not Wi-Fi,
	 * mobile or WiMAX. Any exception thrown during the lookup maps to ERROR.
	 */
	public NetWork getNetwork() {
		NetWork network;
		
		try {
			ConnectivityManager cm =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (cm.getActiveNetworkInfo() != null) {
				NetworkInfo nm = cm.getActiveNetworkInfo();
				
				network = nm.getType() == ConnectivityManager.TYPE_WIFI ? NetWork.WIFI :
						  nm.getType() == ConnectivityManager.TYPE_MOBILE ? NetWork.MOBILE :
						  nm.getType() == ConnectivityManager.TYPE_WIMAX ? NetWork.WIMAX : NetWork.NONE;
			} else {
				network = NetWork.NONE;
			}
			
		} catch (Exception e) {
			network = NetWork.ERROR;
		}
		
		return network;
	}
	
	/**
	 * True only for WIFI, MOBILE or WIMAX, so a missing network and a failed lookup both count as
	 * offline.
	 */
	public boolean isNetworkAlived() {
		NetWork net = getNetwork();

		if (net != NetWork.ERROR && net != NetWork.NONE)
			return true;

		return false;
	}
	
	public DisplayMetrics getDisplay() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		
		display.getMetrics(metrics);
		
		return metrics;
	}
	
	public static boolean isExternalMemoryAvailable() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		
		return false;
	}
	
	/**
	 * Block size and count are held in longs so the product cannot overflow int: 4096-byte blocks
	 * times 1,000,000 blocks gives 4,096,000,000 bytes, which is above the int maximum.
	 */
	public static long getTotalInternalMemorySize() {
	    File file = Environment.getDataDirectory();
	    StatFs stat = new StatFs(file.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    
	    return totalBlocks * blockSize;
	}
	
	public static long getAvailableInternalmemorySize() {
	    File file = Environment.getDataDirectory();
		StatFs stat = new StatFs(file.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    
	    return availableBlocks * blockSize;
	}

	/**
	 * Returns -1 instead of a size when external storage is not mounted; the available-size method
	 * below follows the same rule.
	 */
	public static long getTotalExternalMemorySize() {
		if (isExternalMemoryAvailable()) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			
			return totalBlocks * blockSize;
		}
		
		return -1;
	}
	
	public static long getAvailableExternalMemorySize() {
		if (isExternalMemoryAvailable()) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			return availableBlocks * blockSize;
		}
		
		return -1;
	}
	
	/**
	 * DIP values are scaled by the display density and the result is truncated to int: 11 dip at
	 * density 1.5 gives 16.5, which becomes 16 px.
	 */
	public static int dip2px(Context context, int dip) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
	}
	
	public static int px2dip(Context context, int px) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		// The pixel value is divided by the display density; the result is truncated to int.
		return (int) (px / metrics.density);
	}
	
	/**
	 * Keeps only the size bits of screenLayout, so LARGE and XLARGE screens count as tablets while
	 * SMALL and NORMAL do not.
	 */
	public static boolean isTablet(Context context) {
		Configuration cfg = context.getResources().getConfiguration();

		return (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * True if any one of the four su or superuser paths exists; an exception while checking leaves
	 * the result false.
	 */
	public static boolean isRooting() {
		boolean isRoot = false;
		
		try {
			File bin_su = new File("/system/bin/su");
			File xbin_su = new File("/system/xbin/su");
			File sys_superuser = new File("/system/app/superuser.apk");
			File data_superuser = new File("/data/app/superuser.apk");
			
			if (bin_su.exists() || xbin_su.exists() ||
				sys_superuser.exists() || data_superuser.exists()) {
				isRoot = true;
			}

		} catch (Exception e) {
			// Ignore.
		}

		return isRoot;
	}
}
