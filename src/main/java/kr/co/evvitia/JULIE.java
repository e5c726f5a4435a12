/*
 * Declares the Java side of a native text-to-speech engine: integer codes for text formats, output
 * wave formats and info requests, the result codes of each native call, the native method
 * declarations, and three wrappers around the synthesis calls. Loading the class loads the native
 * library, so every native method depends on that step succeeding. Each wrapper follows the same
 * path: textConvert turns the string into Latin-1 bytes, then the matching native call receives
 * both the original string and those bytes, with -1 as TextParsingOnly.
 */
package kr.co.evvitia;

import android.util.Log;

/**
 * Success values differ by group: 0 for LOADTTS, TTS info and license checks, but 1 for user
 * dictionaries and the file API. Compare results against the named fields rather than a fixed
 * number such as 0.
 */
public class JULIE {

	/********************* TEXT FORMAT ****************************************/
	public static int VT_TEXT_FMT_PLAIN_TEXT  =0;
	public static int VT_TEXT_FMT_JEITA  =4;


	/******************** LOAD TTS SUBROUTINE RETURN VALUE ********************************/
	public static int VT_LOADTTS_SUCCESS  =0;  
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH  =1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE  =2;  
	public static int VT_LOADTTS_ERROR_TAGGER  =3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX  =4;
	public static int VT_LOADTTS_ERROR_TPP_DICT  =5;
	public static int VT_LOADTTS_ERROR_TABLE  =6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX  =7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB  =8;
	public static int VT_LOADTTS_ERROR_PCM_DB  =9;
	public static int VT_LOADTTS_ERROR_PM_DB  =10;
	public static int VT_LOADTTS_ERROR_UNKNOWN  =11;


	/******************* LOAD/UNLOAD USER DICT SUBROUTINE RETURN VALUE ***********************/
	public static int VT_LOAD_USERDICT_SUCCESS  =1;  
	/**
	 * Failures in this group are negative. The load-TTS codes above are all non-negative, with 0
	 * as success.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  =-1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY  =-2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL  =-3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN  =-4;

	public static int VT_UNLOAD_USERDICT_SUCCESS  =1;  
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX  =-1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX  =-2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN  =-3;


	/********************* TTS FILE API SUBROUTINE RETURN VALUE ******************************/
	public static int VT_FILE_API_SUCCESS  =1;  
	public static int VT_FILE_API_ERROR_INVALID_FORMAT  =-1;	
	public static int VT_FILE_API_ERROR_CREATE_THREAD  =-2;	
	public static int VT_FILE_API_ERROR_NULL_TEXT  =-3;	
	public static int VT_FILE_API_ERROR_EMPTY_TEXT  =-4;	
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED  =-5;	
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN  =-6;	
	public static int VT_FILE_API_ERROR_UNKNOWN  =-7;


	/************ THE FORMAT OF THE WAVEDATA OUTPUT FROM TextToFile *********************/
	public static int VT_FILE_API_FMT_S16PCM           =0;
	public static int VT_FILE_API_FMT_ALAW             =1;
	public static int VT_FILE_API_FMT_MULAW            =2;
	public static int VT_FILE_API_FMT_DADPCM           =3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE      =4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE      =5;
	/**
	 * No format is assigned the value 6, so the codes are not contiguous and cannot be checked as
	 * a simple range from 0 to 9.
	 */
	public static int VT_FILE_API_FMT_ALAW_WAVE        =7;
	public static int VT_FILE_API_FMT_MULAW_WAVE       =8;
	public static int VT_FILE_API_FMT_MULAW_AU         =9;


	/********************* BUFFER MODE WAVE DATA OUT FORMAT SETTING **************************/
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;	 
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;	
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;	
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;	


