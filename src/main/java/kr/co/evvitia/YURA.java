package kr.co.evvitia;

import android.util.Log;

public class YURA
{
	/////////////////////////////////////////////////////////////////////////////////

	public static String highlightMessage;
	
	/////////////////////////////////////////////////////////////////////////////////
	///
	///  Basic API
	///
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * Load Texttospeech's Dictionary File
	 * @param szDictionaryFilePath   dictionary path
	 * @param szLicenseFilePath      license
	 * @return return value
	 */
    public static native int LOADTTS( String szDictionaryFilePath, byte[] szLicenseFilePath );

    /**
     * get version information.
     *
     */
    public static native String GetVersion();

    /**
     * UNLOAD Texttospeech's Dictionary File
     */
    public static native void UNLOADTTS();

    /**
     * Synthesize File
     *
     * @param fileformat    output file format 
     * @param intext      	Input TEXT stream
     * @param fn    output file name
     * @param pitchlevel    pitch level
     * @param speedlevel    Speed level
     * @param volumelevel   volume level
     * @param pauselevel    sentence pause level
     * @param userdict_index     user dictionary index
     * @param textfmt       text fmt  
     * 
     * @return return value
     */
    public static native int TextToFile(int fileformat, String intext, String fn, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt, byte[] vwtext);

    /**
     * Synthesize Buffer
     *
     * @param fileformat    buffer format
     * @param intext      	Input TEXT stream
     * @param fromidx    	synthesis flag
     * @param pitchlevel    pitch level
     * @param speedlevel    Speed level
     * @param volumelevel   volume level
     * @param pauselevel    sentence pause level
     * @param userdict_index     user dictionary index
     * @param textfmt       text fmt  
     * 
     * @return return value
     */
    public static native byte[] TextToBuffer(int fileformat, String intext, int fromidx, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt, byte[] vwtext);

    public static native byte[] TextToBufferHighlight(int fileformat, String intext, int fromidx, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt, byte[] vwtext);
    /**
     * Wrapper that encodes intext itself before calling TextToBuffer. The textfmt argument is
     * ignored: -1 is always passed in its place, so a caller cannot choose plain text or JEITA
     * through this method.
     */
    public static byte[] TextToBufferEXT(int fileformat, String intext, int fromidx, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt)
    {
	// May be null if the MS949 encoding fails. The null is then handed to the native call
	// unchanged.
	byte[] vwtext = textConvert(intext);

	// Both the original String and its MS949 bytes are passed, so the native side receives the
	// same text in two forms.
	return TextToBuffer(fileformat, intext, fromidx, pitchlevel, speedlevel, volumelevel, pauselevel, userdict_index, -1, vwtext);
    }
    
    /**
     * Same wrapper as TextToBufferEXT, but for the highlight variant. Here too the textfmt
     * argument is replaced by -1.
     */
    public static byte[] TextToBufferHighlightEXT(int fileformat, String intext, int fromidx, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt)
    {
		byte[] vwtext = textConvert(intext);

		return TextToBufferHighlight(fileformat, intext, fromidx, pitchlevel, speedlevel, volumelevel, pauselevel, userdict_index, -1, vwtext);
    }
    
    /**
     * File variant of the EXT wrappers. The textfmt argument is discarded and -1 is passed. The
     * int result follows the VT_FILE_API_* codes, where success is 1 and failures are negative.
     */
    public static int TextToFileEXT(int fileformat, String intext, String fn, int pitchlevel, int speedlevel, int volumelevel, int pauselevel, int userdict_index, int textfmt)
    {
    	byte[] vwtext = textConvert(intext);

    	return TextToFile(fileformat, intext, fn, pitchlevel, speedlevel, volumelevel, pauselevel, userdict_index, -1, vwtext);
    }
    
