package kr.co.evvitia;

import android.util.Log;

/*****************************************************************************************
	java class name :  "kr.co.evvitia.HUI"

	JNI interface for HUI engine

	Interface functions:
	CheckLicense
	GetVersion
	GetDBSize
	LOADTTS
	LOADTTSEXT
	UNLOADTTS
	LOADUserDict
	UNLOADUserDict
	GetTTSInfo

	SetCommaPause
	SetEmphasisFactor
	SetParenthesisCharNumber
	SetPitchSpeedVolumePause
	TextToFile
	TextToBuffer
	TextToBufferHighlight

******************************************************************************************/
public class HUI {

   // Load a native shared library.
    static {
        // This block comes before the constant block, so the library is loaded before any constant
        // is assigned. If loading fails, class initialization throws and none of the codes below
        // are ever set.
        System.loadLibrary("vt_hui_h16_8");
    }

    // TextFormat
	public static int VT_TEXT_FMT_PLAIN_TEXT;	// plain text
	/**
	 * The text format values are 0 and 4.
	 */
	public static int VT_TEXT_FMT_JEITA;		// tagged text for JEITA

	/***************************************************************************
	 *
	 *	Species Code for LOADTTS
	 *
	 */
	public static int VT_LOADTTS_SUCCESS;
	/**
	 * The codes 1 to 10 each name the part of the voice database that failed to load. 11 is the
	 * catch-all.
	 */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE	;
	public static int VT_LOADTTS_ERROR_TAGGER			;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX	;
	public static int VT_LOADTTS_ERROR_TPP_DICT	;
	public static int VT_LOADTTS_ERROR_TABLE ;

	public static int VT_LOADTTS_ERROR_UNIT_INDEX	;
	public static int VT_LOADTTS_ERROR_PROSODY_DB	;
	public static int VT_LOADTTS_ERROR_PCM_DB	;
	public static int VT_LOADTTS_ERROR_PM_DB	;

	/**
	 * 11 is the highest LOADTTS code.
	 */
	public static int VT_LOADTTS_ERROR_UNKNOWN;

	/***************************************************************************
	 *
	 *	Species Code for LOADUserDict
	 *
	 */
	public static int VT_LOAD_USERDICT_SUCCESS;
	/**
	 * The dictionary load errors are -1 to -4.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX	;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY	;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL	;
	/**
	 * -4 is the last dictionary load code.
	 */
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN;

	/***************************************************************************
	 *
	 *	Species Code for UNLOADUserDict(int index)
	 *
	 */
	public static int VT_UNLOAD_USERDICT_SUCCESS;
	/**
	 * The unload errors are -1 to -3. -1 here means the index held no dictionary, while for
	 * loading -1 means an invalid index.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN;

	/***************************************************************************
	 *
	 *	Species Code for result of JNI/NDK interface function TextToFile
	 *
	 */
	public static int VT_FILE_API_SUCCESS;
	/**
	 * The file errors run from -1 to -7. They do not share numbering with the buffer errors past
	 * -4.
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT;
	public static int VT_FILE_API_ERROR_CREATE_THREAD	;
	public static int VT_FILE_API_ERROR_NULL_TEXT	;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT	;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED	;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN	;
	/**
	 * -7 is the last file API code.
	 */
	public static int VT_FILE_API_ERROR_UNKNOWN;

	/***************************************************************************
	 *
	 *	Species Format for TextToFile
	 *
	 */
	public static int VT_FILE_API_FMT_S16PCM;		// sampling rate, 16 bits/sample, linear PCM data, HIGH ENDIAN

	/**
	 * The file formats 0 to 3 are headerless raw data. Formats 4 and up carry a WAV or AU header.
	 */
	public static int VT_FILE_API_FMT_ALAW ;			// sampling rate, a law pcm

	public static int VT_FILE_API_FMT_MULAW ;			// sampling rate, mu law pcm

	public static int VT_FILE_API_FMT_DADPCM  ;			// sampling rate, 4 bits/sample, a law pcm

