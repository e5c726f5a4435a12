package kr.co.evvitia;

import android.util.Log;

/**
 * Thin static bridge to a native TTS engine; every native method binds to the library loaded in
 * the static block, so all calls share one process-wide engine state.
 */
public class DAYOUNG {
    static {
        // Runs once when the class is first touched; if the library is missing, class
        // initialization fails and no method here can be called.
        System.loadLibrary("vt_dayoung_h16_8"); //tts library load
    }

	
	/* text format */
	static public int VT_TEXT_FMT_PLAIN_TEXT =  0;
	/**
	 * Values 1 to 3 are not defined here, so only these two constants name valid text formats.
	 */
	static public int VT_TEXT_FMT_JEITA =  4;

	/* DB load return codes */
	static public int VT_LOADTTS_SUCCESS	=  0;
	/**
	 * Load codes are 0 for success and positive for failure, while user dict, file and buffer
	 * codes use 1 for success and negatives for failure; test each against its own constants.
	 */
	static public int VT_LOADTTS_ERROR_CONFLICT_DBPATH	=  1;
	static public int VT_LOADTTS_ERROR_TTS_STRUCTURE	=  2;
	static public int VT_LOADTTS_ERROR_TAGGER	=  3;
	static public int VT_LOADTTS_ERROR_BREAK_INDEX	=  4;
	static public int VT_LOADTTS_ERROR_TPP_DICT	=  5;
	static public int VT_LOADTTS_ERROR_TABLE	=  6;
	static public int VT_LOADTTS_ERROR_UNIT_INDEX	=  7;
	static public int VT_LOADTTS_ERROR_PROSODY_DB	=  8;
	static public int VT_LOADTTS_ERROR_PCM_DB	=  9;
	static public int VT_LOADTTS_ERROR_PM_DB	=  10;
	static public int VT_LOADTTS_ERROR_UNKNOWN	=  11;

	/**
	 * Mutable shared static with no synchronization; nothing in this class writes it.
	 */
	static public String highlightMessage;

	

	/* load user dict return code */
	static public int VT_LOAD_USERDICT_SUCCESS	=  1;
	static public int VT_LOAD_USERDICT_ERROR_INVALID_INDEX	= -1;
	static public int VT_LOAD_USERDICT_ERROR_INDEX_BUSY	= -2;
	static public int VT_LOAD_USERDICT_ERROR_LOAD_FAIL	= -3;
	static public int VT_LOAD_USERDICT_ERROR_UNKNOWN	= -4;

	/* unload user dict return code */
	static public int VT_UNLOAD_USERDICT_SUCCESS	=  1;
	static public int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX	= -1;
	static public int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX	= -2;
	static public int VT_UNLOAD_USERDICT_ERROR_UNKNOWN	= -3;


	/* file API return code */
	static public int VT_FILE_API_SUCCESS	=  1;
	static public int VT_FILE_API_ERROR_INVALID_FORMAT	= -1;
	static public int VT_FILE_API_ERROR_CREATE_THREAD	= -2;
	static public int VT_FILE_API_ERROR_NULL_TEXT	= -3;
	static public int VT_FILE_API_ERROR_EMPTY_TEXT	= -4;
	static public int VT_FILE_API_ERROR_DB_NOT_LOADED	= -5;
	static public int VT_FILE_API_ERROR_OUT_FILE_OPEN	= -6;
	static public int VT_FILE_API_ERROR_UNKNOWN	= -7;

	/* audio format */
	/* if needs audio format, choose one of Audio Format below. */
	static public int VT_FILE_API_FMT_S16PCM	= 0; /* 16bit, liner PCM, RAW data */
	static public int VT_FILE_API_FMT_ALAW	= 1; /* 8bit, a-law PCM, RAW data */
	static public int VT_FILE_API_FMT_MULAW	= 2; /* 8bit, mu-law PCM, RAW data */
	static public int VT_FILE_API_FMT_DADPCM	= 3; /* DADPCM */
	static public int VT_FILE_API_FMT_S16PCM_WAVE	= 4; /* 16bit, liner PCM, wave format */
	static public int VT_FILE_API_FMT_U08PCM_WAVE	= 5; /* 8bit, liner PCM, wave format */

	/**
	 * Value 6 is skipped, so formats are not a contiguous range.
	 */
	static public int VT_FILE_API_FMT_ALAW_WAVE	= 7; /* 8bit, a-law PCM, wave format */
	static public int VT_FILE_API_FMT_MULAW_WAVE	= 8; /* 8bit, mu-law PCM, wave format */
	static public int VT_FILE_API_FMT_MULAW_AU	= 9; /* 8bit, mu-law PCM, ".au" format */

