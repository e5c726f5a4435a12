/*
 * Holds the license state in static fields and mirrors each change into the private
 * SharedPreferences file "vt_license_ini". Each setter updates the static value and commits it
 * synchronously. loadVwConfig copies the stored values back, so it must run before getLicensed can
 * report anything saved in an earlier process.
 */
package kr.co.evvitia.license;

import android.content.Context;
import android.content.SharedPreferences;

public class VTLicenseConfig {
    
    private static final String VT_PREFERENCE  = "vt_license_ini";
    
    private static final String VT_SPREF_LICE  = "varification";
    
    private static final String VT_SPREF_DINFO = "macaddress";
    
    private static final String VT_SPREF_LPATH = "license_path";


    //default : false
    private static boolean islicense = false;

    //default : empty string
    private static String deviceinfo = "";
    
    private static String sf_lpath = "";
    
    public static boolean getLicensed() {
        return islicense;
    }
    
    /**
     * Returns deviceinfo with every ":" removed, e.g. "AA:BB:CC" gives "AABBCC". It reads the
     * static field, so it reflects the last setDeviceInfo or loadVwConfig.
     */
    public String getDeviceInfo() {
    	String[] tmpMacAdd = deviceinfo.split(":");
    	
    	String wifiMacAddress = "";
    	for(int i = 0; i < tmpMacAdd.length; i++) {
    		wifiMacAddress += tmpMacAdd[i];
    	}
    	
    	return wifiMacAddress;
    }
    
    public static void setLicensed(Context context, boolean licensed) {
        islicense = licensed;

        // Save variable to shared preferences. (setLicensed)
        SharedPreferences prefs = context.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VT_SPREF_LICE, islicense);
        // commit() writes before returning, so the flag is stored by the time the caller goes on.
        editor.commit();
    }

    static void setDeviceInfo(Context context, String dInfo) {
        deviceinfo = dInfo;

        // Save variable to shared preferences. (setDeviceInfo)
        SharedPreferences prefs = context.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(VT_SPREF_DINFO, deviceinfo);
        editor.commit();
    }
    
    static void setLicensePath(Context context, String dbpath) {
        sf_lpath = dbpath;

        // Save variable to shared preferences. (setLicensePath)
        SharedPreferences prefs = context.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(VT_SPREF_LPATH, sf_lpath);
        editor.commit();
    }

    public static void loadVwConfig(Context context) {
        // Get variable from shared preferences (loadVwConfig)
        SharedPreferences prefs = context.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        // Missing keys fall back to false and empty strings, matching the field defaults.
        islicense = prefs.getBoolean(VT_SPREF_LICE, false);
        deviceinfo = prefs.getString(VT_SPREF_DINFO, "");
        sf_lpath   = prefs.getString(VT_SPREF_LPATH, "");
    }
}