    /**
     * Encodes text as MS949, the Windows Korean multibyte code page supported by Java's charset
     * set. Any exception is printed and swallowed, so the result is null on failure rather than a
     * thrown error. A null intext also ends up here as a NullPointerException and yields null.
     */
    static byte[] textConvert(String intext)
    {
    	byte[] tmpCvt = null;
    	
    	try
    	{
    		tmpCvt = intext.getBytes("MS949");
    		// This is logged on every successful conversion, so each EXT synthesis call writes one
    		// info line.
    		Log.i("VWTEST", "convert Text for multibyte");
    	}
    	catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return tmpCvt;
    }

    /**
     * These are read after TextToBuffer or TextToBufferHighlight. Per the VT_BUFFER_API_* codes, 0
     * means more data is pending, 1 means done, and negatives are errors.
     */
    public static native int TextToBufferRTN();
    public static native int TextToBufferHighlightRTN();
    
    public static native int LOADTTSEXT( String szDictionaryPath, byte[] szLicenseFilePath );
    
    
    /**
     * Get Information
     * 
     * @param str    information request code 
     *  
     * iszString[0] : "VT_BUILD_DATE"
     * iszString[1] : "VT_VERIFY_CODE"
     * iszString[2] : "VT_MAX_CHANNEL"
     * iszString[3] : "VT_DB_DIRECTORY"
     * iszString[4] : "VT_LOAD_SUCCESS_CODE"
     * iszString[5] : "VT_MAX_SPEAKER"
     * iszString[6] : "VT_DEF_SPEAKER"
     * iszString[7] : "VT_CODEPAGE"
     * iszString[8] : "VT_DB_ACCESS_MODE"
     * iszString[9] : "VT_FIXED_POINT_SUPPORT"
     * iszString[10] : "VT_SAMPLING_FREQUENCY"
     * iszString[11] : "VT_MAX_PITCH_RATE"
     * iszString[12] : "VT_DEF_PITCH_RATE"
     * iszString[13] : "VT_MIN_PITCH_RATE"
     * iszString[14] : "VT_MAX_SPEED_RATE"
     * iszString[15] : "VT_DEF_SPEED_RATE"
     * iszString[16] : "VT_MIN_SPEED_RATE"
     * iszString[17] : "VT_MAX_VOLUME"
     * iszString[18] : "VT_DEF_VOLUME"
     * iszString[19] : "VT_MIN_VOLUME"
     * iszString[20] : "VT_MAX_SENT_PAUSE"
     * iszString[21] : "VT_DEF_SENT_PAUSE"
     * iszString[22] : "VT_MIN_SENT_PAUSE"
     * iszString[23] : "VT_DB_BUILD_DATE"
     * iszString[24] : "VT_MAX_COMMA_PAUSE"
     * iszString[25] : "VT_DEF_COMMA_PAUSE"
     * iszString[26] : "VT_MIN_COMMA_PAUSE"
     * iszString[27] : "VT_MAX_SYMBOL_OPEN_PAUSE"
     * iszString[28] : "VT_DEF_SYMBOL_OPEN_PAUSE"
     * iszString[29] : "VT_MIN_SYMBOL_OPEN_PAUSE"
     * iszString[30] : "VT_MAX_SYMBOL_CLOSE_PAUSE"
     * iszString[31] : "VT_DEF_SYMBOL_CLOSE_PAUSE"
     * iszString[32] : "VT_MIN_SYMBOL_CLOSE_PAUSE"
     * 
     * @return return value string
     */
    
    public static native String GetTTSInfo(int str);
    
    /**
     * Load User Dictionary
     *  
     * @param index user dictionary number
     * @param uc_userdict_path user_dictionary full path name
     * @return return value
     */
    public static native int LOADUserDict(int index, String uc_userdict_path);
    
    /**
     * Unload User Dictionary
     *  
     * @param index user dictionary number
     * @return return value
     * 
     */
    public static native int UNLOADUserDict(int index);
    
