package kr.co.evvitia;

import android.util.Log;

/**
 * Static JNI bindings to the native TTS engine, plus integer code tables for its results and
 * requests. All state lives on the native side, so every member is static and no instance is
 * needed.
 */
public class MISAKI {
	/***************************************************************************************************
	 * NATIVE METHODS
	 *************************************************************************************************/
	// LOAD/UNLOAD VOICE DB
	public native static int LOADTTS(String szDicPath, byte[] licenseinfo);

	/**
	 * Returns one of the VT_LOADTTS_* codes, where 0 means success and 1 to 11 name the stage that
	 * failed.
	 */
	public native static int LOADTTSEXT(String szDicPath, byte[] licenseinfo);

	public native static void UNLOADTTS();

	/**
	 * Returns one of the VT_LOAD_USERDICT_* codes. Unlike LOADTTS, success here is 1 and failures
	 * are negative.
	 */
	public native static int LOADUserDict(int index, String userdic);

	/**
	 * Returns one of the VT_UNLOAD_USERDICT_* codes, where 1 means success and failures are
	 * negative.
	 */
	public native static int UNLOADUserDict(int index);

	public native static String GetVersion();

	/**
	 * The request argument takes one of the tokens from VT_BUILD_DATE (0) through
	 * VT_MIN_SYMBOL_CLOSE_PAUSE (32).
	 */
	public native static String GetTTSInfo(int request);

	public native static int GetDBSize();

	/**
	 * Returns one of the VT_CHECKLICENSE_* codes, where 0 means success and -1 to -11 give the
	 * reason for failure.
	 */
	public native static int CheckLicense(byte[] licenseinfo);

	// TTS OPTIONAL PARAMETER SETTING
	public native static void SetPitchSpeedVolumePause(int new_pitch, int new_speed, int new_volume,
			int new_sentence_pause);

	public native static void SetEmphasisFactor(int new_emphasis_factor);

	public native static void SetCommaPause(int new_comma_pause);

	public native static void SetParenthesisCharNumber(int new_parenthesis_char_number);

	// TEXT->(BUFFER,FILE) API
	public native static byte[] TextToBuffer(int out_format, String input_text,
			int interrogative_flag, int pitch, int speed, int volume,
			int sentence_pause, int tts_code, int textformat, byte[] konv);

	/**
	 * The out_format argument takes the VT_BUFFER_API_FMT_* values, and the call is followed by
	 * TextToBufferHighlightRTN for its status.
	 */
	public native static byte[] TextToBufferHighlight(int out_format,
			String input_text, int interrogative_flag, int pitch, int speed,
			int volume, int sentence_pause, int tts_code, int textformat,
			byte[] konv);

	/**
	 * Returns one of the VT_FILE_API_* codes, where 1 means success and failures run from -1 to
	 * -7.
	 */
	public native static int TextToFile(int out_format, String input_text,
			String out_filepath, int pitch, int speed,
			int volume, int sentence_pause, int tts_code, int textformat, byte[] konv);

	/**
	 * Reports the status of the last TextToBuffer call as a VT_BUFFER_API_* code, where 0 means
	 * processing and 1 means done.
	 */
	public native static int TextToBufferRTN();

	public native static int TextToBufferHighlightRTN();

	// The passed text format is ignored; the MS932-encoded text is always used
	public static int TextToFileEXT(int out_format, String input_text,
			String out_filepath, int pitch, int speed,
			int volume, int sentence_pause, int tts_code, int textformat) {

		// MS932 bytes are computed here and passed as konv, and textformat is replaced by -1, so
		// the caller's textformat argument never reaches the native call. If the encoding fails,
		// textConvert returns null and null is passed on as konv.
		byte[] testkonv = textConvert(input_text);
		return TextToFile(out_format, input_text, out_filepath,
				pitch, speed, volume, sentence_pause,
				tts_code, -1, testkonv);
	}
	
