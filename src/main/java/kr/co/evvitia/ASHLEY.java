/*
 * Exposes a native text-to-speech library to Java through static JNI methods, and loads that
 * library when the class is first initialised. Public int fields give names to the codes the
 * native methods take and return: text and audio formats, load, file, buffer and license results,
 * and numbered info options. The three EXT methods each convert the input text to ISO-8859-1 bytes
 * with textConvert. They then call the matching native method with the original string, those
 * bytes, and -1 in place of their own fulldn argument.
 */
package kr.co.evvitia;

import android.util.Log;

public class ASHLEY {

	/**
	 * These fields are static but not final, so they are not compile-time constants. Any code that
	 * reassigns one changes the value every caller reads afterwards.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA = 4;

	/**
	 * Success codes differ by group. They are 0 for LOADTTS results and info results, but 1 for
	 * user-dictionary and file results. Compare a result with the named field for its group rather
	 * than testing for zero.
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
	 * Success here is the positive value 1, and every error in this group is negative, from -1 to
	 * -4.
	 */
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
	 * Format codes skip 6: they run 0 to 5, then 7 to 9.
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
	 * These fields copy the file-format values once, during class initialisation, in textual
	 * order. If a VT_FILE_API_FMT field is reassigned later, the copy here keeps the old value.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	/**
	 * 0 and 1 are the non-error states, and every negative value is an error, from -1 to -9.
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
	 * Option numbers run from 0 to 32 without gaps. A new option needs a value that is not already
	 * taken.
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
	 * 0 means success, and each failure has its own negative code, from -1 to -11.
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

	static {
		// Runs once, before any native method in this class can be called. If the library cannot
		// be found, class initialisation fails and every later use of the class fails too.
		System.loadLibrary("vt_ashley_h16_8");
	}

	public static native int LOADTTS(String dbPath, byte[] vt_verify);
	public static native int LOADTTSEXT(String dbPath, byte[] vt_verify);

	public static native void UNLOADTTS();

	public static native int LOADUserDict(int IDNO, String UDicPath);

	public static native int UNLOADUserDict(int IDNO);

	public static native int TextToFile(int mode, String inputText, String FileName, int patr, int sdrt, int volr, int passr, int dn, int fulldn, byte[] VwText);

	public static native byte[] TextToBuffer(int format, String inputText, int flag, int patr, int sdrt, int volr, int passr, int dn, int fulldn, byte[] VwText);

	public static native byte[] TextToBufferHighlight(int format, String inputText, int flag, int patr, int sdrt, int volr, int passr, int dn, int fulldn, byte[] VwText);

	public static native int TextToBufferRTN();

	public static native int TextToBufferHighlightRTN();

	public static native void SetPitchSpeedVolumePause(int pitchrate, int speedrate, int volume, int sentencepause);
	public static native void SetCommaPause(int commarate);
	public static native void SetEmphasisFactor(int emp);
	public static native void SetParenthesisCharNumber(int number);

	public static native String GetVersion();
	public static native int CheckLicense(byte[] path);
	public static native String GetTTSInfo(int option);
	public static native int GetDBSize();

	public static String highlightMessage;

	/**
	 * The fulldn parameter is accepted but never read. The native call always receives orgidx,
	 * which is -1.
	 */
	public static int TextToFileEXT(int mode, String inputText, String FileName, int patr, int sdrt, int volr, int passr, int dn, int fulldn) {
		int nRet;
		int orgidx = -1;
		// May be null if the text is null or the conversion throws. That null is passed on
		// unchanged to the native call.
		byte[] VwText = textConvert(inputText);
		// Passes the text twice: once as the Java string and once as ISO-8859-1 bytes in the last
		// argument.
		nRet = TextToFile(mode, inputText, FileName, patr, sdrt, volr, passr, dn, orgidx, VwText);
		return nRet;
	}

	/**
	 * Same conversion and argument order as TextToFileEXT, except that the synthesized result
	 * comes back as a byte array instead of a status code.
	 */
	public static byte[] TextToBufferEXT(int format, String inputText, int flag, int patr, int sdrt, int volr, int passr, int dn, int fulldn) {
		int orgidx = -1;
		byte[] VwText = textConvert(inputText);
	  return TextToBuffer(format, inputText, flag, patr, sdrt, volr, passr, dn, orgidx, VwText);
	}

	/**
	 * Differs from TextToBufferEXT only in which native method it calls. It also always passes -1
	 * instead of fulldn.
	 */
	public static byte[] TextToBufferHighlightEXT(int format, String inputText, int flag, int patr, int sdrt, int volr, int passr, int dn, int fulldn) {
	  int orgidx = -1;
	  byte[] VwText = textConvert(inputText);
	  return TextToBufferHighlight(format, inputText, flag, patr, sdrt, volr, passr, dn, orgidx, VwText);
	}

	/**
	 * Encodes each character as one byte. Characters outside ISO-8859-1 become '?' (63). For
	 * example, "é" becomes the single byte 0xE9, and a Hangul syllable becomes 63.
	 */
	static byte[] textConvert(String text) {
		byte[] VwText = null;
		try {
			// Charset lookup ignores case, so "iso_8859-1" matches the ISO-8859-1 alias. A null
			// text throws a NullPointerException here, which the catch below absorbs.
			VwText = text.getBytes("iso_8859-1");
			Log.i("VWTEST", "convert Text for multibyte");
		} catch(Exception e) {
			// Every exception only prints a stack trace, and the method then returns null. The log
			// line above is written only when the conversion succeeds.
			e.printStackTrace();
		}
		return VwText;
	}
}
