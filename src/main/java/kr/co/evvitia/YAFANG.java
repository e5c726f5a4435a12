/*
 * Binds Java code to a native text-to-speech library and fills the integer codes that callers
 * compare against the library's results. The static initializer loads the native library when the
 * class is first initialized, then assigns every public code field. The three EXT wrappers each
 * encode the input text to cp936 bytes through textConvert and pass those bytes, together with the
 * original String, to the matching native synthesis call. Every other method is a native
 * declaration that the Java side forwards nothing to. The code fields are plain static ints set at
 * run time, so any caller that writes one changes it for all others.
 */
package kr.co.evvitia;

import android.util.Log;

public class YAFANG {
	public static String highlightMessage;

	/**
	 * Plain text is 0 and JEITA is 4 after class initialization.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT;
	public static int VT_TEXT_FMT_JEITA;

	/***** Return value of LOAD*() *****/
	public static int VT_LOADTTS_SUCCESS;
	/**
	 * Success conventions differ between groups: engine loading reports 0 for success and 1 to 11
	 * for errors, while user dictionary loading reports 1 for success and -1 to -4 for errors, so
	 * a caller must compare against these fields rather than test the sign.
	 */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE;
	public static int VT_LOADTTS_ERROR_TAGGER; 
	public static int VT_LOADTTS_ERROR_BREAK_INDEX;
	public static int VT_LOADTTS_ERROR_TPP_DICT;
	public static int VT_LOADTTS_ERROR_TABLE;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX;
	public static int VT_LOADTTS_ERROR_PROSODY_DB; 
	public static int VT_LOADTTS_ERROR_PCM_DB;
	public static int VT_LOADTTS_ERROR_PM_DB;
	public static int VT_LOADTTS_ERROR_UNKNOWN;
	public static int VT_LOAD_USERDICT_SUCCESS;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN;

	/***** Return value of UNLOAD*() *****/
	public static int VT_UNLOAD_USERDICT_SUCCESS;
	/**
	 * Success is 1 and the errors run from -1 to -3.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN;

	/***** Return value of TextTo*File*() *****/
	public static int VT_FILE_API_SUCCESS;
	/**
	 * Success is 1 and the errors run from -1 to -7.
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT;
	public static int VT_FILE_API_ERROR_CREATE_THREAD;
	public static int VT_FILE_API_ERROR_NULL_TEXT;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN;
	public static int VT_FILE_API_ERROR_UNKNOWN;

	/***** Format of TextTo*File*() *****/
	public static int VT_FILE_API_FMT_S16PCM;				// 0
	/**
	 * The trailing numbers match the assignments in the static block; no field in this group is
	 * given 6.
	 */
	public static int VT_FILE_API_FMT_ALAW;					// 1
	public static int VT_FILE_API_FMT_MULAW;				// 2
	public static int VT_FILE_API_FMT_DADPCM;				// 3
	public static int VT_FILE_API_FMT_S16PCM_WAVE;			// 4
	public static int VT_FILE_API_FMT_U08PCM_WAVE;			// 5
	public static int VT_FILE_API_FMT_ALAW_WAVE;			// 7
	public static int VT_FILE_API_FMT_MULAW_WAVE;			// 8 
	public static int VT_FILE_API_FMT_MULAW_AU;				// 9

	/***** Format of TextToBuffer*() *****/
	public static int VT_BUFFER_API_FMT_S16PCM;
	/**
	 * Each field is copied from the file format field of the same name, so the four buffer formats
	 * equal file formats 0 to 3.
	 */
	public static int VT_BUFFER_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM;

	/***** Return value of TextToBufferRTN() *****/
	public static int VT_BUFFER_API_PROCESSING;
	/**
	 * Processing is 0 and done is 1, so only values below 0 are errors, from -1 to -9.
	 */
	public static int VT_BUFFER_API_DONE;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION;
	public static int VT_BUFFER_API_ERROR_UNKNOWN;

