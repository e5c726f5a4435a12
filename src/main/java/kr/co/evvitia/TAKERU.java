package kr.co.evvitia;

import android.util.Log;

/**
 * Java binding for a native text-to-speech engine. All state lives on the native side, so every
 * method and field is static and shared across the process. The status and format values below are
 * plain public static ints, not constants: any code can reassign them, and the native side sees
 * only the numbers passed in.
 */
public class TAKERU {
	static {
		// Runs once when the class is first initialized. If the native library cannot be found,
		// class initialization fails and no member of this class can be used, including the
		// constants below.
		System.loadLibrary("vt_takeru_h16_8");
	}

	/**
	 * Must succeed before any synthesis call. The return value is compared against the
	 * VT_LOADTTS_* codes, where 0 means success.
	 */
	public static native int LOADTTS(String taggerDir, byte[] regNumber);

	public static native int LOADTTSEXT(String taggerDir, byte[] regNumber);

	public static native String GetVersion();

	/**
	 * infoType is one of the VT_* request indices in the range 0..32, such as
	 * VT_SAMPLING_FREQUENCY = 10.
	 */
	public static native String GetTTSInfo(int infoType);

	/**
	 * The flag selects the output format, one of the VT_FILE_API_FMT_* values. The result is
	 * compared against the VT_FILE_API_* codes, where 1 means success and negatives mean errors.
	 */
	public static native int TextToFile(int flag, String all_text,
			String outputpath, int pitch, int speed, int volume, int no_pause, int dict_flag, int text_type, byte[] bText);

	/**
	 * Convenience form that supplies the encoded bytes itself; see textConvert for what happens on
	 * encoding failure.
	 */
	public static int TextToFileEXT(int flag, String all_text,
			String outputpath, int pitch, int speed, int volume, int no_pause, int dict_flag, int text_type) {

		// bText may be null when textConvert fails; it is forwarded to the native call unchanged.
		byte[] bText = textConvert(all_text);
		// The text_type argument is ignored: -1 is always passed in its place, and the encoded
		// bytes in bText go with it.
		return TextToFile(flag, all_text, outputpath, pitch, speed, volume,
				no_pause, dict_flag, -1, bText);
	}

	/**
	 * Returns one chunk of audio per call. Pair it with TextToBufferRTN to learn whether synthesis
	 * is still processing (0), done (1), or failed (negative VT_BUFFER_API_* codes).
	 */
	public static native byte[] TextToBuffer(int flag,
			String all_text, int max_buffer_size, int pitch, int speed,
			int volume, int no_pause, int dict_flag, int text_type, byte[] bText);

	/**
	 * Convenience form that supplies the encoded bytes itself; see textConvert for what happens on
	 * encoding failure.
	 */
	static public byte[] TextToBufferEXT(int flag, String all_text,
			int max_buffer_size, int pitch, int speed, int volume, int no_pause,
			int dict_flag, int text_type) {

		// bText may be null when textConvert fails; it is forwarded to the native call unchanged.
		byte[] bText = textConvert(all_text);
		// As in TextToFileEXT, the caller's text_type is dropped and -1 is passed with the MS932
		// bytes.
		return TextToBuffer(flag, all_text, max_buffer_size, pitch, speed,
				volume, no_pause, dict_flag, -1, bText);
	}

	/**
	 * Reports the status of the most recent TextToBuffer call. Read it after each chunk to decide
	 * whether to keep calling.
	 */
	public static native int TextToBufferRTN();

	/**
	 * Same chunked protocol as TextToBuffer. TextToBufferHighlightRTN reports its status.
	 */
	public static native byte[] TextToBufferHighlight(int flag,
			String all_text, int max_buffer_size, int pitch, int speed,
			int volume, int no_pause, int dict_flag, int text_type, byte[] bText);

	static public byte[] TextToBufferHighlightEXT(int flag, String all_text,
			int max_buffer_size, int pitch, int speed, int volume, int no_pause,
			int dict_flag, int text_type) {
		
		// bText may be null when textConvert fails; it is forwarded to the native call unchanged.
		byte[] bText = textConvert(all_text);
		// As in the other EXT wrappers, the caller's text_type is dropped and -1 is passed with
		// the MS932 bytes.
		return TextToBufferHighlight(flag, all_text, max_buffer_size, pitch,
				speed, volume, no_pause, dict_flag, -1, bText);
	}

