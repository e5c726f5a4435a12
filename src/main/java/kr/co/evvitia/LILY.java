package kr.co.evvitia;

import android.util.Log;

public class LILY {

	static {
		// Runs once when the class is first used; every native method below resolves against this
		// library, so a missing or mismatched library fails here with UnsatisfiedLinkError rather
		// than at the first call.
		System.loadLibrary("vt_lily_h16_8");
	}
	// Text Format
   public static int VT_TEXT_FMT_PLAIN_TEXT = 0x00000000;
   public static int VT_TEXT_FMT_JEITA      = 0x00000004;

    // Return code of VT_LoadTTS(...),  VT_LoadTTSExt(...)
   public static int VT_LOADTTS_SUCCESS                  =  0;
   public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH    =  1;
   public static int VT_LOADTTS_ERROR_TTS_STRUCTURE      =  2;
   public static int VT_LOADTTS_ERROR_TAGGER             =  3;
   public static int VT_LOADTTS_ERROR_BREAK_INDEX        =  4;
   public static int VT_LOADTTS_ERROR_TPP_DICT           =  5;
   public static int VT_LOADTTS_ERROR_TABLE              =  6;
   public static int VT_LOADTTS_ERROR_UNIT_INDEX         =  7;
   public static int VT_LOADTTS_ERROR_PROSODY_DB         =  8;
   public static int VT_LOADTTS_ERROR_PCM_DB             =  9;
   public static int VT_LOADTTS_ERROR_PM_DB              = 10;
   public static int VT_LOADTTS_ERROR_UNKNOWN            = 11;

    //  Return value of VT_LoadUserDict(...)
   public static int VT_LOAD_USERDICT_SUCCESS				= 1;
   public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
   public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY  = -2;
   public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL   = -3;
   public static int VT_LOAD_USERDICT_ERROR_UNKNOWN     = -4;

    //  Return value of VT_UnloadUserDict(...)
   public static int VT_UNLOAD_USERDICT_SUCCESS		   = 1;
   public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX  = -1 ;
   public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
   public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;

   //  Return value of VT_TextToFile(...), VT_TextToFileExt(...),
   //  VT_TextToBuffer(...), VT_TextToBufferExt(...),
   //  VT_TextToBufferHighlight(...), VT_TextToBufferHighlightExt(...)
   public static int VT_FILE_API_SUCCESS                = 1;
   public static int VT_FILE_API_ERROR_INVALID_FORMAT   = -1;   // for VT_TextToFile(...), VT_TextToFileExt(...)
   public static int VT_FILE_API_ERROR_CREATE_THREAD    = -2;
   public static int VT_FILE_API_ERROR_NULL_TEXT        = -3;
   public static int VT_FILE_API_ERROR_EMPTY_TEXT       = -4;
   public static int VT_FILE_API_ERROR_DB_NOT_LOADED    = -5;
   public static int VT_FILE_API_ERROR_OUT_FILE_OPEN    = -6;  // only for VT_TextToFile(...), VT_TextToFileExt(...)
   public static int VT_FILE_API_ERROR_UNKNOWN          = -7;

   //  Audio file format (available for VT_TextToFile(...), VT_TextToFileExt(...))
   public static int VT_FILE_API_FMT_S16PCM      = 0;    // Raw 16bit signed little-endian PCM
   public static int VT_FILE_API_FMT_ALAW        = 1;    // Raw ALAW     (CCITT G.711  A-law) PCM
   public static int VT_FILE_API_FMT_MULAW       = 2;    // Raw mu-LAW    (CCITT G.711 mu-law) PCM
   public static int VT_FILE_API_FMT_DADPCM      = 3;    // IMA ADPCM
   public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;    // 16bit signed little-endian Wave file format
   /**
    * Value 6 is not assigned in this list, so formats are not a contiguous range.
    */
   public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;    // Raw 8bit offset binary PCM (0~255, Hardware)
   public static int VT_FILE_API_FMT_ALAW_WAVE   = 7;    // Raw ALAW     (CCITT G.711  A-law) Wave file
   public static int VT_FILE_API_FMT_MULAW_WAVE  = 8;    // Raw mu-LAW    (CCITT G.711 mu-law) Wave file
   public static int VT_FILE_API_FMT_MULAW_AU    = 9;    // Raw mu-LAW    (CCITT G.711 mu-law) AU file

