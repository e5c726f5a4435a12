package kr.co.evvitia;

import android.util.Log;

/**
 * Static Java front for the native speech engine. It holds the numeric codes the native side
 * returns or expects, the native entry points, and thin wrappers that add MS932 text conversion.
 * All state sits in the loaded library, so there is one engine per process and no instance of this
 * class is needed.
 */
public class SHOW {
	
	static{
		// Runs once when the class is first initialized. If the library cannot be found, this
		// throws UnsatisfiedLinkError, and every later use of the class fails. Nothing here
		// catches it.
		System.loadLibrary("vt_show_h16_8");
	}

    /**
     * Text format.
     *<br> Represents original text format.
     */
	static public int	VT_TEXT_FMT_PLAIN_TEXT = 0;
	
    /**
     * Text format.
     *<br> Represents text contains JEITA document tag format.
     */
    static public int	VT_TEXT_FMT_JEITA = 4;
    
    /**
     * Returns code of show.so's loading result of TTS structure.
     */
    static public int	VT_LOADTTS_SUCCESS = 0;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_TAGGER = 3;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_BREAK_INDEX = 4;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_TPP_DICT = 5;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_TABLE = 6;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_UNIT_INDEX = 7;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_PROSODY_DB = 8;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_PCM_DB = 9;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_PM_DB = 10;

    //! Returns code of show.so's loading result of TTS structure.
    static public int	VT_LOADTTS_ERROR_UNKNOWN = 11;
    
    // User Dictionary Functions    
	/** Return code of show.so's LoadUserDict() function. Succeeded to load userdictionary from the specified index */
	static public int VT_LOAD_USERDICT_SUCCESS =  1;
	/** Return code of show.so's LoadUserDict() function. Index is invalid */
	static public int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	/** Return code of show.so's LoadUserDict() function. The specified index is busy. */
	static public int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	/** Return code of show.so's LoadUserDict() function. User dictionary file can not be loaded. */
	static public int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	/** Return code of show.so's LoadUserDict() function. Unknown errorcode. */
	static public int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
	
	/** Return code of show.so's UnLoadUserDict() function. Success code. */
	static public int VT_UNLOAD_USERDICT_SUCCESS = 1;
	/** Return code of show.so's UnLoadUserDict() function. User dictionary instance was not allocated. Loading error. */
	static public int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	/** Return code of show.so's UnLoadUserDict() function. Index is invalid. */
	static public int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	/** Return code of show.so's UnLoadUserDict() function. Unknown errorcode. */
	static public int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
	
	
    /**
     * The return code of TextToFile API.
     *<br>Success.
     */
	static public int VT_FILE_API_SUCCESS = 1;
	
	/**
     * The return code of TextToFile API.
     *<br>Invalid parameter of text format parameter, that is nFmt.
     */
	static public int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	
	/**
     * The return code of TextToFile API.
     *<br>Fail to allocate memory for inner processing.
     */
	static public int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	
	/**
     * The return code of TextToFile API.
     *<br>Text parameter is null.
     */
	static public int VT_FILE_API_ERROR_NULL_TEXT = -3;
	
	/**
     * The return code of TextToFile API.
     *<br>Text is empty.
     */
	static public int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	
	/**
     * The return code of TextToFile API.
     *<br>Database is not loaded. Please call LOADTTS() or LOADTTSEXT() API first.
     */
	static public int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	
	/**
     * The return code of TextToFile API.
     *<br>Fail to open the file.
     */
	static public int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	
	/**
     * The return code of TextToFile API.
     *<br>Unknown error code
     */
	static public int VT_FILE_API_ERROR_UNKNOWN = -7;
	

    /**
     * The format of output stream for TextToFile API.
     *<br>Sixteen bit signed PCM; no formatting.
     */
	static public int VT_FILE_API_FMT_S16PCM = 0;
	
    /**
     * The format of output stream for TextToFile API.
     *<br>A-law 13-bit PCM; no formatting.
     */
	static public int VT_FILE_API_FMT_ALAW = 1;
	