	/**
	 * Reports the status of the most recent TextToBufferHighlight call, using the VT_BUFFER_API_*
	 * codes.
	 */
	public static native int TextToBufferHighlightRTN();

	/**
	 * A single process-wide mutable field. No Java code in this class assigns it, so any writes
	 * come from elsewhere, and concurrent users share the same value.
	 */
	public static String highlightMessage;

	/**
	 * Releases the engine loaded by LOADTTS. Synthesis calls after this return the "DB not loaded"
	 * codes (-5 for file output, -6 for buffer output).
	 */
	public static native void UNLOADTTS();

	/**
	 * The result is compared against the VT_CHECKLICENSE_* codes, where 0 means success and
	 * negatives identify the failing field.
	 */
	public static native int CheckLicense(byte[] regNumber);

	public static native int GetDBSize();

	public static native void SetPitchSpeedVolumePause(int pitch, int speed,
			int volume, int no_pause);

	public static native void SetCommaPause(int nPauseTime);

	public static native void SetParenthesisCharNumber(int nCharsCount);

	public static native void SetEmphasisFactor(int nEmphasisFactor);

	// VWLibAPI ReturnValues
	// Following are the values to be used for TextToFile/...Ext
	/** plain text type used as flag for different APIs*/
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	/** JEITA text type used as flag for different APIs*/
	public static int VT_TEXT_FMT_JEITA = 4;

	/** The value returned when the operation is processed successfully with LOADTTS */
	public static int VT_LOADTTS_SUCCESS = 0;
	/** The value returned when a conflicting DB path appears with LOADTTS */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
	/** The value returned when TTS STRUCTURE fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
	/** The value returned when TAGGER fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_TAGGER = 3;
	/** The value returned when BREAK INDEX file fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4;
	/** The value returned when TPP DICTIONARY fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_TPP_DICT = 5;
	/** The value returned when TABLE fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_TABLE = 6;
	/** The value returned when UNIT INDEX FILE fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7;
	/** The value returned when PROSODY DB file fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 8;
	/** The value returned when PCM DB file fails to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_PCM_DB = 9;
	/** The value returned when PM DB files fail to load with LOADTTS */
	public static int VT_LOADTTS_ERROR_PM_DB = 10;
	/** The value returned when the cause of unloading the engine is unknown with LOADTTS */
	public static int VT_LOADTTS_ERROR_UNKNOWN = 11;

	/** The value returned when user dictionary is loaded successfully in LOADUserDict */
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	/** The value returned when an invalid value is entered using LOADUserDict */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	/** The value returned when a userdictionary file index entered already exists in LOADUserDict */
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	/** The value returned when a userdictionary file has failed to load in LOADUserDict */
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	/** The value returned when the factor that caused the userdictionary to not be loaded has not be determined in LOADUserDict */
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

	/** The value returned when user dictionary has successfully been unloaded using UNLOADUserDict */
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	/** The value returned when null is used for l_nIdentifier in UNLOADUserDict*/
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	/** The value returned when an invalid value is used for l_nIdentifier in UNLOADUserDict*/
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	/** The value returned when the factor that caused the userdictionary to not be unloaded, has not been determined in UNLOADUserDict*/
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

	/** The value returned when synthesis is complete and saved to file successfully using TextToFile */
	public static int VT_FILE_API_SUCCESS = 1;
	/** The value returned when the text_type in TextToFile has an invalid value */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	/** The value returned when a dynamic array failed to be created, affecting the process that created a numeric wave. */
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	/** The value returned when the null value character was input. */
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	/** The value returned when only a space character is input. */
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	/** The value returned when the library was not initialized using LOADTTS(). */
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5; 
	/** The value returned when the output file could not be opened during the synthesis process. */
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	/** The value returned when the reason the function ended prematurely was not determined during the synthesis process that creates  */
	/** waveform and saved it as a file. */
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;

