/*
 * Java binding to a native text-to-speech engine whose shared library is loaded once, when the
 * class initializes. The integer fields are status codes, audio format codes and info ids that go
 * to or come from the native methods. The three EXT wrappers turn the text into ISO-8859-1 bytes
 * with textConvert. They then pass both the original string and those bytes to the matching native
 * call, with -1 as the format argument. Every member is static, so all callers share one engine
 * binding.
 */
package kr.co.evvitia;

import android.util.Log;

public class LEO {

	public static int VT_TEXT_FMT_PLAIN_TEXT = 0x00000000;
	public static int VT_TEXT_FMT_JEITA = 0x00000004;

	/**
	 * Load result codes: zero is success and failures run from 1 to 0x0B. None of these fields are
	 * final, so the code comparing native results against them relies on nothing reassigning them.
	 */
	public static int VT_LOADTTS_SUCCESS              = 0x00000000;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH    = 0x00000001;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE      = 0x00000002;
	public static int VT_LOADTTS_ERROR_TAGGER             = 0x00000003;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX        = 0x00000004;
	public static int VT_LOADTTS_ERROR_TPP_DICT           = 0x00000005;
	public static int VT_LOADTTS_ERROR_TABLE              = 0x00000006;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX         = 0x00000007;
	public static int VT_LOADTTS_ERROR_PROSODY_DB         = 0x00000008;
	public static int VT_LOADTTS_ERROR_PCM_DB             = 0x00000009;
	public static int VT_LOADTTS_ERROR_PM_DB              = 0x0000000A;
	public static int VT_LOADTTS_ERROR_UNKNOWN            = 0x0000000B;

	/**
	 * Success is 1 and errors are negative: 0xFFFFFFFF as a Java int is -1, 0xFFFFFFFE is -2, down
	 * to 0xFFFFFFFC which is -4.
	 */
	public static int VT_LOAD_USERDICT_SUCCESS             = 0x00000001;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX    = 0xFFFFFFFF;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY       = 0xFFFFFFFE;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL        = 0xFFFFFFFD;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN          = 0xFFFFFFFC;

	public static int VT_UNLOAD_USERDICT_SUCCESS          = 0x00000001;
	/**
	 * The same number means different things in different groups: -1 here is a null index, while
	 * -1 in the load group is an invalid index. Compare a result only against the group of the
	 * call that returned it.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX     = 0xFFFFFFFF;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX  = 0xFFFFFFFE;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN        = 0xFFFFFFFD;

	/**
	 * Success is 1 and errors run from -1 (0xFFFFFFFF) to -7 (0xFFFFFFF9).
	 */
	public static int VT_FILE_API_SUCCESS                   = 0x00000001;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT      = 0xFFFFFFFF;
	public static int VT_FILE_API_ERROR_CREATE_THREAD       = 0xFFFFFFFE;
	public static int VT_FILE_API_ERROR_NULL_TEXT           = 0xFFFFFFFD;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT          = 0xFFFFFFFC;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED       = 0xFFFFFFFB;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN       = 0xFFFFFFFA;
	public static int VT_FILE_API_ERROR_UNKNOWN             = 0xFFFFFFF9;

	/**
	 * Codes run from 0 to 9 with 6 unassigned, so a loop over consecutive values would hit a code
	 * that no field names.
	 */
	public static int VT_FILE_API_FMT_S16PCM	= 0x00000000;
	public static int VT_FILE_API_FMT_ALAW		= 0x00000001;
	public static int VT_FILE_API_FMT_MULAW		= 0x00000002;
	public static int VT_FILE_API_FMT_DADPCM	= 0x00000003;
	public static int VT_FILE_API_FMT_S16PCM_WAVE	= 0x00000004;
	public static int VT_FILE_API_FMT_U08PCM_WAVE	= 0x00000005;
	public static int VT_FILE_API_FMT_ALAW_WAVE	= 0x00000007;
	public static int VT_FILE_API_FMT_MULAW_WAVE	= 0x00000008;
	public static int VT_FILE_API_FMT_MULAW_AU	= 0x00000009;
	
	/**
	 * Only the first four formats have buffer aliases, and these share the file format numbers
	 * exactly.
	 */
	public static int VT_BUFFER_API_FMT_S16PCM   = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW     = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW    = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM   = VT_FILE_API_FMT_DADPCM;

	/**
	 * Zero and 1 are the two non-error states; errors run from -1 down to -9 (0xFFFFFFF7).
	 */
	public static int VT_BUFFER_API_PROCESSING                = 0x00000000;
	public static int VT_BUFFER_API_DONE                      = 0x00000001;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT      = 0xFFFFFFFF;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD       = 0xFFFFFFFE;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT           = 0xFFFFFFFD;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT          = 0xFFFFFFFC;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER         = 0xFFFFFFFB;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED       = 0xFFFFFFFA;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY         = 0xFFFFFFF9;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION  = 0xFFFFFFF8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN             = 0xFFFFFFF7;

