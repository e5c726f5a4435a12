/*
 * Reads phone-line details (line number, device ID, SIM presence) from the telephony system
 * service, and measures an activity's default display in pixels. Each static method fetches its
 * service or display afresh, so calls share no state except the log tag and can run in any order.
 */
package com.garvirio.crema.module.util.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.garvirio.crema.module.util.Log;

public class DeviceUtil {
    public static final String tag = DeviceUtil.class.getSimpleName();

    /**
     * Phone Number 가져오기 for 휴대폰 
     * @param context
     * @return
     */
    public static String getOwnerPhoneNumberFromRealPhone(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telManager.getLine1Number();
        String filter_str = "+82";
        // Rewrites a number that starts with +82 into local form, so "+821012345678" becomes
        // "01012345678". A null number, or one with another prefix, is returned unchanged.
        if (phoneNumber != null && phoneNumber.startsWith(filter_str)) {
            phoneNumber = "0" + phoneNumber.substring(filter_str.length(), phoneNumber.length());
        }
        return phoneNumber;
    }
    
    /**
     * Phone Number 가져오기
     * @param context
     * @return
     */
    public static String getTelNumber(Context context){
        TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strNum = localTelephonyManager.getLine1Number();

        return strNum;
    }

    /**
     * Device ID 가져오기
     * @param context
     * @return
     */
    public static String getTelDeviceID(Context context){
        TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return localTelephonyManager.getDeviceId();
        
    }

    /**
     * USIM 장착 체크
     * @param context
     * @return
     */
    public static boolean checkUSIM(Context context) {
        TelephonyManager simManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Every state other than absent, such as unknown or locked, counts as a SIM being present.
        if (simManager.getSimState() != android.telephony.TelephonyManager.SIM_STATE_ABSENT) {
            Log.e(tag, "checkUSIM true");
            return true;
        } else {
            Log.e(tag, "checkUSIM false");
            return false;
        }
    }

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static Point getResolution(Activity activity) {
		int x=0;
		int y=0;
		// On older API levels the width and height come from DisplayMetrics, otherwise from
		// Display.getSize. Either way the point holds the default display's size in pixels.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			x = displaymetrics.widthPixels;
			y = displaymetrics.heightPixels;		
			return new Point(x, y);
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			return size;
		}
	}


}