    /**
     * Check License
     * 
     * @param license     license 
     * 
     * @return return value
     */
    public static native int CheckLicense( byte[] license );
    
    
    /**
     * Set pitch, speed, volume, pause parameter
     * 
     */
    
    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
    
    /**
     * Set comma pause
     * 
     * 
     */
    
    public static native void SetCommaPause(int commapause);

    /**
     * Set parenthesis character number
     * 
     * 
     */
    
    public static native void SetParenthesisCharNumber(int parenthesis);

    /**
     * Set emphasis factor
     * 
     * 
     */
    
    public static native void SetEmphasisFactor(int emphasis);
    
    /**
     * Its result is comparable against the database-size license check
     * (VT_CHECKLICENSE_ERROR_DBSIZE).
     */
    public static native int GetDBSize();
    
	/**
	 * These are textfmt values. The EXT wrappers do not forward them.
	 */
	public static int	VT_TEXT_FMT_PLAIN_TEXT									= 0;
	public static int	VT_TEXT_FMT_JEITA										= 4;
    
	/////////////////////////////////////////////////////////////////////////////////
	///
	///	Supplementary API
	///
	/////////////////////////////////////////////////////////////////////////////////
    
    public static int 	VT_LOADTTS_SUCCESS										= 0;
	/**
	 * LOADTTS codes use 0 for success and positive values for errors. This differs from the user
	 * dictionary and file APIs, where success is 1.
	 */
	public static int 	VT_LOADTTS_ERROR_CONFLICT_DBPATH 						= 1;
	public static int 	VT_LOADTTS_ERROR_TTS_STRUCTURE	 						= 2;
	public static int 	VT_LOADTTS_ERROR_TAGGER			 						= 3;
	public static int 	VT_LOADTTS_ERROR_BREAK_INDEX	 						= 4;
	public static int 	VT_LOADTTS_ERROR_TPP_DICT		 						= 5;
	public static int 	VT_LOADTTS_ERROR_TABLE			 						= 6;
	public static int 	VT_LOADTTS_ERROR_UNIT_INDEX		 						= 7;
	public static int 	VT_LOADTTS_ERROR_PROSODY_DB		 	 					= 8;
	public static int 	VT_LOADTTS_ERROR_PCM_DB			 						= 9;
	public static int 	VT_LOADTTS_ERROR_PM_DB			 						= 10;
	public static int 	VT_LOADTTS_ERROR_UNKNOWN		 						= 11;
	
	// Load User Dictionary API Return Code
	public static int 	VT_LOAD_USERDICT_SUCCESS								= 1;
	/**
	 * User dictionary load uses 1 for success and negative values for errors. A plain
	 * zero/non-zero test cannot tell success from failure here.
	 */
	public static int 	VT_LOAD_USERDICT_ERROR_INVALID_INDEX					= -1;
	public static int	VT_LOAD_USERDICT_ERROR_INDEX_BUSY 						= -2;
	public static int	VT_LOAD_USERDICT_ERROR_LOAD_FAIL						= -3;
	public static int 	VT_LOAD_USERDICT_ERROR_UNKNOWN							= -4;
	
	/**
	 * Unload uses its own numbering. Here -1 and -2 mean different things than in the load codes
	 * above, so keep the two sets of checks separate.
	 */
	public static int	VT_UNLOAD_USERDICT_SUCCESS								= 1;
	public static int	VT_UNLOAD_USERDICT_ERROR_NULL_INDEX 					= -1;
	public static int	VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX					= -2;
	public static int	VT_UNLOAD_USERDICT_ERROR_UNKNOWN						= -3;

	
	/**
	 * File API: 1 means success and every failure is negative.
	 */
	public static int	VT_FILE_API_SUCCESS										= 1;
	public static int	VT_FILE_API_ERROR_INVALID_FORMAT						= -1;
	public static int	VT_FILE_API_ERROR_CREATE_THREAD	 						= -2;
	public static int	VT_FILE_API_ERROR_NULL_TEXT 							= -3;
	public static int	VT_FILE_API_ERROR_EMPTY_TEXT 							= -4;
	public static int	VT_FILE_API_ERROR_DB_NOT_LOADED							= -5;
	public static int	VT_FILE_API_ERROR_OUT_FILE_OPEN                         = -6; // 출력파일열기 실패
	public static int	VT_FILE_API_ERROR_UNKNOWN 					   			= -7;

