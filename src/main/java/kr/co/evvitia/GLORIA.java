/*
 * Exposes a native text-to-speech library to Java: a static initializer loads the shared library,
 * and the `native` declarations are bound to its exported functions. Callers load a voice database
 * with LOADTTS or LOADTTSEXT, synthesize with the file or buffer calls, and release it with
 * UNLOADTTS. The integer fields are the status codes, audio formats and GetTTSInfo request indices
 * those calls take or return. The three EXT helpers encode the input String to windows-1252 bytes
 * through textConvert and pass those bytes alongside the original String.
 */
package kr.co.evvitia;

import android.util.Log;

public class GLORIA  {
	public static String highlightMessage = null;
	static {
		// Runs once, on first use of the class, so every native method below is bound before any
		// call; if the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the
		// class fails to initialize.
		System.loadLibrary("vt_gloria_h16_8");

	}
/**
 * The trailing byte[] pText is what the EXT wrappers fill with the windows-1252 encoding of
 * textBuf; callers of the raw natives supply it themselves.
 */
public static native int TextToFile(int nFmt, String textBuf, String fileName, int pitch, int speed, int vol, int pause, int code, int nTextFomat, byte[] pText);

public static native byte[] TextToBuffer(int nFmt, String textBuf
											                ,int flag, int pitch, int speed, int vol
											                ,int pause, int code, int nTextFomat, byte[] pText);
public static native int TextToBufferRTN();

public static native byte[] TextToBufferHighlight(int nFmt, String textBuf, int flag, int pitch, int speed, int vol, int pause, int code, int nTextFomat, byte[] pText);

public static native int TextToBufferHighlightRTN();

public static native int CheckLicense(byte[] szLicenseKey);



public static native int LOADTTS(String path, byte[] filePath);
public static native int LOADTTSEXT(String path, byte[] filePath);
public static native void UNLOADTTS();
public static native void SetPitchSpeedVolumePause(int pitch, int speed, int vol, int pause);
public static native String GetVersion();
public static native int GetDBSize();
public static native String GetTTSInfo(int nInfoType);
public static native void SetCommaPause(int sec);

