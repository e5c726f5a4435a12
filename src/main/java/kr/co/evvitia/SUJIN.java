/*
 * Binds Java to a native speech library through JNI. The static initializer loads the shared
 * library. The int fields hold request, format and status codes that are passed to the native
 * calls or compared with what they return. The native methods are named for loading databases and
 * user dictionaries, setting prosody, querying info and converting text to a file or to byte
 * arrays. The three EXT methods turn the Java string into MS949 bytes with textConvert and then
 * forward both the string and the bytes to their native counterparts. Every member is static, so
 * callers never create an instance.
 */
package kr.co.evvitia;

import android.util.Log;

public class SUJIN {
	static {
		// Runs once, when the class is first initialized, which includes the first read of any of
		// these non-final static fields. If the library cannot be found, System.loadLibrary throws
		// UnsatisfiedLinkError and class initialization fails, so every later use of the class
		// fails as well.
		System.loadLibrary("vt_sujin_h16_8");
	}
	//// macro definitions
	//// TextToFile or TextToBuffer function/TextType
	static public int VT_TEXT_FMT_PLAIN_TEXT              = 0x0000 ;    
	static public int VT_TEXT_FMT_JEITA                   = 0x0004 ;  
		
	//// LoadTTSEXT function
	static public int VT_LOADTTS_SUCCESS				  =  0x00000000;
	/**
	 * In this group success is 0 and each failure is a small positive value, from 1 up to 11
	 * (0x0B).
	 */
	static public int VT_LOADTTS_ERROR_CONFLICT_DBPATH    =  0x00000001;
	static public int VT_LOADTTS_ERROR_TTS_STRUCTURE	  =  0x00000002;
	static public int VT_LOADTTS_ERROR_TAGGER             =  0x00000003;
	static public int VT_LOADTTS_ERROR_BREAK_INDEX	      =  0x00000004;
	static public int VT_LOADTTS_ERROR_TPP_DICT           =  0x00000005;
	static public int VT_LOADTTS_ERROR_TABLE              =  0x00000006;
	static public int VT_LOADTTS_ERROR_UNIT_INDEX         =  0x00000007;
	static public int VT_LOADTTS_ERROR_PROSODY_DB         =  0x00000008;
	static public int VT_LOADTTS_ERROR_PCM_DB             =  0x00000009;
	static public int VT_LOADTTS_ERROR_PM_DB              =  0x0000000A;
	static public int VT_LOADTTS_ERROR_UNKNOWN            =  0x0000000B;

	//// LoadUserDict function return values
	static public int VT_LOAD_USERDICT_SUCCESS            =  0x00000001;
	/**
	 * Written in hex, these are negative Java ints: 0xffffffff is -1 and 0xfffffffc is -4. So,
	 * unlike the group above, success here is 1 and failures are below zero.
	 */
	static public int VT_LOAD_USERDICT_ERROR_INVALID_INDEX=  0xffffffff;
	static public int VT_LOAD_USERDICT_ERROR_INDEX_BUSY   =  0xfffffffe;
	static public int VT_LOAD_USERDICT_ERROR_LOAD_FAIL    =  0xfffffffd;
	static public int VT_LOAD_USERDICT_ERROR_UNKNOWN      =  0xfffffffc;

	
	/// UnLoadUserDict function return values
	static public int VT_UNLOAD_USERDICT_SUCCESS           =  0x00000001;
	static public int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX  =  0xffffffff;
	static public int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX= 0xfffffffe;
	static public int VT_UNLOAD_USERDICT_ERROR_UNKNOWN     =  0xfffffffd;

	//// Convert text to file API function return values
	static public int VT_FILE_API_SUCCESS                 =   0x00000001;
	/**
	 * Success is 1 and errors count down from -1 to -7 (0xfffffff9), so every error in this group
	 * is a negative result.
	 */
	static public int VT_FILE_API_ERROR_INVALID_FORMAT    =   0xffffffff;
	static public int VT_FILE_API_ERROR_CREATE_THREAD     =   0xfffffffe;
	static public int VT_FILE_API_ERROR_NULL_TEXT         =   0xfffffffd;
	static public int VT_FILE_API_ERROR_EMPTY_TEXT        =   0xfffffffc;	
	static public int VT_FILE_API_ERROR_DB_NOT_LOADED     =   0xfffffffb;
	static public int VT_FILE_API_ERROR_OUT_FILE_OPEN     =   0xfffffffa;
	static public int VT_FILE_API_ERROR_UNKNOWN           =   0xfffffff9;	