	/**
	 * These are the fileformat values for TextToFile. Values 4 and up add a container (WAVE or
	 * AU). Value 6 is not defined here.
	 */
	public static int 	VT_FILE_API_FMT_S16PCM									= 0;
	public static int 	VT_FILE_API_FMT_ALAW									= 1;
	public static int 	VT_FILE_API_FMT_MULAW									= 2;
	public static int 	VT_FILE_API_FMT_DADPCM									= 3;
	public static int 	VT_FILE_API_FMT_S16PCM_WAVE								= 4;
	public static int 	VT_FILE_API_FMT_U08PCM_WAVE								= 5;
	public static int 	VT_FILE_API_FMT_ALAW_WAVE								= 7;
	public static int 	VT_FILE_API_FMT_MULAW_WAVE								= 8;
	public static int 	VT_FILE_API_FMT_MULAW_AU								= 9;
	/**
	 * Buffer formats reuse the raw file format numbers 0 to 3. Changing a VT_FILE_API_FMT_* value
	 * at runtime does not update these, because they are copied once when the class is
	 * initialised.
	 */
	public static int 	VT_BUFFER_API_FMT_S16PCM							    = VT_FILE_API_FMT_S16PCM;
	public static int 	VT_BUFFER_API_FMT_ALAW									= VT_FILE_API_FMT_ALAW;
	public static int 	VT_BUFFER_API_FMT_MULAW									= VT_FILE_API_FMT_MULAW;
	public static int 	VT_BUFFER_API_FMT_DADPCM								= VT_FILE_API_FMT_DADPCM;
	/**
	 * In buffer synthesis, 0 means in progress, not success. Keep requesting until
	 * VT_BUFFER_API_DONE (1) or a negative code is returned.
	 */
	public static int	VT_BUFFER_API_PROCESSING								= 0;
	public static int	VT_BUFFER_API_DONE								        = 1;
	public static int	VT_BUFFER_API_ERROR_INVALID_FORMAT						= -1;
	public static int	VT_BUFFER_API_ERROR_CREATE_THREAD						= -2;
	public static int 	VT_BUFFER_API_ERROR_NULL_TEXT							= -3;
	public static int 	VT_BUFFER_API_ERROR_EMPTY_TEXT							= -4;
	public static int	VT_BUFFER_API_ERROR_NULL_BUFFER							= -5;
	public static int	VT_BUFFER_API_ERROR_DB_NOT_LOADED						= -6;
	public static int	VT_BUFFER_API_ERROR_THREAD_BUSY							= -7;
	public static int	VT_BUFFER_API_ERROR_ABNORMAL_CONDITION					= -8;
	public static int	VT_BUFFER_API_ERROR_UNKNOWN							    = -9;

	/**
	 * GetTTSInfo status codes use 0 for success and positive values for errors.
	 */
	public static int	VT_INFO_SUCCESS											= 0;
	public static int	VT_INFO_ERROR_NOT_SUPPORTED_REQUEST						= 1;
	public static int	VT_INFO_ERROR_INVALID_REQUEST							= 2;
	public static int	VT_INFO_ERROR_NULL_VALUE								= 3;
	public static int	VT_INFO_ERROR_SHORT_LENGTH_VALUE						= 4;
	public static int	VT_INFO_ERROR_UNKNOWN									= 5;

