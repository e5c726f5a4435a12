/*
 * Binds a native library to Java: the static initializer loads it once, when the class is first
 * used, and the native declarations below are its entry points. Public int fields hold the status,
 * format and request codes that are passed to those calls or compared with their results. The
 * three EXT wrappers first turn the input text into ISO-8859-1 bytes through textConvert. They
 * then forward those bytes, the original String and a fixed codepage argument of -1 to the
 * matching native call. Every member is static, so all callers share one set of codes.
 */
package kr.co.evvitia;

import android.util.Log;

public class BETH {
	/**
	 * Runs once during class initialization, so the library is linked before any native method
	 * below can be called. If it cannot be found, the UnsatisfiedLinkError escapes initialization
	 * and the class stays unusable.
	 */
	static
	{
		//global library
		System.loadLibrary("vt_beth_h16_8");
	}

	/**
	 * Static and mutable, so a value stored here is shared by every user of the class.
	 */
	public static String highlightMessage;

	//define's
	//Text kind
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA = 4;

	//return status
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

	/**
	 * Format codes run from 0 to 9 with 6 absent; the buffer group below reuses codes 0 to 3.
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
	 * Copied from the file codes during static initialization, in declaration order, so each
	 * starts equal to its file counterpart; for example VT_BUFFER_API_FMT_DADPCM is 3. Reassigning
	 * a file code later does not change these copies.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	/**
	 * Unlike the other groups, 0 here marks work still in progress and 1 marks completion, so only
	 * negative values are errors.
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

	public static int VT_INFO_SUCCESS = 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int VT_INFO_ERROR_UNKNOWN = 5;

	/**
	 * Sequential request codes from 0 to 32, one per item; their low values overlap the VT_INFO_
	 * result codes above, so the two groups must not be mixed.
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
	 * License check results are 0 on success and -1 to -11, one value for each kind of failure.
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

	//Function Define's - Basic
	public static native int LOADTTS(String lib_path,byte[] lic_path);
	public static native int LOADTTSEXT(String lib_path,byte[] lic_path);

	public static native void UNLOADTTS();
	public static native String GetVersion();
	public static native int GetDBSize();
	public static native int CheckLicense(byte[] lic_path);
	public static native int LOADUserDict(int dict_idx, String userdictpath);
	public static native int UNLOADUserDict(int dict_idx);
	public static native byte[] TextToBuffer(int speaker, String address, int text_pause, int pitch_rate, int speed_rate, int volume, int sent_pause, int user_idx, int address_codepage, byte[] back_address);
	public static native byte[] TextToBufferHighlight(int format, String text, int wboundary, int s_start_pos, int s_wlength, int wind, int pind, int user_idx,int address_codepage,byte[] back_address);
	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();
	public static native int TextToFile(int format, String text, String path, int pitch_rate, int speed_rate, int volume, int sent_pause,int user_idx,int address_codepage,byte[] back_address);
	public static native String GetTTSInfo(int length);


	//Function Define's - Advanced
	public static native void SetPitchSpeedVolumePause(int b_pitch,int b_speed,int b_volume,int b_pause);
	public static native void SetEmphasisFactor(int text_emphasis_level);
	public static native void SetParenthesisCharNumber(int parenthesis_char_number);
	public static native void SetCommaPause(int comma_pause);

	/**
	 * Encodes Text one byte per character as ISO-8859-1; characters outside that set become the
	 * charset's replacement byte instead of raising an error. Any exception, including one from a
	 * null Text, is caught and printed and null is returned, so callers may forward a null array.
	 */
	static byte[] textConvert(String Text)
	{
		byte[] VwText = null;

		try {
			VwText = Text.getBytes("iso_8859-1");

			// Logged on every successful conversion, so each EXT call writes one info line.
			Log.i("VWTEST","convert Text for multibyte");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return VwText;
	}


	// text_type is accepted but not passed on to the engine
	public static int TextToFileEXT(int format, String text, String path, int pitch_rate, int speed_rate, int volume, int sent_pause,int user_idx,int text_type)
	{
		byte[] VwText = textConvert(text);

		// Passes the original String and its byte form together, with -1 in the codepage position,
		// and returns the native status code unchanged.
		return TextToFile (format, text, path, pitch_rate, speed_rate, volume, sent_pause,user_idx,-1,VwText);
	}


	public static byte[] TextToBufferEXT(int format, String text, int wboundary, int s_start_pos, int s_wlength, int wind, int pind, int user_idx, int text_type)
	{
		byte[] VwText = textConvert(text);

		// Forwards its first eight arguments in order to TextToBuffer's first eight parameters,
		// followed by -1 and the converted bytes, and returns whatever array the native call
		// produces.
		return TextToBuffer(format, text, wboundary, s_start_pos, s_wlength, wind, pind, user_idx,-1,VwText);
	}


	public static byte[] TextToBufferHighlightEXT(int format, String text, int wboundary, int s_start_pos, int s_wlength, int wind, int pind, int user_idx, int text_type)
	{
		byte[] VwText = textConvert(text);

		// Same forwarding as TextToBufferEXT, but to the highlight variant, whose parameter names
		// match these arguments.
		return TextToBufferHighlight(format, text, wboundary, s_start_pos, s_wlength, wind, pind, user_idx,-1,VwText);
	}

}