	public static int VT_FILE_API_FMT_S16PCM_WAVE	;	// WAV file(RIFF), 16 bit/sample, linearpcm data
	public static int VT_FILE_API_FMT_U08PCM_WAVE	;	// WAV file(RIFF),  8 bit/sample, linearpcm data
	public static int VT_FILE_API_FMT_ALAW_WAVE	 ;	// WAV file(RIFF),  8 bit/sample, a law pcm data
	public static int VT_FILE_API_FMT_MULAW_WAVE ;	// WAV file(RIFF),  8 bit/sample, mu law pcm data
	public static int VT_FILE_API_FMT_MULAW_AU ;	    // AU  file,  8 bit/sample, mu law pcm data




	/***************************************************************************
	 *
	 *	Species Format for TextToBuffer
	 *
	 */
	public static int VT_BUFFER_API_FMT_S16PCM ;		// sampling rate, 16 bits/sample, linear PCM data, HIGH ENDIAN
	/**
	 * These buffer format values are copied from the matching file formats in the static block.
	 */
	public static int VT_BUFFER_API_FMT_ALAW;			// sampling rate, a law pcm
	public static int VT_BUFFER_API_FMT_MULAW ;			// sampling rate, mu law pcm
	public static int VT_BUFFER_API_FMT_DADPCM ;			// sampling rate, 4 bits/sample, a law pcm

	/***************************************************************************
	 *
	 *	Species Code for result of JNI/NDK interface function TextToBuffer
	 *
	 */
	public static int VT_BUFFER_API_PROCESSING;
	/**
	 * Status values are read from TextToBufferRTN or TextToBufferHighlightRTN, not from the
	 * returned array.
	 */
	public static int VT_BUFFER_API_DONE;

	/**
	 * The buffer errors run from -1 to -9. THREAD_BUSY is -7 here, while the file API uses -7 for
	 * UNKNOWN.
	 */
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD	;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT	;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT	;

	public static int VT_BUFFER_API_ERROR_NULL_BUFFER	;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED	;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY	;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION	;

	/**
	 * -9 is the last buffer API code.
	 */
	public static int VT_BUFFER_API_ERROR_UNKNOWN;

	/***************************************************************************
	 *
	 *	Species Code for GetTTSInfo
	 *
	 */
	public static int VT_INFO_SUCCESS;
	/**
	 * The info result codes are positive for errors and 0 for success, like LOADTTS.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST	;
	public static int VT_INFO_ERROR_INVALID_REQUEST	;
	public static int VT_INFO_ERROR_NULL_VALUE	;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE	;
	public static int VT_INFO_ERROR_UNKNOWN	;

	/***************************************************************************
	 *
	 *	Requests Code for GetTTSInfo
	 *
	 */
	public static int VT_BUILD_DATE;
	/**
	 * This is one of the request codes passed to GetTTSInfo. It is not a result.
	 */
	public static int VT_VERIFY_CODE;
	public static int VT_MAX_CHANNEL	;
	public static int VT_DB_DIRECTORY	;
	public static int VT_LOAD_SUCCESS_CODE	;
	public static int VT_MAX_SPEAKER	;
	public static int VT_DEF_SPEAKER ;
	public static int VT_CODEPAGE	;
	public static int VT_DB_ACCESS_MODE	;

	public static int VT_FIXED_POINT_SUPPORT	;
	public static int VT_SAMPLING_FREQUENCY	;

	/**
	 * The MAX, DEF and MIN request codes for each setting come in groups of three in descending
	 * order, for example 11, 12, 13 for pitch.
	 */
	public static int VT_MAX_PITCH_RATE	;
	public static int VT_DEF_PITCH_RATE	;
	public static int VT_MIN_PITCH_RATE	;

	public static int VT_MAX_SPEED_RATE	;
	public static int VT_DEF_SPEED_RATE	;
	public static int VT_MIN_SPEED_RATE	;

	public static int VT_MAX_VOLUME	;
	public static int VT_DEF_VOLUME	;
	public static int VT_MIN_VOLUME	;

	public static int VT_MAX_SENT_PAUSE	;
	public static int VT_DEF_SENT_PAUSE	;
	public static int VT_MIN_SENT_PAUSE	;

	/**
	 * Request code 23 sits between the sentence pause and comma pause groups.
	 */
	public static int VT_DB_BUILD_DATE	;

	public static int VT_MAX_COMMA_PAUSE	;
	public static int VT_DEF_COMMA_PAUSE	;
	public static int VT_MIN_COMMA_PAUSE	;

