/*
 * Exposes a native text-to-speech engine to Java. A static initializer loads the native library,
 * and public int constants name the text formats, audio formats, info requests and return codes
 * that the native calls use. The three EXT methods are the Java entry points: each encodes the
 * caller's text as windows-1252 bytes, then passes both the String and those bytes to the matching
 * native synthesis call. Every member is static, so callers never create an instance.
 */
package kr.co.evvitia;

import android.util.Log;

public class FRANCISCO {

	static {
		// Runs once, when the class is first initialized. If the library cannot be found,
		// initialization fails with an UnsatisfiedLinkError, and after that no constant or method
		// of this class can be reached.
		System.loadLibrary("vt_francisco_h16_8"); 
	}

	/* text form */
	public static int VT_TEXT_FMT_PLAIN_TEXT=0;
	
	/**
	 * Only two text format values are defined, 0 and 4.
	 */
	public static int VT_TEXT_FMT_JEITA=4;
	
	/* LOADTTS Error Code */
	public static int VT_LOADTTS_SUCCESS=0;
	
	/**
	 * LOADTTS codes use 0 for success and positive numbers up to 11 for errors, so any nonzero
	 * result is an error.
	 */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH=1;
	
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE=2;
	
	public static int VT_LOADTTS_ERROR_TAGGER=3;
	
	public static int VT_LOADTTS_ERROR_BREAK_INDEX=4;
	
	public static int VT_LOADTTS_ERROR_TPP_DICT=5;
	
	public static int VT_LOADTTS_ERROR_TABLE=6;
	
	public static int VT_LOADTTS_ERROR_UNIT_INDEX=7;
	
	public static int VT_LOADTTS_ERROR_PROSODY_DB=8;
	
	public static int VT_LOADTTS_ERROR_PCM_DB=9;
	
	public static int VT_LOADTTS_ERROR_PM_DB=10;
	
	public static int VT_LOADTTS_ERROR_UNKNOWN=11;
	
	/* LoadUserDict Return Code */
	public static int VT_LOAD_USERDICT_SUCCESS=1;
	
	/**
	 * Unlike the LOADTTS codes, user-dictionary success is 1 and its errors are negative, so a
	 * check written as == 0 for LOADTTS would treat a successful dictionary load as a failure.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX=-1;
	
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY=-2;
	
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL=-3;
	
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN=-4;
	
	/* UnloadUserDict Return Code */
	public static int VT_UNLOAD_USERDICT_SUCCESS=1;
	
	/**
	 * Unload codes follow the same rule as load: 1 means success and negatives are errors, but the
	 * meaning of -1 and -2 differs from the load codes.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX=-1;
	
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX=-2;
	
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN=-3;
	
	/* TextToFileEXT Return Code */
	public static int VT_FILE_API_SUCCESS=1;
	
	/**
	 * File API codes use 1 for success and -1 to -7 for errors.
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT=-1;
	
	public static int VT_FILE_API_ERROR_CREATE_THREAD=-2;
	
	public static int VT_FILE_API_ERROR_NULL_TEXT=-3;
	
	public static int VT_FILE_API_ERROR_EMPTY_TEXT=-4;
	
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED=-5;
	
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN=-6;
	
	public static int VT_FILE_API_ERROR_UNKNOWN=-7;
	
	/* Returning Audio Format */
	public static int VT_FILE_API_FMT_S16PCM=0;
	
	/**
	 * The numbering skips 6 and goes straight from 5 to 7.
	 */
	public static int VT_FILE_API_FMT_ALAW=1;
	
	public static int VT_FILE_API_FMT_MULAW=2;
	
	public static int VT_FILE_API_FMT_DADPCM=3;
	
	public static int VT_FILE_API_FMT_S16PCM_WAVE=4;
	
	public static int VT_FILE_API_FMT_U08PCM_WAVE=5;
	
	public static int VT_FILE_API_FMT_ALAW_WAVE=7;
	