	/* buffer API definition */
	static public int VT_BUFFER_API_FMT_S16PCM 	 = VT_FILE_API_FMT_S16PCM;	/* 16bit, liner PCM */
	static public int VT_BUFFER_API_FMT_ALAW 	 = VT_FILE_API_FMT_ALAW;	/* 8bit, a-law PCM */
	static public int VT_BUFFER_API_FMT_MULAW 	 = VT_FILE_API_FMT_MULAW;	/* 8bit, mu-law PCM */
	static public int VT_BUFFER_API_FMT_DADPCM 	 = VT_FILE_API_FMT_DADPCM;	/* DADPCM */
	/**
	 * Processing and done share the values 0 and 1 with the format constants, so a status must
	 * never be compared against a format.
	 */
	static public int VT_BUFFER_API_PROCESSING	 =  0;				/* processing... */
	static public int VT_BUFFER_API_DONE 		 =  1;				/* synthesis done. */
	static public int VT_BUFFER_API_ERROR_INVALID_FORMAT	= -1;	/* invalid audio format */
	static public int VT_BUFFER_API_ERROR_CREATE_THREAD	    = -2;	/* can't create thread */
	/**
	 * Null text and empty text share the same description but have different codes.
	 */
	static public int VT_BUFFER_API_ERROR_NULL_TEXT	 	    = -3;	/* text is null or no words. */
	static public int VT_BUFFER_API_ERROR_EMPTY_TEXT	    = -4;	/* text is null or no words. */
	static public int VT_BUFFER_API_ERROR_NULL_BUFFER	    = -5;	/* can't call it if buffer is NULL */
	static public int VT_BUFFER_API_ERROR_DB_NOT_LOADED	    = -6;	/* no DB can't call it */
	static public int VT_BUFFER_API_ERROR_THREAD_BUSY	    = -7;	/* thread busy */
	static public int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION= -8;	/* something abnormal */
	static public int VT_BUFFER_API_ERROR_UNKNOWN	    	= -9;	/* unknown error */

	/* TTS get info return code */
	static public int VT_INFO_SUCCESS	=  0;
	static public int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST	=  1;
	static public int VT_INFO_ERROR_INVALID_REQUEST	=  2;
	static public int VT_INFO_ERROR_NULL_VALUE	=  3;
	static public int VT_INFO_ERROR_SHORT_LENGTH_VALUE	=  4;
	static public int VT_INFO_ERROR_UNKNOWN	=  5;

	/* GetTTSInfo request type */
	static public int VT_BUILD_DATE = 0;
	static public int VT_VERIFY_CODE = 1;
	static public int VT_MAX_CHANNEL = 2;
	static public int VT_DB_DIRECTORY = 3;
	static public int VT_LOAD_SUCCESS_CODE = 4;
	static public int VT_MAX_SPEAKER = 5;
	static public int VT_DEF_SPEAKER = 6;
	static public int VT_CODEPAGE = 7;
	static public int VT_DB_ACCESS_MODE = 8;
	static public int VT_FIXED_POINT_SUPPORT = 9;
	static public int VT_SAMPLING_FREQUENCY = 10;
	static public int VT_MAX_PITCH_RATE = 11;
	static public int VT_DEF_PITCH_RATE = 12;
	static public int VT_MIN_PITCH_RATE = 13;
	static public int VT_MAX_SPEED_RATE = 14;
	static public int VT_DEF_SPEED_RATE = 15;
	static public int VT_MIN_SPEED_RATE = 16;
	static public int VT_MAX_VOLUME = 17;
	static public int VT_DEF_VOLUME = 18;
	static public int VT_MIN_VOLUME = 19;
	static public int VT_MAX_SENT_PAUSE = 20;
	static public int VT_DEF_SENT_PAUSE = 21;
	static public int VT_MIN_SENT_PAUSE = 22;
	static public int VT_DB_BUILD_DATE = 23;
	static public int VT_MAX_COMMA_PAUSE = 24;
	static public int VT_DEF_COMMA_PAUSE = 25;
	static public int VT_MIN_COMMA_PAUSE = 26;
	static public int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	static public int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	static public int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	static public int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	static public int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	static public int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;

	/* license check return code */
	static public int VT_CHECKLICENSE_SUCCESS	= 0;
	static public int VT_CHECKLICENSE_ERROR_NOTEXIST	= -1;
	static public int VT_CHECKLICENSE_ERROR_INVALIDFORMAT	= -2;
	static public int VT_CHECKLICENSE_ERROR_EXPIREDATE	= -3;
	static public int VT_CHECKLICENSE_ERROR_HOSTID	= -4;
	static public int VT_CHECKLICENSE_ERROR_OS	= -5;
	static public int VT_CHECKLICENSE_ERROR_LANG	= -6;
	static public int VT_CHECKLICENSE_ERROR_SPEAKER	= -7;
	static public int VT_CHECKLICENSE_ERROR_VERSION	= -8;
	static public int VT_CHECKLICENSE_ERROR_DBACCESS	= -9;
	static public int VT_CHECKLICENSE_ERROR_SAMPLING	= -10;
	static public int VT_CHECKLICENSE_ERROR_DBSIZE	= -11;