	//// Output format and define for compatibility.
	static public int VT_FILE_API_FMT_S16PCM              =   0x00000000 ;
	static public int VT_FILE_API_FMT_ALAW                =   0x00000001 ;
	static public int VT_FILE_API_FMT_MULAW               =   0x00000002 ;
	static public int VT_FILE_API_FMT_DADPCM              =   0x00000003 ;
	
	static public int VT_FILE_API_FMT_S16PCM_WAVE         =   0x00000004 ;
	static public int VT_FILE_API_FMT_U08PCM_WAVE         =   0x00000005 ;	
	static public int VT_FILE_API_FMT_ALAW_WAVE           =   0x00000007 ;
	static public int VT_FILE_API_FMT_MULAW_WAVE          =   0x00000008 ;
	static public int VT_FILE_API_FMT_MULAW_AU            =   0x00000009 ;
	
	/**
	 * These fields are declared after the file formats they copy, because a forward reference by
	 * simple name would not compile. They get values 0 through 3 at class initialization. The
	 * fields are not final, so reassigning a file constant later leaves its buffer twin unchanged.
	 */
	static public int VT_BUFFER_API_FMT_S16PCM            = VT_FILE_API_FMT_S16PCM;
	static public int VT_BUFFER_API_FMT_ALAW              = VT_FILE_API_FMT_ALAW;
	static public int VT_BUFFER_API_FMT_MULAW             = VT_FILE_API_FMT_MULAW;
	static public int VT_BUFFER_API_FMT_DADPCM            = VT_FILE_API_FMT_DADPCM;

	//// Define for Convert text to buffer API function return values
	static public int VT_BUFFER_API_PROCESSING            =   0x00000000;
	static public int VT_BUFFER_API_DONE                  =   0x00000001;    
	/**
	 * PROCESSING is 0 and DONE is 1, while the errors run from -1 down to -9 (0xfffffff7). The
	 * three kinds of outcome can therefore be told apart by sign alone.
	 */
	static public int VT_BUFFER_API_ERROR_INVALID_FORMAT  =   0xffffffff;
	static public int VT_BUFFER_API_ERROR_CREATE_THREAD   =   0xfffffffe;
	static public int VT_BUFFER_API_ERROR_NULL_TEXT       =   0xfffffffd;
	static public int VT_BUFFER_API_ERROR_EMPTY_TEXT      =   0xfffffffc;
	static public int VT_BUFFER_API_ERROR_NULL_BUFFER     =   0xfffffffb;
	static public int VT_BUFFER_API_ERROR_DB_NOT_LOADED   =   0xfffffffa;
	static public int VT_BUFFER_API_ERROR_THREAD_BUSY     =   0xfffffff9;
	static public int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION =0Xfffffff8;
	static public int VT_BUFFER_API_ERROR_UNKNOWN         =   0xfffffff7;

	//// Define for TTSINFO API.
	//// Return Values
	static public int VT_INFO_SUCCESS                  = 0x0000 ;
	/**
	 * Success is 0 and errors are 1 to 5, the same positive layout as the load codes rather than
	 * the negative one used by the file and buffer codes.
	 */
	static public int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 0x0001 ;
	static public int VT_INFO_ERROR_INVALID_REQUEST    = 0x0002 ;
	static public int VT_INFO_ERROR_NULL_VALUE         = 0x0003 ;
	static public int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 0x0004 ;
	static public int VT_INFO_ERROR_UNKNOWN            = 0x0005 ;

