/*
 * Java binding to a native speech-synthesis library, going by the constant groups its own comments
 * label for LOADTTS, LOADUserDict, TextToFile, TextToBuffer, GetTTSInfo and CheckLicense. The
 * static initializer loads the shared library and then fills every public int constant that those
 * native calls take as selectors or return as status codes. Each method is static, so the class
 * holds no per-instance state and every native call goes through the class itself. The three EXT
 * wrappers route text through textConvert, then hand both the original String and its encoded
 * bytes to the matching native call with -1 in the iDirect position.
 */
package kr.co.evvitia;

import android.util.Log;

public class RISA {
	public static String highlightMessage;

	/**
	 * Text format selectors, set to 0 and 4 in the static initializer rather than at declaration.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT; /* plain text language processing */
	public static int VT_TEXT_FMT_JEITA; /* jeita text language processing */

	/**
	 * LOADTTS codes run 0 for success and 1 to 11 for failures, so here a zero result means
	 * success, unlike the user-dictionary and file codes below.
	 */
	public static int VT_LOADTTS_SUCCESS; /* success */
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE;
	public static int VT_LOADTTS_ERROR_TAGGER;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX;
	public static int VT_LOADTTS_ERROR_TPP_DICT;
	public static int VT_LOADTTS_ERROR_TABLE;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX;
	public static int VT_LOADTTS_ERROR_PROSODY_DB;
	public static int VT_LOADTTS_ERROR_PCM_DB;
	public static int VT_LOADTTS_ERROR_PM_DB;
	public static int VT_LOADTTS_ERROR_UNKNOWN;

	/* return values of LOADUserDict() */
	public static int VT_LOAD_USERDICT_SUCCESS;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN;

	/* return values of UNLOADUserDict() */
	public static int VT_UNLOAD_USERDICT_SUCCESS;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN;

	/* return values of TextToFile() */
	public static int VT_FILE_API_SUCCESS;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT;
	public static int VT_FILE_API_ERROR_CREATE_THREAD;
	public static int VT_FILE_API_ERROR_NULL_TEXT;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN;
	public static int VT_FILE_API_ERROR_UNKNOWN;

	/* output formats of TextToBuffer() */
	public static int VT_BUFFER_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM;

	/* output formats of TextToFile() */
	public static int VT_FILE_API_FMT_S16PCM;
	public static int VT_FILE_API_FMT_ALAW;
	public static int VT_FILE_API_FMT_MULAW;
	public static int VT_FILE_API_FMT_DADPCM;
	public static int VT_FILE_API_FMT_S16PCM_WAVE;
	public static int VT_FILE_API_FMT_U08PCM_WAVE;
	public static int VT_FILE_API_FMT_ALAW_WAVE;
	public static int VT_FILE_API_FMT_MULAW_WAVE;
	public static int VT_FILE_API_FMT_MULAW_AU;

	/* return values of TextToBuffer() */
	public static int VT_BUFFER_API_PROCESSING;
	public static int VT_BUFFER_API_DONE;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION;
	public static int VT_BUFFER_API_ERROR_UNKNOWN;

	/* return values of GetTTSInfo() */
	public static int VT_INFO_SUCCESS;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST;
	public static int VT_INFO_ERROR_INVALID_REQUEST;
	public static int VT_INFO_ERROR_NULL_VALUE;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE;
	public static int VT_INFO_ERROR_UNKNOWN;

	/* request codes of GetTTSInfo() */
	public static int VT_BUILD_DATE;
	public static int VT_VERIFY_CODE;
	public static int VT_MAX_CHANNEL;
	public static int VT_DB_DIRECTORY;
	public static int VT_LOAD_SUCCESS_CODE;
	public static int VT_MAX_SPEAKER;
	public static int VT_DEF_SPEAKER;
	public static int VT_CODEPAGE;
	public static int VT_DB_ACCESS_MODE;
	public static int VT_FIXED_POINT_SUPPORT;
	public static int VT_SAMPLING_FREQUENCY;
	public static int VT_MAX_PITCH_RATE;
	public static int VT_DEF_PITCH_RATE;
	public static int VT_MIN_PITCH_RATE;
	public static int VT_MAX_SPEED_RATE;
	public static int VT_DEF_SPEED_RATE;
	public static int VT_MIN_SPEED_RATE;
	public static int VT_MAX_VOLUME;
	public static int VT_DEF_VOLUME;
	public static int VT_MIN_VOLUME;
	public static int VT_MAX_SENT_PAUSE;
	public static int VT_DEF_SENT_PAUSE;
	public static int VT_MIN_SENT_PAUSE;
	public static int VT_DB_BUILD_DATE;
	public static int VT_MAX_COMMA_PAUSE;
	public static int VT_DEF_COMMA_PAUSE;
	public static int VT_MIN_COMMA_PAUSE;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE;