	public static byte[] TextToBufferEXT(int out_format, 
			String input_text, int interrogative_flag, int pitch, int speed,
			int volume, int sentence_pause, int tts_code, int textformat) {

		// Same pattern as TextToFileEXT: the native call always receives -1 as the text format
		// together with the MS932 bytes, and the caller's textformat is dropped.
		byte[] testkonv = textConvert(input_text);
		return TextToBuffer(out_format, input_text, interrogative_flag, pitch,
				speed, volume, sentence_pause, tts_code, -1, testkonv);
	}

	public static byte[] TextToBufferHighlightEXT(int out_format,
			String input_text, int interrogative_flag, int pitch, int speed,
			int volume, int sentence_pause, int tts_code, int textformat) {

		// Same substitution as the other EXT wrappers: textformat becomes -1 and konv carries the
		// MS932 bytes of input_text.
		byte[] testkonv = textConvert(input_text);
		return TextToBufferHighlight(out_format, input_text,
				interrogative_flag, pitch, speed, volume, sentence_pause,
				tts_code, -1, testkonv);
	}

	/**
	 * Mutable static field shared by every caller, and nothing in this class writes to it.
	 */
	public static String highlightMessage;

	/**
	 * Encodes text as MS932 so the native side gets multibyte input. Any exception, including an
	 * unsupported charset, is caught and printed, and the method then returns null. A null text
	 * raises an exception that is caught the same way, so it also yields null. For example, "abc"
	 * encodes to 3 bytes, while each full-width Japanese character takes 2 bytes.
	 */
	static byte[] textConvert(String text) {
		byte[] testkonv = null;

		try {
			testkonv = text.getBytes("MS932");
			// Logs on every successful conversion, so this line runs once per synthesis call made
			// through the EXT wrappers.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {

			e.printStackTrace();

		}

		return testkonv;
	}

	/**
	 * These constants are public, mutable and non-final, so a change to any of them made anywhere
	 * affects every later reader.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0; /*
												 * Text format: Plain text.
												 * ASCII.
												 */
	public static int VT_TEXT_FMT_JEITA = 4; /* Text format: JEITA */

	/* ================================ */
	/*
	 * Error Code of LoadTTS() and LoadTTSEx()
	 */
	/* ================================ */
	public static int VT_LOADTTS_SUCCESS = 0; /* TTS engine is loaded successfully. */
	/**
	 * Success is 0 for LOADTTS, CheckLicense and GetTTSInfo, but 1 for the user-dictionary and
	 * file APIs, so check each result against the table for its own API.
	 */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1; /* TTS engine cannot be loaded due to the conflict of DB path. */
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2; /* Failed in loading TTS structure. */
	public static int VT_LOADTTS_ERROR_TAGGER = 3; /* Failed in loading a database for PrimeTagger. */
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4; /* Failed in loading a database for Break-Index. */
	public static int VT_LOADTTS_ERROR_TPP_DICT = 5; /* Failed in loading a database for Text-Preprocessing. */
	public static int VT_LOADTTS_ERROR_TABLE = 6; /* Failed in loading a database for the inner information. */
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7; /* Failed in loading a database for the unit index. */
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 8; /* Failed in loading a database for the prosodic information. */
	public static int VT_LOADTTS_ERROR_PCM_DB = 9; /* Failed in loading a database for the PCM signal. */
	public static int VT_LOADTTS_ERROR_PM_DB = 10; /* Failed in loading a database for the PitchMark. */
	public static int VT_LOADTTS_ERROR_UNKNOWN = 11; /* Unknown error */

	/* ================================ */
	/*
	 * Error Code of LoadUserDict()
	 */
	/* ================================ */
	public static int VT_LOAD_USERDICT_SUCCESS = 1; /* User Dictionaries is loaded successfully */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1; /* An invalid index of user dictionary is input. */
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2; /* User dictionary of the input index is busy. */
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3; /* Failed in loading a user dictionary. */
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4; /* Unknown error */

	/* ================================ */
	/*
	 * Error Code of UnloadUserDict()
	 */
	/* ================================ */
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1; /* A user dictionary is unloaded successfully. */
	/**
	 * In this table -1 means a null index, whereas in the load table -1 means an invalid index.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1; /* An index of user dictionary is NULL. */
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2; /* An invalid index of user dictionary is input. */
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3; /* Unknown error */

