package kr.co.evvitia;

import android.util.Log;

public class PAUL {
	/**
	 * Written nowhere in this class; any value comes from outside the shown Java code.
	 */
	public static String highlightMessage;

	static {
		// Runs once when the class is first used; every native method below fails with
		// UnsatisfiedLinkError if this library cannot be loaded.
		System
				.loadLibrary("vt_paul_h16_8");
	}
	
	/**
	 * Text 를 Buffer 로 Return해주는 함수
	 * 
	 * 두번째 매개변수로 올수 multibyte 케릭터이므로
	 * 유니코드 형식으로 들어오는 것을 1byte 문자열로 
	 * 변경해야 한다.
	 * 
	 * @param format	포맷
	 * @param str	변환할 텍스트
	 * @param flag	flag
	 * @param pitch	음성 피치
	 * @param speed	음성 스피드
	 * @param volume	음성 볼륨
	 * @param pause	휴지기
	 * @param dictIndex 사전번호
	 * @param textType 텍스트의 타입
	 * @return 음성 Data
	 */
	public static byte[] TextToBufferEXT(int format, String str, int flag, int pitch,
			int speed, int volume, int pause, int dictIndex, int textType) {
			byte VwText[] = null;
		
			VwText = textConvert(str);
		  	// The textType argument is ignored and -1 is always passed; the native call receives
		  	// both the original String and its byte form.
		  	return TextToBuffer(format, str, flag, pitch, speed, volume, pause, dictIndex, -1, VwText);
	}

	/**
	 * Text 를 Buffer 로 Return해주는 함수
	 * 
	 * 두번째 매개변수로 올수 multibyte 케릭터이므로
	 * 유니코드 형식으로 들어오는 것을 1byte 문자열로 
	 * 변경해야 한다.
	 * 
	 * @param format	포맷
	 * @param str	변환할 텍스트
	 * @param flag	flag
	 * @param pitch	음성 피치
	 * @param speed	음성 스피드
	 * @param volume	음성 볼륨
	 * @param pause	휴지기
	 * @param dictIndex 사전번호
	 * @param textType 텍스트의 타입
	 * @return byte[]	Buffer
	 */
	public static byte[] TextToBufferHighlightEXT(int format, String str, int flag, int pitch,
			int speed, int volume, int pause, int dictIndex, int textType) {

		byte VwText[] = null;
		
		VwText = textConvert(str);
	  	// As in TextToBufferEXT, textType is dropped in favour of -1, and VwText may be null if
	  	// conversion failed.
	  	return TextToBufferHighlight(format, str, flag, pitch, speed, volume, pause, dictIndex, -1, VwText);
	}
	
	/**
	 * Text 를 File 로 변환하여 저장하는 함수
	 * 
	 * 두번째 매개변수로 올수 multibyte 케릭터이므로
	 * 유니코드 형식으로 들어오는 것을 1byte 문자열로 
	 * 변경해야 한다.
	 * 
	 * @param format	포맷
	 * @param str	변환할 텍스트
	 * @param filename	파일명
	 * @param pitch	음성 피치
	 * @param speed	음성 스피드
	 * @param volume	음성 볼륨
	 * @param pause	휴지기
	 * @param dictIndex 사전번호
	 * @param textType 텍스트의 타입
	 * @return int	결과 코드
	 */
	 public static int TextToFileEXT(int format, String str, String filename, int pitch,
			  int speed, int volume, int pause, int dictIndex, int textType) {

		byte VwText[] = null;
		
		VwText = textConvert(str);
		
		// textType is replaced by -1 here too; the result is a VT_FILE_API_* code, where success
		// is 1 and errors are negative.
		return TextToFile(format, str, filename, pitch, speed, volume, pause, dictIndex, -1, VwText);
  	  
	 }

	 /**
	  * Text convert
	  * 
	  * 엔진에서 1byte multi character spec 이어서 wide character로 들어오는 text를 유니코드로 인식하지 못하도록 character 화 한다.
	  * iso-8859-1 인코딩으로 바이트 배열로 변환하며, 변환에 실패하면 null을 반환한다.
	  * 
	  * @param text 변환할 텍스트
	  * @return Text to byte
	  * */
	  static byte[] textConvert(String text) {
		  byte VwText[] = null;
		  
	  	try {

	  		// ISO-8859-1 maps each char at or below U+00FF to one byte, so "ab" gives 2 bytes;
	  		// chars above U+00FF become '?' instead of failing. If the charset name is not
	  		// supported, or text is null, the exception is caught and null is returned, so callers
	  		// pass null on to the native method.
	  		VwText = text.getBytes("iso_8859-1");
	  		Log.i("VWTEST", "convert Text for multibyte");
	  		
	  	} catch (Exception e) {
			e.printStackTrace();
		}
		  
		return VwText;
	  } 
	 
	 public static native int TextToFile(int format, String str, String filename, int pitch,
		                int speed, int volume, int pause, int dictIndex, int textType, byte VwText[]);
		 
    public static native byte[] TextToBuffer(int format, String str, int flag, int pitch,
			int speed, int volume, int pause, int dictIndex, int textType, byte VwText[]);

    /**
     * Status of the last TextToBuffer call, compared against the VT_BUFFER_API_* codes: 0 still
     * processing, 1 done, negative on error.
     */
    public static native int TextToBufferRTN();

