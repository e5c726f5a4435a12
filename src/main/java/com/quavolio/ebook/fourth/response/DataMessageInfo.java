/*
 * A CremaJsonObject that holds a displayable message (app name, update date, display flag, title,
 * body, button name and link) along with date helpers. The Display string drives isDisplay and
 * getDisplayType: "N" hides the message, "O" and "D" map to the once and daily types, and any
 * other value gives none. getToday packs the current date into an int, and isDailyOne compares a
 * stored view date against it. diffOfDate writes its parsed dates into the shared currentDate and
 * pastDate fields.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataMessageInfo extends CremaJsonObject {
	
	public static final int DISPLAYTYPE_NONE 			= 0;
	public static final int DISPLAYTYPE_OLNY_ONE	= 1;
	public static final int DISPLAYTYPE_DAILY_ONE	= 2;
	
	public static final String APPNAMETYPE_ANDROID_3	= "android_3";
	public static final String APPNAMETYPE_IOS_3			= "ios_3";
	public static final String APPNAMETYPE_ANDROID_4	= "android_4";
	public static final String APPNAMETYPE_IOS_4		= "ios_4";

	private String AppName;
	private String UpdateDate;
	private String Display;
	private String Title;
	private String Body;
	private String ButtonName;
	private String ButtonLink;
	
	
        public String getAppName() { return AppName; }
        public void setAppName(String appName) { AppName = appName; }
	
	public String getUpdateDate() { return UpdateDate; }
        public void setUpdateDate(String updateDate) { UpdateDate = updateDate; }
	
	public String getDisplay() { return Display; }
        public void setDisplay(String display) { Display = display; }
	
	public String getTitle() { return Title; }
        public void setTitle(String title) { Title = title; }
	
	public String getBody() { return Body; }
        public void setBody(String body) { Body = body; }
	
	public String getButtonName() { return ButtonName; }
        public void setButtonName(String buttonName) { ButtonName = buttonName; }
	
	public String getButtonLink() { return ButtonLink; }
        public void setButtonLink(String buttonLink) { ButtonLink = buttonLink; }
	
	
	/**
	 * Any value other than "N" counts as displayed. Display must be non-null, because equals is
	 * called on it.
	 */
	public boolean isDisplay() {
		if(Display.equals("N"))
			return false;
		else
			return true;
	}
	
	/**
	 * Visibility is checked first, so "N" gives DISPLAYTYPE_NONE. Among visible values only "O"
	 * and "D" map to a type, so "Y", for example, also gives DISPLAYTYPE_NONE.
	 */
	public int getDisplayType() {
		if(isDisplay()){
			if(Display.equals("O")){
				return DISPLAYTYPE_OLNY_ONE;
			} else if(Display.equals("D")){
				return DISPLAYTYPE_DAILY_ONE;
			} else {
				return DISPLAYTYPE_NONE;
			}
		} else {
			return DISPLAYTYPE_NONE;
		}
	}
	
	/**
	 * Set only by diffOfDate, which overwrites both fields on every call.
	 */
	Date currentDate = null;
	Date pastDate = null;


	private Date getCurrentDateTime() {
		long curTime = System.currentTimeMillis();
		
		return new Date(curTime);
	}
	
	/**
	 * Parses both strings as yyyy-MM-dd HH:mm:ss. Returns true only when the origin is strictly
	 * later than the new date. A parse failure is printed and gives false.
	 */
	private boolean isUpdateMessage(String strOriginDate, String strNewDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
		
		boolean isUpdate = false;
	    
	    try {
	    	Date originDate	= dateFormat.parse( strOriginDate );
	    	Date newDate		= dateFormat.parse( strNewDate );
	    	
	    	isUpdate = originDate.after(newDate);
	    	
	    } catch ( ParseException e ) { e.printStackTrace(); }
	    
		return isUpdate;
	}
	
	/**
	 * Puts the year, the zero-based month and the day of month into one int that grows day by
	 * day. For example, year 2000, month index 0 and day 5 give 20000005.
	 */
	public int getToday() {
		int today = 0;
		Calendar cal = Calendar.getInstance();
        today += cal.get(Calendar.YEAR) * 10000;
        // MONTH is zero-based, which still keeps the order by day: December 2000 packs to
        // 20001131, which stays below January 2001 at 20010000.
        today += cal.get(Calendar.MONTH) * 100;
        today += cal.get(Calendar.DATE);
        return today;
	}
	
	/**
	 * Returns true only when viewDate, packed the same way as getToday, is before today. The same
	 * day or a later value gives false. For example, viewDate 20000004 against today 20000005
	 * returns true.
	 */
	public boolean isDailyOne(int viewDate) {
		boolean isUpdate = false;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
	    
	    try {
	    	
	    	int today = getToday();
	    	Log.e("Date", "[isDailyOne] viewDate = " + viewDate + " today = " + today);
	    	if(viewDate != today) {
	    		if(viewDate < today) {
	    			Log.e("Date", "[isDailyOne] 오늘 이전 ");
	    			isUpdate = true;
	    		} else {
	    			Log.e("Date", "[isDailyOne] 오늘 이후  ");
	    			isUpdate = false;
	    		}
	    	} else {
	    		Log.e("Date", "[isDailyOne] 오늘");
	    		isUpdate = false;
	    	}
	    	
    	
	    } catch ( Exception e ) { e.printStackTrace(); }
	    
		return isUpdate;
	}
	
	/**
	 * Counts days from a shared base. For each year from the earlier year up to the later one, it
	 * adds that year's length to the later date's total, then adds each date's day of year, and
	 * returns date1 minus date2. Months here are one-based. Example: 2001-01-01 against 2000-12-31
	 * gives (366+1) minus 366, which is 1.
	 */
	public int GetDifferenceOfDate(int nYear1, int nMonth1, int nDate1,int nYear2, int nMonth2, int nDate2)    
    {    
        Calendar cal = Calendar.getInstance(); 
        int nTotalDate1 = 0, nTotalDate2 = 0, nDiffOfYear = 0, nDiffOfDay = 0;

        // 윤년 체크    
        if(nYear1 > nYear2) {
            for(int i = nYear2 ; i < nYear1 ; i++) {
                // Month 12 with day 0 rolls back, under a lenient Calendar, to December 31 of year
                // i, so DAY_OF_YEAR gives that year's length of 365 or 366.
                cal.set(i, 12, 0);
                nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
            }
            nTotalDate1 += nDiffOfYear;
        } else if(nYear1 < nYear2) {
            for(int i = nYear1 ; i < nYear2 ; i++) {
                cal.set(i, 12, 0);
                nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
            }
            nTotalDate2 += nDiffOfYear;
        }
        //입력받은 월로셋팅
        cal.set(nYear1, nMonth1 - 1, nDate1);
        nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
        nTotalDate1 += nDiffOfDay;
         
        cal.set(nYear2, nMonth2 - 1, nDate2);
        nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
        nTotalDate2 += nDiffOfDay; 
        return(nTotalDate1 - nTotalDate2);
    }
    
	/**
	 * Parses both strings as yyyy-MM-dd and divides the millisecond gap by 86,400,000, truncating
	 * toward zero. For example, 2000-01-05 and 2000-01-01 give 4. A parse failure propagates as
	 * ParseException.
	 */
	public long diffOfDate(String current, String past) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter.parse(current);
        pastDate = formatter.parse(past);
 
        long diffDays = (currentDate.getTime() - pastDate.getTime())
                / (1000 * 60 * 60 * 24);
 
        return diffDays;
    }
	

}