	/**
	 * The open and close symbol pause groups end the request list at 32.
	 */
	public static int VT_MAX_SYMBOL_OPEN_PAUSE	;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE	;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE	;

	public static int VT_MAX_SYMBOL_CLOSE_PAUSE	;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE	;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE	;

	
	/***************************************************************************
	 *
	 *	Species Code for CheckLicense function
	 *
	 */
	public static int VT_CHECKLICENSE_SUCCESS;
	/**
	 * These are the negative license failures, listed here in the same order as their values.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST	;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT	;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE	;
	public static int VT_CHECKLICENSE_ERROR_HOSTID	;
	public static int VT_CHECKLICENSE_ERROR_OS;
	public static int VT_CHECKLICENSE_ERROR_LANG;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER;

	public static int VT_CHECKLICENSE_ERROR_VERSION	;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS	;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING	;
	/**
	 * -11 is the last license code.
	 */
	public static int VT_CHECKLICENSE_ERROR_DBSIZE	;
	

/**
 * This field is public, static and not assigned in this class. It is shared by every caller in the
 * process.
 */
public static String highlightMessage;

	// Constant values, assigned after the native library has been loaded.
	static {
		// These are plain static ints, not finals, so any caller can overwrite them at run time.
		// The native side gets only the number passed in, so changing a value here changes what
		// the engine receives.
		VT_TEXT_FMT_PLAIN_TEXT = 0;
		VT_TEXT_FMT_JEITA = 4;
		// LOADTTS reports success as 0 with positive error codes. LOADUserDict, UNLOADUserDict and
		// TextToFile report success as 1 with negative errors. A check like "result > 0" or
		// "result == 0" is therefore only right for one group.
		VT_LOADTTS_SUCCESS = 0;
		VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
		VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
		VT_LOADTTS_ERROR_TAGGER = 3;
		VT_LOADTTS_ERROR_BREAK_INDEX = 4;
		VT_LOADTTS_ERROR_TPP_DICT = 5;
		VT_LOADTTS_ERROR_TABLE = 6;
		VT_LOADTTS_ERROR_UNIT_INDEX = 7;
		VT_LOADTTS_ERROR_PROSODY_DB = 8;
		VT_LOADTTS_ERROR_PCM_DB = 9;
		VT_LOADTTS_ERROR_PM_DB = 10;
		VT_LOADTTS_ERROR_UNKNOWN = 11;
		// The user dictionary codes start at 1 for success. 0 is not assigned to any outcome here.
		VT_LOAD_USERDICT_SUCCESS = 1;
		VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
		VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
		VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
		VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
		VT_UNLOAD_USERDICT_SUCCESS = 1;
		VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
		VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
		VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
		VT_FILE_API_SUCCESS = 1;
		VT_FILE_API_ERROR_INVALID_FORMAT = -1;
		VT_FILE_API_ERROR_CREATE_THREAD = -2;
		VT_FILE_API_ERROR_NULL_TEXT = -3;
		VT_FILE_API_ERROR_EMPTY_TEXT = -4;
		VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
		VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
		VT_FILE_API_ERROR_UNKNOWN = -7;
		// Value 6 is not used in the file format list: the WAVE formats run 4, 5, then 7, 8, 9.
		VT_FILE_API_FMT_S16PCM = 0;
		VT_FILE_API_FMT_ALAW = 1;
		VT_FILE_API_FMT_MULAW = 2;
		VT_FILE_API_FMT_DADPCM = 3;
		VT_FILE_API_FMT_S16PCM_WAVE = 4;
		VT_FILE_API_FMT_U08PCM_WAVE = 5;
		VT_FILE_API_FMT_ALAW_WAVE = 7;
		VT_FILE_API_FMT_MULAW_WAVE = 8;
		VT_FILE_API_FMT_MULAW_AU = 9;
		// The buffer formats share the numbers of the first four file formats, 0 to 3. Renumbering
		// the file formats moves the buffer formats too.
		VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
		VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
		VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
		VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;
		// PROCESSING is 0 and DONE is 1. A caller treating 0 as finished would stop after the
		// first chunk of audio.
		VT_BUFFER_API_PROCESSING = 0;
		VT_BUFFER_API_DONE = 1;
		VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
		VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
		VT_BUFFER_API_ERROR_NULL_TEXT = -3;
		VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
		VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
		VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
		VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
		VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
		VT_BUFFER_API_ERROR_UNKNOWN = -9;
		VT_INFO_SUCCESS = 0;
		VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
		VT_INFO_ERROR_INVALID_REQUEST = 2;
		VT_INFO_ERROR_NULL_VALUE = 3;
		VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
		VT_INFO_ERROR_UNKNOWN = 5;
		// The GetTTSInfo request codes run without a gap from 0 to 32. Their numbers overlap with
		// the VT_INFO_* result codes, so a request code and a result code cannot be told apart by
		// value.
		VT_BUILD_DATE = 0;
		VT_VERIFY_CODE = 1;
		VT_MAX_CHANNEL = 2;
		VT_DB_DIRECTORY = 3;
		VT_LOAD_SUCCESS_CODE = 4;
		VT_MAX_SPEAKER = 5;
		VT_DEF_SPEAKER = 6;
		VT_CODEPAGE = 7;
		VT_DB_ACCESS_MODE = 8;
		VT_FIXED_POINT_SUPPORT = 9;
		VT_SAMPLING_FREQUENCY = 10;
		VT_MAX_PITCH_RATE = 11;
		VT_DEF_PITCH_RATE = 12;
		VT_MIN_PITCH_RATE = 13;
		VT_MAX_SPEED_RATE = 14;
		VT_DEF_SPEED_RATE = 15;
		VT_MIN_SPEED_RATE = 16;
		VT_MAX_VOLUME = 17;
		VT_DEF_VOLUME = 18;
		VT_MIN_VOLUME = 19;
		VT_MAX_SENT_PAUSE = 20;
		VT_DEF_SENT_PAUSE = 21;
		VT_MIN_SENT_PAUSE = 22;
		VT_DB_BUILD_DATE = 23;
		VT_MAX_COMMA_PAUSE = 24;
		VT_DEF_COMMA_PAUSE = 25;
		VT_MIN_COMMA_PAUSE = 26;
		VT_MAX_SYMBOL_OPEN_PAUSE = 27;
		VT_DEF_SYMBOL_OPEN_PAUSE = 28;
		VT_MIN_SYMBOL_OPEN_PAUSE = 29;
		VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
		VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
		VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
		// The license codes use 0 for success and -1 to -11 for failures. Any negative value means
		// the license was rejected.
		VT_CHECKLICENSE_SUCCESS = 0;
		VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
		VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
		VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
		VT_CHECKLICENSE_ERROR_HOSTID = -4;
		VT_CHECKLICENSE_ERROR_OS = -5;
		VT_CHECKLICENSE_ERROR_LANG = -6;
		VT_CHECKLICENSE_ERROR_SPEAKER = -7;
		VT_CHECKLICENSE_ERROR_VERSION = -8;
		VT_CHECKLICENSE_ERROR_DBACCESS = -9;
		VT_CHECKLICENSE_ERROR_SAMPLING = -10;
		VT_CHECKLICENSE_ERROR_DBSIZE = -11;
	}

