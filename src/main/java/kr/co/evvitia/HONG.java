/*
 * Exposes a native text-to-speech engine to Java through static native methods, and publishes the
 * integer codes those methods take and return. The native library is loaded once, when the class
 * is initialized, so no native call can run before it. The three EXT wrappers each encode the text
 * into cp936 bytes and call the matching native method. They pass the Java string, those bytes and
 * a fixed -1 argument in the slot named dummy_nBufferSizeForInt. All members are static, so every
 * caller in the process shares one set of engine bindings and one highlightMessage field.
 */
package kr.co.evvitia;

import android.util.Log;

public class HONG
{
	static
	{
		// If the library cannot be found, class initialization fails with an UnsatisfiedLinkError,
		// and every later use of this class fails as well.
		System.loadLibrary("vt_hong_h16_8");
	}
	/**
	 * The text format codes are 0 and 4, with no values defined between them.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA = 4;
	/**
	 * In this group 0 means success and 1 to 11 are errors, but the user-dictionary groups below
	 * use 1 for success and negative values for errors. Always compare a result with the constants
	 * of its own group.
	 */
	public static int VT_LOADTTS_SUCCESS = 0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
	public static int VT_LOADTTS_ERROR_TAGGER = 3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4;
	public static int VT_LOADTTS_ERROR_TPP_DICT = 5;
	public static int VT_LOADTTS_ERROR_TABLE = 6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 8;
	public static int VT_LOADTTS_ERROR_PCM_DB = 9;
	public static int VT_LOADTTS_ERROR_PM_DB = 10;
	public static int VT_LOADTTS_ERROR_UNKNOWN = 11;
	
	/**
	 * Here success is 1 and each error is negative, running from -1 to -4.
	 */
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
	
	/**
	 * Unload results follow the same rule, with 1 for success and -1 to -3 for errors.
	 */
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
	
	/**
	 * File results use 1 for success and -1 to -7 for errors.
	 */
	public static int VT_FILE_API_SUCCESS = 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;
	
	/**
	 * No code 6 is defined, so the values jump from 5 to 7.
	 */
	public static int VT_FILE_API_FMT_S16PCM = 0;
	public static int VT_FILE_API_FMT_ALAW = 1;
	public static int VT_FILE_API_FMT_MULAW = 2;
	public static int VT_FILE_API_FMT_DADPCM = 3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
	public static int VT_FILE_API_FMT_MULAW_AU = 9;
	
	/**
	 * The buffer format codes copy the first four file format codes, so a raw format number such
	 * as 2 means the same in both groups. The wave and AU formats have no buffer counterpart.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
	
	/**
	 * Buffer status codes 0 and 1 are non-negative states, and -1 to -9 are errors, so a sign
	 * check separates the two.
	 */
	public static int VT_BUFFER_API_PROCESSING = 0;
	public static int VT_BUFFER_API_DONE = 1;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;
	
	/**
	 * Info results use 0 for success and 1 to 5 for errors, the same sign convention as the load
	 * results.
	 */
	public static int VT_INFO_SUCCESS = 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int VT_INFO_ERROR_UNKNOWN = 5;
	
	/**
	 * These keys are numbered one after another from 0 to 32, with no gaps.
	 */
	public static int VT_BUILD_DATE = 0;
	public static int VT_VERIFY_CODE = 1;
	public static int VT_MAX_CHANNEL = 2;
	public static int VT_DB_DIRECTORY = 3;
	public static int VT_LOAD_SUCCESS_CODE = 4;
	public static int VT_MAX_SPEAKER = 5;
	public static int VT_DEF_SPEAKER = 6;
	public static int VT_CODEPAGE = 7;
	public static int VT_DB_ACCESS_MODE = 8;
	public static int VT_FIXED_POINT_SUPPORT = 9;
	public static int VT_SAMPLING_FREQUENCY = 10;
	public static int VT_MAX_PITCH_RATE = 11;
	public static int VT_DEF_PITCH_RATE = 12;
	public static int VT_MIN_PITCH_RATE = 13;
	public static int VT_MAX_SPEED_RATE = 14;
	public static int VT_DEF_SPEED_RATE = 15;
	public static int VT_MIN_SPEED_RATE = 16;
	public static int VT_MAX_VOLUME = 17;
	public static int VT_DEF_VOLUME = 18;
	public static int VT_MIN_VOLUME = 19;
	public static int VT_MAX_SENT_PAUSE = 20;
	public static int VT_DEF_SENT_PAUSE = 21;
	public static int VT_MIN_SENT_PAUSE = 22;
	public static int VT_DB_BUILD_DATE = 23;
	public static int VT_MAX_COMMA_PAUSE = 24;
	public static int VT_DEF_COMMA_PAUSE = 25;
	public static int VT_MIN_COMMA_PAUSE = 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
	
