/*
 * Static helpers shared across the app: string formatting for numbers, phone, card and dates;
 * Base64, URL and MD5 encoding; network, keyboard, display and device-model checks; deletion of
 * book files and storage-space checks; and rental-period logic over BookInfo and PurchaseInfo
 * records. Most methods are independent and keep no state. The exception is three static model
 * flags, which checkCrema sets from Build.MODEL and isCustomLargeModel reads, so checkCrema has to
 * run before those reads mean anything. Many formatting and parsing helpers catch their own
 * exceptions, log them, and return an empty string, null or false instead of throwing. Book
 * removal starts at DeleteBook, which fixes up a moved save path and then calls DeleteDir and
 * DeleteUndrmOrgFile.
 */
package com.garvirio.crema.module.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.security.Base64;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

/**
 * 기타 유틸 functions
 * 
 */

public class Utils {
	/**
	 * Log tag used by the formatting helpers; getSimpleName makes it "Utils".
	 */
	public static final String tag = Utils.class.getSimpleName();

	/**
	 * "####" shows no grouping and no fraction digits, so 1234.6 formats as "1235" under
	 * DecimalFormat's default half-even rounding.
	 */
	public static final DecimalFormat METER_FORMAT = new DecimalFormat("####");
	/**
	 * All three flags start false. Only checkCrema sets them, and it sets each one to true for one
	 * exact model string. Nothing in this class resets them.
	 */
	public static boolean isShine = false;
	public static boolean isTouch = false;
	public static boolean isCARTA = false;
	