	/**
	 * Unlike the file and buffer groups, errors here are positive (1 to 5) and success is zero.
	 */
	public static int VT_INFO_SUCCESS                    = 0x00000000;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST  = 0x00000001;
	public static int VT_INFO_ERROR_INVALID_REQUEST        = 0x00000002;
	public static int VT_INFO_ERROR_NULL_VALUE             = 0x00000003;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE     = 0x00000004;
	public static int VT_INFO_ERROR_UNKNOWN                = 0x00000005;

	/**
	 * Consecutive ids from 0 to 32. The pitch, speed, volume and pause settings are each laid out
	 * as max, default, min triples.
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
	 * Zero is success and each failure is a distinct negative value from -1 to -11.
	 */
	public static int VT_CHECKLICENSE_SUCCESS	=	0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST	=	-1;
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
	
	/**
	 * No code in this class reads or writes this field.
	 */
	public static String highlightMessage = null;
	
	/**
	 * Encodes cbText with textConvert, then calls the native highlight variant with both the
	 * string and the encoded bytes. If encoding fails, the native call receives null bytes.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String cbText, int iSpk, int iPitch, int iSpeed, int iVolume, int iPause, int iDictIdx, int format)
	{
		byte[] VwText = textConvert(cbText);
		
		return TextToBufferHighlight(fmt,cbText,iSpk,iPitch,iSpeed,iVolume,iPause,iDictIdx,-1,VwText);
	}
	
	/**
	 * Same flow as the highlight wrapper, but it calls the plain TextToBuffer native method.
	 */
	public static byte[] TextToBufferEXT(int fmt, String cbText, int iSpk, int iPitch, int iSpeed, int iVolume, int iPause, int iDictIdx, int format)
	{
		byte[] VwText = textConvert(cbText);
		
		return TextToBuffer(fmt,cbText,iSpk,iPitch,iSpeed,iVolume,iPause,iDictIdx,-1,VwText);
	}
	
	/**
	 * Writes to the file named by cbFname and returns an int status instead of audio bytes. It
	 * takes no speaker argument because the native TextToFile has no speaker parameter.
	 */
	public static int TextToFileEXT(int fmt,String cbText, String cbFname, int iPitch, int iSpeed, int iVolume, int iPause, int iDictIdx, int format)
	{
		byte[] VwText = textConvert(cbText);
		
		return TextToFile(fmt,cbText, cbFname,iPitch,iSpeed,iVolume,iPause,iDictIdx,-1,VwText);
	}
	
	/**
	 * ISO-8859-1 maps each char to one byte. For example, "é" (U+00E9) becomes the single byte
	 * 0xE9, and characters outside Latin-1 become '?'. A null text throws NullPointerException
	 * inside the try, and catching Exception turns that into a null return. An unknown charset
	 * name is handled the same way.
	 */
	static byte[] textConvert(String text)
	{
		byte[] VwText = null;

		try {
			VwText = text.getBytes("iso_8859-1");	
            // Logs once per conversion, including conversions that later fail inside getBytes.
            Log.i("VWTEST","convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return VwText;
	}
	
	/**
	 * These resolve against the library loaded in the static block. TextToBufferRTN and
	 * TextToBufferHighlightRTN take no arguments, so any status they return comes from state held
	 * inside the native library.
	 */
	static public native String GetVersion();
	static public native int GetDBSize();
	static public native void SetCommaPause(int sec);
	static public native void SetEmphasisFactor(int emplevel);
	static public native void SetParenthesisCharNumber(int parennum);
	static public native String GetTTSInfo(int infoid);
	static public native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
	static public native int LOADUserDict( int inft, String path);
	static public native int UNLOADUserDict( int inft );
	static public native byte[] TextToBuffer(int fmt, String sText,int ispeaker, int pitch, int speed, int volume, int sentpause, int userDicIndex, int format, byte[] VwText);
	static public native byte[] TextToBufferHighlight(int fmt, String sText,int ispeaker, int pitch, int speed, int volume, int sentpause, int userDicIndex, int format, byte[] VwText);
	static public native int  TextToBufferRTN();
	static public native int  TextToBufferHighlightRTN();
	static public native int TextToFile(int fmt, String sText,String fname, int pitch, int speed, int volume, int sentpause, int userDicIndex, int format, byte[] VwText);
	static public native int CheckLicense(byte[] license);
	static public native int LOADTTS(String path, byte[] license);
	static public native int LOADTTSEXT(String path, byte[] license);
	static public native void UNLOADTTS();

	/**
	 * Runs once during class initialization, before any static method here can run. If the library
	 * is not found, UnsatisfiedLinkError propagates from the initializer and later uses of the
	 * class fail with NoClassDefFoundError.
	 */
	static
	{
	   // The name is given without a "lib" prefix or file suffix because System.loadLibrary adds
	   // the platform's naming itself.
	   System.loadLibrary("vt_leo_h16_8");
	}
}
