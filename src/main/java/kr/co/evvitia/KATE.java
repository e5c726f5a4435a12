/*
 * Binds Java to a native text-to-speech library through JNI, loading that library when the class
 * is first initialized. Integer constants name the return codes, audio formats, text formats and
 * information query numbers that the native methods take or return. Native methods load the speech
 * database and user dictionaries, synthesize text to a file or a byte buffer, change prosody
 * settings, report information and check a license. Each of the three EXT wrappers encodes its
 * text to single-byte ISO-8859-1 and forwards both the original String and those bytes, with a
 * text type of -1.
 */
package kr.co.evvitia;

import android.util.Log;

/**
 * Every member is static, so the class is never instantiated and all callers in the process go
 * through the one loaded native library.
 */
public class KATE {

	/**
	 * Public, static and not final, so any class can read or replace it; it starts as null.
	 */
	static public String highlightMessage = null; 
	
	static {
		 // Runs during class initialization. The constants below are not final, so they are not
		 // compile-time constants, and reading any of them also triggers this load. If the library
		 // cannot be found, the load throws UnsatisfiedLinkError.
		 System.loadLibrary("vt_kate_h16_8");
	}

	/**
	 * The EXT wrappers always pass -1 as the text type, so these values reach the native side only
	 * through direct calls to TextToFile, TextToBuffer or TextToBufferHighlight.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0x0; // Input
	public static int VT_TEXT_FMT_JEITA = 0x4; // Input

	
	/**
	 * Zero means success and each nonzero value from 1 to 11 names a distinct load failure, so
	 * test against VT_LOADTTS_SUCCESS rather than for a positive result.
	 */
	public static int VT_LOADTTS_SUCCESS = 0x0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 0x1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 0x2;
	public static int VT_LOADTTS_ERROR_TAGGER = 0x3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 0x4;
	public static int VT_LOADTTS_ERROR_TPP_DICT = 0x5;
	public static int VT_LOADTTS_ERROR_TABLE = 0x6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 0x7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 0x8;
	public static int VT_LOADTTS_ERROR_PCM_DB = 0x9;
	public static int VT_LOADTTS_ERROR_PM_DB = 0x0a;
	public static int VT_LOADTTS_ERROR_UNKNOWN = 0x0b;

	/******************************************************************************
	 * ; User Dictionary
	 *****************************************************************************/
	public static int VT_LOAD_USERDICT_SUCCESS = 1;

	/**
	 * Unlike LOADTTS, success here is 1 and failures are negative, so each group of codes must be
	 * checked against its own constants.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;

	/**
	 * These codes overlap the load codes but mean different things: -2 is a busy index when
	 * loading and an invalid index when unloading.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

	/******************************************************************************
	 * ; Synchronous Synthesis API
	 *****************************************************************************/
	// Return Code
	public static int VT_FILE_API_SUCCESS = 1;
	/**
	 * File synthesis returns 1 on success and a negative value from -1 to -7 on failure.
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;

	// Audio Format
	public static int VT_FILE_API_FMT_S16PCM = 0;
	/**
	 * Values 0 to 3 name raw sample encodings and 4 to 9 name encodings wrapped in WAVE or AU
	 * containers; only 0 to 3 have buffer-API aliases below.
	 */
	public static int VT_FILE_API_FMT_ALAW = 1;
	public static int VT_FILE_API_FMT_MULAW = 2;
	public static int VT_FILE_API_FMT_DADPCM = 3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
	public static int VT_FILE_API_FMT_MULAW_AU = 9;

	// Buffer API audio formats
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	/**
	 * These aliases are copied once during class initialization. Because the fields are not final,
	 * reassigning a file-format constant later does not change its buffer-format alias.
	 */
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	// Return Code
	public static int VT_BUFFER_API_PROCESSING = 0;
	/**
	 * Buffer synthesis separates 0 (still processing) from 1 (done). Its negative codes do not
	 * line up with the file API: -5 is a null buffer here but an unloaded database there.
	 */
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

	/******************************************************************************
	 * ; Get Information
	 *****************************************************************************/
	public static int VT_INFO_SUCCESS = 0;
	/**
	 * Success is 0 and errors are positive, the reverse of the sign convention used by the license
	 * codes.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int VT_INFO_ERROR_UNKNOWN = 5;

	/**
	 * Query numbers 0 to 32 select what GetTTSInfo reports. It always returns a String, so callers
	 * that need a numeric limit such as a maximum pitch rate must parse it.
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

	/******************************************************************************
	 * ; CheckLicense Function
	 *****************************************************************************/
	// return code
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	/**
	 * Zero is success and every failure is a negative value from -1 to -11, each naming one
	 * license check that failed.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = (-1);
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = (-2);
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = (-3);
	public static int VT_CHECKLICENSE_ERROR_HOSTID = (-4);
	public static int VT_CHECKLICENSE_ERROR_OS = (-5);
	public static int VT_CHECKLICENSE_ERROR_LANG = (-6);
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = (-7);
	public static int VT_CHECKLICENSE_ERROR_VERSION = (-8);
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = (-9);
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = (-10);
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = (-11);

	/******************************************************************************
	 * ; Initialization
	 *****************************************************************************/
	public static native int LOADTTS(String dbPath, byte[] StringtoNumKey);

	/**
	 * Has the same parameters and return type as LOADTTS: a database path and a byte array key.
	 */
	public static native int LOADTTSEXT(String dbPath, byte[] StringtoNumKey);