	/***************************************************************************
	 *
	 *	JNI/NDK interface functions
	 *
	 */

	/********************************************************************************
	 *
	 *	methods for voice data management
	 *
	 ********************************************************************************/


   /********************************************************************************
	 *
	 *	Check the license
	 * 	Function
	 *		Check input license data
	 *	Parameter
	 *    pLicenseData : input, byte[] type
	 *
	 *	Return value
	 *		Error information int type value (VT_CHECKLICENSE_*)
    *
	 *******************************************************************************/
	public native static int CheckLicense( byte pLicenseData[] );

	/********************************************************************************
	 *
	 *	Get Version String
	 *
	 *	input : none
	 *
	 *	output : version string
	 *
	 *******************************************************************************/
	public native static String GetVersion();

	/********************************************************************************
	 *
	 *	Get the size of db including library file
	 *
	 *	input  - none
	 *
	 *******************************************************************************/
	public native static int GetDBSize();

	/********************************************************************************
	 *
	 *	LOADTTS - open db
	 *
	 *	input  - dbpath : voice db path
	 *		   - license : license data
	 *
	 *	output - return (Error code, VT_LOADTTS_*)
	 *
	 *******************************************************************************/
	public native static int LOADTTS( String dbpath, byte[] license );

	/********************************************************************************
	 *
	 *	LOADTTSEXT - open db
	 *
	 *	input  - dbpath : voice db path
	 *		   - license : license data
	 *
	 *	output - return (Error code)
	 *			       VT_LOADTTS_SUCCESS : No error
	 *				 VT_LOADTTS_ERROR_CONFLICT_DBPATH : conflict db path error
	 *				 VT_LOADTTS_ERROR_TTS_STRUCTURE   : tts structure create fail
	 *				 VT_LOADTTS_ERROR_TAGGER	      : tagger load fail
	 *				 VT_LOADTTS_ERROR_BREAK_INDEX	  : break index load fail
	 *				 VT_LOADTTS_ERROR_TPP_DICT	      : tpp dictionary load fail
	 *				 VT_LOADTTS_ERROR_TABLE	      : table load fail
	 *				 VT_LOADTTS_ERROR_UNIT_INDEX	  : unit index load fail
	 *				 VT_LOADTTS_ERROR_PROSODY_DB	  : prosody db load fail
	 *				 VT_LOADTTS_ERROR_PCM_DB	  : pcm db load fail
	 *				 VT_LOADTTS_ERROR_PM_DB	          : pm db load fail
	 *				 VT_LOADTTS_ERROR_UNKNOWN	      : unknown error
	 ********************************************************************************/
	public native static int LOADTTSEXT( String dbpath, byte[] license );