	/***** Return value of GetTTSInfo() *****/
	public static int VT_INFO_SUCCESS;
	/**
	 * Success is 0 and the errors run upward from 1 to 5, the reverse of the file and buffer
	 * groups.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST;
	public static int VT_INFO_ERROR_INVALID_REQUEST;
	public static int VT_INFO_ERROR_NULL_VALUE;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE;
	public static int VT_INFO_ERROR_UNKNOWN;

	/***** Request of GetTTSInfo() *****/
	public static int VT_BUILD_DATE;
	/**
	 * The request codes run without gaps from 0 for the build date to 32 for the minimum symbol
	 * close pause, and GetTTSInfo answers each as a String.
	 */
	public static int VT_VERIFY_CODE;
	public static int VT_MAX_CHANNEL;
	public static int VT_DB_DIRECTORY;
	public static int VT_LOAD_SUCCESS_CODE;
	public static int VT_MAX_SPEAKER;
	public static int VT_DEF_SPEAKER;
	public static int VT_CODEPAGE;
	public static int VT_DB_ACCESS_MODE;
	public static int VT_FIXED_POINT_SUPPORT;
	public static int VT_SAMPLING_FREQUENCY;
	public static int VT_MAX_PITCH_RATE;
	public static int VT_DEF_PITCH_RATE;
	public static int VT_MIN_PITCH_RATE;
	public static int VT_MAX_SPEED_RATE;
	public static int VT_DEF_SPEED_RATE;
	public static int VT_MIN_SPEED_RATE;
	public static int VT_MAX_VOLUME;
	public static int VT_DEF_VOLUME;
	public static int VT_MIN_VOLUME;
	public static int VT_MAX_SENT_PAUSE;
	public static int VT_DEF_SENT_PAUSE;
	public static int VT_MIN_SENT_PAUSE;
	public static int VT_DB_BUILD_DATE;
	public static int VT_MAX_COMMA_PAUSE;
	public static int VT_DEF_COMMA_PAUSE;
	public static int VT_MIN_COMMA_PAUSE;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE;
	