	//// Request
	static public int VT_BUILD_DATE          = 0x0000 ;
	/**
	 * These selectors are consecutive values from 0 through 0x20 and fit the int parameter of
	 * GetTTSInfo. Most of them come in MAX, DEF, MIN triples, for example pitch at 0x0B, 0x0C and
	 * 0x0D.
	 */
	static public int VT_VERIFY_CODE         = 0x0001 ;
	static public int VT_MAX_CHANNEL         = 0x0002 ;
	static public int VT_DB_DIRECTORY        = 0x0003 ;
	static public int VT_LOAD_SUCCESS_CODE   = 0x0004 ;
	static public int VT_MAX_SPEAKER         = 0x0005 ;
	static public int VT_DEF_SPEAKER         = 0x0006 ;
	static public int VT_CODEPAGE            = 0x0007 ;
	static public int VT_DB_ACCESS_MODE      = 0x0008 ;                   
	static public int VT_FIXED_POINT_SUPPORT = 0x0009 ;
	static public int VT_SAMPLING_FREQUENCY  = 0x000A ;
	static public int VT_MAX_PITCH_RATE      = 0x000B ;
	static public int VT_DEF_PITCH_RATE      = 0x000C ;
	static public int VT_MIN_PITCH_RATE      = 0x000D ;
	static public int VT_MAX_SPEED_RATE      = 0x000E ;
	static public int VT_DEF_SPEED_RATE      = 0x000F ;
	static public int VT_MIN_SPEED_RATE      = 0x0010 ;
	static public int VT_MAX_VOLUME          = 0x0011 ;
	static public int VT_DEF_VOLUME          = 0x0012 ;
	static public int VT_MIN_VOLUME          = 0x0013 ;
	static public int VT_MAX_SENT_PAUSE      = 0x0014 ;
	static public int VT_DEF_SENT_PAUSE      = 0x0015 ;
	static public int VT_MIN_SENT_PAUSE      = 0x0016 ;
	static public int VT_DB_BUILD_DATE		 = 0x0017 ;
	static public int VT_MAX_COMMA_PAUSE      = 0x0018 ;
	static public int VT_DEF_COMMA_PAUSE      = 0x0019 ;
	static public int VT_MIN_COMMA_PAUSE      = 0x001A ;
	static public int VT_MAX_SYMBOL_OPEN_PAUSE = 0x001B ;
	static public int VT_DEF_SYMBOL_OPEN_PAUSE = 0x001C ;
	static public int VT_MIN_SYMBOL_OPEN_PAUSE = 0x001D ;
	static public int VT_MAX_SYMBOL_CLOSE_PAUSE = 0x001E ;
	static public int VT_DEF_SYMBOL_CLOSE_PAUSE = 0x001F ;
	static public int VT_MIN_SYMBOL_CLOSE_PAUSE = 0x0020 ;
	
	
	//// CheckLicense Define.
	static public int VT_CHECKLICENSE_SUCCESS               = 0x00000000 ;
	/**
	 * Success is 0 and each license failure is negative, from -1 (0xffffffff) down to -11
	 * (0xfffffff5).
	 */
	static public int VT_CHECKLICENSE_ERROR_NOTEXIST        = 0xffffffff ;
	static public int VT_CHECKLICENSE_ERROR_INVALIDFORMAT   = 0xfffffffe ;
	static public int VT_CHECKLICENSE_ERROR_EXPIREDATE      = 0xfffffffd ;
	static public int VT_CHECKLICENSE_ERROR_HOSTID          = 0xfffffffc ;
	static public int VT_CHECKLICENSE_ERROR_OS              = 0xfffffffb ;
	static public int VT_CHECKLICENSE_ERROR_LANG            = 0xfffffffa ;
	static public int VT_CHECKLICENSE_ERROR_SPEAKER         = 0xfffffff9 ;
	static public int VT_CHECKLICENSE_ERROR_VERSION         = 0xfffffff8 ;
	static public int VT_CHECKLICENSE_ERROR_DBACCESS        = 0xfffffff7 ;
	static public int VT_CHECKLICENSE_ERROR_SAMPLING        = 0xfffffff6 ;
	static public int VT_CHECKLICENSE_ERROR_DBSIZE          = 0xfffffff5 ;
	

	public static String highlightMessage;
	
	//// C APIs
	public static native void SetCommaPause(int commapause);
	public static native void SetPitchSpeedVolumePause(int pitchdegree, int speakingrate, int volumerate, int sentencepause);
	public static native int LOADTTS(String FileNames, byte[] codetable);
	public static native int LOADTTSEXT(String languagetag, byte[] codetable);	
	public static native void UNLOADTTS();	
	public static native int LOADUserDict(int dictidx, String userdictname);	
	public static native int UNLOADUserDict(int dictidx);
	
