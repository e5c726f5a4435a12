/*
 * Looks up this app's PackageInfo once at construction and answers version name, version code and
 * package name from it. If the lookup fails, the stack trace is printed and the getters fall back
 * to "none", 0 and the Context's own package name.
 */
package kr.co.beltevan.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BFARelease {
	public static boolean isLogEnabled = false;
	
	private Context mContext;
	private PackageInfo packageInfo;
	
	public BFARelease(Context context) {
		mContext = context;
		
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getVersionName() {
		return packageInfo == null ? "none" : packageInfo.versionName;
	}
	
	public int getVersionCode() {
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}
	
	public String getPackageName() {
		return packageInfo == null ? mContext.getPackageName() : packageInfo.packageName;
	}
}