	/** Value used to request 16bit PCM from TextToFile. */
	public static int VT_FILE_API_FMT_S16PCM = 0;
	/** Value used to request 'A' law from TextToFile. */
	public static int VT_FILE_API_FMT_ALAW = 1;
	/** Value used to request 'mu' law from TextToFile. */
	public static int VT_FILE_API_FMT_MULAW = 2;
	/** Value used to request ADPCM from TextToFile. */
	public static int VT_FILE_API_FMT_DADPCM = 3;
	/** Value used to request 16bit PCM_WAVEFORM from TextToFile. */
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	/** Value used to request 8bit PCM_WAVEFORM from TextToFile. */
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
	/** Value used to request 'A' law wave from TextToFile. */
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
	/** Value used to request 'mu' law wave from TextToFile. */
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
	/** Value used to request 'mu' law format for an '.au' file. */
	public static int VT_FILE_API_FMT_MULAW_AU = 9;

	/** Value used to request 16bit PCM format during TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	/** Value used to request 'A' law format during TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	/** Value used to request 'mu' law format during TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	/** Value used to request ADPCM format during TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	/** The value returned when share memory is filled with buffer data */
	/** and synthesis is still progess when used after TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_PROCESSING = 0;
	/** The value returned when all synthesis is completed and the buffer content saved in the share memory */
	/** is returned when used after TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_DONE = 1;
	/** The value returned when the text_type in TextToBuffer/TextToBufferHighlight has an invalid  */
	/** value when used after TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
	/** The value returned when a dynamic array failed to be created, affecting the process that created a numeric wave. */
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
	/** The value returned when the null value character was input while use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
	/** The value returned when only a space character is input while use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
	/** The value returned when the share memory pointer is NULL when use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
	/** The value returned when the library was not initialized using LOADTTS() when use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6; 
	/** The value returned when there are too many threads running and a new thread cannot be created when use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7; 
	/** The value returned when an abnormal operation of the function occurred when use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	/** The value returned when the reason the function ended prematurely was not determined during the synthesis process that when use TextToBuffer/TextToBufferHighlight. */
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;

	/** The value returned when the request is processed normally in GetTTSInfo() */
	public static int VT_INFO_SUCCESS = 0;
	/** The value returned when the value to be requested is not supported in GetTTSInfo() */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	/** The value returned when an incorrect index number is requested in GetTTSInfo() */
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	/** The value returned when the requested memory address is null in GetTTSInfo() */
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	/** The value returned when the length of the destination pointer (memory) to which the requested value is to be copied */
	/** is less than the length of the source data during GetTTSInfo().  No data has been copied to the address to which  */
	/** the request should be applied. */
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	/** The value returned when the reason the function ended with failure could not be found in GetTTSInfo(). */
	public static int VT_INFO_ERROR_UNKNOWN = 5;