   // ==============================================================================================
   // VT_TextToBuffer(...),  VT_TextToBufferExt(...)
   // VT_TextToBufferHighlight(...),  VT_TextToBufferHighlightExt(...) APIs
   // ==============================================================================================
    //       Buffer output formats
    //                       VT_BUFFER_API_FMT_S16PCM    16bit signed little-endian PCM
    //                       VT_BUFFER_API_FMT_ALAW      Raw ALAW     (CCITT G.711  A-law) PCM
    //                       VT_BUFFER_API_FMT_MULAW     Raw mu-LAW    (CCITT G.711 mu-law) PCM
    //                       VT_BUFFER_API_FMT_DADPCM   IMA ADPCM
   public static int VT_BUFFER_API_FMT_S16PCM  = VT_FILE_API_FMT_S16PCM;
   public static int VT_BUFFER_API_FMT_ALAW    = VT_FILE_API_FMT_ALAW;
   public static int VT_BUFFER_API_FMT_MULAW   = VT_FILE_API_FMT_MULAW;
   public static int VT_BUFFER_API_FMT_DADPCM  = VT_FILE_API_FMT_DADPCM;

   //       Return value of VT_TextToBufferRTN(...)   (ttsRbufRetStatus)
   public static int VT_BUFFER_API_PROCESSING   = 0;
   public static int VT_BUFFER_API_DONE         = 1;

   /**
    * Shares -1 with the file API invalid format code; the remaining buffer error codes are
    * numbered differently from the file ones, so the two families must not be compared against
    * each other.
    */
   public static int VT_BUFFER_API_ERROR_INVALID_FORMAT   = -1;

   //       Return value of VT_TextToBuffer(...), VT_TextToBufferExt(...)
   //       VT_TextToBufferHighlight(...), VT_TextToBufferHighlightExt(...)
   public static int VT_BUFFER_API_ERROR_CREATE_THREAD    = -2;
   public static int VT_BUFFER_API_ERROR_NULL_TEXT        = -3;
   public static int VT_BUFFER_API_ERROR_EMPTY_TEXT       = -4;
   public static int VT_BUFFER_API_ERROR_NULL_BUFFER      = -5;
   public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED    = -6;
   public static int VT_BUFFER_API_ERROR_THREAD_BUSY      = -7;
   public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION  = -8;
   public static int VT_BUFFER_API_ERROR_UNKNOWN          = -9;

   //  DB information interfaces

   //  Return code of VT_GetTTSInfo(...)
   public static int VT_INFO_SUCCESS                  = 0;
   public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST  = 1;    // error : not supported request
   public static int VT_INFO_ERROR_INVALID_REQUEST        = 2;    // error : invalid request
   public static int VT_INFO_ERROR_NULL_VALUE             = 3;    // error : null value pointer
   public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE     = 4;    // error : length of value is too short
   public static int VT_INFO_ERROR_UNKNOWN                = 5;    // error : unknown

   //  request parameter of VT_GetTTSInfo(...)
   public static int VT_BUILD_DATE            = 0x00000000;    // version info
   public static int VT_VERIFY_CODE           = 0x00000001;    // verify code of license
   public static int VT_MAX_CHANNEL           = 0x00000002;    // max user's channel
   public static int VT_DB_DIRECTORY          = 0x00000003;    // db path
   public static int VT_LOAD_SUCCESS_CODE     = 0x00000004;    // success code of VT_LoadTTS API
   public static int VT_MAX_SPEAKER           = 0x00000005;    // num of speaker
   public static int VT_DEF_SPEAKER           = 0x00000006;    // default speaker
   public static int VT_CODEPAGE              = 0x00000007;    // support codepage
   public static int VT_DB_ACCESS_MODE        = 0x00000008;    // db access mode(pcm,pm)
   public static int VT_FIXED_POINT_SUPPORT   = 0x00000009;    // support fixed point
   public static int VT_SAMPLING_FREQUENCY    = 0x0000000A;    // output pcm frequency
   public static int VT_MAX_PITCH_RATE        = 0x0000000B;    // max pitch range
   public static int VT_DEF_PITCH_RATE        = 0x0000000C;    // default pitch
   public static int VT_MIN_PITCH_RATE        = 0x0000000D;    // min pitch range
   public static int VT_MAX_SPEED_RATE        = 0x0000000E;    // max speed range
   public static int VT_DEF_SPEED_RATE        = 0x0000000F;    // default speed
   public static int VT_MIN_SPEED_RATE        = 0x00000010;    // min speed range
   public static int VT_MAX_VOLUME            = 0x00000011;    // max volume range
   public static int VT_DEF_VOLUME            = 0x00000012;    // default volume
   public static int VT_MIN_VOLUME            = 0x00000013;    // min volume range
   public static int VT_MAX_SENT_PAUSE        = 0x00000014;    // max sentence pause
   public static int VT_DEF_SENT_PAUSE        = 0x00000015;    // default sentence pause
   public static int VT_MIN_SENT_PAUSE        = 0x00000016;    // min sentence pause
   public static int VT_DB_BUILD_DATE         = 0x00000017;    // db build date
   public static int VT_MAX_COMMA_PAUSE       = 0x00000018;    // max comma pause
   public static int VT_DEF_COMMA_PAUSE       = 0x00000019;    // default comma pause
   public static int VT_MIN_COMMA_PAUSE       = 0x0000001A;    // min comma pause
   public static int VT_MAX_SYMBOL_OPEN_PAUSE     = 0x0000001B;    // max symbol open pause
   public static int VT_DEF_SYMBOL_OPEN_PAUSE     = 0x0000001C;    // default symbol open pause
   public static int VT_MIN_SYMBOL_OPEN_PAUSE     = 0x0000001D;    // min symbol open pause
   public static int VT_MAX_SYMBOL_CLOSE_PAUSE    = 0x0000001E;    // max symbol close pause
   public static int VT_DEF_SYMBOL_CLOSE_PAUSE    = 0x0000001F;    // default symbol close pause
   public static int VT_MIN_SYMBOL_CLOSE_PAUSE    = 0x00000020;    // min symbol close pause

