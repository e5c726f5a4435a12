/*
 * Exposes a native text-to-speech library to Java through JNI. The static initializer loads the
 * native library vt_james_h16_8, so the library is loaded on the class's first use, and a missing
 * library raises an error at that point. The native methods declared here have their bodies in
 * that library. The three EXT wrappers turn the text into an ISO-8859-1 byte array with
 * textConvert and pass both the String and those bytes to the matching native call. The int fields
 * are status codes, audio format ids and GetTTSInfo selectors for comparing with or passing to the
 * native calls.
 */
package kr.co.evvitia;

import android.util.Log;

public class JAMES 
{	
	static{System.loadLibrary("vt_james_h16_8"); }
	public static String highlightMessage;
	
	/*For TextToFileEXT, TextToBufferEXT, TextToBufferHighlightEXT*/
	public static native byte[] 	TextToBuffer(int fmt, String text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	/**
	 * Takes the same arguments as TextToBuffer; through TextToBufferHighlightEXT, VwText is filled
	 * from the text and texttype is fixed at -1.
	 */
	public static native byte[] 	TextToBufferHighlight(int fmt, String text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	/**
	 * Returns an int status instead of audio bytes; fmt takes a VT_FILE_API_FMT_* id and the
	 * result matches the VT_FILE_API_* codes below.
	 */
	public static native int		TextToFile(int fmt, String text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] VwText);
	/*******************************************/
	public static native int		UNLOADUserDict(int dict_num);
	public static native void		SetCommaPause(int pause);
	public static native void		SetParenthesisCharNumber(int charnum);
	public static native void  		SetEmphasisFactor(int reverberation);
	public static native int		CheckLicense(byte[] license_path);
	/**
	 * Takes no arguments and returns an int, separate from the byte[] that TextToBuffer returns;
	 * the VT_BUFFER_API_* codes are the values defined for the buffer calls.
	 */
	public static native int		TextToBufferRTN();
	public static native int		LOADUserDict(int dict_num, String dict_path);
	public static native int		TextToBufferHighlightRTN();
	/**
	 * The database path goes as a String and the second argument as raw bytes; the result matches
	 * the VT_LOADTTS_* codes.
	 */
	public static native int		LOADTTS(String db_path, byte[] HangulMapData);
	public static native String		GetTTSInfo(int info);
	/**
	 * Sets all four values in one call, while SetCommaPause sets the comma pause on its own.
	 */
	public static native void		SetPitchSpeedVolumePause(int pitch,int speed,int volume,int pause);
	public static native int		GetDBSize();
	public static native void 		UNLOADTTS();
	public static native String		GetVersion();
	public static native int		LOADTTSEXT(String db_path, byte[] HangulMapData);
	
	
	/*Added APIs of EXT version*/
	public static int TextToFileEXT(int fmt, String tts_text, String filename,  int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		// The text is converted once, and both the String and its byte form go to native code;
		// texttype is sent as -1 whatever the caller passes.
		int rBuf;
		byte[] VwText;
		VwText = textConvert(tts_text);
		rBuf= TextToFile(fmt, tts_text, filename,  pitch, speed, volume, pause, dictidx, -1, VwText);
		
		return rBuf;
	}
	
	
	public static byte[] TextToBufferEXT(int fmt, String tts_text,  int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] rBuf;
		byte[] VwText;
		VwText = textConvert(tts_text);
		// The caller's flag is forwarded unchanged, while texttype is replaced by -1 here as in
		// the other two wrappers.
		rBuf= TextToBuffer( fmt,  tts_text,  flag,  pitch, speed,  volume, pause, dictidx, -1, VwText);
		
		return rBuf;
	}
	
