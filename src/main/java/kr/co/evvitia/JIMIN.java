/*
 * Java binding to a native speech synthesis library, which the static initializer loads before any
 * member of the class can be used. It holds integer result, format and info-request codes that
 * callers compare against native return values, and static native entry points for loading,
 * synthesis, settings, info and user dictionaries. The three EXT wrappers encode the text to MS949
 * bytes through textConvert, then call their native counterpart with textType replaced by -1. All
 * members are static, so the native library and highlightMessage are shared by every caller in the
 * process.
 */
package kr.co.evvitia;

import android.util.Log;

public class JIMIN
{
	static
	{
		// Runs once, on first use of the class. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError out of class initialization, and later uses of JIMIN in the
		// same process fail with NoClassDefFoundError.
		System.loadLibrary("vt_jimin_h16_8");
	}
	
	/**
	 * The Java code here never assigns this field, so it stays null unless something outside this
	 * class sets it.
	 */
	public static String highlightMessage;
	
	/////////////////////////////constant
	//Text Format
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA = 4;
	// VT_LOADTTS return format
	public static int VT_LOADTTS_SUCCESS = 0;
	/**
	 * Each error code is derived from the success value, counting up from 0: conflict is 1, tagger
	 * is 3, unknown is 11. None of these fields is final, so any class can reassign them, and a
	 * later change to a base value does not move the codes already derived from it.
	 */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = VT_LOADTTS_SUCCESS+1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = VT_LOADTTS_SUCCESS+2;
	public static int VT_LOADTTS_ERROR_TAGGER = VT_LOADTTS_SUCCESS+3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = VT_LOADTTS_SUCCESS+4;
	public static int VT_LOADTTS_ERROR_TPP_DICT = VT_LOADTTS_SUCCESS+5;
	public static int VT_LOADTTS_ERROR_TABLE = VT_LOADTTS_SUCCESS+6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = VT_LOADTTS_SUCCESS+7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB = VT_LOADTTS_SUCCESS+8;
	public static int VT_LOADTTS_ERROR_PCM_DB = VT_LOADTTS_SUCCESS+9;
	public static int VT_LOADTTS_ERROR_PM_DB = VT_LOADTTS_SUCCESS+10;
	public static int VT_LOADTTS_ERROR_UNKNOWN = VT_LOADTTS_SUCCESS+11;
	
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	/**
	 * Errors count down from success, which is 1: invalid index is 1-2 = -1, busy is -2, load fail
	 * is -3, unknown is -4. Zero matches none of these codes.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = VT_LOAD_USERDICT_SUCCESS-2;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = VT_LOAD_USERDICT_SUCCESS-3;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = VT_LOAD_USERDICT_SUCCESS-4;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = VT_LOAD_USERDICT_SUCCESS-5;
	
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	/**
	 * Success is 1, and the errors are -1, -2 and -3.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = VT_UNLOAD_USERDICT_SUCCESS-2;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = VT_UNLOAD_USERDICT_SUCCESS-3;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = VT_UNLOAD_USERDICT_SUCCESS-4;
	
	// VT_TextToFile return format
	public static int VT_FILE_API_SUCCESS = 1;
	/**
	 * Success is 1, and the errors run from 1-2 = -1 (invalid format) down to 1-8 = -7 (unknown).
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = VT_FILE_API_SUCCESS-2;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = VT_FILE_API_SUCCESS-3;
	public static int VT_FILE_API_ERROR_NULL_TEXT = VT_FILE_API_SUCCESS-4;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = VT_FILE_API_SUCCESS-5;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = VT_FILE_API_SUCCESS-6;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = VT_FILE_API_SUCCESS-7;
	public static int VT_FILE_API_ERROR_UNKNOWN = VT_FILE_API_SUCCESS-8;
	
	// OutFormat Of VT_TextToFile
	public static int VT_FILE_API_FMT_S16PCM = 0x00;
	/**
	 * The format codes run from 0x00 to 0x09 but skip 0x06.
	 */
	public static int VT_FILE_API_FMT_ALAW = 0x01;
	public static int VT_FILE_API_FMT_MULAW = 0x02;
	public static int VT_FILE_API_FMT_DADPCM = 0x03;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 0x04;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 0x05;
	public static int VT_FILE_API_FMT_ALAW_WAVE = 0x07;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 0x08;
	public static int VT_FILE_API_FMT_MULAW_AU = 0x09;
	
	// OutFormat Of VT_TextToBuffer
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	/**
	 * These alias the first four file formats, 0 to 3. The WAVE and AU variants have no buffer
	 * alias.
	 */
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
	
	// return code of VT_TextToBufferRTN
	public static int VT_BUFFER_API_PROCESSING = 0;
	public static int VT_BUFFER_API_DONE = 1;
	/**
	 * Zero means processing and 1 means done. The errors count down from processing: invalid
	 * format is -1, null buffer is -5, unknown is -9.
	 */
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = VT_BUFFER_API_PROCESSING-1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = VT_BUFFER_API_PROCESSING-2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = VT_BUFFER_API_PROCESSING-3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = VT_BUFFER_API_PROCESSING-4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = VT_BUFFER_API_PROCESSING-5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = VT_BUFFER_API_PROCESSING-6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = VT_BUFFER_API_PROCESSING-7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = VT_BUFFER_API_PROCESSING-8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN = VT_BUFFER_API_PROCESSING-9;
	