    /**
     * The format of output stream for TextToFile API.
     *<br>μ-law 13-bit PCM; no formatting.
     */
	static public int VT_FILE_API_FMT_MULAW = 2;
	
    /**
     * The format of output stream for TextToFile API.
     *<br>Eight bit unsigned ADPCM; no formatting.
     */
	static public int VT_FILE_API_FMT_DADPCM = 3;
	
    /**
     * The format of output stream for TextToFile API.
     *<br>WAVE with sixteen bit signed PCM.
     */
	static public int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	
    /**
     * The format of output stream for TextToFile API.
     *<br>WAVE with eight bit unsigned PCM.
     */
	static public int VT_FILE_API_FMT_U08PCM_WAVE = 5;

    /**
     * The format of output stream for TextToFile API.
     *<br>WAVE with A-law 13-bit PCM.
     */
	static public int VT_FILE_API_FMT_ALAW_WAVE = 7;

    /**
     * The format of output stream for TextToFile API.
     *<br>WAVE with μ-law 13-bit PCM.
     */
	static public int VT_FILE_API_FMT_MULAW_WAVE = 8;

    /**
     * The format of output stream for TextToFile API.
     *<br>AU with μ-law 13-bit PCM.
     */
	static public int VT_FILE_API_FMT_MULAW_AU = 9;

	    /**
     * The format of output buffer for TextToBuffer and TextToBufferHighlight API.
     *<br>Sixteen bit signed PCM; no formatting.
     */
	static public int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	
    /**
     * The format of output buffer for TextToBuffer and TextToBufferHighlight API.
     *<br>A-law 13-bit PCM; no formatting.
     */
	static public int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	
    /**
     * The format of output buffer for TextToBuffer and  TextToBufferHighlight API.
     *<br>μ-law 13-bit PCM; no formatting.
     */
	static public int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;

    /**
     * The format of output buffer for TextToBuffer and  TextToBufferHighlight API.
     *<br>Eight bit unsigned ADPCM; no formatting.
     */
	static public int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
	

    /**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>After return the result, if you want to load the next buffer, you must call the TextToBufferRTN or TextToBufferHighlightRTN API.
     */
	static public int VT_BUFFER_API_PROCESSING = 0;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>After return the result, if it is ready for the next sentence or phrase TTS, no need to call another API.
     */
	static public int VT_BUFFER_API_DONE = 1;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Invalid parameter of text format parameter, that is nFmt.
     */
	static public int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Fail to allocate memory for inner processing.
     */
	static public int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Text parameter is null.
     */
	static public int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Text is empty.
     */
	static public int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Buffer is null.
     */
	static public int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Database is not loaded. Please call LOADTTS() or LOADTTSEXT() API first.
     */
	static public int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Another text is processing at the same time, please wait
     */
	static public int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Abnormal condition 
     */
	static public int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	
	/**
     * The return code of TextToBuffer and TextToBufferHighlight API.
     *<br>Unknown error code
     */
	static public int VT_BUFFER_API_ERROR_UNKNOWN = -9;
	

    
    // GetTTSInfo parameter
    // GetTTSInfo 함수 명령어
	
    /**
     * Indicates GetTTSInfo() API execution result.
     *
     */
	static public int VT_INFO_SUCCESS = 0;

    //! Indicates GetTTSInfo() API execution result.

	static public int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;

    //! Indicates GetTTSInfo() API execution result.

	static public int 	VT_INFO_ERROR_INVALID_REQUEST = 2;

    //! Indicates GetTTSInfo() API execution result.

	static public int VT_INFO_ERROR_NULL_VALUE = 3;

    //! Indicates GetTTSInfo() API execution result.

	static public int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;

    //! Indicates GetTTSInfo() API execution result.

	static public int VT_INFO_ERROR_UNKNOWN = 5;

	//! Request for retrieving build date. yyyymmdd. Return Type : String
	static public int VT_BUILD_DATE = 0;
	
	//! Request for retrieving verifiction code. Return type : String
	static public int VT_VERIFY_CODE = 1;
	
