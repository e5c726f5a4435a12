package kr.co.evvitia;

import android.util.Log;

public class CHLOE
{
	public static native void UNLOADTTS	();
	public static native int 	LOADTTS  		(String dbPath, byte[] program_key);
	public static native int 	LOADTTSEXT  	(String dbPath, byte[] program_key);
	public static native int 	LOADUserDict  	(int index, String filename);
	public static native int 	UNLOADUserDict  (int index);
	public static native int 	CheckLicense		( byte[] program_key );

    public static native String GetVersion();
    public static native String GetTTSInfo(int info_req);

	public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
	public static native void SetCommaPause(int pause);
	public static native void SetParenthesisCharNumber(int charNumber);
	public static native void SetEmphasisFactor(int factor);


	public static native byte[]	TextToBuffer				(int type, String tts_text, int textLength, int pitch,int speed,int volume,int sentencePause,int userdictionaryIndex, int ttsMode,byte[] utf8);
	public static native byte[]  TextToBufferHighlight				(int type, String tts_text, int textLength, int pitch,int speed,int volume,int sentencePause,int userdictionaryIndex, int ttsMode,byte[] utf8);
	public static native int 	     	TextToFile				(int type, String tts_text, String filename, int pitch, int speed, int volume, int sentencePause, int userdictionaryIndex, int ttsMode, byte[] utf8);

	public static native int 	TextToBufferRTN	( );
	public static native int 	TextToBufferHighlightRTN ( );
	
	public static native int 	GetDBSize  	( );

	/**
	 * This is a mutable static that is not read or written anywhere in this class.
	 */
	public static String highlightMessage;

	
	//원본텍스트 포맷
	public static int VT_TEXT_FMT_PLAIN_TEXT	= 0;
	public static int VT_TEXT_FMT_JEITA		= 4;
	
	//LoadTTS API의 return 에러 코드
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
	
	//LoadUserDict API의 return 에러 코드
	public static int VT_LOAD_USERDICT_SUCCESS					= 1;
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX		= -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY			= -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL			= -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN			= -4;
	
	//UnloadUserDict API의 return 에러 코드
	public static int VT_UNLOAD_USERDICT_SUCCESS				= 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX		= -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX	= -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN			= -3;
	
	//TextToFile/TextToFileEXT API의 return 에러 코드
	public static int VT_FILE_API_SUCCESS						= 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT			= -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD			= -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT				= -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT				= -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED			= -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN			= -6;
	public static int VT_FILE_API_ERROR_UNKNOWN					= -7;
	
	//TextToFile API의 format type
	public static int VT_FILE_API_FMT_S16PCM					= 0;
	public static int VT_FILE_API_FMT_ALAW						= 1;
	public static int VT_FILE_API_FMT_MULAW						= 2;
	public static int VT_FILE_API_FMT_DADPCM					= 3;
	
	//TextToFileEXT API의 format type
	public static int VT_FILE_API_FMT_S16PCM_WAVE				= 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE				= 5;
	public static int VT_FILE_API_FMT_ALAW_WAVE					= 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE				= 8;
	public static int VT_FILE_API_FMT_MULAW_AU					= 9;
	
	//TextToBuffer/TextToBufferEXT API의 format type(별칭형태)
	public static int VT_BUFFER_API_FMT_S16PCM					= VT_FILE_API_FMT_S16PCM;
	public static int VT_BUFFER_API_FMT_ALAW					= VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW					= VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM					= VT_FILE_API_FMT_DADPCM;
	
	//TextToBuffer thread return 코드
	public static int VT_BUFFER_API_PROCESSING					= 0;
	public static int VT_BUFFER_API_DONE						= 1;
	
	//TextToBuffer API의 return 에러 코드
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT		= -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD			= -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT				= -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT			= -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER			= -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED			= -6;
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY			= -7;		
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION	= -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN				= -9;
	
	//GetTTSInfo API의 return 에러 코드
	public static int VT_INFO_SUCCESS							= 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST		= 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST				= 2;
	public static int VT_INFO_ERROR_NULL_VALUE					= 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE			= 4;
	public static int VT_INFO_ERROR_UNKNOWN						= 5;
	
