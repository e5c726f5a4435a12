/*
 * Bridges Java callers to a native speech synthesis library, which the class loads as soon as it
 * is initialized. Callers load a database (LOADTTS or LOADTTSEXT), optionally load user
 * dictionaries by index, adjust voice settings, then synthesize text to a file or to byte buffers.
 * Results come back as int codes that the public tables in this class name, and the file and
 * buffer tables include a database-not-loaded case. The three EXT wrappers encode the text into
 * MS949 bytes once and forward both the String and those bytes to the native call, with the text
 * type fixed at -1.
 */
package kr.co.evvitia;

import android.util.Log;

public class SENA {
	
	public static String highlightMessage; 
	
	static {
		// Runs before any field initializer or native call, so every native method below has its
		// implementation bound before it can be reached. If the library cannot be found, class
		// initialization fails with an UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("vt_sena_h16_8");
	}

	/**
	 * Text format codes; the EXT wrappers always pass -1 as the native text type rather than one
	 * of these.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA      = 4;

	/**
	 * Database load outcomes: zero means success and 1 to 11 each name a failing stage, so callers
	 * should compare against VT_LOADTTS_SUCCESS rather than treat a nonzero value as true.
	 */
	public static int VT_LOADTTS_SUCCESS               =  0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH =  1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE   =  2;
	public static int VT_LOADTTS_ERROR_TAGGER          =  3;
		public static int VT_LOADTTS_ERROR_BREAK_INDEX     =  4;
		public static int VT_LOADTTS_ERROR_TPP_DICT        =  5;
	public static int VT_LOADTTS_ERROR_TABLE           =  6;
		public static int VT_LOADTTS_ERROR_UNIT_INDEX      =  7;
		public static int VT_LOADTTS_ERROR_PROSODY_DB      =  8;
		public static int VT_LOADTTS_ERROR_PCM_DB          =  9;
		public static int VT_LOADTTS_ERROR_PM_DB           = 10;
	public static int VT_LOADTTS_ERROR_UNKNOWN         = 11;
	
	/**
	 * User dictionary load uses a different convention from database loading: 1 is success and
	 * failures are negative.
	 */
	public static int VT_LOAD_USERDICT_SUCCESS             =  1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY    = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL     = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN       = -4;
	
	/**
	 * Unload results also use 1 for success, but the negative numbers name different errors than
	 * the load table, so -1 here is not the same failure as -1 for loading.
	 */
	public static int VT_UNLOAD_USERDICT_SUCCESS             =  1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX    = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN       = -3;
	
	/**
	 * File synthesis returns 1 on success and -1 to -7 on failure; an empty or null text and an
	 * unloaded database each have their own code.
	 */
	public static int VT_FILE_API_SUCCESS            =  1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD= -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT    = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT   = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED= -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN= -6;
	public static int VT_FILE_API_ERROR_UNKNOWN      = -7;
	
	/**
	 * Output format codes for file synthesis; only the first four have buffer counterparts below.
	 */
	public static int VT_FILE_API_FMT_S16PCM      = 0;
	public static int VT_FILE_API_FMT_ALAW        = 1;
	public static int VT_FILE_API_FMT_MULAW      = 2;
	public static int VT_FILE_API_FMT_DADPCM      = 3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5; 
	public static int VT_FILE_API_FMT_ALAW_WAVE   = 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE   = 8;
	public static int VT_FILE_API_FMT_MULAW_AU       = 9;

	/**
	 * These copy the file format values while the class initializes, so they must stay after the
	 * fields they read. Because none of these fields is final, reassigning a file constant later
	 * does not change its buffer alias.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM    = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW    = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW      = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM  = VT_FILE_API_FMT_DADPCM;

	/**
	 * Buffer synthesis status: 0 means still processing, 1 means done, and negative values are
	 * errors, so a positive or zero value is not by itself a failure.
	 */
	public static int VT_BUFFER_API_PROCESSING              =  0;
	public static int VT_BUFFER_API_DONE                    =  1;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT    = -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD     = -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT         = -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT        = -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER       = -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED     = -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY       = -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION= -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN           = -9;

	public static int VT_INFO_SUCCESS                      =  0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST  =  1;
	public static int VT_INFO_ERROR_INVALID_REQUEST        =  2;
	public static int VT_INFO_ERROR_NULL_VALUE             =  3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE     =  4;
	public static int VT_INFO_ERROR_UNKNOWN                =  5;
	
	/**
	 * Request codes 0 to 32 that select which engine property is wanted; several come in max,
	 * default and min triples for the same setting.
	 */
	public static int VT_BUILD_DATE                  = 0;
	public static int VT_VERIFY_CODE                 = 1;
	public static int VT_MAX_CHANNEL                 = 2;
	public static int VT_DB_DIRECTORY                = 3;
	public static int VT_LOAD_SUCCESS_CODE           = 4;
	public static int VT_MAX_SPEAKER                 = 5;
	public static int VT_DEF_SPEAKER                 = 6;
	public static int VT_CODEPAGE                    = 7;
	public static int VT_DB_ACCESS_MODE              = 8;
	public static int VT_FIXED_POINT_SUPPORT         = 9;
    public static int VT_SAMPLING_FREQUENCY          = 10;
	public static int VT_MAX_PITCH_RATE              = 11;
	public static int VT_DEF_PITCH_RATE              = 12;
	public static int VT_MIN_PITCH_RATE              = 13;
	public static int VT_MAX_SPEED_RATE              = 14;
	public static int VT_DEF_SPEED_RATE              = 15;
	public static int VT_MIN_SPEED_RATE              = 16;
	public static int VT_MAX_VOLUME                  = 17;
	public static int VT_DEF_VOLUME                  = 18;
	public static int VT_MIN_VOLUME                  = 19;
	public static int VT_MAX_SENT_PAUSE              = 20;
	public static int VT_DEF_SENT_PAUSE              = 21;
	public static int VT_MIN_SENT_PAUSE              = 22;
	public static int VT_DB_BUILD_DATE               = 23;
	public static int VT_MAX_COMMA_PAUSE             = 24;
	public static int VT_DEF_COMMA_PAUSE             = 25;
	public static int VT_MIN_COMMA_PAUSE             = 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE       = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE       = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE       = 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE      = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE      = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE      = 32;
	