	//! Request for retrieving the max possible number of concurrent processing. Return type : int
	static public int VT_MAX_CHANNEL = 2;
	
	//! Request for retrieving DB directory path. Return type : String
	static public int VT_DB_DIRECTORY = 3;
	
	//! Request for retrieving the loading result code. Return type : int
	static public int VT_LOAD_SUCCESS_CODE = 4;
	
	//! Request for retrieving the max possible number of speakers. Return type : int
	static public int VT_MAX_SPEAKER = 5;
	
	//! Request for retrieving the default speaker's ID. Return type : int
	static public int VT_DEF_SPEAKER = 6;
	
	//! Request for retrieving the codepage information used in text analysis. Return type : int
	static public int VT_CODEPAGE = 7;
	
	//! Request for retrieving DB access mode. Return type : int
	static public int VT_DB_ACCESS_MODE = 8;
	
	//! Request for checking prosody DB type. Return type : int
	//! VT_FIXED_POINT_SUPPORT = 0 : prosody DB only supports floating-point API functions.
	//! VT_FIXED_POINT_SUPPORT = 1 : prosody DB only supports fixed-point API functions.
	//! VT_FIXED_POINT_SUPPORT = 2 : prosody DB supports both floating-point and fixed-point API functions.
	static public int VT_FIXED_POINT_SUPPORT = 9;
	
	//! Request for retrieving the sampling frequency in Hz. Return type : int
	static public int VT_SAMPLING_FREQUENCY = 10;
	
	//! Request for retrieving the max possible number for pitch rate. Return type : int
	static public int VT_MAX_PITCH_RATE = 11;
	
	//! Request for retrieving the default value for pitch rate. Return type : int
	static public int VT_DEF_PITCH_RATE = 12;
	
	//! Request for retrieving the min possible number for pitch rate. Return type : int
	static public int VT_MIN_PITCH_RATE = 13;
	
	//! Request for retrieving the max possible number for speed rate. Return type : int
	static public int VT_MAX_SPEED_RATE = 14;
	
	//! Request for retrieving the default value for speed rate. Return type : int
	static public int VT_DEF_SPEED_RATE = 15;
	
	//! Request for retrieving the min possible number for speed rate. Return type : int
	static public int VT_MIN_SPEED_RATE = 16;
	
	//! Request for retrieving the max possible number for volume rate. Return type : int
	static public int VT_MAX_VOLUME = 17;
	
	//! Request for retrieving the default value for volume rate. Return type : int
	static public int VT_DEF_VOLUME = 18;
	
	//! Request for retrieving the min possible number for volume rate. Return type : int
	static public int VT_MIN_VOLUME = 19;
	
	//! Request for retrieving the max possible value for (sentence) pause length. Return type : int
	static public int VT_MAX_SENT_PAUSE = 20;
	
	//! Request for retrieving the default value for (sentence) pause length. Return type : int
	static public int VT_DEF_SENT_PAUSE = 21;
	
	//! Request for retrieving the min possible value for (sentence) pause length. Return type : int
	static public int VT_MIN_SENT_PAUSE = 22;
	
	//! Request for retrieving DB build date. yyyymmdd. Return Type : int
	static public int VT_DB_BUILD_DATE = 23;
	
	//! Request for retrieving the max possible value for comma pause length. Return type : int
	static public int VT_MAX_COMMA_PAUSE = 24;
	
	//! Request for retrieving the default value for comma pause length. Return type : int
	static public int VT_DEF_COMMA_PAUSE = 25;
	
	//! Request for retrieving the min possible value for comma pause length. Return type : int
	static public int VT_MIN_COMMA_PAUSE = 26;
	
	//! Request for retrieving the max possible value for starting parenthesis pause length. Return type : int
	static public int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	
	//! Request for retrieving the default value for starting parenthesis pause length. Return type : int
	static public int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	
	//! Request for retrieving the min possible value for starting parenthesis pause length. Return type : int
	static public int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	
	//! Request for retrieving the max possible value for ending parenthesis pause length. Return type : int
	static public int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	
	//! Request for retrieving the default value for ending parenthesis pause length. Return type : int
	static public int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	
	//! Request for retrieving the min possible value for ending parenthesis pause length. Return type : int
	static public int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
	