	//GetTTSInfo API의 info_req 인자
	public static int VT_BUILD_DATE								= 0;
	public static int VT_VERIFY_CODE							= 1;
	public static int VT_MAX_CHANNEL							= 2;
	public static int VT_DB_DIRECTORY							= 3;
	public static int VT_LOAD_SUCCESS_CODE						= 4;
	public static int VT_MAX_SPEAKER							= 5;
	public static int VT_DEF_SPEAKER							= 6;
	public static int VT_CODEPAGE								= 7;
	public static int VT_DB_ACCESS_MODE							= 8;
	public static int VT_FIXED_POINT_SUPPORT					= 9;
	public static int VT_SAMPLING_FREQUENCY						= 10;
	public static int VT_MAX_PITCH_RATE							= 11;
	public static int VT_DEF_PITCH_RATE							= 12;
	public static int VT_MIN_PITCH_RATE							= 13;
	public static int VT_MAX_SPEED_RATE							= 14;
	public static int VT_DEF_SPEED_RATE							= 15;
	public static int VT_MIN_SPEED_RATE							= 16;
	public static int VT_MAX_VOLUME								= 17;
	public static int VT_DEF_VOLUME								= 18;
	public static int VT_MIN_VOLUME								= 19;
	public static int VT_MAX_SENT_PAUSE							= 20;
	public static int VT_DEF_SENT_PAUSE							= 21;
	public static int VT_MIN_SENT_PAUSE							= 22;
	public static int VT_DB_BUILD_DATE							= 23;
	public static int VT_MAX_COMMA_PAUSE						= 24;
	public static int VT_DEF_COMMA_PAUSE						= 25;
	public static int VT_MIN_COMMA_PAUSE						= 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE					= 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE					= 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE					= 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE					= 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE					= 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE					= 32;
	
	//CheckLicense return 값
	public static int	VT_CHECKLICENSE_SUCCESS				=   0;
	public static int	VT_CHECKLICENSE_ERROR_NOTEXIST		=  -1;
	public static int	VT_CHECKLICENSE_ERROR_INVALIDFORMAT	=  -2;
	public static int	VT_CHECKLICENSE_ERROR_EXPIREDATE		=  -3;
	public static int	VT_CHECKLICENSE_ERROR_HOSTID			=  -4;
	public static int	VT_CHECKLICENSE_ERROR_OS				=  -5;
	public static int	VT_CHECKLICENSE_ERROR_LANG			=  -6;
	public static int	VT_CHECKLICENSE_ERROR_SPEAKER			=  -7;
	public static int	VT_CHECKLICENSE_ERROR_VERSION			=  -8;
	public static int	VT_CHECKLICENSE_ERROR_DBACCESS		=  -9;
	public static int	VT_CHECKLICENSE_ERROR_SAMPLING		=  -10;
	public static int	VT_CHECKLICENSE_ERROR_DBSIZE			=  -11;

	
	/**
	 * The native library must load before any native method in this class runs; if it is missing,
	 * class initialization fails with UnsatisfiedLinkError on first use.
	 */
	static
	{
		// Load TTS Synthesizer
		System.loadLibrary("vt_chloe_h16_8");
	}

//////////// TextToFile/TextToFileEXT
	/**
	  * TextToFileEXT는 원문텍스트를 입력 받아서 사운드 데이터 파일로 변환하는 함수이다.
	  * 원문텍스트는 windows-1252 바이트 배열로도 변환되어 TextToFile()에 함께 전달된다.
	  *
	  * <PRE>
	  * 
	  * @param format → 사운드 데이터 형식
	  * @param original_text → 입력 원문텍스트 문자열
	  * @param sound_data_file_name → 텍스트 변환 후 생성된 사운드 데이터 파일의 전체경로
	  * @param pitch → 피치 조정
	  * @param speed → 사운드 재생 스피드 조정
	  * @param volume → 사운드 볼륨 조정
	  * @param sentence_pause → 문장 포즈 조정
	  * @param user_dic_num → 사용자 설정 사전
	  * @param type → 사용되지 않음 (ttsMode는 항상 -1로 전달된다)
	  * @return	정상적으로 반환되었다면 VT_FILE_API_SUCCESS.
	  *			실패했을 경우엔 다음 에러코드중 하나가 반환된다.
	  *			VT_FILE_API_ERROR_INVALID_FORMAT, VT_FILE_API_ERROR_CREATE_THREAD, VT_FILE_API_ERROR_NULL_TEXT, VT_FILE_API_ERROR_EMPTY_TEXT, VT_FILE_API_ERROR_DB_NOT_LOADED, VT_FILE_API_ERROR_OUT_FILE_OPEN, VT_FILE_API_ERROR_UNKNOWN
	  * </PRE>	
	 */
	