	public static native byte[] TextToBufferHighlight(int format, String str,
			int flag, int pitch, int speed, int volume, int pause, int dictIndex, int textType, byte VwText[]);

	/**
	 * Status of the last TextToBufferHighlight call, read with the same VT_BUFFER_API_* codes.
	 */
	public static native int TextToBufferHighlightRTN();

	/**
	 * Result is compared against the VT_LOADTTS_* codes, where 0 is success and 1 to 11 name the
	 * failing step.
	 */
	public static native int LOADTTS(String dbpath, byte[] struct);
	public static native int LOADTTSEXT(String dbpath, byte[] struct);
	public static native void UNLOADTTS();

	/**
	 * Unlike LOADTTS, success here is 1 and failures are negative (VT_LOAD_USERDICT_*).
	 */
	public static native int LOADUserDict(int dicno, String path);

	public static native int UNLOADUserDict(int dicno);

	/**
	 * The argument is one of the VT_* system or DB info selectors, 0 to 32.
	 */
	public static native String GetTTSInfo(int near_acc);
	public static native String GetVersion();
	public static native int GetDBSize();
	/**
	 * Returns 0 on success and a negative VT_CHECKLICENSE_* code otherwise.
	 */
	public static native int CheckLicense(byte[] license_object);	
	public static native void SetEmphasisFactor(int mask);

	public static native void SetPitchSpeedVolumePause(int pitch, int speed,
			int volume, int pause);
	public static native void SetCommaPause(int msec);
	public static native void SetParenthesisCharNumber(int number);

	/** ENUMs - Semantic Information */
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	/**
	 * These fields are public, static and not final, so any caller can reassign them; compare
	 * against them only if nothing changes them.
	 */
	public static int VT_TEXT_FMT_JEITA = 4;

	/* LOADTTS() Return value */
	public static int VT_LOADTTS_SUCCESS = 0;
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
	public static int VT_LOADTTS_ERROR_TAGGER = 3;
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4;
	public static int VT_LOADTTS_ERROR_TPP_DICT = 5;
	public static int VT_LOADTTS_ERROR_TABLE = 6;
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7;
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 8;
	public static int VT_LOADTTS_ERROR_PCM_DB = 9;
	public static int VT_LOADTTS_ERROR_PM_DB = 10;
	public static int VT_LOADTTS_ERROR_UNKNOWN = 11;

	/* LoadUserDict() Return value */
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

	/* UnloadUserDict() Return value */
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

	/* TextToFile() Return value */
	public static int VT_FILE_API_SUCCESS = 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;

	/* TextToFile() Audio format */
	public static int VT_FILE_API_FMT_S16PCM = 0;
	public static int VT_FILE_API_FMT_ALAW = 1;
	public static int VT_FILE_API_FMT_MULAW = 2;
	public static int VT_FILE_API_FMT_DADPCM = 3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
	/**
	 * 6 is skipped in this numbering, so the format values are not contiguous.
	 */
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
	public static int VT_FILE_API_FMT_MULAW_AU = 9;

	/* TextToBuffer() Argument value */
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	/* TextToBufferRTN() Return value */
	public static int VT_BUFFER_API_PROCESSING = 0;
	public static int VT_BUFFER_API_DONE = 1;
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;

	/* GetTTSInfo() Return value */
	public static int VT_INFO_SUCCESS = 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int VT_INFO_ERROR_UNKNOWN = 5;

	/* System Info - GetTTSInfo() Argument value */
	public static int VT_BUILD_DATE = 0;
	public static int VT_VERIFY_CODE = 1;
	public static int VT_MAX_CHANNEL = 2;
	public static int VT_DB_DIRECTORY = 3;
	public static int VT_LOAD_SUCCESS_CODE = 4;

	/* DB Info - GetTTSInfo() Argument value */
	public static int VT_MAX_SPEAKER = 5;
	public static int VT_DEF_SPEAKER = 6;
	public static int VT_CODEPAGE = 7;
	public static int VT_DB_ACCESS_MODE = 8;
	public static int VT_FIXED_POINT_SUPPORT = 9;
	public static int VT_SAMPLING_FREQUENCY = 10;
	public static int VT_MAX_PITCH_RATE = 11;
	public static int VT_DEF_PITCH_RATE = 12;
	public static int VT_MIN_PITCH_RATE = 13;
	public static int VT_MAX_SPEED_RATE = 14;
	public static int VT_DEF_SPEED_RATE = 15;
	public static int VT_MIN_SPEED_RATE = 16;
	public static int VT_MAX_VOLUME = 17;
	public static int VT_DEF_VOLUME = 18;
	public static int VT_MIN_VOLUME = 19;
	public static int VT_MAX_SENT_PAUSE = 20;
	public static int VT_DEF_SENT_PAUSE = 21;
	public static int VT_MIN_SENT_PAUSE = 22;
	public static int VT_DB_BUILD_DATE = 23;
	public static int VT_MAX_COMMA_PAUSE = 24;
	public static int VT_DEF_COMMA_PAUSE = 25;
	public static int VT_MIN_COMMA_PAUSE = 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;

	/* CheckLicense() Return value */
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4;
	public static int VT_CHECKLICENSE_ERROR_OS = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;
}
