/*
 * Java binding to a native text-to-speech engine whose library is loaded when the class is first
 * initialized. Static native methods load the voice database and user dictionaries, set prosody
 * options, and synthesize text either to a file or into byte arrays. The three EXT wrappers encode
 * the text to MS949 bytes before calling the matching native synthesis method. The public int
 * fields list the result codes, output formats and info keys that callers pass in or compare
 * native results against. All state in this class is static.
 */
package kr.co.evvitia;

import android.util.Log;

public class HYERYUN {
	
	/**
	 * Public, static and mutable, but no Java method in this class reads or writes it.
	 */
	public static String highlightMessage;
	
	static{
		// This runs once, when the class is initialized, before any native method can be called.
		// If the library cannot be found, class initialization fails with an UnsatisfiedLinkError,
		// and later uses of the class then fail with NoClassDefFoundError.
		System.loadLibrary("vt_hyeryun_h16_8");
	}
	
	public static native String 		GetVersion();
	
	/**
	 * The license file name is passed as raw bytes rather than a String, so the caller chooses its
	 * encoding. The result is compared against the VT_CHECKLICENSE_* codes at the end of the
	 * class.
	 */
	public static native int			CheckLicense(byte[] LicenseFilename);
	
	public static native void 			SetParenthesisCharNumber(int charNumber);
	
	public static native void 			SetCommaPause(int pauseTime);
	
	public static native void 			SetEmphasisFactor(int emphFactor);
	
	public static native void 			UNLOADTTS();
	
	public static native int  			GetDBSize();
	
	public static native String			GetTTSInfo(int infoKey);

	public static native int 			LOADUserDict(int dictIndex, String UserDictFilename);

	public static native int			UNLOADUserDict(int dictIndex);

	/**
	 * The result maps to the VT_LOADTTS_* codes, where 0 means success and 1 to 11 are errors. The
	 * success value differs from the user-dictionary and file APIs, which use 1.
	 */
	public static native int 			LOADTTS(String dbDirectory, byte[] keyText);
	public static native int 			LOADTTSEXT(String dbDirectory, byte[] keyText);
	
	public static native void 			SetPitchSpeedVolumePause(int pitchRate, int speedRate, int volumeRate, int sentPause);
	
	/**
	 * fileType takes a VT_FILE_API_FMT_* code, and the result is one of the VT_FILE_API_* codes.
	 * The trailing byte array carries the pre-encoded text built by the EXT wrapper.
	 */
	public static native int 			TextToFile(int fileType, String ttsText, String outputFilename, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType, byte[] buff);
	/**
	 * bufferType takes a VT_BUFFER_API_FMT_* code. The audio is returned as a byte array rather
	 * than an int status.
	 */
	public static native byte[] 		TextToBuffer(int bufferType, String ttsText, int bufHandle, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType, byte[] buff);
	public static native byte[]         TextToBufferHighlight(int bufferType, String ttsText, int bufHandle, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType, byte[] buff);
	public static native int 			TextToBufferRTN();
	public static native int 			TextToBufferHighlightRTN();
	
	/**
	 * The caller's textType argument is not forwarded; -1 is always passed in its place. Both the
	 * original String and its MS949 bytes go to the native call. If encoding fails, the byte
	 * argument is null.
	 */
	public static int TextToFileEXT(int fileType, String ttsText, String outputFilename, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType) {
		
		int state;
		byte[] VwText = null;
		
		VwText = textConvert(ttsText);
		
		state = TextToFile(fileType, ttsText, outputFilename, pitchRate,
				speedRate, volumeRate, sentPause, dictIndex, -1, VwText);
		
		return state;
	}
	
	/**
	 * Follows the same steps as TextToFileEXT: the text is encoded with textConvert, -1 replaces
	 * textType, and the native byte array is returned unchanged.
	 */
	public static byte[] TextToBufferEXT(int bufferType, String ttsText, int bufHandle, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType) {
		
		byte[] buffer;
		byte[] VwText = null;
		
		VwText = textConvert(ttsText);
		
		buffer = TextToBuffer(bufferType, ttsText, bufHandle, pitchRate,
				speedRate, volumeRate, sentPause, dictIndex, -1, VwText);
		
		return buffer;
	}
	