	/**
	 * Patterns ending in .SSS include milliseconds. isUpdateContents parses download dates with
	 * DATE_FORMAT_DOWNLOAD_DATE and modification dates with DATE_FORMAT_CONTENTS_MOD_DATE, so the
	 * stored strings must match those patterns exactly or the comparison is skipped.
	 */
	public static final String DATE_FORMAT_CONTENTS_MOD_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT_LAST_READ_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT_DOWNLOAD_DATE = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_PURCHASE_LIST_RENT = "yyyy.MM.dd HH:mm";
	public static final String DATE_FORMAT_PURCHASE_LIST_BUY = "yyyy.MM.dd";
	public static final String DATE_FORMAT_REG_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * The Z letter writes a numeric offset such as +0900. getCurrentTimeStamp formats the current
	 * Seoul time with this pattern.
	 */
	public static final String DATE_FORMAT_RENT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String DATE_FORMAT_ORDER_DATE = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Checks only that something exists at the path, so a directory with that name also returns
	 * true.
	 */
	public static boolean checkLogoImageFile(String fileUrl) {
		File file = new File(fileUrl);
		return file.exists();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Queries the content URI and turns the MediaStore DATA column of the first row into a file
	 * Uri. The result is null when the resolver returns no cursor or the cursor has no rows.
	 */
	public static Uri getUriToPath(Context context, Uri _uri) {// 경로를 Uri형식으루로
		Uri uri = null;
		Cursor c = context.getContentResolver().query(_uri, null, null, null,
				null);
		if (c == null) return null;
		if (c.moveToNext()) {
			String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			uri = Uri.fromFile(new File(path));
		}
		c.close();
		return uri;
	}

	/**
	 * Passes a null title and the given message to MyProgressDialog.show; isCanceld is forwarded
	 * as the last argument.
	 */
	public static MyProgressDialog startProgress(Context context,
			String message, boolean isCanceld) {
		return MyProgressDialog.show(context, null, message, true,
				isCanceld);
	}

	public static void dismissProgress(MyProgressDialog dialog) {
		// A null dialog, or one that is no longer showing, is left untouched, so callers can call
		// this unconditionally.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Returns true when either the Wi-Fi or the mobile network reports connected. Each type is
	 * looked up separately and null-checked, because getNetworkInfo returns null for a network
	 * type the device lacks.
	 */
	@SuppressLint("MissingPermission")
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();
		boolean isMobileConn = false;
		
		// Wi-Fi only devices have no mobile network info
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobileConn = mobileInfo != null && mobileInfo.isConnected();
		
		return isWifiConn || isMobileConn;
	}

	public static void showInputFrom(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	public static void hideInputFrom(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the view's window token, so the view has to be attached to a
		// window for this to take effect.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static String getBase64encode(String content) {
		// getBytes and new String both use the platform default charset, so non-ASCII text
		// round-trips only when encoder and decoder run with the same default.
		return new String(Base64.encode(content.getBytes()));
	}

	public static String getBase64encode(byte[] content) {
		return new String(Base64.encode(content));
	}

	public static String getBase64decode(String content) {
		return new String(Base64.decode(content.toCharArray()));
	}

	public static String getBase64decode(byte[] content) {
		// The bytes are turned into a String and then into chars for the decoder, so the array
		// must hold Base64 text rather than raw data.
		return new String(Base64.decode((new String(content)).toCharArray()));
	}
	
	public static byte[] getBase64decode_bytes(String content) {
		// Returns the decoded bytes without converting them to a String, so binary payloads stay
		// intact.
		return Base64.decode(content.toCharArray());
	}

	/**
	 * Uses form encoding: a space becomes "+" and reserved characters become %XX of their UTF-8
	 * bytes. UTF-8 support is required on every Java platform, so the null return in the catch
	 * block does not occur in practice.
	 */
	public static String getURLEncode(String content) {
		String res = null;
		try {
			res = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reverses form encoding, so "+" becomes a space. A malformed % sequence throws
	 * IllegalArgumentException, which this catch block does not handle.
	 */
	public static String getURLDecode(String content) {
		String res = null;
		try {
			res = URLDecoder.decode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the versionName of this app's own package, or null if the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String version = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	public static String getPackageName(Context context) {
		String packageName = null;
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = i.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Pads the value to at least two digits: 5 becomes "05", 123 stays "123", and -5 becomes
	 * "-05".
	 */
	public static String getIplanFormat(int _iplan) {
		String ret = "";
		long iplan = _iplan;
		
		try {
			DecimalFormat df = new DecimalFormat("00");
			ret = df.format(iplan);
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return ret;
	}
	
	/**
	 * Same padding as the int overload, but the value is parsed from text first. Empty or
	 * non-numeric input is logged, and "" is returned.
	 */
	public static String getIplanFormat(String _iplan) {
		String ret = "";
		try {
			long digit = Long.parseLong(_iplan);
			DecimalFormat df = new DecimalFormat("00");
			ret = df.format(digit);
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return ret;
	}

	/**
	 * "00,00" sets a grouping size of 2 and a minimum of four integer digits, and the commas are
	 * then replaced by colons. So 5 becomes "00:05", 1234 becomes "12:34" and 12345 becomes
	 * "1:23:45". The digits are regrouped as they are, not converted from seconds, so 90 gives
	 * "00:90".
	 */
	public static String toTimeCountFormat(int _countTime) {
		String ret = "00:00";
		long countTime = _countTime;
		try {
			DecimalFormat df = new DecimalFormat("00,00");
			ret = df.format(countTime);
			ret = ret.replace(",", ":");
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return ret;
	}
	
	/**
	 * Groups by three with the default locale's grouping separator, so "1234567" becomes
	 * "1,234,567". Input that is not numeric, or that does not fit in a long, returns "".
	 */
	public static String toDecimalFormat(String str_digit) {
		
		String ret = "";
		try {
			long digit = Long.parseLong(str_digit);
			DecimalFormat df = new DecimalFormat("###,###,###");
			ret = df.format(digit);
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return ret;
	}
	
	/**
	 * Same grouping as the String overload; widening to long lets any int value be formatted.
	 */
	public static String toDecimalFormat(int _digit) {
		String ret = "";
		long digit = _digit;
		try {
			DecimalFormat df = new DecimalFormat("###,###,###");
			ret = df.format(digit);
		} catch (Exception e) {
			Log.e(tag, "toDecimalFormat", e);
		}
		return ret;
	}
	
	/**
	 * @param str_digit 정수
	 * @return 전화번호 형태의 포매팅된 문자열
	 */
	public static String toPhoneFormat(String str_digit){
		
		// Dashes are removed and the remaining digits parsed as a long, which drops leading zeros,
		// so the code puts one "0" back afterwards. DecimalFormat uses only the last group size,
		// so all three patterns group by four from the right. For example, "010-1234-5678" gives
		// 1012345678, then "10-1234-5678", then "010-1234-5678". "0212345678" comes out as
		// "02-1234-5678".
		String ret = "";
		
		String s = str_digit.replaceAll("-", "");
		try {
			long digit = Long.parseLong(s);
			DecimalFormat df = null;
			if (s.length() <= 8) {
				df = new DecimalFormat("####,####");
			} else if (s.length() <= 10) {
				df = new DecimalFormat("###,###,####");
			} else if (s.length() > 10) {
				df = new DecimalFormat("####,####,####");
			}
			
			ret = df.format(digit);
			ret = ret.replace(",", "-");
			
			// Only one zero is restored, so input that starts with "00" loses a digit.
			if (s.startsWith("0"))
				ret = "0" + ret;
		} catch (Exception e) {
			Log.e(tag, "toPhoneFormat", e);
		}
		return ret;
	}
	
	/** 카드번호 */
	public static String toCardNoFormat(String str_digit) {
		// Sixteen digits are formatted as four dash-separated groups, and then the second and
		// third groups are masked. "1234567812345678" becomes "1234-5678-1234-5678".
		// substring(4,10) is "-5678-" and substring(9,15) is "-1234-", giving
		// "1234-****-****-5678".
		String ret = "";
		try {
			long digit = Long.parseLong(str_digit);
			DecimalFormat df = new DecimalFormat("####,####,####,####");
			ret = df.format(digit);
			
			ret = ret.replace(",","-");
			
			String original1 = ret.substring(4, 10);
			String original2 = ret.substring(9, 15);
			
			ret = ret.replace(original1, "-****-");
			ret = ret.replace(original2, "-****-");
		} catch (Exception e) {
			Log.e(tag, "toCardNoFormat", e);
		}
		return ret;
	}
	
	/** 개인인증번호 */
	public static String toPrivateNoFormat(String str_digit) {
		String ret = "";
		try {
			// Masks the four characters found eight to five places from the end: "1234567890"
			// picks "3456" and returns "12****7890". Input shorter than eight characters throws
			// before ret is set, so "" is returned.
			String original = str_digit.substring(str_digit.length()-8,str_digit.length()-4);

			ret = str_digit.replace(original,"****");
		} catch (Exception e) {
			Log.e(tag, "toPrivateNoFormat", e);
		}
		return ret;
	}
	
	/** 주민번호 */
	public static String toJuminNoFormat(String str_digit) {
		String ret = "";
		try {
			// Replaces the last seven characters with seven asterisks, so "123456-1234567" becomes
			// "123456-*******". Input shorter than seven characters returns "".
			String original = str_digit.substring(str_digit.length()-7,str_digit.length());

			ret = str_digit.replace(original,"*******");
		} catch (Exception e) {
			Log.e(tag, "toJuminNoFormat", e);
		}
		return ret;
	}
	
	/** 핸드폰번호 */
	public static String toPhoneNoFormat(String str_digit) {
		String ret = "";
		try {
			// Replaces the last four characters with "****", so "010-1234-5678" becomes
			// "010-1234-****".
			String original = str_digit.substring(str_digit.length()-4,str_digit.length());

			ret = str_digit.replace(original,"****");
		} catch (Exception e) {
			Log.e(tag, "toPhoneNoFormat", e);
		}
		return ret;
	}

	/**
	 * Expects a 14-digit yyyyMMddHHmmss string and re-renders it with dashes and colons. Text that
	 * does not parse returns "".
	 */
	public static String toDateFormat(String str_date) {
		String ret = "";
		try {
			
			SimpleDateFormat org_format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = org_format.parse(str_date);
			
			SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			ret = new_format.format(date);
		} catch (Exception e) {
			Log.e(tag, "toDateFormat", e);
		}
		return ret;
	}
	
	/**
	 * Parses and formats in the device's default time zone, so the wall-clock time is carried over
	 * unchanged. A bad pattern or unparseable input returns "".
	 */
	public static String DateFormatChanger(String OriDate, String OriFormat, String ToFormat) {
		String ret = "";
		try {
			
			SimpleDateFormat org_format = new SimpleDateFormat(OriFormat);
			Date date = org_format.parse(OriDate);
			
			SimpleDateFormat new_format = new SimpleDateFormat(ToFormat);
			
			ret = new_format.format(date);
		} catch (Exception e) {
			Log.e(tag, "toDateFormat", e);
		}
		return ret;
	}
	
	/**
	 * Same input as toDateFormat, but the output drops the year and the seconds.
	 */
	public static String toDateFormat2(String str_date) {
		String ret = "";
		try {
			
			SimpleDateFormat org_format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = org_format.parse(str_date);
			
			SimpleDateFormat new_format = new SimpleDateFormat("MM-dd HH:mm");
			
			ret = new_format.format(date);
		} catch (Exception e) {
			Log.e(tag, "toDateFormat2", e);
		}
		return ret;
	}
	
	/**
	 * Puts a dot between every pair of characters, so "123" becomes "1.2.3" and "10" becomes
	 * "1.0". Empty input returns "".
	 */
	public static String toDottedVersionFormat(String inVersion) {
		String ret = "";
		String digit = "";
		int n = inVersion.length();
		for (int i=0; i<n; i++) {
			digit = inVersion.substring(i, i+1);
			if (i == n-1) {
				ret += digit;
			} else {
				ret += digit + ".";
			}
		}
		return ret;
	}
	
	/**
	 * Renders epoch milliseconds in the device's default time zone.
	 */
	public static String formatDateTimeToString(long longDate) {
		Date newDate = new Date(longDate);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(newDate);
	}
	
	public static String formatDateTimeToString(Date newDate) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(newDate);
	}
	
	public static String formatTodayToSimpleString(long longDate) {
		Date newDate = new Date(longDate);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(newDate);
	}
	
	/**
	 * Takes a 14-digit yyyyMMddHHmmss string and keeps only the date part; input that does not
	 * parse returns "".
	 */
	public static String formatTodayToSimpleString(String str_date) {
		String ret = "";
		try {
			
			SimpleDateFormat org_format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = org_format.parse(str_date);
			
			SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd");
			
			ret = new_format.format(date);
		} catch (Exception e) {
			Log.e(tag, "toCardNoFormat", e);
		}
		return ret;
	}
	
	/**
	 * Gives the 14-digit form that toDateFormat and the other String parsers here accept.
	 */
	public static String formatDateTimeToNospaceString(long longDate) {
		Date newDate = new Date(longDate);
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(newDate);
	}
	
	public static String formatDateTimeToNospaceString(Date newDate) {
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(newDate);
	}
	
	public static String formatTodayToNospaceSimpleString(long longDate) {
		Date newDate = new Date(longDate);
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(newDate);
	}
	
	public static String formatDateString(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}
	
	// 최상단에 현재 앱이 실행중인지 판단
	public static boolean checkAppRunning(Context context) {
		
		// Looks at up to 20 running tasks and returns true as soon as any task's top activity
		// class name contains this package name. Matching is by substring, not equality. On newer
		// platform versions getRunningTasks reports only the caller's own tasks.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> RunList = am.getRunningTasks(20);
		ComponentName cn;
		String cName;
		boolean isAppRunning = false;
		int i;
		String packageName = context.getPackageName();
		for (i = 0; i < RunList.size(); i++) {
			cn = RunList.get(i).topActivity;
			cName = cn.getClassName();
			if (cName.contains(packageName)) {
				isAppRunning = true;
				break;
			}
		}
		
		return isAppRunning;
	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it with the default
	 * charset. A missing asset throws IOException to the caller.
	 */
	public static String readText(Context context, String file) throws IOException {
		InputStream is = context.getAssets().open(file);
		int size = is.available();
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		return new String(buffer);
	}
	
	/**
	 * Caps badge text: "100" and above become "99+", "42" is returned unchanged, and non-numeric
	 * text is returned as given.
	 */
	public static String cutCountText(String count) {
		try {
			if (Integer.parseInt(count) >= 100) {
				count = "99+";
			}
		} catch (NumberFormatException e) {
		}
		return count;
	}

	public static String getTimestempFormat() {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss"); 
		Calendar c = Calendar.getInstance();
		return sd.format(c.getTime());
	}

	/**
	 * Counts both large and xlarge screen layouts as tablets; a null context gives false.
	 */
	public static boolean isTablet(Context context) {
		return (context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	/**
	 * Returns true only after checkCrema has matched one of its three models.
	 */
	public static boolean isCustomLargeModel(){
		return isShine||isTouch||isCARTA;
	}
	
	public static boolean isAvailableBookPath(String path){
		File f = new File(path);
		return f.exists();
	}
	
	/**
	 * If savePath no longer exists, the file name is tried under the current book base path, and
	 * info.savePath is updated in place when that path exists, so the caller sees the change. DRM
	 * types "2" and "3" also remove the extract path. Other types remove the unprotected copies
	 * when contentsType is set. Finally, the book's EPUB config file and its cached thumbnail are
	 * deleted.
	 */
	public static void DeleteBook(BookInfo info){
		
		if(!isAvailableBookPath(info.savePath)){
			
			int index = info.savePath.lastIndexOf("/");
			
			if(index != -1){
				// The file name is appended directly with no separator, so the base path is
				// expected to end with one. For example, "/old/dir/book1" becomes the base path
				// followed by "book1".
				String movedPath = Const.getBookBasePath() + info.savePath.substring(index + 1);
				
				if(isAvailableBookPath(movedPath))
					info.savePath = movedPath;
			}
				
		}
		
		// drmType is compared with equals on the field itself, so it must be non-null.
		if(info.drmType.equals("2") || info.drmType.equals("3")){
			DeleteDir(info.savePath);
			DeleteDir(info.getExtractPath());
		}
		else{
			DeleteDir(info.savePath);
			if(info.contentsType != null){
				DeleteUndrmOrgFile(info);
			}				
		}
		
		// Epub Config 파일 삭제
		File fileDir = new File(Const.EPUB_CONFIG_DIR, info.uniqueId + Const.EPUB_CONFIG_EXT);
		if(fileDir.exists()) {
			fileDir.delete();
		}
		
		// The thumbnail is found by the path SharedPath.generateHashPathFromDir derives from the
		// thumbnail URL, so it must match the path used when the thumbnail was stored.
		File thumbnail = new File(SharedPath.generateHashPathFromDir(info.thumbnailUrl, Const.getThumbnailPath()));
		if(thumbnail.exists()) {
			thumbnail.delete();
		}
	}
	
	/**
	 * Wraps the path and type in a temporary BookInfo so that both overloads share one
	 * implementation.
	 */
	public static void DeleteUndrmOrgFile(String path,String contentType){
		BookInfo info = new BookInfo();
		info.savePath  = path;
		info.contentsType = contentType;
		DeleteUndrmOrgFile(info);
	}
	
	// Removes <savePath>.<contentsType> and <parent of savePath>/UNDRM/<last directory>
	public static void DeleteUndrmOrgFile(BookInfo info){
		String bookPath = info.savePath;
		if(TextUtils.isEmpty(bookPath)) return;
		
		DeleteDir(bookPath + "." +info.contentsType);
				
		
		// index > 0 skips the UNDRM step for a bare name or a path whose only slash is at the
		// start. For example, savePath "/sd/books/abc" with type "epub" deletes
		// "/sd/books/abc.epub" and "/sd/books/UNDRM/abc".
		int index = bookPath.lastIndexOf("/");
		if(index > 0){
			String lastDirectory = bookPath.substring(index + 1, bookPath.length());
			String orgPath = bookPath.substring(0, index) + "/UNDRM/"+ lastDirectory;
			DeleteDir(orgPath);
		}
		
	}
	
	/**
	 * Deletes depth-first: files are removed directly, and each subdirectory is removed with its
	 * contents through the one-argument overload. The root itself is removed only when deleteRoot
	 * is true. For a plain file, listFiles returns null, so only the root delete applies. Failed
	 * deletes are ignored, and a null path returns immediately.
	 */
	public static void DeleteDir(String path,boolean deleteRoot){
		if(path == null) return;
		File dir = new File(path);
		if(dir != null){
			File[] childFileList = dir.listFiles();
			if(childFileList != null) {
				for(File childFile : childFileList)
				{
					if(childFile != null) {
						if(childFile.isDirectory()) {
							DeleteDir(childFile.getAbsolutePath());     //하위 디렉토리 루프 
						}
						else {
							childFile.delete();    //하위 디렉토리 파일 삭제 
						}
					}		
				}
			}
			if(deleteRoot) dir.delete();                 //root 삭제
		}
	}
	
	public static void DeleteDir(String path){
		DeleteDir(path,true);
	}
	
	/**
	 * Build.MODEL must match exactly. At most one flag is set per call, and any other model leaves
	 * all three unchanged.
	 */
	public static void checkCrema(){
		if(Build.MODEL.equals("soltetor_crema"))
			isTouch = true;
		else if(Build.MODEL.equals("CREMA-0610L"))
			isShine = true;
		else if(Build.MODEL.equals("CREMA-0630L"))
			isCARTA = true;
	}
	
	public static boolean isUserBook(String StoreCode){
		// Compares against entry 5 of Const.STORE_CODES; because equals is called on the constant,
		// a null StoreCode returns false.
		return Const.STORE_CODES[5].equals(StoreCode);
	}
	
	/**
	 * Returns false only when chapter parses to a negative number, or when xpath does not contain
	 * "HTML" (case-insensitive). Any exception, such as a non-numeric chapter or a null xpath,
	 * returns true. So ("3", "/html/body") gives true, ("-1", anything) gives false and ("x",
	 * anything) gives true.
	 */
	public static boolean is3G(String chapter, String xpath){
		try{
			int ch = Integer.parseInt(chapter);
			if(ch < 0 || xpath.toUpperCase().indexOf("HTML") < 0)
				return false;
		}catch(Exception e){
			return true;
		}
		return true;
	}
	
	/**
	 * Sums file lengths recursively; directories add nothing of their own, only the lengths of the
	 * files beneath them.
	 */
	public static long getSize(File file){
		long size = 0;
		if(file.isDirectory()){			
			File[] files = file.listFiles();
			
			for(File f : files){
				size += getSize(f);
			}
			
		}else{
			size = file.length();
		}
		
		return size;
	}
	
	/**
	 * The save-location preference selects the volume: 1 is external, 2 is secondary and anything
	 * else is internal. Only the secondary choice queries the microSD directory; the other two
	 * query external storage. A missing directory returns false.
	 */
	public static boolean isAvailableDiskSpace(Context context,long bookSize){
		boolean result = false;
		
		JHPreferenceManager preferance = JHPreferenceManager.getInstance(context, "pref");
		int savePathIndex = preferance.getInt("key_save_path");
		
		String savePathString = "";
		
		if(savePathIndex == 1)
			savePathString = Const.BOOK_PATH_EXTERNAL;
		else if(savePathIndex == 2)
			savePathString =  Const.BOOK_PATH_SECANDARY;
		else
			savePathString = Const.BOOK_PATH_INTERNAL;
		
		StatFs stat = null;
		
		if(savePathString.equals(Const.BOOK_PATH_SECANDARY)){
			File file = new File(StorageUtil.getMicroSDCardDirectory(context));
			
			if(file.exists())
				stat = new StatFs(StorageUtil.getMicroSDCardDirectory(context));
			else
				return false;
		}else{
			File file = new File(Environment.getExternalStorageDirectory().getPath());
			
			if(file.exists())
				stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			else
				return false;	
		}
		
	    long availableBlocks = stat.getAvailableBlocks();          
	    long blockSize = stat.getBlockSize();

	    // Both factors are longs, so the product does not overflow int. For example, 1000 blocks
	    // of 4096 bytes gives 4,096,000 bytes, which is at least 4,000,000, so the result is true.
	    // Free space exactly equal to bookSize also counts as enough.
	    if (availableBlocks*blockSize >= bookSize)
	    	result = true;

	    return result;
	}
	
	/**
	 * Builds the rental window from the purchase dates. It returns a "not started" or "expired"
	 * resource string when the current time lies outside that window. Otherwise, it returns Korean
	 * text with the two largest units remaining. Any parse failure or null field falls through to
	 * the rent_date_error string.
	 */
	public static String getRentRemainDate(Context con,PurchaseInfo purchaseInfo) {

		String remainDate = "";
		
		try {
			DateTime nowTime = new DateTime();
			DateTime rentStartTime = new DateTime(purchaseInfo.rentStartDate);
			DateTime rentEndTime = new DateTime(purchaseInfo.rentEndDate);
			
			//정기대여 만료일 30일 처리.
			if(purchaseInfo.saleType.equals("3")){
				// For sale type "3", the end is capped at 30 days after bookclubEndDate when that
				// is earlier. In Joda, a null argument to new DateTime means now, so a missing
				// bookclubEndDate caps the end at 30 days from the current time.
				DateTime bookclubEndDate = new DateTime(purchaseInfo.bookclubEndDate).plusDays(30);
				if(bookclubEndDate.isBefore(rentEndTime))
					rentEndTime = bookclubEndDate;
			}
			
			// Joda Durations can be negative, which is how the two checks below detect "before
			// start" and "after end".
			Duration durationNowEnd = new Duration(nowTime, rentEndTime);
			Duration durationStartNow = new Duration(rentStartTime, nowTime);
			
			// 대여 시작일보다 현재가 이전
			if (durationStartNow.getStandardSeconds() < 0) {
				remainDate = con.getString(R.string.rent_date_disable);
			}
			//대여일이 지난 경우
			else if (durationNowEnd.getStandardSeconds() < 0) { 
				remainDate = con.getString(R.string.remain_date_over);
			} 
			else {//대여일이 남았는데 1년 1개월 하루
				// yearMonthDayTime has no weeks field, so 10 days stays as 10 days instead of 1
				// week and 3 days.
				Period period = new Period(nowTime, rentEndTime, PeriodType.yearMonthDayTime());
				int years = period.getYears();
				int months = period.getMonths();
				int days = period.getDays();
				int hours = period.getHours();
				int minutes = period.getMinutes();
				
				// Shows only the largest non-zero unit and the one after it. For example, 0 years,
				// 0 months, 3 days and 4 hours gives "3일 4시간 남음", and 5 hours 7 minutes gives "5시간
				// 7분 남음".
				if(years > 0)
					remainDate = String.format("%d년 %d개월 남음", years, months);
				else if(months > 0)
					remainDate = String.format("%d개월 %d일 남음", months, days);
				else if(days > 0)
					remainDate = String.format("%d일 %d시간 남음", days, hours);
				else
					remainDate = String.format("%d시간 %d분 남음", hours, minutes);
			}
			
		} catch (Exception e) {
			Log.e("ebook", "getRentRemainDate : " + e.toString());
			remainDate = con.getString(R.string.rent_date_error);
		}
		
		return remainDate;
	}
	
	/**
	 * Returns true for sale types "2" or "3" when both end dates are non-empty and differ as
	 * strings. Any textual difference counts, whether the date moved later or earlier. A null
	 * saleType or rentEndDate on either record throws NullPointerException, which is caught,
	 * logged, and turned into false.
	 */
	public static boolean isExtendRentDate(BookInfo bookInfo,PurchaseInfo purchaseInfo){
		
		try {
			// 대여, 정기대여 & rendEndDate 연장되었을 경우
			if ((bookInfo.saleType.equals("2") || bookInfo.saleType.equals("3"))
					&& !TextUtils.isEmpty(bookInfo.rentEndDate)&& !TextUtils.isEmpty(purchaseInfo.rentEndDate)
					&& !bookInfo.rentEndDate.equals(purchaseInfo.rentEndDate)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.e("ebook", e.toString());
		}
		
		return false;
		
	}
	
	public static boolean isUpdateContents(BookInfo bookInfo,PurchaseInfo purchaseInfo){
		
		boolean isUpdateContents = false;
		
		try {
			// Both strings are parsed in the default zone with their own patterns. Contents count
			// as updated only when modification came strictly after download. If either string
			// fails to parse, the result is false.
			DateTime downloadDate = DateTime.parse(bookInfo.downloadDate, DateTimeFormat.forPattern(Utils.DATE_FORMAT_DOWNLOAD_DATE));
			DateTime contentModDate = DateTime.parse(purchaseInfo.contentsModDate, DateTimeFormat.forPattern(Utils.DATE_FORMAT_CONTENTS_MOD_DATE));
			
			isUpdateContents = downloadDate.isBefore(contentModDate);
		} catch (Exception e) {
			Log.e("ebook", e.toString());
		}
		return isUpdateContents;
	}
	
	public static boolean isAvailableRent(PurchaseInfo purchaseInfo){
		
		boolean result = false;
		try {
			// DateTime.parse uses the strict ISO parser, unlike the new DateTime(Object) used in
			// getRentRemainDate. Unparseable dates therefore make this return false.
			DateTime rentStartTime = DateTime.parse(purchaseInfo.rentStartDate);
			DateTime rentEndTime = DateTime.parse(purchaseInfo.rentEndDate);
			DateTime nowTime = DateTime.now();
			
			//정기대여 만료일 30일 처리.
			if(purchaseInfo.saleType.equals("3")){
				DateTime bookclubEndDate = new DateTime(purchaseInfo.bookclubEndDate).plusDays(30);
				if(bookclubEndDate.isBefore(rentEndTime))
					rentEndTime = bookclubEndDate;
			}
			
			// Both bounds are exclusive, so exactly at the start or end instant the rental is
			// reported as unavailable.
			if(nowTime.isAfter(rentStartTime) && nowTime.isBefore(rentEndTime))
				result =  true;

		} catch (Exception e) {
			Log.e("ebook", "isAvailableRent : " + e.toString());
		}	
		
		return result;
	}
	
	public static boolean isRentType(PurchaseInfo purchaseInfo){
		// Types "2" and "3" are always rentals. Type "1" counts only when both rent dates are
		// non-empty. saleType must be non-null because nothing here catches the exception.
		return purchaseInfo.saleType.equals("2") || purchaseInfo.saleType.equals("3")
				|| (purchaseInfo.saleType.equals("1") && !TextUtils.isEmpty(purchaseInfo.rentStartDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate));
	}
	
	public static String getCurrentTimeStamp(){
	
		// Uses the Seoul zone no matter what the device zone is, so the output ends with that
		// zone's offset, for example +0900.
		DateTime now = DateTime.now(DateTimeZone.forID("Asia/Seoul"));
		return now.toString(DateTimeFormat.forPattern(Utils.DATE_FORMAT_RENT));
		
	}
	
	public static String getLastReadDate(){
		// Same fixed zone as getCurrentTimeStamp, but with milliseconds and no offset in the text.
		DateTime now = DateTime.now(DateTimeZone.forID("Asia/Seoul"));
		return now.toString(DateTimeFormat.forPattern(Utils.DATE_FORMAT_LAST_READ_DATE));	
	}
	
	public static String getUndrmErrormessage(Context context, String hexErrorCode){
		// The prefix upper-cases the code, so "c1120001l" becomes "[0xC1120001L]" and the matching
		// resource message is appended. All comparisons ignore case. A code that matches no branch
		// returns the raw code alone, with no brackets.
		String message = String.format("[0x%s]", hexErrorCode.toUpperCase());
		
		if (hexErrorCode.equalsIgnoreCase("C1120C00L") 
			|| hexErrorCode.equalsIgnoreCase("01120C00L")
			|| hexErrorCode.equalsIgnoreCase("C1120C01L")
			|| hexErrorCode.equalsIgnoreCase("C1120C02L")
			|| hexErrorCode.equalsIgnoreCase("C1120C03L")
			|| hexErrorCode.equalsIgnoreCase("C1120C04L")
			|| hexErrorCode.equalsIgnoreCase("C1120C05L")
			|| hexErrorCode.equalsIgnoreCase("C1120C06L")
			|| hexErrorCode.equalsIgnoreCase("C1120C07L")
			|| hexErrorCode.equalsIgnoreCase("C1120C08L")
			|| hexErrorCode.equalsIgnoreCase("C1120C09L")
			|| hexErrorCode.equalsIgnoreCase("C1120C0AL")){
			
			message += context.getString(R.string.Error_drm_message03);
		}
		else if(hexErrorCode.equalsIgnoreCase(Integer.toHexString(4) + "L")
		 || hexErrorCode.equalsIgnoreCase(Integer.toHexString(1) + "L")
		 || hexErrorCode.equalsIgnoreCase(Integer.toHexString(2) + "L")
		 || hexErrorCode.equalsIgnoreCase(Integer.toHexString(3) + "L")
		){
			message += context.getString(R.string.need_check_network);
		}
		else if(hexErrorCode.equalsIgnoreCase("C1120001L")){
			message += context.getString(R.string.C1120001L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120002L")){
			message += context.getString(R.string.C1120002L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120003L")){
			message += context.getString(R.string.C1120003L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120004L")){
			message += context.getString(R.string.C1120004L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120005L")){
			message += context.getString(R.string.C1120005L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120006L")){
			message += context.getString(R.string.C1120006L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120007L")){
			message += context.getString(R.string.C1120007L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120008L")){
			message += context.getString(R.string.C1120008L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120009L")){
			message += context.getString(R.string.C1120009L);
		}else if(hexErrorCode.equalsIgnoreCase("C112000AL")){
			message += context.getString(R.string.C112000AL);
		}else if(hexErrorCode.equalsIgnoreCase("C112000BL")){
			message += context.getString(R.string.C112000BL);
		}else if(hexErrorCode.equalsIgnoreCase("C112000CL")){
			message += context.getString(R.string.C112000CL);
		}else if(hexErrorCode.equalsIgnoreCase("C112000DL")){
			message += context.getString(R.string.C112000DL);
		}else if(hexErrorCode.equalsIgnoreCase("C112000EL")){
			message += context.getString(R.string.C112000EL);
		}else if(hexErrorCode.equalsIgnoreCase("C112000FL")){
			message += context.getString(R.string.C112000FL);
		}
		//0x10~0x24
		else if(hexErrorCode.equalsIgnoreCase("C1120010L")){
			message += context.getString(R.string.C1120010L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120011L")){
			message += context.getString(R.string.C1120011L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120012L")){
			message += context.getString(R.string.C1120012L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120013L")){
			message += context.getString(R.string.C1120013L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120014L")){
			message += context.getString(R.string.C1120014L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120015L")){
			message += context.getString(R.string.C1120015L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120016L")){
			message += context.getString(R.string.C1120016L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120017L")){
			message += context.getString(R.string.C1120017L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120018L")){
			message += context.getString(R.string.C1120018L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120019L")){
			message += context.getString(R.string.C1120019L);
		}else if(hexErrorCode.equalsIgnoreCase("C112001AL")){
			message += context.getString(R.string.C112001AL);
		}else if(hexErrorCode.equalsIgnoreCase("C112001BL")){
			message += context.getString(R.string.C112001BL);
		}else if(hexErrorCode.equalsIgnoreCase("C112001CL")){
			message += context.getString(R.string.C112001CL);
		}else if(hexErrorCode.equalsIgnoreCase("C112001DL")){
			message += context.getString(R.string.C112001DL);
		}else if(hexErrorCode.equalsIgnoreCase("C112001EL")){
			message += context.getString(R.string.C112001EL);
		}else if(hexErrorCode.equalsIgnoreCase("C112001FL")){
			message += context.getString(R.string.C112001FL);
		}else if(hexErrorCode.equalsIgnoreCase("C1120020L")){
			message += context.getString(R.string.C1120020L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120021L")){
			message += context.getString(R.string.C1120021L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120022L")){
			message += context.getString(R.string.C1120022L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120023L")){
			message += context.getString(R.string.C1120023L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120024L")){
			message += context.getString(R.string.C1120024L);
		}
		else if(hexErrorCode.equalsIgnoreCase("C1120400L")){
			message += context.getString(R.string.C1120400L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120401L")){
			message += context.getString(R.string.C1120401L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120402L")){
			message += context.getString(R.string.C1120402L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120403L")){
			message += context.getString(R.string.C1120403L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120404L")){
			message += context.getString(R.string.C1120404L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120405L")){
			message += context.getString(R.string.C1120405L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120406L")){
			message += context.getString(R.string.C1120406L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120407L")){
			message += context.getString(R.string.C1120407L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120408L")){
			message += context.getString(R.string.C1120408L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120409L")){
			message += context.getString(R.string.C1120409L);
		}else if(hexErrorCode.equalsIgnoreCase("C112040AL")){
			message += context.getString(R.string.C112040AL);
		}else if(hexErrorCode.equalsIgnoreCase("C112040BL")){
			message += context.getString(R.string.C112040BL);
		}else if(hexErrorCode.equalsIgnoreCase("C112040CL")){
			message += context.getString(R.string.C112040CL);
		}
		else if(hexErrorCode.equalsIgnoreCase("C1120800L")){
			message += context.getString(R.string.C1120800L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120801L")){
			message += context.getString(R.string.C1120801L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120802L")){
			message += context.getString(R.string.C1120802L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120803L")){
			message += context.getString(R.string.C1120803L);
		}else if(hexErrorCode.equalsIgnoreCase("C1120808L")){
			message += context.getString(R.string.C1120808L);
		}
		//0xFFFFFC18L
		else if(hexErrorCode.equalsIgnoreCase(Integer.toHexString(-1000) + "L")){
			message += context.getString(R.string.M112000FL);
		}
		else{
			// Overwrites the bracketed prefix, so unknown codes come back exactly as passed in.
			message = hexErrorCode;
		}
		
		return message;
	}
	
	/**
	 * True only for text that fits a 32-bit int: "2147483648" gives false, and null gives false
	 * because parseInt throws NumberFormatException.
	 */
	public static boolean isInteger(String number){
		boolean result = false;
		try{
			Integer.parseInt(number);
			result = true;
		}
		catch(Exception e){
			
		}
		
		return result;
	}
	
	public static boolean isGalaxyEdgeModel(){
		// Matching uses contains, so any model string that includes one of these prefixes also
		// matches.
		return Build.MODEL.contains("SM-G935")
				|| Build.MODEL.contains("SM-N915")
				|| Build.MODEL.contains("SM-N925L")
				|| Build.MODEL.contains("SM-G928");
	}
	
	/**
	 * The context must be an Activity because of the cast. On API 17 and later, the full physical
	 * size comes from getRealMetrics, unless the KEY_FULL_SCREEN preference (default true) is
	 * false, in which case the window metrics are returned. Older versions call getRawWidth and
	 * getRawHeight by reflection and fall back to getMetrics if that fails. For models matched by
	 * isGalaxyEdgeModel, the width is replaced by the window width in both paths.
	 */
	public static DisplayMetrics getRealDisplayMetrics(Context context){
		
		DisplayMetrics originMetrics = new DisplayMetrics();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getMetrics(originMetrics);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
			if(!JHPreferenceManager.getInstance(context, "pref").getBoolean("KEY_FULL_SCREEN", true)){
				// Returns the originMetrics object itself, so the caller gets the window metrics
				// rather than a copy.
				metrics = originMetrics;
				return metrics;
			}
			
		    display.getRealMetrics(metrics);
		    
		    //gelaxy edge 예외처리
		    if(isGalaxyEdgeModel()){
		    	metrics.widthPixels = originMetrics.widthPixels;
		    }
		} else {
		    try {
		        Method mGetRawH = Display.class.getMethod("getRawHeight");
		        Method mGetRawW = Display.class.getMethod("getRawWidth");
		        // Only width and height are filled on this path; the other fields of metrics are
		        // not set from the display.
		        metrics.widthPixels = (Integer) mGetRawW.invoke(display);
		        metrics.heightPixels = (Integer) mGetRawH.invoke(display);
		        
		        //gelaxy edge 예외처리
			    if(isGalaxyEdgeModel()){
			    	metrics.widthPixels = originMetrics.widthPixels;
			    }   
		        
		    } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException 
		    		| InvocationTargetException ignored) {
		    	display.getMetrics(metrics);
		    }
		}
		
		return metrics;
	}
	
	/**
	 * The array is sized from File.length, which is 0 for a missing file, so a missing path
	 * returns an empty array after the logged exception. The data is read with a single read call.
	 */
	public static byte[] readByte(String path){
		File file = new File(path);
		int size = (int)file.length();

		byte[] bytes = new byte[size];
		try {

			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		        
		
		return bytes;
	}
	
	/**
	 * Expects options filled by a bounds-only decode. Returns the largest power of two that keeps
	 * both halved dimensions, divided by it, above the request. For 4000x3000 with a request of
	 * 1000x750: halves are 2000 and 1500; at 1 both exceed the request, so the value doubles to 2;
	 * 1500/2 = 750 is not greater than 750, so the result is 2, decoding to 2000x1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	 
	    if (height > reqHeight || width > reqWidth) {
	 
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	 
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	 
	    return inSampleSize;
	}
	
	public static String streamToString(InputStream inputStream) {
	    BufferedReader r = null;
	    StringBuilder total = new StringBuilder();    
	    try {
	    	r = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
	        String line;
	        // Appends '\n' after every line, so "\r\n" endings become "\n" and the result always
	        // ends with a newline when any line was read. Read errors are swallowed, and whatever
	        // was read so far is returned. Closing the reader also closes the given stream.
	        while ((line = r.readLine()) != null) {
	            total.append(line).append('\n');
	        }
	    }  catch (Exception e) {
	    } finally {
	    	try {
	    		if (r != null)
	    			r.close();
	    	} catch (Exception e2) {}
	    }
	    return total.toString();
	}
	
	public static String getMD5String(String str) {
		String md5 = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			// getBytes uses the default charset, so the same text can hash differently on
			// platforms with other defaults.
			md.update(str.getBytes());
			byte[] byteData = md.digest();
			
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two,
				// preserving leading zeros: 0x0a becomes "10a" and then "0a". The result is 32
				// lowercase hex characters.
				sb.append(Integer.toString((byteData[i] & 0xFF) + 0x100, 16).substring(1));
			}
			
			md5 = sb.toString();
			
		} catch (NoSuchAlgorithmException e) {
			Log.e("ebooktest", e.toString());
		}
		
		return md5;
	}
	
	// Device serial number from system properties, falling back to Build.SERIAL
	public static String getDeviceSerialNumber() {
		String serialNumber = null;
		
		try {
		    // SystemProperties is a hidden platform class reached by reflection; the receiver
		    // passed to invoke is ignored because get is static. The two property keys are tried
		    // in order, and an empty value counts as missing.
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class, String.class);
		    serialNumber = (String) (get.invoke(c, "sys.serialnumber", ""));
		    
		    if (TextUtils.isEmpty(serialNumber)) {
		    	serialNumber = (String) (get.invoke(c, "ril.serialnumber", ""));
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		if (TextUtils.isEmpty(serialNumber)) {
			serialNumber = Build.SERIAL;
		}
		return serialNumber;
	}
	
	/**
	 * version비교 함수
	 * return값이 0이면 두 값은 같은 값
	 * 0보다 크면: currentVersion 이 lastVersion보다 더 높은 버전
	 * 0보다 작으면: lastVersion 가 currentVersion 보다 더 높은 버전
	 */
	public static int compareVersion(String currentVersion, String lastVersion){			
		
		// Each dot-separated segment is compared as a number. When the first segments match, the
		// rest after the first dot is compared recursively. A missing remainder counts as "0", so
		// "2.1" against "2" compares "1" with "0" and returns a positive value.
		int result = Integer.compare(Integer.parseInt(currentVersion.split("\\.")[0]), Integer.parseInt(lastVersion.split("\\.")[0]));
		
		// Segments compare numerically, not as text: "1.10" against "1.9" recurses to "10" against
		// "9" and returns a positive value. "2.0" against "2" recurses to "0" against "0" and
		// returns 0. A non-numeric segment throws NumberFormatException to the caller.
		if(result == 0){
			// When neither string has a dot left and the segments are equal, recursion stops with
			// 0.
			if(currentVersion.lastIndexOf(".") < 0 && lastVersion.lastIndexOf(".") < 0)
				result = 0;
			else{
				String c = currentVersion.indexOf(".") < 0? "0" : currentVersion.substring(currentVersion.indexOf(".") + 1, currentVersion.length());
				String l = lastVersion.indexOf(".") < 0? "0" : lastVersion.substring(lastVersion.indexOf(".") + 1,lastVersion.length());
				result = compareVersion(c,l);
			}
		}
		return result;
	}
	/**
	 * Maps a few exact Build.MODEL values to a display name and returns null for any other model.
	 */
	public static String getGalaxyModelName(){
		
		if(Build.MODEL.equals("SM-T720")|| Build.MODEL.equals("SM-T725N")|| Build.MODEL.equals("SM-T725"))
			return "Galaxy Tab S5e";
		else if(Build.MODEL.equals("SM-T510")|| Build.MODEL.equals("SM_T515N"))
			return "Galaxy Tab A 10.1";
		else
			return null;
		
	}
	
	/**
	 * Clears the UNDRM temporary folder under the book base path, the cache folder and the
	 * thumbnail folder. DeleteBook removes single thumbnails from that same folder.
	 */
	public static void deleteTempData() {
		File tempDownloadDirectory = new File(Const.getBookBasePath() + "UNDRM/");
		FileUtils.deleteDirectory(tempDownloadDirectory);
		
		File tempImageDownloadDirectory = new File(Const.getCachePath());
		FileUtils.deleteDirectory(tempImageDownloadDirectory);

		File imageThumbnailDirectory = new File(Const.getThumbnailPath());
		FileUtils.deleteDirectory(imageThumbnailDirectory);
	}
}