	// the native text format argument is always passed as -1; iTextFormat is not used
	public static int TextToFileEXT( int iAudioFormat, String nText, String szfilePath, int iPitch, int iSpeed, int iVolume, int iPause, int iSpeaker, int iTextFormat)
	{
		byte[] VwText=null;
		VwText = textConvert(nText);
		return TextToFile( iAudioFormat,nText,szfilePath,iPitch,iSpeed,iVolume,iPause,iSpeaker,-1,VwText);
	}

	/**
	 * Returns the audio bytes of one call; the status of that call is read afterwards through
	 * TextToBufferRTN, so the two calls must stay paired.
	 */
	public static byte[] TextToBufferEXT(int iAudioFormat, String nText,int iFlowCtrol, int iPitch, int iSpeed, int iVolume, int iPause, int iSpeaker, int iTextFormat)
	{
		byte[] VwText=null;
		VwText = textConvert(nText);
		// The native text format is always -1 here as well, and nText is passed alongside its
		// MS949 bytes.
		return TextToBuffer( iAudioFormat,nText,iFlowCtrol,iPitch,iSpeed,iVolume,iPause,iSpeaker,-1,VwText);
	}

	/**
	 * Highlight variant of TextToBufferEXT; its status is read through TextToBufferHighlightRTN
	 * rather than TextToBufferRTN.
	 */
	public static byte[] TextToBufferHighlightEXT(int iAudioFormat, String nText,int iFlowCtrol, int iPitch, int iSpeed, int iVolume, int iPause, int iSpeaker, int iTextFormat)
	{
		byte[] VwText=null;
		VwText = textConvert(nText);
		// The native text format is always -1 here as well, and iTextFormat is ignored.
		return TextToBufferHighlight( iAudioFormat,nText,iFlowCtrol,iPitch,iSpeed,iVolume,iPause,iSpeaker,-1,VwText);
	}

	// String을 MS949 byte 배열로 변환하여 반환
    static byte[] textConvert(String nText)
	{
		byte[] VwText=null;
		try
		{
			// Converts to the MS949 multibyte encoding the engine reads; on an unsupported
			// encoding or a null nText the exception is only printed and null is returned, so
			// callers pass a null byte array on to native code.
			VwText=nText.getBytes("MS949");
			Log.i("VWTEST","convert Text for multibyte");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return VwText;
	}

	/* DB load function */
	public static native int LOADTTS(String dbpath, byte[] tts_type);
	public static native int LOADTTSEXT(String dbpath, byte[] tts_type);

	/* load user dict function */
	public static native int LOADUserDict(int dict_index, String userDictPath);

	/* unload user dict function */
	public static native int UNLOADUserDict(int dict_index);

	/* DB unload function */
	public static native void UNLOADTTS();

	/* text to file function */
	public static native int TextToFile(int audioFormat, String nText, String AudioFile, int pitchLevel, int speedLevel, int volumeLevel, int pauseLevel, int dictIndex, int textFormat, byte[] VwText);

	/* text to buffer function */
	public static native byte[] TextToBuffer(int audioFormat, String nText, int flowCtrlLevel, int pitchLevel, int speedLevel, int volumeLevel, int pauseLevel, int dictIndex, int textFormat, byte[] VwText);

	/* text to Highlight buffer function */
	public static native byte[] TextToBufferHighlight(int audioFormat, String nText, int flowCtrlLevel, int pitchLevel, int speedLevel, int volumeLevel, int pauseLevel, int dictIndex, int textFormat, byte[] VwText);

	/* get return code from text to buffer function */
	public static native int TextToBufferRTN();

	/* get return code from text to Highlight buffer function */
	public static native int TextToBufferHighlightRTN();


	/* set pitch, speed, volume, pause level function */
	public static native void SetPitchSpeedVolumePause(int pitchLavel, int speedLevel, int volumeLevel, int PauseLevel);

	/* set emphasis factor function */
	public static native void SetEmphasisFactor(int factorLevel);

	/* set comma pause level function */
	public static native void SetCommaPause(int PauseLevel);

	/* set parenthesis char number function */
	public static native void SetParenthesisCharNumber(int number);


	/* get Information function */
	public static native String GetTTSInfo(int type);

	/* get total DB size function */
	public static native int GetDBSize();

	/* get License information function */
	public static native int CheckLicense(byte[] szLicensePath);

	/* get SDK version function */
	public static native String GetVersion();


}