	public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text,  int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] rBuf;
		byte[] VwText;
		VwText = textConvert(tts_text);
		rBuf= TextToBufferHighlight( fmt,  tts_text,  flag,  pitch, speed,  volume, pause, dictidx, -1, VwText);
		
		return rBuf;
	}
	
	/**
	 * Returns one byte per char of the text, so the array length equals tts_text.length(), or null
	 * if the conversion throws.
	 */
	static byte[] textConvert(String tts_text)
	{
		byte[] VwText = null;
		
		try {
			// Characters outside Latin-1 become the replacement byte 0x3F, so "Aé" gives {0x41,
			// 0xE9}, but a Hangul syllable gives 0x3F.
			VwText = tts_text.getBytes("iso_8859-1");
			/*tts_text byte[] convert*/
			Log.i("VWTEST", "convert Text for multibyte");
		}
		catch (Exception e){
			// A null tts_text throws NullPointerException, which lands here, so VwText stays null
			// and the wrapper passes null to native code.
			e.printStackTrace();
		}
		return VwText;
	}
	/*********************************************************/
	
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0x00;
	/**
	 * The text format ids are 0x00 and 0x04; no other text format id is defined here.
	 */
	public static int VT_TEXT_FMT_JEITA      = 0x04;

	/**
	 * LOADTTS codes use 0 for success and positive numbers for each failing load stage, with 11 as
	 * the catch-all.
	 */
	public static int VT_LOADTTS_SUCCESS			= 0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH	= 1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE	= 2;
	public static int VT_LOADTTS_ERROR_TAGGER			= 3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX		= 4;
	public static int VT_LOADTTS_ERROR_TPP_DICT		= 5;
	public static int VT_LOADTTS_ERROR_TABLE			= 6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX		= 7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB		= 8;
	public static int VT_LOADTTS_ERROR_PCM_DB			= 9;
	public static int VT_LOADTTS_ERROR_PM_DB			= 10;
	public static int VT_LOADTTS_ERROR_UNKNOWN			= 11;

	/**
	 * For user dictionary loading, success is 1 and errors are negative, unlike LOADTTS, so
	 * compare with the constant rather than with zero.
	 */
	public static int VT_LOAD_USERDICT_SUCCESS              =  1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY     = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL      = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN        = -4;

	/**
	 * Unload codes also use 1 for success, but -1 and -2 here mean different errors than the same
	 * numbers in the load codes.
	 */
	public static int VT_UNLOAD_USERDICT_SUCCESS            =  1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX   = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX= -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;

	/**
	 * File results use 1 for success and -1 to -7 for errors.
	 */
	public static int VT_FILE_API_SUCCESS                   =  1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT      = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD       = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT           = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT          = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED       = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN       = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN             = -7;
	/**
	 * The file format ids skip 0x06; ids 0x04 and above name WAVE or AU container formats.
	 */
	public static int VT_FILE_API_FMT_S16PCM                = 0x00;
	public static int VT_FILE_API_FMT_ALAW                  = 0x01;
	public static int VT_FILE_API_FMT_MULAW                 = 0x02;
	public static int VT_FILE_API_FMT_DADPCM                = 0x03; // ADPCM
	public static int VT_FILE_API_FMT_S16PCM_WAVE           = 0x04;
	public static int VT_FILE_API_FMT_U08PCM_WAVE           = 0x05;
	public static int VT_FILE_API_FMT_ALAW_WAVE             = 0x07;
	public static int VT_FILE_API_FMT_MULAW_WAVE            = 0x08;
	public static int VT_FILE_API_FMT_MULAW_AU              = 0x09;
	 
	/**
	 * Buffer formats reuse the first four file format ids, 0x00 to 0x03, so no container format
	 * has a buffer counterpart.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM                = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW                  = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW                 = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM                = VT_FILE_API_FMT_DADPCM;

	/**
	 * For the buffer codes, 0 means processing and 1 means done, so a non-negative value is not an
	 * error.
	 */
	public static int VT_BUFFER_API_PROCESSING               = 0;
	public static int VT_BUFFER_API_DONE                     = 1;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT     =-1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD      =-2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT          =-3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT         =-4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER        =-5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED      =-6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY        =-7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION =-8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN            =-9;

	/**
	 * Info status codes use 0 for success and positive numbers for errors, the same convention as
	 * LOADTTS.
	 */
	public static int VT_INFO_SUCCESS                       = 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST   = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST         = 2;
	public static int VT_INFO_ERROR_NULL_VALUE              = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE      = 4;
	public static int VT_INFO_ERROR_UNKNOWN                 = 5;

	// GetTTSInfo Parameters
	public static int VT_BUILD_DATE     = 0;
	/**
	 * Selectors 0 to 32 are passed as GetTTSInfo's info argument, and each request returns a
	 * String.
	 */
	public static int VT_VERIFY_CODE    = 1;
	public static int VT_MAX_CHANNEL    = 2;
	public static int VT_DB_DIRECTORY   = 3;

	public static int VT_LOAD_SUCCESS_CODE   = 4;
	public static int VT_MAX_SPEAKER        = 5;
	public static int VT_DEF_SPEAKER        = 6;
	public static int VT_CODEPAGE        = 7;
	public static int VT_DB_ACCESS_MODE     = 8;
	public static int VT_FIXED_POINT_SUPPORT = 9;
	public static int VT_SAMPLING_FREQUENCY =10;
	 
	/**
	 * Each rate, volume and pause setting has a max, default and min selector in consecutive ids,
	 * for example 11, 12 and 13 for pitch.
	 */
	public static int VT_MAX_PITCH_RATE  = 11;
	public static int VT_DEF_PITCH_RATE  = 12;
	public static int VT_MIN_PITCH_RATE  = 13;
	public static int VT_MAX_SPEED_RATE  = 14;
	public static int VT_DEF_SPEED_RATE  = 15;
	public static int VT_MIN_SPEED_RATE  = 16;
	public static int VT_MAX_VOLUME     = 17;
	
	public static int VT_DEF_VOLUME     = 18;
	public static int VT_MIN_VOLUME     = 19;
	
	public static int VT_MAX_SENT_PAUSE = 20;
	public static int VT_DEF_SENT_PAUSE = 21;
	public static int VT_MIN_SENT_PAUSE = 22;

	/**
	 * The database build date uses its own selector, 23, apart from VT_BUILD_DATE, 0.
	 */
	public static int VT_DB_BUILD_DATE  = 23;
	public static int VT_MAX_COMMA_PAUSE = 24;
	public static int VT_DEF_COMMA_PAUSE = 25;
	public static int VT_MIN_COMMA_PAUSE = 26;
	 

	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	 

	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;

	/* CheckLicense return value */
	public static int VT_CHECKLICENSE_SUCCESS                =  0;
	/**
	 * CheckLicense codes use 0 for success and -1 to -11 for failures; the license path is passed
	 * as a byte array, not a String.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST         = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT    = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE       = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID           = -4;
	public static int VT_CHECKLICENSE_ERROR_OS               = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG             = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER          = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION          = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS         = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING         = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE           = -11;
}