	public static int VT_CHECKLICENSE_SUCCESS;
	/**
	 * Success is 0 and each failure is a distinct negative code from -1 to -11.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE;
	public static int VT_CHECKLICENSE_ERROR_HOSTID;
	public static int VT_CHECKLICENSE_ERROR_OS;
	public static int VT_CHECKLICENSE_ERROR_LANG;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER;
	public static int VT_CHECKLICENSE_ERROR_VERSION;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE;	

	static {
		// Loading runs before any field is set; if the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError, class initialization fails, and neither the constants nor
		// the native methods can be used.
		System.loadLibrary("vt_yafang_h16_8");
		VT_TEXT_FMT_PLAIN_TEXT = 0;
		VT_TEXT_FMT_JEITA = 4;
		VT_LOADTTS_SUCCESS = 0;
		VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
		VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
		VT_LOADTTS_ERROR_TAGGER = 3;
		VT_LOADTTS_ERROR_BREAK_INDEX = 4;
		VT_LOADTTS_ERROR_TPP_DICT = 5;
		VT_LOADTTS_ERROR_TABLE = 6;
		VT_LOADTTS_ERROR_UNIT_INDEX = 7;
		VT_LOADTTS_ERROR_PROSODY_DB = 8;
		VT_LOADTTS_ERROR_PCM_DB = 9;
		VT_LOADTTS_ERROR_PM_DB = 10;
		VT_LOADTTS_ERROR_UNKNOWN = 11;
		VT_LOAD_USERDICT_SUCCESS = 1;
		VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
		VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
		VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
		VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
		VT_UNLOAD_USERDICT_SUCCESS = 1;
		VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
		VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
		VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
		VT_FILE_API_SUCCESS = 1;
		VT_FILE_API_ERROR_INVALID_FORMAT = -1;
		VT_FILE_API_ERROR_CREATE_THREAD = -2;
		VT_FILE_API_ERROR_NULL_TEXT = -3;
		VT_FILE_API_ERROR_EMPTY_TEXT = -4;
		VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
		VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
		VT_FILE_API_ERROR_UNKNOWN = -7;
		VT_FILE_API_FMT_S16PCM = 0;
		VT_FILE_API_FMT_ALAW = 1;
		VT_FILE_API_FMT_MULAW = 2;
		VT_FILE_API_FMT_DADPCM = 3;
		VT_FILE_API_FMT_S16PCM_WAVE = 4;
		VT_FILE_API_FMT_U08PCM_WAVE = 5;
		VT_FILE_API_FMT_ALAW_WAVE = 7;
		VT_FILE_API_FMT_MULAW_WAVE = 8;
		VT_FILE_API_FMT_MULAW_AU = 9;
		// These copies must stay after the file format assignments above; moved earlier, they
		// would copy the default 0 into all four buffer formats.
		VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
		VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
		VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
		VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
		VT_BUFFER_API_PROCESSING = 0;
		VT_BUFFER_API_DONE = 1;
		VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
		VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
		VT_BUFFER_API_ERROR_NULL_TEXT = -3;
		VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
		VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
		VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
		VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
		VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
		VT_BUFFER_API_ERROR_UNKNOWN = -9;
		VT_INFO_SUCCESS = 0;
		VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
		VT_INFO_ERROR_INVALID_REQUEST = 2;
		VT_INFO_ERROR_NULL_VALUE = 3;
		VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
		VT_INFO_ERROR_UNKNOWN = 5;
		VT_BUILD_DATE = 0;
		VT_VERIFY_CODE = 1;
		VT_MAX_CHANNEL = 2;
		VT_DB_DIRECTORY = 3;
		VT_LOAD_SUCCESS_CODE = 4;
		VT_MAX_SPEAKER = 5;
		VT_DEF_SPEAKER = 6;
		VT_CODEPAGE = 7;
		VT_DB_ACCESS_MODE = 8;
		VT_FIXED_POINT_SUPPORT = 9;
		VT_SAMPLING_FREQUENCY = 10;
		VT_MAX_PITCH_RATE = 11;
		VT_DEF_PITCH_RATE = 12;
		VT_MIN_PITCH_RATE = 13;
		VT_MAX_SPEED_RATE = 14;
		VT_DEF_SPEED_RATE = 15;
		VT_MIN_SPEED_RATE = 16;
		VT_MAX_VOLUME = 17;
		VT_DEF_VOLUME = 18;
		VT_MIN_VOLUME = 19;
		VT_MAX_SENT_PAUSE = 20;
		VT_DEF_SENT_PAUSE = 21;
		VT_MIN_SENT_PAUSE = 22;
		VT_DB_BUILD_DATE = 23;
		VT_MAX_COMMA_PAUSE = 24;
		VT_DEF_COMMA_PAUSE = 25;
		VT_MIN_COMMA_PAUSE = 26;
		VT_MAX_SYMBOL_OPEN_PAUSE = 27;
		VT_DEF_SYMBOL_OPEN_PAUSE = 28;
		VT_MIN_SYMBOL_OPEN_PAUSE = 29;
		VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
		VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
		VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
		VT_CHECKLICENSE_SUCCESS = 0;
		VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
		VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
		VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
		VT_CHECKLICENSE_ERROR_HOSTID = -4;
		VT_CHECKLICENSE_ERROR_OS = -5;
		VT_CHECKLICENSE_ERROR_LANG = -6;
		VT_CHECKLICENSE_ERROR_SPEAKER = -7;
		VT_CHECKLICENSE_ERROR_VERSION = -8;
		VT_CHECKLICENSE_ERROR_DBACCESS = -9;
		VT_CHECKLICENSE_ERROR_SAMPLING = -10;
		VT_CHECKLICENSE_ERROR_DBSIZE = -11;
	}
	
	
	/**
	 * Synthesizes text into a file and returns the native result unchanged, to be read against the
	 * VT_FILE_API codes. It forwards fmt, pitch, speed, volume, pause and dictidx in order, always
	 * passes -1 as bFmt, and passes the cp936 bytes as FmtBuffer.
	 */
	public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		
		int retcode;
		// If encoding fails this is null, and the native call still receives it.
		byte[] VwText = textConvert(tts_text);
		
		retcode = TextToFile(
				fmt,     // Format of output file 
				tts_text,           // Text to synthesize 
				filename,       // Output wave file name 
				pitch,              // Pitch of synthesized file 
				speed,              // Speed of synthesized file 
				volume,              // Volume of synthesized file 
				pause,              // Comma Pause of synthesized file 
				dictidx,              // Dictionary index 
				-1,
				VwText// Multi byte text or NULL
		);
		