	// CheckLicense return codes

	/** Licence Check : Return Message. SUCCESS. */
	static public int VT_CHECKLICENSE_SUCCESS = 0;

	/** Licence Check : Return Message. not exist. (License file does not exist). */
	static public int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;

	/** Licence Check : Return Message. Invalid format (License file is modified). */
	static public int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;

	/** Licence Check : Return Message. Expire date (The valid date has passed). */
	static public int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;

	/** Licence Check : Return Message. HostId not match (Invalid Hardware information). */
	static public int VT_CHECKLICENSE_ERROR_HOSTID = -4;

	/** Licence Check : Return Message. OS not match (The product does not operate on this platform). */
	static public int VT_CHECKLICENSE_ERROR_OS = -5;

	/** Licence Check : Return Message. Language not match (The product language does not match). */
	static public int VT_CHECKLICENSE_ERROR_LANG = -6;

	/** Licence Check : Return Message. Speaker number not match (Speaker DB structure is not match). */
	static public int VT_CHECKLICENSE_ERROR_SPEAKER = -7;

	/** Licence Check : Return Message. Version not match (Mainlib version does not match). */
	static public int VT_CHECKLICENSE_ERROR_VERSION = -8;

	/** Licence Check : Return Message. DB access error. */
	static public int VT_CHECKLICENSE_ERROR_DBACCESS = -9;

	/** Licence Check : Return Message. Sampling rate is not match. */
	static public int VT_CHECKLICENSE_ERROR_SAMPLING = -10;

	/** Licence Check : Return Message. DB size is not match. */
	static public int VT_CHECKLICENSE_ERROR_DBSIZE = -11;
    
    /**
     * Loads the speech database from strDBPath with the given license bytes. The result is one of
     * the VT_LOADTTS_* codes, where 0 means success.
     */
    public static native int LOADTTS(String strDBPath, byte [] pLicense);
    /**
     * Alternative load entry with the same parameters as LOADTTS. The DB_NOT_LOADED return codes
     * name both as valid ways to get the engine ready.
     */
    public static native int LOADTTSEXT(String strDBPath, byte [] pLicense);
    /**
     * Releases what LOADTTS or LOADTTSEXT loaded.
     */
    public static native void UNLOADTTS();
    /**
     * Loads a user dictionary into slot index. It returns 1 on success and a negative
     * VT_LOAD_USERDICT_* code otherwise, so the success value is not 0 here.
     */
    public static native int LOADUserDict(int index, String strFile);
    /**
     * Frees the dictionary in slot index. It returns 1 on success and a negative
     * VT_UNLOAD_USERDICT_* code otherwise.
     */
    public static native int UNLOADUserDict(int index);
    /**
     * Continues a TextToBuffer run after it returned VT_BUFFER_API_PROCESSING (0).
     */
    public static native int TextToBufferRTN();
    /**
     * Continues a TextToBufferHighlight run after it returned VT_BUFFER_API_PROCESSING (0).
     */
    public static native int TextToBufferHighlightRTN();
    