	/**
	 * These are the request codes for GetTTSInfo. They match the iszString index list in its doc,
	 * from 0 through 32. Renumbering any of them breaks that correspondence.
	 */
	public static int	VT_BUILD_DATE											= 0;
	public static int	VT_VERIFY_CODE											= 1;
	public static int	VT_MAX_CHANNEL											= 2;
	public static int	VT_DB_DIRECTORY											= 3;
	public static int	VT_LOAD_SUCCESS_CODE									= 4;
	public static int	VT_MAX_SPEAKER											= 5;
	public static int	VT_DEF_SPEAKER											= 6;
	public static int	VT_CODEPAGE												= 7;
	public static int	VT_DB_ACCESS_MODE										= 8;
	public static int	VT_FIXED_POINT_SUPPORT									= 9;
	public static int	VT_SAMPLING_FREQUENCY									= 10;
	
	public static int	VT_MAX_PITCH_RATE										= 11;
	public static int	VT_DEF_PITCH_RATE										= 12;
	public static int	VT_MIN_PITCH_RATE										= 13;
	public static int	VT_MAX_SPEED_RATE										= 14;
	public static int	VT_DEF_SPEED_RATE										= 15;
	public static int	VT_MIN_SPEED_RATE										= 16;
	public static int	VT_MAX_VOLUME											= 17;
	public static int	VT_DEF_VOLUME											= 18;
	public static int	VT_MIN_VOLUME											= 19;

	public static int	VT_MAX_SENT_PAUSE										= 20;
	public static int	VT_DEF_SENT_PAUSE										= 21;
	public static int	VT_MIN_SENT_PAUSE										= 22;
	public static int	VT_DB_BUILD_DATE										= 23;
	public static int	VT_MAX_COMMA_PAUSE										= 24;
	public static int	VT_DEF_COMMA_PAUSE										= 25;
	public static int	VT_MIN_COMMA_PAUSE										= 26;
	public static int	VT_MAX_SYMBOL_OPEN_PAUSE								= 27;
	public static int	VT_DEF_SYMBOL_OPEN_PAUSE								= 28;
	public static int	VT_MIN_SYMBOL_OPEN_PAUSE								= 29;
	public static int	VT_MAX_SYMBOL_CLOSE_PAUSE								= 30;
	public static int	VT_DEF_SYMBOL_CLOSE_PAUSE								= 31;
	public static int	VT_MIN_SYMBOL_CLOSE_PAUSE								= 32;
	
	/**
	 * License codes use 0 for success and negative values for each failed check.
	 */
	public static int	VT_CHECKLICENSE_SUCCESS								= 0;
	public static int	VT_CHECKLICENSE_ERROR_NOTEXIST						= -1;
	public static int	VT_CHECKLICENSE_ERROR_INVALIDFORMAT					= -2;
	public static int	VT_CHECKLICENSE_ERROR_EXPIREDATE					= -3;
	public static int	VT_CHECKLICENSE_ERROR_HOSTID						= -4;
	public static int	VT_CHECKLICENSE_ERROR_OS							 =-5;
	public static int	VT_CHECKLICENSE_ERROR_LANG							 =-6;
	public static int	VT_CHECKLICENSE_ERROR_SPEAKER			            = -7;
	public static int	VT_CHECKLICENSE_ERROR_VERSION			            = -8;
	public static int	VT_CHECKLICENSE_ERROR_DBACCESS			            = -9;
	public static int	VT_CHECKLICENSE_ERROR_SAMPLING                      = -10;
	public static int	VT_CHECKLICENSE_ERROR_DBSIZE						= -11;
	
	
    
 
    /**
     * The library loads when the class is first initialised, before any native method can run. If
     * it is missing, the first touch of YURA throws UnsatisfiedLinkError, including reads of the
     * constants above. This happens because they are non-final and so are not inlined at compile
     * time.
     */
    static 
    {
        // 라이브러리 로딩
        System.loadLibrary("vt_yura_h16_8");
    }
}