	/********************* BUFFER API SUBROUTINE RETURN VALUE ***************************/
	public static int VT_BUFFER_API_PROCESSING  =0;  
	/**
	 * Buffer calls have two non-negative outcomes, 0 for processing and 1 for done, while every
	 * error in this group is negative.
	 */
	public static int VT_BUFFER_API_DONE  =1;  
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT  =-1;	
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD  =-2;	
	public static int VT_BUFFER_API_ERROR_NULL_TEXT  =-3;	
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT  =-4;	
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER  =-5;	
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED  =-6;	
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY  =-7;	
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION  =-8;	
	public static int VT_BUFFER_API_ERROR_UNKNOWN  =-9;


	/************************ TTS INFO. INFO_TYPE **********************************/
	public static int VT_INFO_SUCCESS  =0;  
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST  =1;	
	public static int VT_INFO_ERROR_INVALID_REQUEST  =2;	
	public static int VT_INFO_ERROR_NULL_VALUE  =3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE  =4;
	public static int VT_INFO_ERROR_UNKNOWN  =5;

	/**
	 * These codes reuse the numbers 0 to 5 that the VT_INFO_* result codes above also use, so a
	 * bare value does not show which group it belongs to.
	 */
	public static int VT_BUILD_DATE  =0;  
	public static int VT_VERIFY_CODE  =1;	
	public static int VT_MAX_CHANNEL  =2;	
	public static int VT_DB_DIRECTORY  =3;	
	public static int VT_LOAD_SUCCESS_CODE  =4;	
	public static int VT_MAX_SPEAKER  =5;	
	public static int VT_DEF_SPEAKER  =6;	
	public static int VT_CODEPAGE  =7;	
	public static int VT_DB_ACCESS_MODE  =8;
	public static int VT_FIXED_POINT_SUPPORT  =9;
	public static int VT_SAMPLING_FREQUENCY  =10;

	/**
	 * Pitch, speed, volume and sentence pause each take three consecutive codes in max, default,
	 * min order. For example, pitch uses 11, 12 and 13.
	 */
	public static int VT_MAX_PITCH_RATE  =11;
	public static int VT_DEF_PITCH_RATE  =12;
	public static int VT_MIN_PITCH_RATE  =13;
	public static int VT_MAX_SPEED_RATE  =14;
	public static int VT_DEF_SPEED_RATE  =15;
	public static int VT_MIN_SPEED_RATE  =16;
	public static int VT_MAX_VOLUME    =17;
	public static int VT_DEF_VOLUME    =18;
	public static int VT_MIN_VOLUME    =19;
	public static int VT_MAX_SENT_PAUSE  =20;
	public static int VT_DEF_SENT_PAUSE  =21;
	public static int VT_MIN_SENT_PAUSE  =22;
	public static int VT_DB_BUILD_DATE  =23;

	public static int VT_MAX_COMMA_PAUSE  =24;
	public static int VT_DEF_COMMA_PAUSE  =25;
	public static int VT_MIN_COMMA_PAUSE  =26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE  =27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE  =28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE  =29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE  =30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE  =31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE  =32;