    /**
     * Raw native file output. szText must carry the encoded form of pText; the EXT wrapper builds
     * it.
     */
    public static native int TextToFile(int nFmt, String pText, String pFileName, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle, byte [] szText);
    /**
     * Raw native buffer output. It returns audio bytes in the chosen VT_BUFFER_API_FMT_* format,
     * while the status codes are listed under the VT_BUFFER_API_* constants.
     */
    public static native byte[] TextToBuffer(int nFmt, String pText, int nFlag, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle, byte [] szText);
	/**
	 * Highlight variant of TextToBuffer with the same parameters.
	 */
	public static native byte[] TextToBufferHighlight(int nFmt, String pText, int nFlag, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle, byte [] szText);
    public static native void SetPitchSpeedVolumePause(int nPit, int nSpd, int nVol, int nPause);
    public static native void SetParenthesisCharNumber(int nParToP);
    public static native void SetCommaPause(int nComma);
    public static native void SetEmphasisFactor(int nEmphasis);
    /**
     * nRequest is one of the request constants from VT_BUILD_DATE (0) to VT_MIN_SYMBOL_CLOSE_PAUSE
     * (32). The answer always comes back as a String, even for requests documented as int, so
     * callers parse it themselves.
     */
    public static native String GetTTSInfo(int nRequest);
	public static native String GetVersion();
    public static native int GetDBSize();
	/**
	 * The result is one of the VT_CHECKLICENSE_* codes, where 0 means success and the negatives
	 * run from -1 to -11.
	 */
	public static native int CheckLicense(byte [] pLicense);
    
    /**
     * Wrapper around TextToFile that builds the multibyte copy of pText itself. The result is one
     * of the VT_FILE_API_* return codes. nFmt is meant to be one of the VT_FILE_API_FMT_* values.
     */
    public static int	TextToFileEXT(int nFmt, String pText, String pFileName, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle){
    	//nTextStyle is not used; -1 is always passed
    	byte[] szText = textConvert(pText);
    	// pText is passed twice, once as a Java string and once as MS932 bytes. If the bytes are
    	// null after a conversion failure, they are still passed on.
    	return TextToFile( nFmt, pText, pFileName, nPit, nSpd, nVol, nPause, nDictIndex, -1, szText);
	}
	
    /**
     * Wrapper around TextToBuffer that builds the MS932 bytes itself. nFmt is meant to be one of
     * the VT_BUFFER_API_FMT_* values, which share their numbers with the first four file formats
     * (0 to 3).
     */
    public static byte[] TextToBufferEXT(int nFmt, String pText, int nFlag, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle){
    	//nTextStyle is not used; -1 is always passed
    	byte[] szText = textConvert(pText);
    	// The returned array comes from the native call unchanged; this wrapper adds no null or
    	// status handling.
    	return TextToBuffer(nFmt, pText, nFlag, nPit, nSpd, nVol, nPause, nDictIndex, -1, szText);
	}
    
    /**
     * Wrapper around TextToBufferHighlight that builds the MS932 bytes itself. It has the same
     * parameter layout as TextToBufferEXT.
     */
    public static byte[] TextToBufferHighlightEXT(int nFmt, String pText, int nFlag, int nPit, int nSpd, int nVol, int nPause, int nDictIndex, int nTextStyle){
    	//nTextStyle is not used; -1 is always passed
    	byte[] szText = textConvert(pText);
    	// The same -1 text style and converted bytes are used as in TextToBufferEXT, so both
    	// wrappers must stay in step if the conversion changes.
    	return TextToBufferHighlight(nFmt, pText, nFlag, nPit, nSpd, nVol, nPause, nDictIndex, -1, szText);
	}
    
    /**
     * Encodes the text as MS932 so the native engine gets multibyte bytes next to the Java string.
     * Any exception is caught and printed, and the method then returns null. A null pText throws
     * NullPointerException inside the try, and a runtime without the MS932 charset throws
     * UnsupportedEncodingException; both end up as a null return, not a thrown error.
     */
    static byte[] textConvert(String pText){
    	byte[] szText = null;
    	try {
    		 // On success the array holds only the encoded characters, with no terminating zero
    		 // byte added here.
    		 szText = pText.getBytes("MS932");
    		 // This log line runs only when encoding succeeded, so its absence in the log points
    		 // to a null return.
    		 Log.i("VWTEST", "convert Text for multibyte");
    		} catch(Exception e) { e.printStackTrace(); }
    	// Null here goes straight on as szText to the native TextToFile, TextToBuffer or
    	// TextToBufferHighlight call in the EXT wrappers.
    	return szText;
    }
    

	/**
	 * Public mutable field that starts as null. It is never assigned in this class, so readers
	 * must allow for null.
	 */
	public static String highlightMessage = null;
}
