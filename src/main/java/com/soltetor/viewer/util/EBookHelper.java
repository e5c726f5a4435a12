/*
 * Turns document type strings into display labels and parses date strings, trying a UTC ISO-style
 * pattern before a plain local one.
 */
package com.soltetor.viewer.util;

import android.content.Context;
import android.util.Log;

import com.soltetor.viewer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EBookHelper {
	
	private static final String TAG = EBookHelper.class.getSimpleName();
	
	/**
	 * Created on first use and shared by every later call.
	 */
	private static SimpleDateFormat sUtcDateFormat;
	
	public static String getDocTypeText(Context ctx, String docType) {
			
		// Comparison ignores case; null or any unknown type falls back to the epub label.
		if("epub".equalsIgnoreCase(docType)) {
			return ctx.getString(R.string.text_doctype_epub);
			
		} else if("pdf".equalsIgnoreCase(docType)) {
			return ctx.getString(R.string.text_doctype_pdf);
			
		} else if("cpub".equalsIgnoreCase(docType)) {
			return ctx.getString(R.string.text_doctype_cpub);
			
		} else {
			return ctx.getString(R.string.text_doctype_epub);
		}	
	}
	
	public static SimpleDateFormat getUtcDateFormat() {
		if(sUtcDateFormat == null)  {
			// Z expects a numeric offset such as +0900 after the seconds, in the T-separated form.
			sUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.KOREA);
			sUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		return sUtcDateFormat;
	}
	
	public static SimpleDateFormat getDateFormat() {
		// No time zone is set, so this pattern reads times in the device's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
	}
	
	public static Date parseDate(String date) {
		Date formatDate = null;
		// Returns null when neither pattern matches; a T-separated string with an offset parses
		// here, a space-separated one falls through to the second pattern.
		try {
			formatDate = getUtcDateFormat().parse(date);
		} catch(ParseException e) {
			try {
				formatDate = getDateFormat().parse(date);
			} catch (ParseException ex) {
				Log.e(TAG, "parseDate] error occurs while parsing date " + date + ". e=" + e);
			}
		}
		
		return formatDate;
	}
}