	/************************ Check License *************************************/
	public static int VT_CHECKLICENSE_SUCCESS  =0;  
	/**
	 * Every license failure is negative, and 0 is the only success value.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST  =-1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT  =-2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE  =-3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID  =-4;
	public static int VT_CHECKLICENSE_ERROR_OS  =-5;
	public static int VT_CHECKLICENSE_ERROR_LANG  =-6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER  =-7;
	public static int VT_CHECKLICENSE_ERROR_VERSION  =-8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;				
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;		
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;


	static
	{
		// Runs once, when the class is first initialized. If the library cannot be found, the JVM
		// throws UnsatisfiedLinkError and the class fails to initialize, so no native method below
		// can be reached.
		System.loadLibrary("vt_julie_h16_8");
	}

	public native static int LOADTTS(String lpPathName, byte[] lpPipeName);
	public native static void UNLOADTTS();
	public native static int LOADTTSEXT(String lpPathName, byte[] lpPipeName);

	public native static int LOADUserDict(int nIndex, String lpPathName);
	public native static int UNLOADUserDict(int nIndex);

	public native static String GetVersion();
	public native static String GetTTSInfo(int nInfoCode);
	public native static int GetDBSize();

	public native static int CheckLicense(byte[] lpPipeName);

	public native static void SetPitchSpeedVolumePause ( int nPitchRate, int nSpeedRate, int nVolume, int nSentPause );
	public native static void SetCommaPause ( int nCommaPause );
	public native static void SetEmphasisFactor( int nEmphasisRate );
	public native static void SetParenthesisCharNumber ( int nParenthesisCharNumber );

	/**
	 * The EXT wrappers below fill TextParsingOnly with -1 and SendBuf with the Latin-1 encoding of
	 * szText. Calling through them gives the native side the same encoding every time.
	 */
	public native static byte[] TextToBuffer (int nChannel, String szText, int nLeadAudio, int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int TextParsingOnly, byte[] SendBuf ); 
	public native static int TextToBufferRTN ();
	public native static byte[] TextToBufferHighlight (int nChannel, String szText, int nLeadAudio,  int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int TextParsingOnly, byte[] SendBuf );
	public native static int TextToBufferHighlightRTN ();

	public native static int TextToFile (int nChannel, String lpObjectText, String lpWavePath, int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int TextParsingOnly, byte[] SendBuf);
	
	
	/**
	 * Returns the native int from TextToFile unchanged, to be read against the VT_FILE_API_*
	 * codes. If textConvert fails, the native call receives null as SendBuf.
	 */
	public static int TextToFileEXT(int nChannel, String lpObjectText, String lpWavePath, int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int textType) {
		byte VwText[] = null;
		int result = VT_FILE_API_SUCCESS;
		VwText = textConvert(lpObjectText);

		result = TextToFile(nChannel, lpObjectText, lpWavePath, iPitchRate, iSpeedRate, iVolume, iSentPause, iDicIdxNum, -1, VwText);

		return result;
	}

	/**
	 * Uses the same conversion and the same -1 as TextToFileEXT. It returns whatever byte array
	 * TextToBuffer produces instead of a status code.
	 */
	public static byte[] TextToBufferEXT (int nChannel, String szText, int nLeadAudio, int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int textType) {		
		byte VwText[] = null;
		byte SendBuf[] = null;

		VwText = textConvert(szText);

		SendBuf = TextToBuffer(nChannel, szText, nLeadAudio, iPitchRate, iSpeedRate, iVolume, iSentPause, iDicIdxNum, -1, VwText);		
		return SendBuf;
	}

	/**
	 * Mirrors TextToBufferEXT but calls the highlight variant, again passing both the original
	 * string and its encoded copy.
	 */
	public static byte[] TextToBufferHighlightEXT (int nChannel, String szText, int nLeadAudio,  int iPitchRate, int iSpeedRate, int iVolume, int iSentPause, int iDicIdxNum, int textType) {
		byte VwText[] = null;
		byte SendBuf[] = null;		
		
		VwText = textConvert(szText);

		SendBuf = TextToBufferHighlight(nChannel, szText, nLeadAudio, iPitchRate, iSpeedRate, iVolume, iSentPause, iDicIdxNum, -1, VwText);
		return SendBuf;		
	}
	
	public static String highlightMessage;
	
	/**
	 * Encodes with an alias of ISO-8859-1, one byte per char. For example, "Hi" becomes the two
	 * bytes 0x48 0x69. A char outside Latin-1, such as a Hangul syllable, is replaced by '?'
	 * (0x3F). A null Text throws NullPointerException inside the try, which is caught, so the
	 * method then returns null. The log line is written only after a successful encoding.
	 */
	static byte[] textConvert(String Text) {
		byte VwText[] = null;
		
		String TextStr = Text;
		try {
			VwText = TextStr.getBytes("iso_8859-1");
			Log.i( "VWTEST","convert Text for multibyte");
		} 
		catch(Exception e) {
			e.printStackTrace();
		}		
		return VwText;	
	}

}
