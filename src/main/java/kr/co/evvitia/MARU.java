package kr.co.evvitia;

import android.util.Log;

/**
 * Static JNI bindings to a native speech engine plus code tables for its results. All state lives
 * on the native side, so every method acts on one shared engine per process.
 */
public class MARU {	
	static {			
		// Runs once when the class is first used, before any native method here can be called; if
		// the library is missing, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("vt_maru_h16_8");
	}
	
	static public native String GetVersion();
	
   
	static	public native void	SetEmphasisFactor(int emphasisFactor);

    
	static	public native void	SetParenthesisCharNumber(int iParenthesisCharNumber);

    
	static	public native void	SetCommaPause(int iCommaPause);

    
	static	public native void	SetPitchSpeedVolumePause(int iPitch, int iSpeed, int iVolume, int iSentPause);

    
	/**
	 * Result is one of the VT_LOADTTS_ codes; 0 means success, unlike the file and dictionary
	 * calls where success is 1.
	 */
	static	public native int	LOADTTS(String DBPath, byte[] Verify);

    
	static	public native int	LOADTTSEXT(String DBPath, byte[] Verify);

    
	static	public native void	UNLOADTTS();

    
	/**
	 * Success is 1 and failures are negative, per the VT_LOAD_USERDICT_ codes.
	 */
	static	public native int	LOADUserDict(int Index, String UserDictPath);

    
	/**
	 * Returns a VT_UNLOAD_USERDICT_ code; -1 means nothing was loaded at that index.
	 */
	static	public native int	UNLOADUserDict(int Index);

	
	static	public native byte[]	TextToBuffer(int nLanguage, String szWideText, int nDefDict, int nDefIndx, int nSpeaker, int nSpeech, int nVolume, int nFormat, int nTextFormat, byte[] VwText);
	static	public native byte[]	TextToBufferHighlight(int nLanguage, String szWideText, int nDefDict, int nDefIndx, int nSpeaker, int nSpeech, int nVolume, int nFormat, int nTextFormat, byte[] VwText);
	
	
	/**
	 * Status of the buffer call, compared against the VT_BUFFER_API_ codes below: 0 means still
	 * processing, 1 done, negatives are errors.
	 */
	static	public native int	TextToBufferRTN();
	static	public native int	TextToBufferHighlightRTN();
	
	/**
	 * Plain static field with no synchronization; nothing in this class writes it.
	 */
	static  public String highlightMessage;
	
	static public byte[] TextToBufferHighlightEXT(int nLanguage, String szWideText, int nDefDict, int nDefIndx, int nSpeaker, int nSpeech, int nVolume, int nFormat, int nTextFormat)
	{
	    byte[] VwText = textConvert(szWideText);
	    
	    // The nTextFormat argument is ignored here too; -1 is always passed. Both the Java string
	    // and its MS949 bytes go to the native side, and the bytes may be null when encoding
	    // failed.
	    return TextToBufferHighlight(nLanguage,szWideText, nDefDict, nDefIndx, nSpeaker, nSpeech, nVolume, nFormat, -1, VwText);
	}
	
	static public byte[] TextToBufferEXT(int nLanguage, String szWideText, int nDefDict, int nDefIndx, int nSpeaker, int nSpeech, int nVolume, int nFormat,int nTextFormat)
	{
		byte[] VwText = textConvert(szWideText);
		
		// The nTextFormat argument is ignored; -1 is always passed to the native call, so the
		// format is not taken from the caller. VwText may be null if MS949 encoding failed.
		return TextToBuffer(nLanguage,szWideText, nDefDict, nDefIndx, nSpeaker, nSpeech, nVolume, nFormat, -1, VwText);
	}
	
	// encodes the text as MS949 for the native engine; null if encoding fails
	static byte[] textConvert(String szWideText) {
		byte[] VwText = null;
		try {
			// Throws UnsupportedEncodingException when the platform lacks the MS949 charset; a
			// null szWideText throws NullPointerException, and both are caught below, so callers
			// get null instead of an exception.
			VwText = szWideText.getBytes("MS949");
			Log.i("VWTEST","convert Text for multibyte");
		} catch (Exception e) {
			// The failure is only printed; the method still returns, leaving VwText null.
			e.printStackTrace();
		}
		return VwText;
	}
	
	
	
	/**
	 * Returns a VT_FILE_API_ code; 1 is success.
	 */
	static	public native int	TextToFile(int Language, String szWideText, String DicPath, int LexIdx, int Speaker, int Speed, int Pause, int Volume, int Format, byte[] VwText);

    
	static public int TextToFileEXT(int Language, String szWideText, String DicPath, int LexIdx, int Speaker, int Speed, int Pause, int Volume, int Format)
	{
		byte[] VwText = textConvert(szWideText);
		
		// The Format argument is ignored; -1 is passed in the Format position, and VwText may be
		// null if encoding failed.
		return TextToFile(Language, szWideText, DicPath, LexIdx, Speaker, Speed, Pause, Volume, -1, VwText);
	}
	
	
	/**
	 * The kind is one of the VT_ kind codes below, for example VT_SAMPLING_FREQUENCY = 10.
	 */
	static	public native String	GetTTSInfo(int nInfoKind);
	static	public native int	GetDBSize();
	/**
	 * Returns a VT_CHECKLICENSE_ code; 0 is success and every failure is negative.
	 */
	static	public native int	CheckLicense(byte[] SN);