	/* return values of CheckLicense() */
	public static int VT_CHECKLICENSE_SUCCESS;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE;
	public static int VT_CHECKLICENSE_ERROR_HOSTID;
	public static int VT_CHECKLICENSE_ERROR_OS;
	public static int VT_CHECKLICENSE_ERROR_LANG;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER;
	public static int VT_CHECKLICENSE_ERROR_VERSION;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE;
	static {
		// Loading the library first means any native method can be bound before a caller reaches
		// it, since static initialization completes before any static method of the class runs. If
		// the library cannot be found, loadLibrary throws UnsatisfiedLinkError, initialization
		// fails and the constants below are never assigned.
		System.loadLibrary("vt_risa_h16_8");
		// The constants are plain static ints assigned here, not compile-time constants, so they
		// cannot serve as case labels in a switch; compare them with if statements instead.
		VT_TEXT_FMT_PLAIN_TEXT = 0;
		VT_TEXT_FMT_JEITA = 4;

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

		/* return values of LOADUserDict() */
		VT_LOAD_USERDICT_SUCCESS = 1;
		VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
		VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
		VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
		VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
		
		/* return values of UNLOADUserDict() */
		VT_UNLOAD_USERDICT_SUCCESS = 1;
		VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
		VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
		VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
		
		/* return values of TextToFile() */
		VT_FILE_API_SUCCESS = 1;
		VT_FILE_API_ERROR_INVALID_FORMAT = -1;
		VT_FILE_API_ERROR_CREATE_THREAD = -2;
		VT_FILE_API_ERROR_NULL_TEXT = -3;
		VT_FILE_API_ERROR_EMPTY_TEXT = -4;
		VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
		VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
		VT_FILE_API_ERROR_UNKNOWN = -7;

		/* output formats of TextToBuffer() */
		VT_BUFFER_API_FMT_S16PCM = 0;
		VT_BUFFER_API_FMT_ALAW = 1;
		VT_BUFFER_API_FMT_MULAW = 2;
		VT_BUFFER_API_FMT_DADPCM = 3;
		
		// The file formats with headers are 4, 5, 7, 8 and 9, with no 6, so a format cannot be
		// derived by adding an offset to a raw format; for example, ALAW is 1 but ALAW_WAVE is 7.
		VT_FILE_API_FMT_S16PCM=0;		// 16 bit signed PCM
		VT_FILE_API_FMT_ALAW=1;			// ALAW 8bit
		VT_FILE_API_FMT_MULAW=2;		// MULAW 8bit
		VT_FILE_API_FMT_DADPCM=3;
		VT_FILE_API_FMT_S16PCM_WAVE=4;	// 16 bit signed PCM with Wave header
		VT_FILE_API_FMT_U08PCM_WAVE=5;	// 8 bit unsigned PCM with Wave header
		VT_FILE_API_FMT_ALAW_WAVE=7;	// Alaw 8bit with Wave header
		VT_FILE_API_FMT_MULAW_WAVE=8;	// Mulaw 8bit with Wave header
		VT_FILE_API_FMT_MULAW_AU=9;		// Mulaw 8bit with AU file header

		// Buffer results use 0 for processing, 1 for done and -1 to -9 for errors, so a
		// non-negative value is a normal state.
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

		// GetTTSInfo status codes are 0 for success and 1 to 5 for failures.
		VT_INFO_SUCCESS = 0;
		VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
		VT_INFO_ERROR_INVALID_REQUEST = 2;
		VT_INFO_ERROR_NULL_VALUE = 3;
		VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
		VT_INFO_ERROR_UNKNOWN = 5;

		// GetTTSInfo request codes run from 0 to 32 without gaps, and the limits come in max,
		// default, min triples, for example pitch 11, 12, 13 and speed 14, 15, 16; the database
		// build date at 23 sits between the sentence-pause and comma-pause triples.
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

		// License check results use 0 for success and -1 to -11 for distinct failure causes.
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
	
	public static native int LOADTTS(String vwPdfPath, byte[] vwPdfBuf);
	public static native int LOADTTSEXT(String vwPdfPath, byte[] vwPdfBuf);
	public static native int LOADUserDict(int index, String vwUserDictPath);
	public static native void UNLOADTTS();
	
	public static native int UNLOADUserDict(int index);
	
	public static native int  CheckLicense(byte[] vwLicBuf);
	
	public static native String GetTTSInfo(int code);
	public static native String  GetVersion();
	public static native int GetDBSize();

	public static native void SetParenthesisCharNumber(int charNum);

	public static native void SetCommaPause(int iMiliSecond);
	public static native void SetEmphasisFactor(int iEmphasisFactor);
	/**
	 * This setter takes pitch before speed, while TextToFile and the TextToBuffer calls take speed
	 * before pitch, so match argument order by parameter name.
	 */
	public static native void SetPitchSpeedVolumePause(int iPitchFactor,int iSpeedFactor,int iVolumeFactor,int iSentencePause);
	
	/**
	 * vwInBuf carries the encoded form of vwInText; the EXT wrappers below fill it with
	 * textConvert output.
	 */
	public static native int TextToFile(int iVoiceIndex, String vwInText, String vwOutPCMPath, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect, byte[] vwInBuf);
	public static native byte[] TextToBuffer(int iVoiceIndex, String vwInText, int iFlag, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect, byte[] vwInBuf);
	public static native byte[] TextToBufferHighlight(int iVoiceIndex, String vwInText, int iFlag, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect, byte[] vwInBuf);
	
	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();
	
	/**
	 * Encodes the text, then calls the native TextToFile with -1 in the iDirect position and the
	 * encoded bytes last; the int result is meant to be compared with the VT_FILE_API_* constants.
	 */
	public static int TextToFileEXT(int iVoiceIndex, String vwInText, String vwOutPCMPath, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect) {
		byte[] vwInBuf = textConvert(vwInText);
		return TextToFile(iVoiceIndex,vwInText,vwOutPCMPath,iSentSplit,iSpeedFactor,iPitchFractor,iVolumeFactor,iUserDictIndex,-1,vwInBuf);
	}
	
	/**
	 * Same flow as TextToFileEXT but returns the native byte array, with iFlag passed through
	 * unchanged and -1 in the iDirect position.
	 */
	public static byte[] TextToBufferEXT(int iVoiceIndex, String vwInText, int iFlag, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect) {
		byte[] vwInBuf = textConvert(vwInText);
		return TextToBuffer(iVoiceIndex,vwInText,iFlag,iSentSplit,iSpeedFactor,iPitchFractor,iVolumeFactor,iUserDictIndex,-1,vwInBuf);
	}
	
	/**
	 * Same flow as TextToBufferEXT, calling the highlight variant of the native buffer call.
	 */
	public static byte[] TextToBufferHighlightEXT(int iVoiceIndex, String vwInText, int iFlag, int iSentSplit, int iSpeedFactor, int iPitchFractor, int iVolumeFactor, int iUserDictIndex,int iDirect) {
		byte[] vwInBuf = textConvert(vwInText);
		return TextToBufferHighlight(iVoiceIndex,vwInText,iFlag,iSentSplit,iSpeedFactor,iPitchFractor,iVolumeFactor,iUserDictIndex,-1,vwInBuf);
	}
	
	/**
	 * Package-private helper that encodes text for the native side with the MS932 charset. Any
	 * exception, including a NullPointerException from a null inText or an unsupported-encoding
	 * failure, is caught and printed, and null is returned. The EXT wrappers pass that null
	 * straight to the native call.
	 */
	static byte[] textConvert(String inText) {
		byte[] vwInBuf = null;
		try {
			// MS932 is a multibyte encoding, so the byte length can exceed the String length; for
			// example "Aあ" is two chars but three bytes.
			vwInBuf =  inText.getBytes("MS932");
			// Logs at info level on every successful conversion, so each EXT synthesis call adds
			// one log line under this tag.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return vwInBuf;
	}
}