	/**
	 * License results use 0 for success and -1 to -11 for errors.
	 */
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4;
	public static int VT_CHECKLICENSE_ERROR_OS = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;
	
	public static native int CheckLicense(byte[] szLicenseBuffer);
	public static native String GetVersion();
	public static native String GetTTSInfo(int nInfo);
	public static native int GetDBSize();

	public static native int LOADTTS(String szDBPath, byte[] szLicenseBuffer);
	public static native int LOADTTSEXT(String szDBPath, byte[] szLicenseBuffer);
	public static native int LOADUserDict(int nUserDictIndex, String szUserDictPath);
	public static native int UNLOADUserDict(int nUserDictIndex);

	public static native void UNLOADTTS();
	
	public static native void SetParenthesisCharNumber(int nParenthesisCharNum);
	public static native void SetCommaPause(int nCommaPause);
	
	public static native void SetPitchSpeedVolumePause(int nPitchRate, int nSpeechRate, int nVolume, int nSentPause);

	public static native void SetEmphasisFactor(int nEmphsis);
	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();
	
	public static String highlightMessage;
	
	// Encodes the text as cp936 bytes for the native engine; returns null if encoding fails.
	static byte[] textConvert(String szText)
	{
		// The array starts as null, so any failure below falls through and returns null.
		byte[] VwText = null;
		try{
			// cp936 is a Java charset name for a Simplified Chinese multibyte encoding. If that
			// charset is not supported, the exception is caught. A null szText throws
			// NullPointerException, which the catch of Exception also absorbs, so null is returned
			// in both cases.
			VwText = szText.getBytes("cp936");
			// This logs every successful conversion at info level under the tag VWTEST.
			Log.i("VWTEST","convert Text for multibyte");
		}
		catch(Exception e)
		{
			// The failure is only printed, and the caller sees nothing beyond the null return
			// value.
			e.printStackTrace();
		}
		return VwText;
		
	}
	
	public static int TextToFileEXT(int nFormat, String szText, String szFilePath, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int nTextType)
	{
		// If encoding failed, VwText is null and is still passed to the native call unchanged.
		byte[] VwText = textConvert(szText);
		// Each of the three wrappers passes the same -1 value in this slot.
		int dummy_nBufferSizeForInt = -1;
		// The native status is returned as it is, with no check made in Java.
		return TextToFile(nFormat, szText, szFilePath, nPitchRate, nSpeechRate, nVolume, nSentPause, nUserDictIndex, dummy_nBufferSizeForInt, VwText);
	}
	
	public static byte[] TextToBufferEXT(int nFormat, String szText, int nBufferSize, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int nTextType)
	{
		// Both the original string and its encoded bytes reach the native code, so the two must
		// describe the same text.
		byte[] VwText = textConvert(szText);
		int dummy_nBufferSizeForInt = -1;
		
		// The caller's nBufferSize is passed through unchanged, and the native byte array is
		// returned directly.
		return TextToBuffer(nFormat, szText, nBufferSize, nPitchRate, nSpeechRate, nVolume, nSentPause, nUserDictIndex, dummy_nBufferSizeForInt, VwText);
	}
	
	public static byte[] TextToBufferHighlightEXT(int nFormat, String szText, int nBufferSize, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int nTextType)
	{
		// This follows the same steps as TextToBufferEXT but calls the highlight variant of the
		// native method.
		byte[] VwText = textConvert(szText);
		int dummy_nBufferSizeForInt = -1;
		
		return TextToBufferHighlight(nFormat, szText, nBufferSize, nPitchRate, nSpeechRate, nVolume, nSentPause, nUserDictIndex, dummy_nBufferSizeForInt, VwText);
	}

	/**
	 * Each native synthesis call takes the text twice, once as a Java string and once as the bytes
	 * produced by textConvert.
	 */
	public static native int TextToFile(int nFormat, String szText, String szFilePath, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int dummy_nBufferSizeForInt, byte[] VwMultiByteText);
	public static native byte[] TextToBuffer(int nFormat, String szText, int nBufferSize, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int dummy_nBufferSizeForInt, byte[] VwMultiByteText);
	public static native byte[] TextToBufferHighlight(int nFormat, String szText, int nBufferSize, int nPitchRate, int nSpeechRate, int nVolume, int nSentPause, int nUserDictIndex, int dummy_nBufferSizeForInt, byte[] VwMultiByteText);

}