	/**
	 * Identical to TextToBufferEXT except that it calls the highlight variant of the native buffer
	 * synthesis.
	 */
	public static byte[] TextToBufferHighlightEXT(int bufferType, String ttsText, int bufHandle, int pitchRate, int speedRate, int volumeRate, int sentPause, int dictIndex, int textType) {
		
		byte[] buffer;
		byte[] VwText = null;
		
		VwText = textConvert(ttsText);
		
		buffer = TextToBufferHighlight(bufferType, ttsText, bufHandle, pitchRate,
				speedRate, volumeRate, sentPause, dictIndex, -1, VwText);
		
		return buffer;
	}
	/**
	 * Package-private helper shared by all three EXT wrappers. It returns null instead of
	 * throwing. For example, a null ttsText raises a NullPointerException, and a JVM without the
	 * MS949 charset raises an UnsupportedEncodingException; both are caught by the generic
	 * Exception handler, so the wrapper passes null on to native code.
	 */
	static byte[] textConvert(String ttsText) {
		byte[] VwText = null;
		try {
			
			VwText = ttsText.getBytes("MS949");
			// Logs once on each successful conversion, so frequent synthesis calls write one log
			// line per call.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return VwText;
	}
	
	
	/**
	 * These fields and all the code tables below are public static but not final. They are
	 * therefore not compile-time constants, cannot be used as switch case labels, and can be
	 * reassigned by any caller at runtime.
	 */
	public static int VT_TEXT_FMT_PLAIN_TEXT	= 0;
	public static int VT_TEXT_FMT_JEITA		= 4;
	
	//LoadTTS Return value List
	public static int VT_LOADTTS_SUCCESS						= 0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH			= 1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE			= 2;
	public static int VT_LOADTTS_ERROR_TAGGER					= 3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX				= 4;
	public static int VT_LOADTTS_ERROR_TPP_DICT					= 5;
	public static int VT_LOADTTS_ERROR_TABLE					= 6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX				= 7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB				= 8;
	public static int VT_LOADTTS_ERROR_PCM_DB					= 9;
	public static int VT_LOADTTS_ERROR_PM_DB					= 10;
	public static int VT_LOADTTS_ERROR_UNKNOWN					= 11;
	
	//LOADUserDict Return value List
	public static int VT_LOAD_USERDICT_SUCCESS 					= 1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX 		= -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY 		= -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL 			= -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN			= -4;
	
	
	//UNLOADUserDict Return vaule List
	public static int VT_UNLOAD_USERDICT_SUCCESS     			= 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX    	= -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX 	= -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN       	= -3;
	
	//TextToFile Return value List
	public static int VT_FILE_API_SUCCESS    					= 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT 			= -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD 			= -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT 				= -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT 				= -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED 			= -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN 			= -6;
	public static int VT_FILE_API_ERROR_UNKNOWN 				= -7;
	
	//VT_FILE_API Format code value List
	public static int VT_FILE_API_FMT_S16PCM       				= 0; //raw file. 16-bit PCM format.
	public static int VT_FILE_API_FMT_ALAW         				= 1; //raw file. a-law foramt.
	public static int VT_FILE_API_FMT_MULAW        				= 2; //raw file. mu_law format.
	public static int VT_FILE_API_FMT_DADPCM	  			 	= 3; //raw file. Intel-DVI 32kbps ADPCM format.	
	public static int VT_FILE_API_FMT_S16PCM_WAVE  			 	= 4; //16-bit PCM wave file.
	public static int VT_FILE_API_FMT_U08PCM_WAVE 			 	= 5; //8-bit  PCM wave file.
	public static int VT_FILE_API_FMT_ALAW_WAVE				    = 7; //a-law wave file.
	public static int VT_FILE_API_FMT_MULAW_WAVE			 	= 8; //mu-law wave file.
	public static int VT_FILE_API_FMT_MULAW_AU  				= 9;
	
	//VT_BUFFER_API Format code value List
	public static int VT_BUFFER_API_FMT_S16PCM    				= VT_FILE_API_FMT_S16PCM; 			// 16-bit  PCM format.
	public static int VT_BUFFER_API_FMT_ALAW      				= VT_FILE_API_FMT_ALAW;  //A-law.
	public static int VT_BUFFER_API_FMT_MULAW     				= VT_FILE_API_FMT_MULAW;   //Mu-law.
	public static int VT_BUFFER_API_FMT_DADPCM    				= VT_FILE_API_FMT_DADPCM;  //32kbps ADPCM format.
	
	//VT_BUFFER_API Instance 상태 값 
	public static int VT_BUFFER_API_PROCESSING  			    = 0; 	//음성 합성중.
	public static int VT_BUFFER_API_DONE   					 	= 1; 	//음성 합성 완료.
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT    	= -1;	//음성 합성 출력 버퍼 타입 에러.
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD 	 	= -2;	//음성 합성 쓰레드 생성 에러.
	public static int VT_BUFFER_API_ERROR_NULL_TEXT         	= -3; 	//음성 합성 텍스트 NULL에러.
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT		 	= -4; 	//음성 합성 텍스트 빈 파일 에러.
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER    	 	= -5; 	//음성 합성 NULL 버퍼 에러.
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED  	 	= -6; 	//음성 합성 DB not loaded 에러 .
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY           = -7;	//음성 합성 쓰레드 에러.
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION 	= -8; 	//음성 합성 예외상황 에러.
	public static int VT_BUFFER_API_ERROR_UNKNOWN        		= -9; 	//음성 합성 알수 없는 에러.
	
	//GetTTSInfo Return value List
	public static int VT_INFO_SUCCESS              				= 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST  		= 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST        		= 2;
	public static int VT_INFO_ERROR_NULL_VALUE             		= 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE   	     = 4;
	public static int VT_INFO_ERROR_UNKNOWN               		= 5;
	
	//VT_ENGINE_CODE Value List
	public static int VT_BUILD_DATE              = 0;
	public static int VT_VERIFY_CODE             = 1;
	public static int VT_MAX_CHANNEL             = 2;
	public static int VT_DB_DIRECTORY            = 3;
	public static int VT_LOAD_SUCCESS_CODE       = 4;
	public static int VT_MAX_SPEAKER			 = 5;
	public static int VT_DEF_SPEAKER			 = 6;
	public static int VT_CODEPAGE                = 7;
	public static int VT_DB_ACCESS_MODE          = 8;
	public static int VT_FIXED_POINT_SUPPORT     = 9;
	public static int VT_SAMPLING_FREQUENCY      = 10;
	public static int VT_MAX_PITCH_RATE          = 11;
	public static int VT_DEF_PITCH_RATE          = 12;
	public static int VT_MIN_PITCH_RATE          = 13;
	public static int VT_MAX_SPEED_RATE          = 14;
	public static int VT_DEF_SPEED_RATE          = 15;
	public static int VT_MIN_SPEED_RATE          = 16;
	public static int VT_MAX_VOLUME              = 17;
	public static int VT_DEF_VOLUME              = 18;
	public static int VT_MIN_VOLUME              = 19;
	public static int VT_MAX_SENT_PAUSE          = 20;
	public static int VT_DEF_SENT_PAUSE          = 21;
	public static int VT_MIN_SENT_PAUSE          = 22;
	public static int VT_DB_BUILD_DATE           = 23;
	public static int VT_MAX_COMMA_PAUSE         = 24;
	public static int VT_DEF_COMMA_PAUSE         = 25;
	public static int VT_MIN_COMMA_PAUSE         = 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE   = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE   = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE   = 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE  = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE  = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE  = 32;

	// Return values for CheckLicense
	public static int VT_CHECKLICENSE_SUCCESS            = 0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST     = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT= -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE   = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID       = -4;
	public static int VT_CHECKLICENSE_ERROR_OS           = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG         = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER      = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION      = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS     = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING     = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE       = -11;
}