		return retcode;
		
	}
	/**
	 * Synthesizes text into memory and returns the byte array produced by TextToBuffer directly.
	 * The flag is passed through as NewOrContinue, -1 is always given as bFmt, and the cp936 bytes
	 * are given as FmtBuffer.
	 */
	public static byte[] TextToBufferEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		
		byte[] retcode;
		byte[] VwText = textConvert(tts_text);
	
		retcode = TextToBuffer(
				fmt,     // Format of output wave data 
				tts_text,                     // Text to synthesize 
				flag,                     // Flag to indicate new (or continuous) text
				pitch,                      // Pitch of synthesized wave data 
				speed,                      // Speed of synthesized wave data 
				volume,                      // Volume of synthesized wave data
				pause,                      // Comma Pause of Synthesized wave data 
				dictidx,                      // Dictionary index to use
				-1,
				VwText// Multi byte text or NULL 
		);
		
		return retcode;
		
	}
	/**
	 * Follows exactly the same argument mapping as TextToBufferEXT, but calls
	 * TextToBufferHighlight and returns its array.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		
		byte[] retcode;
		byte[] VwText = textConvert(tts_text);
	
		retcode = TextToBufferHighlight(
				fmt,     // Format of output wave data 
				tts_text,                     // Text to synthesize 
				flag,                     // Flag to indicate new (or continuous) text
				pitch,                      // Pitch of synthesized wave data 
				speed,                      // Speed of synthesized wave data 
				volume,                      // Volume of synthesized wave data
				pause,                      // Comma Pause of Synthesized wave data 
				dictidx,                      // Dictionary index to use
				-1,
				VwText// Multi byte text or NULL 
		);
		
		return retcode;
		
	}
	
	/**
	 * Encodes the string with the cp936 code page, in which ASCII characters take one byte each
	 * and Chinese characters take two, so "ab" becomes 2 bytes. Any exception is caught, its stack
	 * trace is printed and null is returned. This covers a runtime without the charset and also a
	 * null str, whose NullPointerException is caught the same way.
	 */
	static byte[] textConvert(String str)
	{
		byte[] text = null;
		
		try
		{
			text= str.getBytes("cp936");	// multi byte (cp936)
			// The log line is reached only when getBytes succeeds, so its absence in the log marks
			// a failed conversion.
			Log.i("VWTEST","convert Text for multibyte");
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		
		return text;
	}

	public static native String GetVersion();

	public static native void SetParenthesisCharNumber(int bNumber);

	public static native void SetEmphasisFactor(int bFactor);

	public static native void SetPitchSpeedVolumePause(int bPitch, int bSpeed, int bVolume, int bPause);

	public static native void SetCommaPause(int bCommaPause);

	/**
	 * Results are judged against the VT_LOAD_USERDICT codes, where success is 1.
	 */
	public static native int LOADUserDict(int bDicIndex, String bDicPath);

	/**
	 * Results are judged against the VT_UNLOAD_USERDICT codes, where success is 1.
	 */
	public static native int UNLOADUserDict(int bDicUnLoadIndex);

	/**
	 * The native call behind TextToBufferEXT; direct callers must supply bFmt and FmtBuffer
	 * themselves, which the wrapper fills with -1 and cp936 bytes.
	 */
	public static native byte[] TextToBuffer(int bFormat01, String bBuffer02, int NewOrContinue, int bPitch, int bSpeed, int bVolume, int bCommaPause, int bDicIndex, int bFmt, byte[] FmtBuffer);

	/**
	 * Its results match the TextToBufferRTN code group, where 0 and 1 are non-error states.
	 */
	public static native int TextToBufferRTN();

	/**
	 * The native call behind TextToFileEXT, with the same parameter order apart from filePath in
	 * place of the continuation flag.
	 */
	public static native int TextToFile(int bFormat01, String bBuffer02, String filePath, int bPitch, int bSpeed, int bVolume, int bCommaPause, int bDicIndex, int bFmt, byte[] FmtBuffer);

	/**
	 * The native call behind TextToBufferHighlightEXT, with the same parameter order as
	 * TextToBuffer.
	 */
	public static native byte[] TextToBufferHighlight(int bFormat01, String bBuffer02, int NewOrContinue, int bPitch, int bSpeed, int bVolume, int bCommaPause, int bDicIndex, int bFmt, byte[] FmtBuffer);

	public static native int TextToBufferHighlightRTN();

	/**
	 * Results are judged against the VT_LOADTTS codes, where 0 is success and positive values are
	 * errors.
	 */
	public static native int LOADTTS(String strPath, byte[] strSN);
	
	/**
	 * Has the same parameters and return type as LOADTTS.
	 */
	public static native int LOADTTSEXT(String strPath, byte[] strSN);
	
	public static native void UNLOADTTS();

	/**
	 * Returns 0 on success or one of the negative VT_CHECKLICENSE codes.
	 */
	public static native int CheckLicense(byte[] strSN);
	
	/**
	 * Takes one of the request codes 0 to 32 and returns the answer as a String.
	 */
	public static native String GetTTSInfo(int bValue);

	public static native int GetDBSize();
}
