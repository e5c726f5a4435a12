/*
 * Writes caller messages to the Android log under one fixed tag. Each message is prefixed with the
 * caller's own tag and " : ", and the log priority is chosen from the three level constants.
 */
package kr.co.evvitia.common;

import android.util.Log;

/**
 * 
 * @file	VTUtilLogger.java
 * @brief	VoiceText 로그 출력
 * @remarks	VoiceText 로그 출력
 */
public class VTUtilLogger implements IVTUtilDefine {
	
	private static final String TAG = "VT-VoiceText";
	
	/**
	 * Appends every argument with no separator, so tag "X" with ("A", 1, "B") logs "X : A1B". A
	 * null array logs nothing. Any level other than the three constants builds the text but writes
	 * nothing.
	 */
	public void setLog(int nLevel, String Tag, Object ... strings) {
		if(strings != null) {
			StringBuffer textBuffer = new StringBuffer("");
			textBuffer.append(Tag);
			textBuffer.append(" : ");
			int logLength = strings.length;
			if(logLength > 0) {
				for(int i = 0; i < logLength; i++) {
					textBuffer.append(strings[i]);
				}
			}
			switch (nLevel) {
				case VT_LOG_LEVEL_DEBUG :
					// The debug level is written at info priority, not debug.
					Log.i(TAG, textBuffer.toString());
					break;
				case VT_LOG_LEVEL_WARNING :
					Log.w(TAG, textBuffer.toString());
					break;
				case VT_LOG_LEVEL_ERROR :
					Log.e(TAG, textBuffer.toString());
					break;
			}
		}
	}
	
	/**
	 * A null strLog is appended as the text "null".
	 */
	public void setLog(int nLevel, String Tag, String strLog) {
		StringBuffer textBuffer = new StringBuffer("");
		textBuffer.append(Tag);
		textBuffer.append(" : ");
		textBuffer.append(strLog);
		switch (nLevel) {
			case VT_LOG_LEVEL_DEBUG :
				Log.i(TAG, textBuffer.toString());
				break;
			case VT_LOG_LEVEL_WARNING :
				Log.w(TAG, textBuffer.toString());
				break;
			case VT_LOG_LEVEL_ERROR :
				Log.e(TAG, textBuffer.toString());
				break;
		}
	}
}