	public static int VT_FILE_API_FMT_MULAW_WAVE=8;
	
	public static int VT_FILE_API_FMT_MULAW_AU=9;
	
	/* TextToBufferEXT Audio Format and Return Code (done flag) */
	public static int VT_BUFFER_API_FMT_S16PCM=VT_FILE_API_FMT_S16PCM;
	
	/**
	 * Buffer formats reuse the file API values 0 to 3, so one number names the same encoding in
	 * both APIs. The WAVE and AU container forms have no buffer constant.
	 */
	public static int VT_BUFFER_API_FMT_ALAW=VT_FILE_API_FMT_ALAW;
	
	public static int VT_BUFFER_API_FMT_MULAW=VT_FILE_API_FMT_MULAW;
	
	public static int VT_BUFFER_API_FMT_DADPCM=VT_FILE_API_FMT_DADPCM;
	
	/**
	 * Buffer status codes are 0 for processing, 1 for done and negatives for errors. The errors
	 * match the file API only down to -4; after that they diverge, so that, for example, DB not
	 * loaded is -6 here but -5 in the file API.
	 */
	public static int VT_BUFFER_API_PROCESSING=0;
	
	public static int VT_BUFFER_API_DONE=1;
	
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT=-1;
	
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD=-2;
	
	public static int VT_BUFFER_API_ERROR_NULL_TEXT=-3;
	
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT=-4;
	
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER=-5;
	
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED=-6;
	
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY=-7;
	
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION=-8;
	
	public static int VT_BUFFER_API_ERROR_UNKNOWN=-9;
	
	/* GetTTSInfo Return Code */
	public static int VT_INFO_SUCCESS=0;
	
	/**
	 * GetTTSInfo uses 0 for success and positive numbers 1 to 5 for errors.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST=1;
	
	public static int VT_INFO_ERROR_INVALID_REQUEST=2;
	
	public static int VT_INFO_ERROR_NULL_VALUE=3;
	
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE=4;
	
	public static int VT_INFO_ERROR_UNKNOWN=5;
	
	/* GetTTSInfo Request */
	public static int VT_BUILD_DATE=0;
	
	/**
	 * Request ids run from 0 to 32 with no gaps.
	 */
	public static int VT_VERIFY_CODE=1;
	
	public static int VT_MAX_CHANNEL=2;
	
	public static int VT_DB_DIRECTORY=3;
	
	public static int VT_LOAD_SUCCESS_CODE=4;
	
	public static int VT_MAX_SPEAKER=5;
	
	public static int VT_DEF_SPEAKER=6;
	
	public static int VT_CODEPAGE=7;
	
	public static int VT_DB_ACCESS_MODE=8;
	
	public static int VT_FIXED_POINT_SUPPORT=9;
	
	public static int VT_SAMPLING_FREQUENCY=10;
	
	public static int VT_MAX_PITCH_RATE=11;
	
	public static int VT_DEF_PITCH_RATE=12;
	
	public static int VT_MIN_PITCH_RATE=13;
	
	public static int VT_MAX_SPEED_RATE=14;
	
	public static int VT_DEF_SPEED_RATE=15;
	
	public static int VT_MIN_SPEED_RATE=16;
	
	public static int VT_MAX_VOLUME=17;
	
	public static int VT_DEF_VOLUME=18;
	
	public static int VT_MIN_VOLUME=19;
	
	public static int VT_MAX_SENT_PAUSE=20;
	
	public static int VT_DEF_SENT_PAUSE=21;
	
	public static int VT_MIN_SENT_PAUSE=22;
	
	public static int VT_DB_BUILD_DATE=23;
	
	public static int VT_MAX_COMMA_PAUSE=24;
	
	public static int VT_DEF_COMMA_PAUSE=25;
	
	public static int VT_MIN_COMMA_PAUSE=26;
	
	public static int VT_MAX_SYMBOL_OPEN_PAUSE=27;
	