	/*******************************************************************************
	 *
	 *	UNLOADTTS 
	 *
    * Function   Release the voice loaded previously.
	 *
	 *	Input  none
	 *
	 *	Output none
	 *
	 *******************************************************************************/
	public native static void UNLOADTTS();



	/********************************************************************************
	 *
	 *	methods for user dictionary management
	 *
	 ********************************************************************************/


	/********************************************************************************
	 *
	 *	LOADUserDict - open user dictionary
	 *
	 *	input  - index : user dictionary index( 0, 1, 2,,, )
	 *		   - dictpath : user dictionary file full name
	 *
	 *	output - return value (Error code)
	 *			       VT_LOAD_USERDICT_SUCCESS : No error, dictionary load
	 *			       VT_LOAD_USERDICT_ERROR_INVALID_INDEX : invalid index
	 *			       VT_LOAD_USERDICT_ERROR_INDEX_BUSY     : load to used index
	 *				 VT_LOAD_USERDICT_ERROR_LOAD_FAIL	   : dictionary load fail
	 *				 VT_LOAD_USERDICT_ERROR_UNKNOWN	       : unknown error
	 *******************************************************************************/
	public native static int LOADUserDict( int useridx, String userDictPath );

	/********************************************************************************
	 *
	 *	UNLOADUserDict - close user dictionary
	 *
	 *	input  - index : user dictionary index( 0, 1, 2,,, )
	 *
	 *	output - return value (Error code)
	 *		       VT_UNLOAD_USERDICT_SUCCESS : No error, dictionary unload
	 *				 VT_UNLOAD_USERDICT_ERROR_NULL_INDEX  : try to unload null dictionary
	 *				 VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX	: invalid index
	 *				 VT_UNLOAD_USERDICT_ERROR_UNKNOWN	  : unknown error
	 *******************************************************************************/
	public native static int UNLOADUserDict( int useridx ); 



	/********************************************************************************
	 *
	 *	methods for speech processing
	 *
	 ********************************************************************************/