	// [ TEXT FORMAT DEFINITION ]
	public static int VT_TEXT_FMT_PLAIN_TEXT	= 0x00;		// plain text string
	/**
	 * Value 0x04 is kept apart from plain text 0x00.
	 */
	public static int VT_TEXT_FMT_JEITA		= 0x04;		// JEITA(JP/KR) tag format text string
	
	// [ RETURN CODE DEFINITION FOR LOADTTS ] /////////////////////////////////
	public static int VT_LOADTTS_SUCCESS				= 0;	// success
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH	= 1;	// multi-loading error (language and Speaker DB varieties)
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE		= 2;	// memory allocation error
	public static int VT_LOADTTS_ERROR_TAGGER				= 3;	// dictionary tagger open fail
	public static int VT_LOADTTS_ERROR_BREAK_INDEX		= 4;	// break index open fail
	public static int VT_LOADTTS_ERROR_TPP_DICT			= 5;	// text pre-processor open fail
	public static int VT_LOADTTS_ERROR_TABLE				= 6;	// table loading fail
	public static int VT_LOADTTS_ERROR_UNIT_INDEX			= 7;	// unit selection engine DB(*.uvm) loading fail
	public static int VT_LOADTTS_ERROR_PROSODY_DB			= 8;	// prosody DB ($idx.mspr.pos) loading fail
	public static int VT_LOADTTS_ERROR_PCM_DB				= 9;	// waveform DB (*.wav.osk) loading fail
	public static int VT_LOADTTS_ERROR_PM_DB				= 10;	// PM DB (*.kmi.osk) loading fail
	public static int VT_LOADTTS_ERROR_UNKNOWN			= 11;	// initialize error

	// [ RETURN CODE DEFINITION FOR LOADUserDict ] ////////////////////////////
    public static int VT_LOAD_USERDICT_SUCCESS             = 1;     // success
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;    // a user dictionary index is invalid
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY    = -2;    // a input index is already used
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL     = -3;    // loading fail
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN       = -4;    // an unknown error occurred

	// [ RETURN CODE DEFINITION FOR UNLOADUserDict ] ////////////////////////////
    public static int VT_UNLOAD_USERDICT_SUCCESS             = 1;    // success    
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX    = -1;   // User dictionary is not loaded before
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;   // Index value is invalid
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN       = -3;   // an unknown error occurred
    
	// [ RETURN CODE DEFINITION FOR TextToFile ] //////////////////////////////
	public static int VT_FILE_API_SUCCESS 					= 1;	// success
	public static int VT_FILE_API_ERROR_INVALID_FORMAT		= -1;	// a output format is invalid
	public static int VT_FILE_API_ERROR_CREATE_THREAD			= -2;	// thread creating fail
	public static int VT_FILE_API_ERROR_NULL_TEXT				= -3;	// input text is null
	public static int VT_FILE_API_ERROR_EMPTY_TEXT			= -4;	// input text is empty
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED			= -5;	// TTS DB is not loaded
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN			= -6;	// create fail
	public static int VT_FILE_API_ERROR_UNKNOWN			    = -7;	// an unknown error occurred


	// [ FORMAT DEFINITION FOR TextToFile ] ///////////////////////////////////
	public static int VT_FILE_API_FMT_S16PCM		= 0x00;		// PCM 16-bit signed value
	public static int VT_FILE_API_FMT_ALAW		= 0x01;		// A-Law
	public static int VT_FILE_API_FMT_MULAW		= 0x02;		// Mu-Law
	public static int VT_FILE_API_FMT_DADPCM		= 0x03;		// ADPCM
	public static int VT_FILE_API_FMT_S16PCM_WAVE	= 0x04;		// PCM 16-bit signed wave
	public static int VT_FILE_API_FMT_U08PCM_WAVE	= 0x05;		// PCM 8-bit unsigned wave
	/**
	 * Value 0x06 is skipped in this table.
	 */
	public static int VT_FILE_API_FMT_ALAW_WAVE	= 0x07;		// A-Law wave
	public static int VT_FILE_API_FMT_MULAW_WAVE	= 0x08;		// Mu-Law wave
	public static int VT_FILE_API_FMT_MULAW_AU	= 0x09;		// Mu-Law Sun au


