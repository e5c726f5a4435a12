/*
 * Static helpers: one reports whether the active network is a mobile or WiMAX link. The rest map
 * user profile values onto fixed codes, substituting "99" or "X" when a value is outside the
 * accepted set.
 */
package com.quavolio.ebook.fourth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public class Yes24Util {
	
	public static boolean isUseData(Context pContext) {
		ConnectivityManager cm = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
    	// A null result means no network is connected at all.
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	// 연결된 네트워크 없음
    	if (info == null) {
    		return false;
    	}
 	   	
 	   	int nType  = info.getType();
 	   	
 	   	// 사용 모바일 데이터 여부
 	   	if ( nType == ConnectivityManager.TYPE_MOBILE || nType == ConnectivityManager.TYPE_WIMAX) {
 	   		return true;
 	   	}
		return false;
	}
	

	public static String checkBirthDay(int pBirthDay) {
		String strResult = "99";
		/*10대 10
		20대 20
		30대 30
		40대 40
		50대 50
		60대 60
		70대 70
		미제공 99*/
		try {
			// Integer division drops the last digit, so 37 gives "30" and 9 gives "0"; negative
			// values truncate toward zero, so -15 gives "-10".
			strResult = String.format("%d", (pBirthDay / 10) * 10);
		} catch (Exception e) {
			
		}
		return strResult;
	}
	
	public static String checkLocation(String pLocation) {
		String strResult = "99";
		try {
			// Only an exact two-digit string matches, so "1" or " 01" give "99", and so does null.
			List<String> nLocationList = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17");
			if ( nLocationList.contains(pLocation) ) {
				strResult = pLocation;
			}
		} catch (Exception e) {
			
		}
		return strResult;
	}

	public static String checkGender(String pGender) {
		String strResult = "X";
		try {
			// The match is case-sensitive, so "m" gives "X", and so does null.
			List<String> nGenderList = Arrays.asList("M", "F");
			if ( nGenderList.contains(pGender) ) {
				strResult = pGender;
			}
		} catch (Exception e) {
			
		}
		return strResult;
	}

	
	public static String checkGrade(String pGrade) {
		/*
		01. 레드
		02. 실버
		03. 로얄
		04. 블랙
		99. 미제공
		*/
		String strResult = "99";
		try {
			List<String> nGradeList = Arrays.asList("01", "02", "03", "04");
			if ( nGradeList.contains(pGrade) ) {
				strResult = pGrade;
			}
		} catch (Exception e) {
			
		}
		return strResult;
	}
}