	/*******************************************************************************
	 *
	 *	TextToFile / TextToFileEXT
	 *
	 *	input  - textfmt : output file format ( VT_FILE_API_FMT_* )
	 *		   - tts_text : tts text
	 *		   - out_wav_file : output file full name
	 *		   - pitch_rate : pitch rate
	 *		   - speed_rate : speed rate
	 *		   - volume_rat : volume
	 *		   - sent_pause : sentence pause
	 *		   - useridx : user dictionary index (0, 1, 2,,)
	 *
	 *	output - return value (Error code)
	 *			       VT_FILE_API_SUCCESS : file creation success
	 *				 VT_FILE_API_ERROR_INVALID_FORMAT : invalid format
	 *			       VT_FILE_API_ERROR_CREATE_THREAD	  : create thread fail
	 *				 VT_FILE_API_ERROR_NULL_TEXT	  : null text
	 *				 VT_FILE_API_ERROR_EMPTY_TEXT	  : empty text length
	 *				 VT_FILE_API_ERROR_DB_NOT_LOADED  : db do not loaded
	 *				 VT_FILE_API_ERROR_OUT_FILE_OPEN  : can not file open
	 *				 VT_FILE_API_ERROR_UNKNOWN  : unknown error
	 *******************************************************************************/
	public native static int TextToFile( int textfmt, String tts_text, String out_wav_file, 
                                             int pitch_rate, int speed_rate, int volume_rat, int sent_pause,int userdict,int highlight,byte[] vwtext ); 
        

        /**
         * Builds the cp936 bytes of the text and forwards both the String and the bytes. -1 goes
         * in the highlight slot. The audioft argument is not passed on.
         */
        public static int TextToFileEXT( int textfmt,String tts_text, String out_wav_file, 
                                             int pitch_rate, int speed_rate, int volume_rat, int sent_pause,int useridx,int audioft ) {
            // This may be null if the text is null or cp936 is not available. The native call then
            // receives a null byte array.
            byte[] vwtext = textConvert(tts_text);
            // The result is the VT_FILE_API_* code from the native call, unchanged.
            return TextToFile(textfmt, tts_text, out_wav_file, pitch_rate, speed_rate, volume_rat, sent_pause, useridx, -1, vwtext);
        }


	/*******************************************************************************
	 *
	 *	TextToBuffer / TextToBufferEXT
	 *
	 *	input  - intextfmt : audio format ( VT_BUFFER_API_FMT_S16PCM : sampling rate, 16 bits/sample, linear PCM data, HIGH
         *                    ENDIAN
	 *                                VT_BUFFER_API_FMT_ALAW :  sampling rate, a law pcm
	 *                                VT_BUFFER_API_FMT_MULAW  : sampling rate, mu law pcm
         *                                VT_BUFFER_API_FMT_DADPCM : sampling rate, 4 bits/sample, a law pcm )
	 *		   - tts_text : tts text
	 *		   - outaudiofmt	: buffer request flag
         *              - pitch_rate : pitch rate
         *              - speed_rate : speed rate
	 *		     - volume : volume
	 *		     - sent_pause : sentence pause
	 *		     - userdict : user dictionary index (0, 1, 2,,)
	 *
	 *	return   - audio buffer
	 *
	 *	status of the last call - TextToBufferRTN()
	 *			       VT_BUFFER_API_PROCESSING : more audio follows
	 *			       VT_BUFFER_API_DONE : audio buffer creation done
	 *				 VT_BUFFER_API_ERROR_INVALID_FORMAT : invalid format
	 *			       VT_BUFFER_API_ERROR_CREATE_THREAD	  : create thread fail
         *				 VT_BUFFER_API_ERROR_NULL_TEXT	  : null text
	 *				 VT_BUFFER_API_ERROR_EMPTY_TEXT	  : empty text length
	 *				 VT_BUFFER_API_ERROR_NULL_BUFFER  : buffer null
	 *				 VT_BUFFER_API_ERROR_DB_NOT_LOADED	  : db do not loaded
	 *				 VT_BUFFER_API_ERROR_THREAD_BUSY	  : thread busy
	 *				 VT_BUFFER_API_ERROR_ABNORMAL_CONDITION   : abnormal condition
	 *				 VT_BUFFER_API_ERROR_UNKNOWN : unknown error
	 *******************************************************************************/
	public static byte[] TextToBufferEXT(int intextfmt, String tts_text, int outaudiofmt, int pitch_rate,
                                                    int speed_rate, int volume, int sent_pause, int userdict, int texttype ) {
		// The conversion runs on every call, so long texts are encoded once per request and a log
		// line is written each time.
		byte[] vwtext = textConvert(tts_text);
		// -1 is passed as highlight, and texttype is not forwarded. Only the first chunk of audio
		// is returned here; the status comes from TextToBufferRTN.
		return TextToBuffer(intextfmt, tts_text, outaudiofmt, pitch_rate, speed_rate, volume, sent_pause, userdict, -1, vwtext);
	}