	/* ================================ */
	/*
	 * Error Code of TextToFile() and TextToFileEx()
	 */
	/* ================================ */
	public static int VT_FILE_API_SUCCESS = 1; /*
												 * TTS thread is created
												 * successfully.
												 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1; /* Invalid audio file format. */
	/**
	 * Success for the file API is 1, defined just above.
	 */
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2; /* Failed in creating TTS thread. */
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3; /* Text is NULL. */
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4; /* Text has no character. */
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5; /* TTS engine is not loaded. */
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;	/*
															 * Cannot open audio
															 * file. Input a valid
															 * file name.
															 */
	public static int VT_FILE_API_ERROR_UNKNOWN = -7; /* Unknown error */

	/* ================================ */
	/*
	 * Definitions of the Output Format
	 */
	/* ================================ */
	public static int VT_FILE_API_FMT_S16PCM = 0; /* 16-bit, Signed PCM */
	/**
	 * Value 6 is not defined in this table.
	 */
	public static int VT_FILE_API_FMT_ALAW = 1; /* 8-bit, a-Law compand */
	public static int VT_FILE_API_FMT_MULAW = 2; /* 8-bit, mu-Law compand */
	public static int VT_FILE_API_FMT_DADPCM = 3; /* Data Adaptive Delta PCM (DADPCM) */
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4; /* 16-bit, Signed PCM, Wave file format */
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5; /* 8-bit, Unsigned PCM, Wave file format */
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7; /* 8-bit, a-Law compand, Wave file format */
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8; /* 8-bit, mu-Law compand, Wave file format */
	public static int VT_FILE_API_FMT_MULAW_AU = 9; /* 8-bit, mu-Law compand, .au file format */

	/* ================================ */
	/*
	 * Definitions of the Output Format
	 */
	/* ================================ */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	/**
	 * The buffer formats alias the first four file formats, so the wave and au container formats
	 * have no buffer constants.
	 */
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	/* ================================ */
	/*
	 * Error Code of TextToBuffer() and TextToBufferEx()
	 */
	/* ================================ */
	public static int VT_BUFFER_API_PROCESSING = 0; /* TTS thread is running to create audio signal. */
	/**
	 * Processing is 0, which is distinct from the negative error codes, so a caller that loops on
	 * the RTN call must treat 0 as "keep waiting".
	 */
	public static int VT_BUFFER_API_DONE = 1; /* All audio data is set into the buffer. */
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1; /* Invalid audio file format. */
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2; /* Failed in creating TTS thread. */
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3; /* Text is NULL. */
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4; /* Text has no character. */
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5; /* Buffer containing audio data is NULL. */
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6; /* TTS engine is not loaded. */
	/**
	 * This code means a previous synthesis is still running, so wait for it to finish before
	 * starting another.
	 */
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7; /*
															 * The thread is running to create audio signal. Wait until the thread finishes its
															 * job.
															 */
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8; /*
																	 * TTS engine has problem in creating audio signal.
																	 */
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9; /* Unknown error */