	/**
	 * License check outcomes: 0 is success, and each negative value from -1 to -11 names the check
	 * that failed.
	 */
	public static int VT_CHECKLICENSE_SUCCESS                           =  0; 
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST        =  -1; 
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT   =  -2; 
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE      =  -3; 
    public static int VT_CHECKLICENSE_ERROR_HOSTID          =  -4; 
    public static int VT_CHECKLICENSE_ERROR_OS              =  -5; 
    public static int VT_CHECKLICENSE_ERROR_LANG            =  -6; 
    public static int VT_CHECKLICENSE_ERROR_SPEAKER         =  -7; 
    public static int VT_CHECKLICENSE_ERROR_VERSION         =  -8; 
    public static int VT_CHECKLICENSE_ERROR_DBACCESS        =  -9; 
    public static int VT_CHECKLICENSE_ERROR_SAMPLING        = -10; 
    public static int VT_CHECKLICENSE_ERROR_DBSIZE          = -11; 
	
	/**
	 * Both loaders take the database base path plus a byte array, and their results match the
	 * VT_LOADTTS codes.
	 */
	public static native int    LOADTTS(String dbBasePath, byte[] vwText);
	public static native int    LOADTTSEXT(String dbBasePath, byte[] vwText);
	public static native void   UNLOADTTS();
	public static native int    LOADUserDict(int index, String dictFileName);
	public static native int    UNLOADUserDict(int index);
	public static native String GetTTSInfo(int request);

	public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int sent_pause);
	public static native void SetCommaPause(int pause);
	public static native void SetEmphasisFactor(int emphasis);
	

	// textType is ignored; the native call always receives -1
	public static int TextToFileEXT(int fmt, String text, String out_file_path, int pitch, int speed, int volume, int pause_percent, int dictidx, int textType) {
		// Encoding happens once here, and the native side receives both the original String and
		// its encoded bytes. If encoding fails, vwText is null and is still forwarded.
		byte[] vwText = textConvert(text);
		return TextToFile(fmt, text, out_file_path, pitch, speed, volume, pause_percent, dictidx, -1, vwText);
	}
	

	/**
	 * Same forwarding as the file variant, but the synthesized audio comes back as a byte array
	 * sized by buffer_size instead of being written to a path.
	 */
	public static byte[] TextToBufferEXT(int fmt, String text, int buffer_size, int pitch, int speed, int volume, int pause_percent, int dictidx, int textType) {
		byte[] vwText = textConvert(text);
		return TextToBuffer(fmt, text, buffer_size, pitch, speed, volume, pause_percent, dictidx, -1, vwText);
	}

	/**
	 * Identical forwarding to the plain buffer wrapper, targeting the highlight variant of the
	 * native buffer call.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String text, int buffer_size, int pitch, int speed, int volume, int pause_percent, int dictidx, int textType) {
		byte[] vwText = textConvert(text);
		return TextToBufferHighlight(fmt, text, buffer_size, pitch, speed, volume, pause_percent, dictidx, -1, vwText);
	}

	/**
	 * Converts text to bytes in the MS949 charset. Any exception is caught and printed, and null
	 * is returned instead. For example, textConvert(null) throws a NullPointerException inside the
	 * try, which lands in the catch, so the wrapper then passes null for both text and vwText. An
	 * empty string yields an empty array rather than null.
	 */
	static byte[] textConvert(String text) {
		byte[] vwText = null;
		try {
			vwText = text.getBytes("MS949");
			// Logged at info level on every successful conversion, so each EXT synthesis call
			// writes one log line.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vwText;
	}

	/**
	 * Takes textType directly, so calling it without a wrapper lets the caller choose a text type
	 * and supply its own encoded bytes.
	 */
	public static native int TextToFile(int fmt, String text, String out_file_path, int pitch, int speed, int volume, int pause, int dictidx, int textType, byte[] vwText);
	
	public static native byte[] TextToBuffer(int fmt, String text, int buffer_size, int pitch, int speed, int volume, int pause, int dictidx, int textType, byte[] vwText);

	public static native byte[] TextToBufferHighlight(int fmt, String text, int buffer_size, int pitch, int speed, int volume, int pause, int dictidx, int textType, byte[] vwText);
	/**
	 * Both return an int with no arguments, so they report on state kept inside the native library
	 * rather than on anything passed from Java.
	 */
	public static native int    TextToBufferHighlightRTN();
	public static native int TextToBufferRTN();
	public static native void SetParenthesisCharNumber(int n);
	public static native String GetVersion();
	/**
	 * Receives the key file contents as raw bytes, and the result maps onto the VT_CHECKLICENSE
	 * codes.
	 */
	public static native int CheckLicense(byte[] keyFile);
	public static native int GetDBSize();
}