	/**
	 * Returns one piece of audio per call. The status of that call (PROCESSING, DONE or a negative
	 * error) is read separately through TextToBufferRTN.
	 */
	public static native byte[] TextToBuffer(int intextfmt, String tts_text, int outaudiofmt, int pitch_rate,
                               int speed_rate, int volume, int sent_pause, int userdict, int highlight, byte[] vwtext );

	/**
	 * Reports the status of the last TextToBuffer call. It should be read right after that call,
	 * before another request replaces it.
	 */
	public static native int TextToBufferRTN();
        

	/*******************************************************************************
	 *
	 *	TextToBufferHighlight / TextToBufferHighlightEXT
	 *
	 *	Same parameters as TextToBuffer; the status of the last call is
	 *	returned by TextToBufferHighlightRTN().
	 *
	 *******************************************************************************/

	public static native byte[] TextToBufferHighlight(int intextfmt, String tts_text, int outaudiofmt,
                                        int pitch_rate, int speed_rate, int volume, int sent_pause, int userdict,int splsta, byte[] vwtext );
        
        /**
         * Converts the text and forwards it. -1 is passed in the splsta position.
         */
        public static byte[] TextToBufferHighlightEXT(int intextfmt, String tts_text, int outaudiofmt,
                                        int pitch_rate, int speed_rate, int volume, int sent_pause, int userdict,int splsta ) {
            // As in the other wrappers, this is null when the text is null or the charset is
            // missing.
            byte[] vwtext = textConvert(tts_text);
            return TextToBufferHighlight(intextfmt, tts_text, outaudiofmt, pitch_rate, speed_rate, volume, sent_pause, userdict, -1, vwtext);
        }

	// Encodes the text as cp936 for the native engine; null if the conversion fails.
	static byte[] textConvert(String text) {
		// This starts as null so the method returns null whenever getBytes throws.
		byte[] vwtext = (byte[]) null;
		try {
			// A null text raises a NullPointerException here. That is caught below like a charset
			// error, so the caller only sees a null result.
			vwtext = text.getBytes("cp936");
			// This is logged on every successful conversion, once per synthesis request.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// The failure is only printed. It is not rethrown, so the caller must check for null.
			e.printStackTrace();
		}
		return vwtext;
	}
        
	/**
	 * Reports the status of the last TextToBufferHighlight call, separate from TextToBufferRTN.
	 */
	public static native int TextToBufferHighlightRTN();

	/**
	 * Takes one of the request codes VT_BUILD_DATE to VT_MIN_SYMBOL_CLOSE_PAUSE (0 to 32) and
	 * returns the answer as a String.
	 */
	public static native String GetTTSInfo( int info );

	/*******************************************************************************
	 *
	 *	SetPitchSpeedVolumePause 
	 *
    * Function   Set the value of F0, duration, loudness and pause
	 *
	 *	Input  pitch : pitch rate
	 *		     speed : speed rate
	 *		     volume : volume
	 *		     pause : sentence pause
	 *
	 *	Output none
	 *
	 *******************************************************************************/
	public native static void SetPitchSpeedVolumePause( int pitch, int speed, int volume, int pause );

	/*******************************************************************************
	 *
	 *	SetEmphasisFactor 
	 *
    * Function   Set the emphasis factor.
	 *
	 *	Input      time : emphasis factor
    *
	 *	Output     none
    *
	 *******************************************************************************/
	public  native static void SetEmphasisFactor( int time );

	/*******************************************************************************
	 *
	 *	SetCommaPause
	 *
    * Function   lengthen or shorten the pause duration on the position of ",".
	 *
	 *	Input      time : 0 – VT_MAX_COMMA_PAUSE
    *
	 *	Output     none
    *
	 *******************************************************************************/
	public native static void SetCommaPause( int time );

	/*******************************************************************************
	 *
	 *	SetParenthesisCharNumber
	 *
    * Function   Set the parenthesis character number.
	 *
	 *	Input  	num: parenthesis character number
    *
	 *	Output     none
    *
	 *******************************************************************************/
	public native static void SetParenthesisCharNumber( int num );

}
