/*
 * Exposes a native text-to-speech engine to Java. A static initializer loads the native library,
 * and integer constants name the status codes, output formats and info selectors that the native
 * methods use. The EXT helpers encode the text as MS949 bytes in Java and pass both the string and
 * those bytes to the matching native call. Every member is static and the class is never
 * instantiated, so all callers share the same fields and the same loaded library.
 */
package kr.co.evvitia;

import android.util.Log;

public class GYURI {

	static {
		// Runs once, when the class is first initialized and before any native method can be
		// called. If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the
		// class fails to initialize.
		System.loadLibrary("vt_gyuri_h16_8");
	}

	
	 public static String highlightMessage; 
	

	public static int VT_TEXT_FMT_PLAIN_TEXT = 0x00;
	public static int VT_TEXT_FMT_JEITA = 0x04;

	/**
	 * Load status uses 0 for success and positive codes for failures. The user dictionary and file
	 * API groups below use 1 for success and negative codes for errors, so callers must compare
	 * each result against its own group's success value.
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

	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

	public static int VT_FILE_API_SUCCESS = 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;
	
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
	 * These fields copy the file format values when the class initializes. None of the fields are
	 * final, so reassigning a file format constant later leaves its buffer alias unchanged.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
	/**
	 * Buffer status values 0 and 1 are non-error states, and every error code in this group is
	 * negative.
	 */
	public static int VT_BUFFER_API_PROCESSING = 0;
	public static int VT_BUFFER_API_DONE = 1;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD	= -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;
	
	public static int	VT_INFO_SUCCESS = 0;
	public static int	VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int	VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int	VT_INFO_ERROR_NULL_VALUE = 3;
	public static int	VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int	VT_INFO_ERROR_UNKNOWN = 5;
	
	/**
	 * Selector values run from 0x00 to 0x20 in steps of one. From pitch onward they are mostly
	 * grouped as max, default and min triples for pitch, speed, volume and each kind of pause.
	 */
	public static int VT_BUILD_DATE						= 0x00;
	public static int VT_VERIFY_CODE						= 0x01;
	public static int VT_MAX_CHANNEL						= 0x02;
	public static int VT_DB_DIRECTORY						= 0x03;
	public static int VT_LOAD_SUCCESS_CODE				= 0x04;
	public static int VT_MAX_SPEAKER						= 0x05;
    public static int VT_DEF_SPEAKER                        = 0x06;
	public static int VT_CODEPAGE						= 0x07;
	public static int VT_DB_ACCESS_MODE	                = 0x08;

	public static int VT_FIXED_POINT_SUPPORT				= 0x09;

	public static int VT_SAMPLING_FREQUENCY				= 0x0A;

	public static int VT_MAX_PITCH_RATE					= 0x0B;
	public static int VT_DEF_PITCH_RATE					= 0x0C;
	public static int VT_MIN_PITCH_RATE					= 0x0D;

	public static int VT_MAX_SPEED_RATE					= 0x0E;
	public static int VT_DEF_SPEED_RATE					= 0x0F;
	public static int VT_MIN_SPEED_RATE					= 0x10;

	public static int VT_MAX_VOLUME						= 0x11;
	public static int VT_DEF_VOLUME						= 0x12;
	public static int VT_MIN_VOLUME						= 0x13;

	public static int VT_MAX_SENT_PAUSE					= 0x14;
	public static int VT_DEF_SENT_PAUSE					= 0x15;
	public static int VT_MIN_SENT_PAUSE					= 0x16;

	public static int VT_DB_BUILD_DATE					= 0x17;

	public static int VT_MAX_COMMA_PAUSE					= 0x18;
	public static int VT_DEF_COMMA_PAUSE					= 0x19;
	public static int VT_MIN_COMMA_PAUSE					= 0x1A;

	public static int VT_MAX_SYMBOL_OPEN_PAUSE			= 0x1B;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE			= 0x1C;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE			= 0x1D;