	public static int VT_DEF_SYMBOL_OPEN_PAUSE=28;
	
	public static int VT_MIN_SYMBOL_OPEN_PAUSE=29;
	
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE=30;
	
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE=31;
	
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE=32;
	
	/* for CheckLicense Return Code */
	public static int VT_CHECKLICENSE_SUCCESS=0;
	
	/**
	 * CheckLicense uses 0 for success and -1 to -11 for errors.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST=-1;
	
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT=-2;
	
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE=-3;
	
	public static int VT_CHECKLICENSE_ERROR_HOSTID=-4;
	
	public static int VT_CHECKLICENSE_ERROR_OS=-5;
	
	public static int VT_CHECKLICENSE_ERROR_LANG=-6;
	
	public static int VT_CHECKLICENSE_ERROR_SPEAKER=-7;
	
	public static int VT_CHECKLICENSE_ERROR_VERSION=-8;
	
	public static int VT_CHECKLICENSE_ERROR_DBACCESS=-9;
	
	public static int VT_CHECKLICENSE_ERROR_SAMPLING=-10;
	
	public static int VT_CHECKLICENSE_ERROR_DBSIZE=-11;

	/**
	 * Returns the native TextToFile result unchanged; the VT_FILE_API codes list the possible
	 * values.
	 */
	public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText= textConvert(tts_text);
		return	TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx, -1, VwText);
	}	

	/**
	 * Returns whatever byte array the native TextToBuffer produces, after passing it the original
	 * String along with its windows-1252 encoding.
	 */
	public static byte[] TextToBufferEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText = textConvert(tts_text);
		return TextToBuffer(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
	}	

	/**
	 * Same flow as TextToBufferEXT, but it calls the native highlight variant instead.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText = textConvert(tts_text);
		return TextToBufferHighlight(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
	}
	
	static byte[] textConvert(String text)
	{
		byte[] VwText= null;
		try {			
			// windows-1252 is a single-byte code page, so each character it covers becomes exactly
			// one byte; for example, "café" encodes to 4 bytes.
			VwText = text.getBytes("windows-1252");
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// A null text (NullPointerException) or an unsupported charset name is caught here.
			// The method then returns null, and that null is what the native call receives as
			// VwText.
			e.printStackTrace();
		}
		return 	VwText;
	}

	/**
	 * The native synthesis calls take both the Java String and the encoded byte copy of the same
	 * text.
	 */
	public static native int TextToFile(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	public static native byte[] TextToBuffer(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	public static native byte[] TextToBufferHighlight(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	public static native int TextToBufferHighlightRTN();
	public static native int TextToBufferRTN(); 
	/**
	 * The database base path is passed as raw bytes rather than a String.
	 */
	public static native int LOADTTS( String OPTION, byte[] DBBASEPATH);
	public static native int LOADTTSEXT( String OPTION, byte[] DBBASEPATH);
	public static native void UNLOADTTS();

	public static native String GetVersion();		
	public static native void SetCommaPause(int nMultiple);
	public static native void SetParenthesisCharNumber(int nMultiple);
	public static native void SetEmphasisFactor(int nFactor);
	public static native void SetPitchSpeedVolumePause(int nPitch, int nSpeed, int nVolume, int nPauseLevel);
	public static native int GetDBSize();


	/**
	 * Has no initializer, so it reads null until something assigns it.
	 */
	public static String highlightMessage;
	public static native String GetTTSInfo(int nType);
	/**
	 * Loads a user dictionary from the given path into a numbered slot. The VT_LOAD_USERDICT codes
	 * list the results, where 1 means success.
	 */
	public static native int LOADUserDict( int nIndex, String nPath );
	public static native int UNLOADUserDict( int nIndex );
	/**
	 * The license file path is passed as bytes, and the results are the VT_CHECKLICENSE codes,
	 * where 0 means success.
	 */
	public static native int CheckLicense( byte[] LicenseFilePath );

}
