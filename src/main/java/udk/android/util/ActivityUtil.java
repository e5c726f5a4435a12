/*
 * Static helpers that drive Android screens and other apps from a Context or Activity. They toggle
 * fullscreen and immersive window flags, and they build or fire intents to send mail, text and
 * files, open links, view files, and launch or look up installed packages. Most launchers wrap
 * startActivity in a catch that only logs through LogUtil, so a missing handler never reaches the
 * caller. viewBinaryFile and getUsableViewIntent instead check isIntentAvailable first and report
 * the outcome, taking the type from AndroidFileUtil.guessMimeType when none is given.
 * parseAndExecuteAURL turns an androidExec[...] string into a call to execute.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class ActivityUtil {
	/**
	 * Same text as the literal inside the regex in parseAndExecuteAURL; changing this constant
	 * alone does not change what that method parses.
	 */
	public static final String ANDROID_EXEC_URL_SCHEME = "androidExec";
	
	/**
	 * Reads the window's attribute flags, so it reflects setFullScreen, not the decor-view
	 * fullscreen flag set by the immersive helper.
	 */
	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
	
	public static void setFullScreen(Activity activity, boolean set) {
		// Passing the flag as both value and mask changes only the fullscreen bit and keeps every
		// other window flag.
		if(set) activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * SDK 19에서 SYSTEM_UI_FLAG_IMMERSIVE 사용여부 처리.
	 */
	@SuppressLint("NewApi")
	public static void setSystemUIimmersiveModeForSKD19(Activity activity, boolean set) {
		// Below KitKat nothing happens, and isSystemUIimmersiveModeForSDK19 then reports false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = activity.getWindow().getDecorView();
			// Turning on replaces the whole visibility with these six flags, dropping any others.
			// Turning off starts from the current flags and names only IMMERSIVE to BitUtil.unset,
			// so the fullscreen and hide-navigation bits are not part of that request.
			if(set) decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
			else decorView.setSystemUiVisibility(BitUtil.unset(decorView.getSystemUiVisibility(), View.SYSTEM_UI_FLAG_IMMERSIVE));
		}
	}
	
	@SuppressLint("NewApi")
	public static boolean isSystemUIimmersiveModeForSDK19(Activity activity) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
	}
	
	/**
	 * Starts an explicit component with the given action; any Throwable, such as no matching
	 * activity, is only logged, so the caller never learns of failure.
	 */
	public static void execute(Context context, String action, String packageName, String className) {
		try {
			Intent intent = new Intent(action);
			intent.setComponent(new ComponentName(packageName, className));
			context.startActivity(intent);
		} catch(Throwable t) {
			LogUtil.e(t);
		}
	}
	
	public static Intent getIntentForMarket(String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}
	
	/**
	 * 지정된 texted(url 포함)를 email body에 추가.
	 */
	public static void sendEmail(Context paramContext, String[] emails, String subject, String body) {
		try {
			Intent localIntent = new Intent("android.intent.action.SEND");
			// The message/rfc822 type narrows handlers to apps that accept mail messages; the keys
			// are the string values of Intent.EXTRA_EMAIL, EXTRA_SUBJECT and EXTRA_TEXT, and
			// EXTRA_EMAIL takes the recipient String array.
			localIntent.setType("message/rfc822");
			localIntent.putExtra("android.intent.extra.EMAIL", emails);
			localIntent.putExtra("android.intent.extra.SUBJECT", subject);
			localIntent.putExtra("android.intent.extra.TEXT", body);
			paramContext.startActivity(localIntent);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	public static void sendImageFile(Context context, File file) {
		try {
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			localIntent.setType("image/*");
			context.startActivity(localIntent);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	public static void sendBinaryFile(Context context, File file) {
		try {
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// Differs from sendImageFile only in the wildcard application type, which admits
			// receivers for any binary file.
			localIntent.setType("application/*");
			context.startActivity(localIntent);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	public static void sendPlainText(Context context, String text) {
		try {
			Intent localIntent = new Intent("android.intent.action.SEND");
			localIntent.putExtra("android.intent.extra.TEXT", text);
			localIntent.setType("text/plain");
			context.startActivity(localIntent);
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}

	public static void navigateLinkedURL(Context paramContext, String targetUrl, String errorMessage) {
		try {
			paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(targetUrl)));
		} catch (Exception e) {
			LogUtil.e("## THREATED ERROR " + e.getMessage(), e);
			try {
				// Second try for text without a usable scheme, such as a bare host name; the toast
				// appears only when both attempts fail and an error message was supplied.
				paramContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://" + targetUrl)));
			} catch (Exception e2) {
				LogUtil.e(e2);
				if(AssignChecker.isAssigned(errorMessage))
					Toast.makeText(paramContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean viewBinaryFile(Context paramContext, File paramFile, String contentType) {
		boolean ret = false;
		String contentTypeT = contentType;

		// An empty contentType falls back to the type guessed from the name, e.g. a.pdf gives
		// application/pdf.
		if(AssignChecker.isEmpty(contentType)) contentTypeT = AndroidFileUtil.guessMimeType(paramFile);
		Intent localIntent = new Intent("android.intent.action.VIEW");

		localIntent.setDataAndType(Uri.fromFile(paramFile), contentTypeT);

		// Resolving first makes an unhandled type return false instead of letting startActivity
		// throw.
		if(isIntentAvailable(paramContext, localIntent)) {
			paramContext.startActivity(localIntent);
			ret = true;
		}

		return ret;
	}
	
	public static boolean launchApplication(Context context, String packageName) {
		boolean launchOK = false;
		PackageManager pm = context.getPackageManager();
		try {
			// Null when the package is missing or has no launcher activity, which leaves launchOK
			// false.
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			if(intent != null) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(intent);
				launchOK = true;
			}
		} catch(Exception e) {
			LogUtil.e(e);
		}
		return launchOK;
	}
	
	public static boolean isPackageExisted(Context context, String targetPackage, int minVersion) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(PackageInfo packageInfo : packages) {
        	// True at the first package whose name matches and whose versionCode is at least
        	// minVersion, so minVersion 0 accepts any installed version.
        	if(packageInfo.packageName.equals(targetPackage) && packageInfo.versionCode >= minVersion) {
                return true;
            }
        }
        return false;
    }
	
	public static Intent getIntentForColorDict(String word, int height, int margin) {
		Intent intent = new Intent("colordict.intent.action.SEARCH");
		intent.putExtra("EXTRA_QUERY", word);
		intent.putExtra("EXTRA_FULLSCREEN", false);
		intent.putExtra("EXTRA_HEIGHT", height);
		intent.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
		intent.putExtra("EXTRA_MARGIN_LEFT", margin);
		intent.putExtra("EXTRA_MARGIN_TOP", margin);
		intent.putExtra("EXTRA_MARGIN_RIGHT", margin);
		intent.putExtra("EXTRA_MARGIN_BOTTOM", margin);
		return intent;
	}
	
	public static Intent getUsableViewIntent(Context context, File f, String contentType) {
		String tmpContentType;
		if(AssignChecker.isEmpty(contentType)) tmpContentType = AndroidFileUtil.guessMimeType(f);
		else tmpContentType = contentType;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), tmpContentType);
		// Returns null rather than an intent nothing can handle; the type is resolved as in
		// viewBinaryFile.
		if(isIntentAvailable(context, intent)) return intent;
		else return null;
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities declaring the default category, the ones an
		// implicit startActivity can reach.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size() > 0) return true;
		else return false;
	}
	
	public static String getImagePathFromUri(Activity activity, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row only; a null cursor or no rows gives null, while
		// a missing column makes getColumnIndexOrThrow throw.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if(cursor == null) return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if(!cursor.moveToFirst()) return null;
		return cursor.getString(column_index);
	}
	
	/**
	 * androidExec 스키마 형식을 분석해서 실행 처리함.
	 */
	public static void parseAndExecuteAURL(Context context, String rawUrl) {
		// Group 1 is the text between androidExec[ and the first closing bracket, since the lazy
		// .+? stops there; androidExec[a]b] yields a.
		String tmpContent = RegexUtil.findFirst(rawUrl, "androidExec\\[(.+?)\\]", 1);
		if(!AssignChecker.isEmpty(tmpContent)) {
			String action = RegexUtil.findParameterValue(tmpContent, "action");
			String packageName = RegexUtil.findParameterValue(tmpContent, "package");
			String className = RegexUtil.findParameterValue(tmpContent, "class");
			// execute runs only when AssignChecker does not treat the three values as empty;
			// otherwise the string is ignored without any message.
			if(!AssignChecker.isEmpty(new String[]{action, packageName, className})) execute(context, action, packageName, className);
		}
	}
}