  //Return code of VT_CheckLicense( )
	public static int VT_CHECKLICENSE_SUCCESS               =  0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST        = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT   = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE      = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID          = -4;
	public static int VT_CHECKLICENSE_ERROR_OS              = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG            = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER         = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION         = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS        = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING        = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE          = -11;	
	
	public static native int LOADTTS(String fileDir ,byte[] text);
	public static native int LOADTTSEXT(String fileDir ,byte[] text);
	public static native void UNLOADTTS();
	public static native byte[] TextToBuffer(int fmt, String text, int flag, int pitch, int speed, int volume, int pause, int dictIdx, int textFlag, byte[] convertedText);
	public static native int TextToBufferRTN();
	public static native byte[] TextToBufferHighlight(int fmt, String text, int flag, int pitch, int speed, int volume, int pause, int dictIdx, int textFlag, byte[] convertedText);
	public static native int TextToBufferHighlightRTN();
	public static native int LOADUserDict(int index, String dictName);
	public static native int UNLOADUserDict(int index);
	public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
	public static native void SetEmphasisFactor(int factor);
	public static native void SetCommaPause(int pause);
	public static native void SetParenthesisCharNumber(int number);
	public static native String GetVersion();
	public static native String GetTTSInfo(int request);
	public static native int TextToFile(int fmt, String text, String writePath, int pitch, int speed, int volume, int pause, int dictIdx, int textFlag, byte[] convertedText);
	public static native int GetDBSize();
	public static native int CheckLicense(byte[] text);
	/**
	 * Shared static field with no synchronization shown; concurrent highlight calls would all see
	 * the same value.
	 */
	public static String highlightMessage;

	
	
	//TTSTextToFileEXT
	public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText = null;
		int TextFlag = 0;
		
		// Conversion can return null, and that null is forwarded to the native call without a
		// check.
		VwText = textConvert(tts_text);
		// The texttype argument is ignored; the flag is always -1 here and the converted bytes are
		// always sent along with the original string.
		TextFlag = -1;			
		return TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx, TextFlag, VwText);
		
	}	
	
	//TTSTextToBufferEXT
	public static byte[] TextToBufferEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText = null;
		int TextFlag = 0;
		
		// A null result from the conversion is forwarded unchecked.
		VwText = textConvert(tts_text);
		// Same as the file variant: texttype is ignored, the flag is forced to -1 and both the
		// string and its cp936 bytes reach the native engine.
		TextFlag = -1;						
		return TextToBuffer(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, TextFlag, VwText);
	}	
		
	//TTSTextToBufferHighlightEXT
	public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype)
	{
		byte[] VwText = null;		
		int TextFlag = 0;		
		// A null result from the conversion is forwarded unchecked.
		VwText = textConvert(tts_text);
		// texttype is ignored here too; the flag is fixed at -1 alongside the converted bytes.
		TextFlag = -1;							
		return TextToBufferHighlight(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, TextFlag, VwText);
		
	}
	
	// Encodes the text as cp936 bytes for the native engine; null on failure
	static byte[] textConvert(String text)
	{
		byte[] VwText = (byte[])null;
		
		try
		{
			// Throws NullPointerException for a null text, which the catch below absorbs, so a
			// null argument yields a null result instead of an exception.
			VwText = text.getBytes("cp936");
			Log.i("VWTEST", "convert Text for multibyte");
		} 
		catch (Exception e)
		{
			// Failures are only printed, not rethrown; callers receive null and pass it on to the
			// native call unchanged.
			e.printStackTrace();		
		}
		
		return VwText;	
	}			
	
}