	public static int TextToFileEXT( int format, String original_text, String sound_data_file_name, int pitch, int speed, int volume, int sentence_pause, int user_dic_num, int type)
	{
		// A null original_text makes getBytes throw NullPointerException, which textConvert
		// catches, so it returns null instead of failing here; the native call then receives a
		// null text and a null byte array together.
		byte[] byteText = textConvert( original_text );
		// The type parameter is ignored and ttsMode is always passed as -1, so callers cannot
		// select a mode through this wrapper; call the native TextToFile directly to pass another
		// value.
		return TextToFile(format, original_text, sound_data_file_name, pitch, speed, volume, sentence_pause, user_dic_num, -1, byteText );
	} 
	
//////////// TextToBuffer/TextToBufferEXT	
	/**
	  * TextToBufferEXT는 원문텍스트를 입력 받아서 사운드 바이트 배열 형태로 변환하는 함수이다.
	  * 원문텍스트는 windows-1252 바이트 배열로도 변환되어 TextToBuffer()에 함께 전달된다.
	  *
	  * <PRE>
	  * 
	  * @param format → 사운드 바이트 배열 데이터 형식
	  * @param original_text → 입력 원문텍스트 문자열
	  * @param buffer_length → 네이티브 함수에 그대로 전달되는 값
	  * @param pitch → 피치 조정
	  * @param speed → 사운드 재생 스피드 조정
	  * @param volume → 사운드 볼륨 조정
	  * @param sentence_pause → 문장 포즈 조정
	  * @param user_dic_num → 사용자 설정 사전
	  * @param type → 사용되지 않음 (ttsMode는 항상 -1로 전달된다)
	  * @return	네이티브 TextToBuffer()가 반환한 사운드 바이트 배열.
	  * </PRE>	
	 */
public static byte[] TextToBufferEXT( int format, String original_text, int buffer_length, int pitch, int speed, int volume, int sentence_pause, int user_dic_num, int type) {
		byte[] byteText = textConvert( original_text );
		// buffer_length is forwarded unchanged as textLength, and ttsMode is fixed at -1 whatever
		// type holds. The String and its windows-1252 bytes are both passed, so both must describe
		// the same text.
		return TextToBuffer(format, original_text, buffer_length, pitch, speed, volume, sentence_pause, user_dic_num, -1, byteText );
	} 


	/**
	 * Same as TextToBufferEXT but calls the native highlight variant; type is likewise ignored and
	 * ttsMode is fixed at -1.
	 */
	public static byte[] TextToBufferHighlightEXT( int format, String original_text, int buffer_length, int pitch, int speed, int volume, int sentence_pause, int user_dic_num, int type) {
		byte[] byteText = textConvert( original_text );
		return TextToBufferHighlight(format, original_text, buffer_length, pitch, speed, volume, sentence_pause, user_dic_num, -1, byteText );
	}
	
	// 원문텍스트를 windows-1252 바이트 배열로 변환한다. 실패하면 null을 반환한다.
	static byte[] textConvert( String text ) {
		
		byte[] VwText = null;
		
		try {	
			// windows-1252 is a single-byte charset, so the array length equals the number of
			// chars, for example "abc" gives 3 bytes. Characters outside the charset are replaced
			// by the charset's substitute byte rather than throwing, so non-Latin text reaches the
			// native side altered.
			VwText=text.getBytes("windows-1252");
			// This logs at info level on every successful conversion, once per synthesis call.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// Any exception, including an unsupported charset or a null text, is swallowed here
			// and leads to a null return.
			e.printStackTrace();
		}
		
		return VwText;
	}
}