	// TTS Info Return Vale
	public static int VT_INFO_SUCCESS = 0;
	/**
	 * Success is 0, and the errors count up to unknown, which is 5.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = VT_INFO_SUCCESS+1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = VT_INFO_SUCCESS+2;
	public static int VT_INFO_ERROR_NULL_VALUE = VT_INFO_SUCCESS+3;;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = VT_INFO_SUCCESS+4;
	public static int VT_INFO_ERROR_UNKNOWN = VT_INFO_SUCCESS+5;
	
	// GetTTSInfo
	public static int VT_BUILD_DATE = 0;
	/**
	 * Request codes for GetTTSInfo run consecutively from 0 to 32. The min, default and max
	 * triples sit next to each other, so for example speed rate uses 14, 15 and 16.
	 */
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
	
	// CheckLicense
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	/**
	 * Success is 0, and the failures are negative: not exist is -1, host id is -4, DB size is -11.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = VT_CHECKLICENSE_SUCCESS-1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = VT_CHECKLICENSE_SUCCESS-2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = VT_CHECKLICENSE_SUCCESS-3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID = VT_CHECKLICENSE_SUCCESS-4;
	public static int VT_CHECKLICENSE_ERROR_OS = VT_CHECKLICENSE_SUCCESS-5;
	public static int VT_CHECKLICENSE_ERROR_LANG = VT_CHECKLICENSE_SUCCESS-6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = VT_CHECKLICENSE_SUCCESS-7;
	public static int VT_CHECKLICENSE_ERROR_VERSION = VT_CHECKLICENSE_SUCCESS-8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = VT_CHECKLICENSE_SUCCESS-9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING =  VT_CHECKLICENSE_SUCCESS-10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE =  VT_CHECKLICENSE_SUCCESS-11;
	
	
	/////////////////////jtss api
	public static native int LOADTTS (String path, byte[] license);
	public static native int LOADTTSEXT (String dbpath, byte[] license);
	public static native void UNLOADTTS();
	public static native int TextToFile (int fmt, String TtsText, String FileName, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx, int textType, byte[] VwText);
	/**
	 * Pass-through to TextToFile with the encoded bytes. The textType argument is accepted but not
	 * forwarded, because -1 is always passed in its place. If encoding fails, VwText is null and
	 * that null is passed on.
	 */
	public static int TextToFileEXT (int fmt, String TtsText, String FileName, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx, int textType)
	{
		byte[] VwText= textConvert(TtsText);
		return TextToFile (fmt, TtsText, FileName, PitchRate, SpeedRate, VolumeRate, SentPause, dictIdx, -1, VwText);
	}
	public static native byte[] TextToBuffer(int fmt, String TtsText, int flag, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx, int textType, byte[] VwText);
	/**
	 * Same shape as TextToFileEXT: the bytes come from textConvert, and textType is replaced with
	 * -1 before the native TextToBuffer call.
	 */
	public static byte[] TextToBufferEXT(int fmt, String TtsText, int flag, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx, int textType)
	{
		byte[] VwText = textConvert(TtsText);
		return TextToBuffer(fmt, TtsText, flag, PitchRate, SpeedRate, VolumeRate, SentPause, dictIdx, -1, VwText);
	}
	public static native byte[] TextToBufferHighlight(int fmt, String TtsText, int flag, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx, int textType, byte[] VwText);
	/**
	 * Same wrapping as TextToBufferEXT, but it calls the native highlight variant with the encoded
	 * bytes and -1 as textType.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String TtsText, int flag, int PitchRate, int SpeedRate, int VolumeRate, int SentPause, int dictIdx,  int textType)
	{
		byte[] VwText = textConvert(TtsText);
		return TextToBufferHighlight(fmt, TtsText, flag, PitchRate, SpeedRate, VolumeRate, SentPause, dictIdx, -1, VwText);
	}
	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();
	/**
	 * All four values are set in one call. There is no single-value setter here except
	 * SetCommaPause, so changing only one value means passing the other three again.
	 */
	public static native void SetPitchSpeedVolumePause(int iPitch, int iSpeed, int iVolume, int iPause);
	public static native void SetCommaPause(int nPause);
	public static native void SetEmphasisFactor(int iEmphasis);
	public static native void SetParenthesisCharNumber(int number);
	
	public static native String GetTTSInfo(int request);
	public static native String GetVersion();
	public static native int CheckLicense(byte[] VerifyCode);
	public static native int GetDBSize();
	/**
	 * The results are meant to be compared against the VT_LOAD_USERDICT_* codes above, where
	 * success is 1 rather than 0.
	 */
	public static native int LOADUserDict(int index, String path);
	public static native int UNLOADUserDict(int nDicIdx);
	
	// Encodes the text as MS949 bytes for the native engine; null if encoding fails
	static byte[] textConvert(String text)
	{		
		// Stays null if getBytes throws, and that null is what callers then receive.
		byte[] VwText = null;
		try {
			// Naming the charset makes getBytes throw UnsupportedEncodingException when the
			// platform lacks MS949. A null text instead throws NullPointerException. Both land in
			// the catch below, because it catches Exception.
			VwText = text.getBytes("MS949");
			// Logged at info level under tag VWTEST on every successful conversion, so each EXT
			// call adds one log line.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// The exception is printed and then swallowed, so the caller sees only the null
			// return.
			e.printStackTrace();
		}
		return VwText;
	}
	
}
