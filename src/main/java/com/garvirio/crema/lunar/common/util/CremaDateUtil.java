/*
 * Formats and parses dates with SimpleDateFormat patterns. When formatting or parsing can't
 * proceed, it falls back to a default pattern or to the input text.
 */
package com.garvirio.crema.lunar.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaDateUtil {
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"; 
	public static final String PUSH_NOTI_DATE_PATTERN = "yyyy년 MM월 dd일"; 
	
	/**
	 * A null date gives an empty string, and an empty or null pattern uses DEFAULT_DATE_PATTERN;
	 * formatting uses the default locale and time zone.
	 */
	public static String getDateString(Date date, String pattern){
		String retStr = "";
		if(date == null){
			return retStr;
		}else{
			if(TextUtils.isEmpty(pattern)){
				pattern = DEFAULT_DATE_PATTERN;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);  
			retStr = sdf.format (date);
		}
		return retStr;
	}
	
	/**
	 * Returns null when the text doesn't match the pattern; changeDateString treats that null as
	 * the signal to try another pattern.
	 */
	public static Date getDateFromFormatString(String dateString, String pattern){
		Date ret = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			ret = sdf.parse(dateString);
			System.out.println(ret);  
         
		} catch (ParseException e) {
			e.printStackTrace();
        }
		return ret;
	}
	
	
	/**
	 * Tries the full date-time pattern first, then the date-only pattern, because a date-only
	 * string lacks the time part and fails the first parse. If both parses fail, the input is
	 * returned unchanged.
	 */
	public static String changeDateString(String dateStr, String targetFormat){
		String retStr = dateStr;

		try {
			Date date = getDateFromFormatString(dateStr, DEFAULT_DATE_PATTERN);
			
			if(date == null){ // Default pattern 이 아닐 때
				date = getDateFromFormatString(dateStr, "yyyy-MM-dd");
				if(date != null){
					retStr = getDateString(date, targetFormat);
				}
			}else{
				retStr = getDateString(date, targetFormat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	public static String getCurrentDateString(){
		long now = System.currentTimeMillis();
        Date data = new Date(now);
		
		return getDateString(data, DEFAULT_DATE_PATTERN);
	}
	
	public static String getPushNotiDate(){
		Date date = new Date();
		return getDateString(date,  PUSH_NOTI_DATE_PATTERN);
	}

}