	public static int VT_MAX_SYMBOL_CLOSE_PAUSE			= 0x1E;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE			= 0x1F;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE			= 0x20;
    
	/**
	 * License check codes follow a similar pattern: 0 means success, and each failure cause has
	 * its own negative value from -1 to -11.
	 */
	public static int VT_CHECKLICENSE_SUCCESS						= 0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST                = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT           = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE              = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID					= -4;
	public static int VT_CHECKLICENSE_ERROR_OS						= -5;
	public static int VT_CHECKLICENSE_ERROR_LANG					= -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER					= -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION					= -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS				= -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING				= -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE					= -11;

	public static native int CheckLicense(byte[] byKey);
	public static native String GetTTSInfo(int nInfo);
	public static native String GetVersion();
	public static native int GetDBSize();

	public static native int LOADTTS(String fDB, byte[] byKey);
	public static native int LOADTTSEXT(String fDB, byte[] byKey);


	public static native int LOADUserDict(int nIndex, String fDict);

	public static native int TextToFile(int mode,String sLoad, String sWave, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType, byte[] sLoad2);
	public static native byte[] TextToBuffer(int nFormat, String szText, int Length, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType, byte[] sLoad2);
	public static native byte[] TextToBufferHighlight(int nFormat, String szText, int Length, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType, byte[] sLoad2);

	/**
	 * Encodes szText with textConvert and forwards the bytes together with the original string,
	 * passing -1 as the text type. If encoding fails, the native call receives null for the byte
	 * array.
	 */
	public static byte[] TextToBufferEXT(int nFormat, String szText, int Length, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType){
		byte[] sLoad = null;
		sLoad = textConvert(szText);
		return TextToBuffer(nFormat,szText,Length,nPitch,nSpeed,nVol,nPause,nJoin,-1,sLoad);

	}

	/**
	 * Same flow as TextToBufferEXT, but it goes through the highlight variant of the native buffer
	 * call.
	 */
	public static byte[] TextToBufferHighlightEXT(int nFormat, String szText, int Length, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType){
		byte[] sLoad = null;
		sLoad = textConvert(szText);
		return TextToBufferHighlight(nFormat,szText,Length,nPitch,nSpeed,nVol,nPause,nJoin,-1, sLoad);
	}

	
	/**
	 * File counterpart of TextToBufferEXT. nFormat is passed as the native mode argument and sWave
	 * names the output file, with the same -1 text type and MS949 bytes.
	 */
	public static int TextToFileEXT(int nFormat, String szText, String sWave, int nPitch, int nSpeed, int nVol, int nPause, int nJoin, int nTextType){
		byte[] sLoad = null;
		sLoad = textConvert(szText);
		return TextToFile(nFormat,szText,sWave,nPitch,nSpeed,nVol,nPause,nJoin,-1,sLoad);
	
	}
	
	/**
	 * Returns the MS949 encoding of szText, or null when getBytes throws; because the catch takes
	 * any Exception, a null szText and an unsupported charset both yield null. The stack trace is
	 * printed on failure, and the log line is written only on success. Default access limits
	 * callers to classes in this package.
	 */
	static byte[] textConvert(String szText){
		byte[] sLoad = null;
	    
	    try {
	    	sLoad = szText.getBytes("MS949");
	    	Log.i("VWTEST", "convert Text for multibyte");
	    } catch(Exception e) {
	        e.printStackTrace();
	    }	
	    return sLoad;
	}

	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();
	
	public static native void SetPitchSpeedVolumePause(int nPitch, int nSpeed, int nVol, int nPause);
	public static native void SetCommaPause(int mPause);
	public static native void SetParenthesisCharNumber(int mCharNo);
	public static native void SetEmphasisFactor(int mWidth);


	public static native int UNLOADUserDict(int nIndex);
	public static native void UNLOADTTS();
}