	//// file
	public static native int TextToFile(
			int pi_fmt, 
			String pih_text, 
			String poh_file, 
			int pi_pitch    , 
			int pi_speed    , 
			int pi_volume   , 
			int pi_punc     , 
			int pi_dict     , 
			int pi_text_type, 
			byte[] text_bytes);	
	
	
	//// buffer
	public static native int TextToBufferRTN();
	public static native byte[] TextToBuffer(
			int pi_fmt,
			String pih_text,
			int pi_flag,
			int pi_pitch,
			int pi_speed,
			int pi_volume,
			int pi_punc,
			int pi_dict,
			int pi_text_type,
			byte[] text_bytes);
	

	//// buffer + highlight
	public static native int TextToBufferHighlightRTN();
	public static native byte[] TextToBufferHighlight(
			int pi_fmt,
			String pih_text,
			int pi_flag,
			int pi_pitch,
			int pi_speed,
			int pi_volume,
			int pi_punc,
			int pi_dict,
			int pi_text_type,
			byte[] text_bytes);

	//// Information
	public static native String GetVersion();
	public static native String GetTTSInfo(int TTSInfo_flag);
	public static native int GetDBSize();	
	public static native void SetEmphasisFactor(int n);
	public static native void SetParenthesisCharNumber(int n);
	public static native int CheckLicense(byte[] text_bytes);


	public static int TextToFileEXT(
			int pi_fmt,
			String pih_text,
			String poh_file,
			int pi_pitch,
			int pi_speed,
			int pi_volume,
			int pi_punc,
			int pi_dict,
			int pi_text_type){
		// The text is encoded before the native call. If encoding fails, textConvert returns null
		// and that null is passed on as text_bytes, while pih_text still goes through unchanged.
		byte[] VwText = textConvert(pih_text);

		return TextToFile(pi_fmt, pih_text, poh_file, pi_pitch, pi_speed, pi_volume, pi_punc, pi_dict, -1, VwText);
	}
	
	/**
	 * Follows the same pattern as TextToFileEXT, but passes pi_flag through and returns whatever
	 * byte array the native buffer call produces.
	 */
	public static byte[] TextToBufferEXT(
					int pi_fmt,
					String pih_text,
					int pi_flag,
					int pi_pitch,
					int pi_speed,
					int pi_volume,
					int pi_punc,
					int pi_dict,
					int pi_text_type){
		byte[] VwText = textConvert(pih_text);

		
		return TextToBuffer(pi_fmt, pih_text, pi_flag, pi_pitch, pi_speed, pi_volume, pi_punc, pi_dict, -1, VwText);
	}
	
	/**
	 * Follows the same encode-then-forward steps as TextToBufferEXT, but targets the native
	 * highlight variant.
	 */
	public static byte[] TextToBufferHighlightEXT(
			int pi_fmt,
			String pih_text,
			int pi_flag,
			int pi_pitch,
			int pi_speed,
			int pi_volume,
			int pi_punc,
			int pi_dict,
			int pi_text_type){
		byte[] VwText = textConvert(pih_text);

		return TextToBufferHighlight(pi_fmt, pih_text, pi_flag, pi_pitch, pi_speed, pi_volume, pi_punc, pi_dict, -1, VwText);
	}
	
	/**
	 * Package-private helper shared by the three EXT methods; on any failure it returns null
	 * instead of throwing.
	 */
	static byte[] textConvert(String text){
		byte[] VwText = null;
		try {
			// MS949 is the Windows Korean code page, a superset of EUC-KR, so ASCII characters
			// stay one byte each and Hangul syllables take two. If the runtime lacks this charset,
			// getBytes throws UnsupportedEncodingException.
			VwText = text.getBytes("MS949");
			// This line runs only when the encoding succeeded, so each successful EXT call writes
			// one info line under this tag.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {			
			// A null text also ends up here, because text.getBytes throws NullPointerException and
			// this catch of Exception absorbs it. In either case VwText stays null.
			e.printStackTrace();
		}
		return VwText;
	}
}