	/** Value used to request the engine creation date (VTML_GETBUILDDATE in the VTML could also be used) */
	public static int VT_BUILD_DATE = 0;
	/** Value used to request the engine verification code */
	public static int VT_VERIFY_CODE = 1;
	/** Value used to request the maximum number of synthesis channels available for use(Unused value) */
	public static int VT_MAX_CHANNEL = 2;
	/** Value used to request the path to the voice database (VTML VTML_GETDBPATH can also be used) */
	public static int VT_DB_DIRECTORY = 3;
	/** Value used to request the success of engine initialization */
	public static int VT_LOAD_SUCCESS_CODE = 4;
	/** Value used to request the maximum number of speakers supported by the DB. (Unused value) */
	public static int VT_MAX_SPEAKER = 5;
	/** Value used to request the default speaker of the DB. (Unused value) */
	public static int VT_DEF_SPEAKER = 6;
	/** Value used to request the encoding standard of the DB (Unused value) */
	public static int VT_CODEPAGE = 7;
	/** Value used to request the database file access */
	public static int VT_DB_ACCESS_MODE = 8;
	/** Value used to request check sampling type and determine if supported (VTML VTML_GETSAMPLING can also be used) */
	public static int VT_FIXED_POINT_SUPPORT = 9;
	/** Value used to request the sampling rate currently used by the library (VTML_GETFMT can also be used)  */
	public static int VT_SAMPLING_FREQUENCY = 10;
	/** Value used to request the highest pitch supported by the library (VTML PITCHMAX can also be used) */
	public static int VT_MAX_PITCH_RATE = 11;
	/** Value used to request the default pitch supported by the library (VTML PITCHDEF can also be used) */
	public static int VT_DEF_PITCH_RATE = 12;
	/** Value used to request the bottom pitch supported by the library (VTML PITCHMIN can also be used) */
	public static int VT_MIN_PITCH_RATE = 13;
	/** Value used to request the highest speed supported by the library (VTML SPEEDMAX can also be used) */
	public static int VT_MAX_SPEED_RATE = 14;
	/** Value used to request the default speed supported by the library (VTML SPEEDDEF can also be used) */
	public static int VT_DEF_SPEED_RATE = 15;
	/** Value used to request the bottom speed supported by the library (VTML SPEEDMIN can also be used) */
	public static int VT_MIN_SPEED_RATE = 16;
	/** Value used to request the highest volume supported by the library (VTML VOLUMEMAX can also be used) */
	public static int VT_MAX_VOLUME = 17;
	/** Value used to request the default volume supported by the library (VTML VOLUMEDEF can also be used) */
	public static int VT_DEF_VOLUME = 18;
	/** Value used to request the bottom volume supported by the library (VTML VOLUMEMIN can also be used) */
	public static int VT_MIN_VOLUME = 19;
	/** Value used to request the highest pause that can be applied to the sentence supported by the library */
	public static int VT_MAX_SENT_PAUSE = 20;
	/** Value used to request the default sentence pause supported by the library */
	public static int VT_DEF_SENT_PAUSE = 21;
	/** Value used to request the bottom pause that can be applied to the sentence supported by the library */
	public static int VT_MIN_SENT_PAUSE = 22;
	/** Value used to request the voice database compilation date (VTML VTML_GETDBDATE can also be used) */
	public static int VT_DB_BUILD_DATE = 23;

	/** Value used to request the highest pause that can be applied to the punctuation mark supported by the library */
	public static int VT_MAX_COMMA_PAUSE = 24;
	/** Value used to request the default pause supported by the library */
	public static int VT_DEF_COMMA_PAUSE = 25;
	/** Value used to request the bottom pause that can be applied to the punctuation mark supported by the library */
	public static int VT_MIN_COMMA_PAUSE = 26;

	/** Value used to request the highest pause that can be applied to the punctuation mark supported by the library */
	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	/** Value used to request the default symbol pause supported by the library */
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	/** Value used to request the bottom pause that can be applied to the symbol supported by the library */
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	
	/** Value used to request the highest pause that can be applied to the punctuation mark supported by the library */
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	/** Value used to request the default symbol pause supported by the library */
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	/** Value used to request the bottom pause that can be applied to the symbol supported by the library */
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
	
	/** The value returned when the checking the license is successful using CheckLicense() */
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	/** The value returned when the specified license file does not exist in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
	/** The value returned when the format is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
	/** The value returned when the license has expired date in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
	/** The value returned when the host id or IP is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4;
	/** The value returned when the information in the os field is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_OS = -5;
	/** The value returned when the information in the language field is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_LANG = -6;
	/** The value returned when the maximum number of speakers is exceeded in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7;
	/** The value returned when the version information is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8;
	/** The value returned when the database access information is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;
	/** The value returned when the sampling information is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;
	/** The value returned when the database size information is incorrect in CheckLicense() */
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;

	/**
	 * Encodes the text as MS932, the Windows Japanese code page, so the native side receives
	 * multibyte bytes alongside the Java string. If encoding throws, including when all_text is
	 * null (NullPointerException is caught here too), the trace is printed and null is returned,
	 * so callers can get a null bText.
	 */
	static byte[] textConvert(String all_text) {
		byte[] bText = null;
		String strCharset;
		try {
			strCharset = "MS932";
			// The charset name is fixed, so a missing charset surfaces here as an exception that
			// is swallowed, not as an error to the caller.
			bText = all_text.getBytes(strCharset);
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bText;
	}

	/**
	 * The result is compared against the VT_LOAD_USERDICT_* codes. Here success is 1, unlike
	 * LOADTTS, where success is 0.
	 */
	public static native int LOADUserDict(int dictID, String dictpath);

	/**
	 * The result is compared against the VT_UNLOAD_USERDICT_* codes, where 1 means success.
	 */
	public static native int UNLOADUserDict(int dictID);
}