	/******************************************************************************
	 * ; User Dictionary
	 *****************************************************************************/
	public static native int LOADUserDict(int aUserDictIndex, String aDbFileName);

	public static native int UNLOADUserDict(int aUserDictIndex);

	/******************************************************************************
	 * ; Synchronous Synthesis API
	 *****************************************************************************/

	public static native int TextToFile(int aFormat, String aText, String aOutputFile, int aPitch,
			int aSpeed, int aVolume, int aPause, int aDictIndex, int aTextType, byte[] vwText);



	public static native byte[] TextToBuffer(int aFormat, String aSentence, int aFlag, int aPitch, int aSpeed, int aVolume,
			int aPause, int aDictIndex, int aTextType, byte[] vwText);

	/**
	 * Takes no arguments and returns an int, so the Java side keeps no state linking its result to
	 * a particular TextToBuffer call.
	 */
	public static native int TextToBufferRTN();

	public static native byte[] TextToBufferHighlight(int aFormat, String aSentence, int aFlag, int aPitch, int aSpeed, int aVolume,
			int aPause, int aDictIndex, int aTextType, byte[] vwText);

	/**
	 * Pairs with TextToBufferHighlight in the same way TextToBufferRTN pairs with TextToBuffer,
	 * taking no arguments.
	 */
	public static native int TextToBufferHighlightRTN();



	/******************************************************************************
	 * ; Get Information
	 *****************************************************************************/
	public static native String GetTTSInfo(int aQueryNum);

	/******************************************************************************
	 * ; Unload TTS DB
	 *****************************************************************************/
	public static native void UNLOADTTS();

	/******************************************************************************
	 * ; CheckLicense
	 *****************************************************************************/
	public static native int CheckLicense(byte[] aLicenseStr);

	/******************************************************************************
	 * ; BASIC SETTING PARAMETER 
	 *****************************************************************************/

	public static native void SetPitchSpeedVolumePause(int aPitch, int aSpeed, int aVolume, int aPause);
	
	/******************************************************************************
	 * ; PROSODY SETTING PARAMETER 
	 *****************************************************************************/
	public static native void SetCommaPause(int aPause);

    /******************************************************************************
     * ; PROSODY SETTING PARAMETER 
     *****************************************************************************/
	public static native void SetParenthesisCharNumber(int aParenthesisCharNumber);

    /******************************************************************************
     * ; EMPHASIS PARAMETER
     *****************************************************************************/
    public static native void SetEmphasisFactor(int aEmphasisFactor);

    /******************************************************************************
     * ; GET VERSION
     *****************************************************************************/
    public static native String GetVersion();

    /******************************************************************************
     * ; GET DB SIZE
     *****************************************************************************/
    public static native int GetDBSize();



    /////////////////////////////////////////////////////////////////////////////////////////////////////
	// aTextType is not forwarded; the native call always receives -1 for it
	public static int TextToFileEXT(int aFormat, String aText, String aOutputFile, int aPitch, int aSpeed, int aVolume, int aPause,
			int aDictIndex, int aTextType) {
		
		// If aText is null, textConvert catches the failure and returns null, and that null is
		// then passed on as vwText.
		byte[] vwText = textConvert(aText);

		// Passes the original text and its single-byte encoding together, so the native side
		// receives both forms of the same input.
		return TextToFile(aFormat, aText, aOutputFile, aPitch, aSpeed, aVolume, aPause, aDictIndex, -1, vwText);
	}

	
	/**
	 * Wraps TextToBuffer the same way TextToFileEXT wraps TextToFile: aTextType is ignored, -1 is
	 * sent and the native byte array is returned unchanged.
	 */
	public static byte[] TextToBufferEXT(int aFormat, String aSentence, int aFlag, int aPitch, int aSpeed, int aVolume, int aPause,
			int aDictIndex, int aTextType) {

		byte[] vwText = textConvert(aSentence);

		return TextToBuffer(aFormat, aSentence, aFlag, aPitch, aSpeed, aVolume, aPause, aDictIndex, -1, vwText);
	}


	/**
	 * Follows the same pattern for the highlight variant, ignoring aTextType and returning
	 * whatever byte array the native call yields.
	 */
	public static byte[] TextToBufferHighlightEXT(int aFormat, String aSentence, int aFlag, int aPitch, int aSpeed, int aVolume, int aPause,
			int aDictIndex, int aTextType) {

		byte[] vwText = textConvert(aSentence);
		
		return TextToBufferHighlight(aFormat, aSentence, aFlag, aPitch, aSpeed, aVolume, aPause, aDictIndex, -1, vwText);
	}

	
	/**
	 * Package-private helper shared by the three EXT wrappers. ISO-8859-1 maps each char to
	 * exactly one byte, so the array length equals text.length(). Characters above U+00FF become
	 * the encoder's replacement byte 0x3F: "Aé가" yields 0x41, 0xE9, 0x3F.
	 */
	static byte[] textConvert(String text)
	{
		byte[] VwText = null;
		// Catches both UnsupportedEncodingException from getBytes and the NullPointerException
		// thrown when text is null.
		try {
			VwText = text.getBytes("iso_8859-1");  // single byte로 강제변환한다 
			// Logs only after the encoding succeeds, so a failed conversion leaves no entry under
			// this tag.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// On failure the stack trace is printed and VwText keeps its initial null.
			e.printStackTrace();
		}	
		
		// Callers receive either the encoded bytes or null and pass the result straight to native
		// code without checking it.
		return VwText;
	}
	
	
	
	
}