	// [ FORMAT DEFINITION FOR TextToBuffer ] /////////////////////////////////
	public static int VT_BUFFER_API_FMT_S16PCM			= VT_FILE_API_FMT_S16PCM;						// PCM 16-bit signed value
	public static int VT_BUFFER_API_FMT_ALAW				= VT_FILE_API_FMT_ALAW;     					// A-Law
	public static int VT_BUFFER_API_FMT_MULAW				= VT_FILE_API_FMT_MULAW;    					// MU-Law
	public static int VT_BUFFER_API_FMT_DADPCM			= VT_FILE_API_FMT_DADPCM;    					// ADPCM

	// [ RETURN CODE FOR TextToBufferRTN ] ///////////////////////////////////
	public static int VT_BUFFER_API_PROCESSING   					= 0;  
	public static int VT_BUFFER_API_DONE 					= 1;    // success
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT			= -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD			= -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT				= -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT				= -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER				= -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED			= -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY				= -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION		= -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN                 = -9;

	// [ RETURN CODE DEFINITION FOR GetTTSInfo ] //////////////////////////////////
	public static int VT_INFO_SUCCESS					= 0;	// success
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST	= 1;	// is not support function
	public static int VT_INFO_ERROR_INVALID_REQUEST	= 2;	// invalid kind
	public static int VT_INFO_ERROR_NULL_VALUE		= 3;	// value is null
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE= 4;	// value size is short
	public static int VT_INFO_ERROR_UNKNOWN			= 5;	// an unknown error occurred

	// [ KIND DEFINITION FOR GetTTSInfo ] /////////////////////////////////////
	public static int VT_BUILD_DATE                   = 0;	// VERSION
	public static int VT_VERIFY_CODE                  = 1;	// VERSION
	public static int VT_MAX_CHANNEL                  = 2;	// CURRENT_ATTRIBUTE
	public static int VT_DB_DIRECTORY                 = 3;	// CURRENT_ATTRIBUTE
	public static int VT_LOAD_SUCCESS_CODE            = 4;	// CURRENT_ATTRIBUTE	
	public static int VT_MAX_SPEAKER                  = 5;	// Speaker characteristics
	public static int VT_DEF_SPEAKER                  = 6;	// Speaker characteristics
	public static int VT_CODEPAGE                     = 7;	// Speaker characteristics
	public static int VT_DB_ACCESS_MODE               = 8;	// Speaker characteristics
	public static int VT_FIXED_POINT_SUPPORT          = 9;	// Speaker characteristics
	public static int VT_SAMPLING_FREQUENCY           = 10;	// Speaker characteristics
	public static int VT_MAX_PITCH_RATE               = 11;	// Speech characteristics
	public static int VT_DEF_PITCH_RATE               = 12;   // Speech characteristics
	public static int VT_MIN_PITCH_RATE               = 13;   // Speech characteristics
	public static int VT_MAX_SPEED_RATE               = 14;   // Speech characteristics
	public static int VT_DEF_SPEED_RATE               = 15;   // Speech characteristics
	public static int VT_MIN_SPEED_RATE               = 16;   // Speech characteristics
	public static int VT_MAX_VOLUME                   = 17;   // Speech characteristics
	public static int VT_DEF_VOLUME                   = 18;   // Speech characteristics
	public static int VT_MIN_VOLUME                   = 19;   // Speech characteristics
	public static int VT_MAX_SENT_PAUSE               = 20;   // Speech characteristics
	public static int VT_DEF_SENT_PAUSE               = 21;   // Speech characteristics
	public static int VT_MIN_SENT_PAUSE               = 22;   // Speech characteristics
	public static int VT_DB_BUILD_DATE                = 23;   // CURRENT_ATTRIBUTE
	public static int VT_MAX_COMMA_PAUSE              = 24;   // Speech characteristics
	public static int VT_DEF_COMMA_PAUSE              = 25;   // Speech characteristics
	public static int VT_MIN_COMMA_PAUSE              = 26;   // Speech characteristics
	public static int VT_MAX_SYMBOL_OPEN_PAUSE        = 27;   // Speech characteristics
	public static int VT_DEF_SYMBOL_OPEN_PAUSE        = 28;   // Speech characteristics
	public static int VT_MIN_SYMBOL_OPEN_PAUSE        = 29;   // Speech characteristics
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE       = 30;   // Speech characteristics
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE       = 31;   // Speech characteristics
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE       = 32;   // Speech characteristics

	// [ RETURN CODE DEFINITION FOR CheckLicense ] //////////////////////////////////
	public static int VT_CHECKLICENSE_SUCCESS = 0;  // Success
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;   // License does not exist
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;   // Invalid file format
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;   // Expiration date is failure
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4;   // Host ID is different
	public static int VT_CHECKLICENSE_ERROR_OS = -5;   // The OS is different
	public static int VT_CHECKLICENSE_ERROR_LANG = -6;   // The Setting language is different
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7;   // Number of speakers is different.
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8;   // License version is different
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;   // DB-Access mode is different
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;  // A sample rate does not match
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;   // DB type is different
		
}