	/* ================================ */
	/*
	 * Error Code of GetTTSInfo()
	 */
	/* ================================ */
	public static int VT_INFO_SUCCESS = 0; /* It gets a value successfully. */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1; /* It is not supported. */
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2; /* Invalid input */
	public static int VT_INFO_ERROR_NULL_VALUE = 3; /* It returns NULL. */
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4; /* Value for the requested information is too short. */
	public static int VT_INFO_ERROR_UNKNOWN = 5; /* Unknown error */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in misc
	 */
	/* ================================ */
	public static int VT_BUILD_DATE = 0; /* The date when TTS engine is built. */
	public static int VT_VERIFY_CODE = 1; /* Verification code for compability of TTS engine and DB. */
	public static int VT_MAX_CHANNEL = 2; /* Number of maximum synthesis channels. */
	public static int VT_DB_DIRECTORY = 3; /* Path of speaker directory. */
	public static int VT_LOAD_SUCCESS_CODE = 4; /* A success code of LoadTTS() */
	public static int VT_MAX_SPEAKER = 5; /* Number of speakers in TTS engine. */
	public static int VT_DEF_SPEAKER = 6; /* Default speaker ID. */
	public static int VT_CODEPAGE = 7; /* Codepage of the input text. */
	public static int VT_DB_ACCESS_MODE = 8; /* Access mode for the speaker DB. */
	public static int VT_FIXED_POINT_SUPPORT = 9; /* Whether to support fixed-point mode or not. */
	public static int VT_SAMPLING_FREQUENCY = 10; /* Sampling frequency of speech signal. */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in pitch
	 */
	/* ================================ */
	public static int VT_MAX_PITCH_RATE = 11; /* Maximum value for 'Pitch rate' */
	/**
	 * Rate limits are not fixed here and must be queried at runtime through GetTTSInfo with these
	 * tokens.
	 */
	public static int VT_DEF_PITCH_RATE = 12; /* Default value for 'Pitch rate' */
	public static int VT_MIN_PITCH_RATE = 13; /* Minimum value for 'Pitch rate' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in speed
	 */
	/* ================================ */
	public static int VT_MAX_SPEED_RATE = 14; /* Maximum value for 'Speed rate' */
	public static int VT_DEF_SPEED_RATE = 15; /* Default value for 'Speed rate' */
	public static int VT_MIN_SPEED_RATE = 16; /* Minimum value for 'Speed rate' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in volume
	 */
	/* ================================ */
	public static int VT_MAX_VOLUME = 17; /* Maximum gain for 'Volume' */
	public static int VT_DEF_VOLUME = 18; /* Default gain for 'Volume' */
	public static int VT_MIN_VOLUME = 19; /* Minimum gain for 'Volume' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in sentence pause length
	 */
	/* ================================ */
	public static int VT_MAX_SENT_PAUSE = 20; /* Maximum value for 'Sentence pause length' */
	public static int VT_DEF_SENT_PAUSE = 21; /* Default value for 'Sentence pause length' */
	public static int VT_MIN_SENT_PAUSE = 22; /* Minimum value for 'Sentence pause length' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in speaker DB
	 */
	/* ================================ */
	public static int VT_DB_BUILD_DATE = 23; /* The date when the specific speaker DB is built. */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in comma pause
	 */
	/* ================================ */
	public static int VT_MAX_COMMA_PAUSE = 24; /* Maximum value for 'Comma pause length' */
	public static int VT_DEF_COMMA_PAUSE = 25; /* Default value for 'Comma pause length' */
	public static int VT_MIN_COMMA_PAUSE = 26; /* Minimum value for 'Comma pause length' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in symbol_pause param 1
	 */
	/* ================================ */
	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27; /* Maximum value for 'Symbol pause param 1' */
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28; /* Default value for 'Symbol pause param 1' */
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29; /* Minimum value for 'Symbol pause param 1' */

	/* ================================ */
	/*
	 * Tokens for GetTTSInfo() in symbol_pause param 2
	 */
	/* ================================ */
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30; /* Maximum value for 'Symbol pause param 2' */
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31; /* Default value for 'Symbol pause param 2' */
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32; /* Minimum value for 'Symbol pause param 2' */

	/* ============================================================ */
	/*
	 * Error Code of CheckLicense()
	 */
	/* ============================================================ */
	public static int VT_CHECKLICENSE_SUCCESS = 0; /* TTS engine can be used */
	/**
	 * License checks succeed only with 0, and every failure is negative.
	 */
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1; /* Does not have license information */
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2; /* Invalid license type or format */
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3; /* License is expired */
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4; /* Invalid host ID */
	public static int VT_CHECKLICENSE_ERROR_OS = -5; /* Unspecified OS */
	public static int VT_CHECKLICENSE_ERROR_LANG = -6; /* Unspecified TTS language */
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7; /* Unspecified TTS speaker */
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8; /* Unspecified TTS engine version */
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9; /* Unspecified speaker DB */
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10; /* Unspecified sampling frequency */
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11; /* Unspecified database version */

	static {
		System.loadLibrary("vt_misaki_h16_8");
	}	
}