	public static native void SetParenthesisCharNumber(int num);


public static native void SetEmphasisFactor(int nValue);
public static native int LOADUserDict(int nIndex, String path);
public static native int UNLOADUserDict(int nindex);

/**
 * Text-format codes for nTextFomat; the EXT wrappers do not forward their own nTextFomat and
 * always pass -1 instead.
 */
public static int VT_TEXT_FMT_PLAIN_TEXT= 0;
public static int VT_TEXT_FMT_JEITA= 4;

//DEFINES
public static int VT_LOADTTS_SUCCESS = 0x00;
/**
 * LOADTTS status codes use 0 for success and positive values 1 through 11 for errors, so a result
 * must be compared with these constants rather than tested for sign.
 */
public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 0x01;
public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 0x02;
public static int VT_LOADTTS_ERROR_TAGGER = 0x03;
public static int VT_LOADTTS_ERROR_BREAK_INDEX = 0x04;
public static int VT_LOADTTS_ERROR_TPP_DICT = 0x05;
public static int VT_LOADTTS_ERROR_TABLE = 0x06;
public static int VT_LOADTTS_ERROR_UNIT_INDEX = 0x07;
public static int VT_LOADTTS_ERROR_PROSODY_DB = 0x08;
public static int VT_LOADTTS_ERROR_PCM_DB = 0x09;
public static int VT_LOADTTS_ERROR_PM_DB = 0x0A;
public static int VT_LOADTTS_ERROR_UNKNOWN = 0x0B;

//UserDict Struct
public static int VT_LOAD_USERDICT_SUCCESS = 0x01;
/**
 * Unlike the load codes above, user-dictionary loading reports success as 1 and every failure as a
 * negative value, for example -2 for a busy index.
 */
public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = (-1);
public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = (-2);
public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = (-3);
public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = (-4);



/**
 * Unload codes follow the same pattern: 1 for success and negatives for errors, though the
 * negative numbers differ from the load codes (-1 here is a null index, not an invalid one).
 */
public static int VT_UNLOAD_USERDICT_SUCCESS = 0x01;
public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = (-1);
public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = (-2);
public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = (-3);


//File API Struct
public static int VT_FILE_API_SUCCESS = 0x01;
/**
 * File-API results: success is 1 and errors run from -1 to -7.
 */
public static int VT_FILE_API_ERROR_INVALID_FORMAT = (-1);
public static int VT_FILE_API_ERROR_CREATE_THREAD = (-2);
public static int VT_FILE_API_ERROR_NULL_TEXT = (-3);
public static int VT_FILE_API_ERROR_EMPTY_TEXT = (-4);
public static int VT_FILE_API_ERROR_DB_NOT_LOADED = (-5);
public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = (-6);
public static int VT_FILE_API_ERROR_UNKNOWN = (-7);

//File API Fmt
public static int VT_FILE_API_FMT_S16PCM = 0x00;
/**
 * Output-format codes passed as nFmt; the numbering skips 6, so formats cannot be iterated as a
 * dense range.
 */
public static int VT_FILE_API_FMT_ALAW = 0x01;
public static int VT_FILE_API_FMT_MULAW = 0x02;
public static int VT_FILE_API_FMT_DADPCM = 0x03;
public static int VT_FILE_API_FMT_S16PCM_WAVE = 0x04;
public static int VT_FILE_API_FMT_U08PCM_WAVE = 0x05;
public static int VT_FILE_API_FMT_ALAW_WAVE = 0x07;
public static int VT_FILE_API_FMT_MULAW_WAVE = 0x08;
public static int VT_FILE_API_FMT_MULAW_AU = 0x09;

//BUFFER API Fmt
public static int VT_BUFFER_API_FMT_S16PCM = GLORIA.VT_FILE_API_FMT_S16PCM;
/**
 * Buffer formats reuse the first four file-format values (0 to 3), so VT_BUFFER_API_FMT_DADPCM
 * equals VT_FILE_API_FMT_DADPCM, which is 3; the WAVE and AU container formats have no buffer
 * alias.
 */
public static int VT_BUFFER_API_FMT_ALAW = GLORIA.VT_FILE_API_FMT_ALAW;
public static int VT_BUFFER_API_FMT_MULAW = GLORIA.VT_FILE_API_FMT_MULAW;
public static int VT_BUFFER_API_FMT_DADPCM = GLORIA.VT_FILE_API_FMT_DADPCM;

//BUFFER API Struct
public static int VT_BUFFER_API_PROCESSING = 0x00;
/**
 * Buffer-API status: 0 means processing, 1 means done, and negatives from -1 to -9 are errors, so
 * 0 here is not a failure.
 */
public static int VT_BUFFER_API_DONE = 0x01;
public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = (-1);
public static int VT_BUFFER_API_ERROR_CREATE_THREAD = (-2);
public static int VT_BUFFER_API_ERROR_NULL_TEXT = (-3);
public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = (-4);
public static int VT_BUFFER_API_ERROR_NULL_BUFFER = (-5);
public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = (-6);
public static int VT_BUFFER_API_ERROR_THREAD_BUSY = (-7);
public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = (-8);
public static int VT_BUFFER_API_ERROR_UNKNOWN = (-9);

//GetTTSInfo Struct
public static int VT_INFO_SUCCESS = 0x00;
/**
 * GetTTSInfo status codes, with 0 for success and positive values for errors.
 */
public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 0x01;
public static int VT_INFO_ERROR_INVALID_REQUEST = 0x02;
public static int VT_INFO_ERROR_NULL_VALUE = 0x03;
public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 0x04;
public static int VT_INFO_ERROR_UNKNOWN = 0x05;

//GetTTSInfo Flag
public static int VT_BUILD_DATE              = 0;
/**
 * Request indices for GetTTSInfo's nInfoType, numbered contiguously from 0 to 32.
 */
public static int VT_VERIFY_CODE             = 1;
public static int VT_MAX_CHANNEL             = 2;
public static int VT_DB_DIRECTORY            = 3;
public static int VT_LOAD_SUCCESS_CODE       = 4;
public static int VT_MAX_SPEAKER             = 5;
public static int VT_DEF_SPEAKER             = 6;
public static int VT_CODEPAGE                = 7;
public static int VT_DB_ACCESS_MODE          = 8;
public static int VT_FIXED_POINT_SUPPORT     = 9;
public static int VT_SAMPLING_FREQUENCY      = 10;
public static int VT_MAX_PITCH_RATE          = 11;
public static int VT_DEF_PITCH_RATE          = 12;
public static int VT_MIN_PITCH_RATE          = 13;
public static int VT_MAX_SPEED_RATE          = 14;
public static int VT_DEF_SPEED_RATE          = 15;
public static int VT_MIN_SPEED_RATE          = 16;
public static int VT_MAX_VOLUME              = 17;
public static int VT_DEF_VOLUME              = 18;
public static int VT_MIN_VOLUME              = 19;
public static int VT_MAX_SENT_PAUSE          = 20;
public static int VT_DEF_SENT_PAUSE          = 21;
public static int VT_MIN_SENT_PAUSE          = 22;
public static int VT_DB_BUILD_DATE           = 23;
public static int VT_MAX_COMMA_PAUSE         = 24;
public static int VT_DEF_COMMA_PAUSE         = 25;
public static int VT_MIN_COMMA_PAUSE         = 26;
public static int VT_MAX_SYMBOL_OPEN_PAUSE   = 27;
public static int VT_DEF_SYMBOL_OPEN_PAUSE   = 28;
public static int VT_MIN_SYMBOL_OPEN_PAUSE   = 29;
public static int VT_MAX_SYMBOL_CLOSE_PAUSE  = 30;
public static int VT_DEF_SYMBOL_CLOSE_PAUSE  = 31;
public static int VT_MIN_SYMBOL_CLOSE_PAUSE  = 32;

//CheckLicense Define
public static int VT_CHECKLICENSE_SUCCESS = 0x00;
/**
 * License check: 0 is success and -1 through -11 identify the failing check.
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

/**
 * Encodes textBuf with textConvert, then calls TextToFile with format code -1 and the encoded
 * bytes; if encoding fails, pText is null while textBuf is still passed.
 */
public static int TextToFileEXT(int nFmt, String textBuf, String fileName, int pitch, int speed, int vol, int pause, int code, int nTextFomat){
	byte[] VwText = textConvert(textBuf);
	return TextToFile(nFmt, textBuf, fileName, pitch, speed, vol, pause, code, -1,VwText);
}

/**
 * Same encode-and-forward path as TextToFileEXT, returning whatever byte array TextToBuffer
 * produces.
 */
public static byte[] TextToBufferEXT(int nFmt, String textBuf, int flag, int pitch, int speed, int vol, int pause, int code, int nTextFomat){
	byte[] VwText = textConvert(textBuf);
	return TextToBuffer(nFmt, textBuf, flag, pitch, speed, vol,pause, code, -1,VwText);
}

/**
 * Highlight variant of the buffer call, built the same way: the encoded bytes go in pText and -1
 * goes in the format slot.
 */
public static byte[] TextToBufferHighlightEXT(int nFmt, String textBuf, int flag, int pitch, int speed, int vol, int pause, int code, int nTextFomat){
	byte[] VwText = textConvert(textBuf);
	return TextToBufferHighlight(nFmt, textBuf, flag, pitch, speed, vol, pause, code, -1,VwText);
}


/**
 * Returns the windows-1252 bytes of textBuf, or null on failure; since the getBytes call sits
 * inside the try, a null textBuf also lands in the catch and yields null rather than propagating.
 */
static byte[] textConvert(String textBuf){
	byte[] VwText = null;

	try {
		VwText = textBuf.getBytes("windows-1252");
		// Logged only after a successful conversion, so a missing log line marks the failure path.
		Log.i("VWTEST", "convert Text for multibyte");
	} catch (Exception e) {
		// The exception is printed and swallowed, so callers see only the null return.
		e.printStackTrace();
	}
	return VwText;
}

}
