package kr.co.evvitia;

import android.util.Log;

//*****************************************************************************
//JNI 함수를 소유하는 class
//*****************************************************************************

public class QIANG
{
	/**
	 * Runs once, when the class is first used. Every native method below binds to this library, so
	 * calling one before it loads, or on a device without it, throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("vt_qiang_h16_8");
	}

	/**
	 * Static and shared by every caller, so concurrent highlight syntheses would overwrite each
	 * other's value.
	 */
	public static String highlightMessage;

	/**
	 * Writes synthesized speech to fileName in format fmt. The return value should be read against
	 * the VT_FILE_API_* codes, where 1 means success and negative values are errors. The textType
	 * argument is accepted, but the native call always receives -1 in that slot.
	 */
	public static int TextToFileEXT(int fmt, String text, String fileName, int pt, int sp, int vol, int pause, int usrIdx, int textType)
	{
		byte[] vwtext = textConvert(text);
		return TextToFile(fmt, text, fileName, pt, sp, vol, pause, usrIdx, -1, vwtext);
	}

	/**
	 * Same conversion as TextToFileEXT, but the audio comes back as a byte array of at most
	 * bufSize bytes. Because the array alone carries no status, TextToBufferRTN reports it
	 * afterward as a VT_BUFFER_API_* code. The textType argument is not forwarded; -1 is always
	 * passed.
	 */
	public static byte[] TextToBufferEXT(int fmt, String text, int bufSize, int pt, int sp, int vol, int pause, int usrIdx, int textType)
	{
		byte[] vwtext = textConvert(text);
		return TextToBuffer(fmt, text, bufSize, pt, sp, vol, pause, usrIdx, -1, vwtext);
	}

	/**
	 * Highlight variant of TextToBufferEXT. Its status comes from TextToBufferHighlightRTN rather
	 * than TextToBufferRTN. The textType argument is not forwarded; -1 is always passed.
	 */
	public static byte[] TextToBufferHighlightEXT(int fmt, String text, int bufSize, int pt, int sp, int vol, int pause, int usrIdx, int textType)
	{
		byte[] vwtext = textConvert(text);
		return TextToBufferHighlight(fmt, text, bufSize, pt, sp, vol, pause, usrIdx, -1, vwtext);
	}

	/**
	 * Encodes the text as code page 936 bytes, which the native calls receive next to the Java
	 * string. If the charset is unsupported, the exception is only printed and the method returns
	 * null, so the caller passes null to the native call instead of failing. Code page 936 needs
	 * two bytes for most Chinese characters, so the array is usually longer than the string's
	 * character count.
	 */
	static byte[] textConvert(String text)
	{
		byte[] vwtext = null;
		try
		{
			vwtext = text.getBytes("cp936");
			Log.i("VWTEST", "convert Text for multibyte");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return vwtext;
	}
	
	//*****************************************************************************
	/* Function declaration   */
	//*****************************************************************************
	//VwTTS API-1
	public native static int LOADTTS(String qiang_db_dir, byte[] pUserNameBuf);

	//VwTTS API-2
	public native static int LOADTTSEXT(String qiang_db_dir, byte[] szCurLang);

	//VwTTS API-3
	public native static void UNLOADTTS();

	//VwTTS API-4
	public native static void SetPitchSpeedVolumePause(int pt,int sp,int vol,int per);

	//VwTTS API-5
	public native static void SetParenthesisCharNumber(int nThreshold);

	//VwTTS API-6
	public native static void SetCommaPause(int paus_ticks);

	//VwTTS API-7
	public native static void SetEmphasisFactor(int factorRate);

	//VwTTS API-8
	public native static int LOADUserDict(int nIndex, String pFileName);

	//VwTTS API-9
	public native static int UNLOADUserDict(int nIndex);

	//VwTTS API-10
	public native static byte[] TextToBuffer(int fmt, String pText, int bufSize, int pt, int sp, int vol, int per, int bmkOpt, int textType, byte[] szVwPhonemeBuf);

	//VwTTS API-11
	public native static byte[] TextToBufferHighlight(int fmt, String pText, int bufSize, int pt, int sp, int vol, int per, int bmkOpt, int textType, byte[] szVwPhonemeBuf);

	//VwTTS API-12
	public native static int TextToFile(int fmt, String pText, String pOutFileName, int pt, int sp, int vol, int per, int bmkOpt, int textType, byte[] szVwPhonemeBuf);

	//VwTTS API-13
	public native static int TextToBufferRTN();

	//VwTTS API-14
	public native static int TextToBufferHighlightRTN();

	//VwTTS API-15
	public native static String GetVersion();

	//VwTTS API-16
	public native static int GetDBSize();

	//VW TTS API-17
	public native static String GetTTSInfo(int request);

	//VW TTS API-19
	public native static int CheckLicense( byte[] strAudioLicense );

	//*****************************************************************************
	// @enum	VT_TEXT_FMT_CONST
	// @brief	Definitions for Text type
	// @field	VT_TEXT_FMT_PLAIN_TEXT		: Text 음성합성
	// @field	VT_TEXT_FMT_JEITA				: JEITA 음성합성
	//*****************************************************************************
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	/**
	 * Values 1 to 3 are not defined here. Only 0 and 4 name text types.
	 */
	public static int VT_TEXT_FMT_JEITA = 4;

	//*****************************************************************************
    // @enum	VT_LOADTTSEXT_ERROR_CODE
    // @brief	error code of VW_LOADTTSEXT function
    // @field	VT_LOADTTS_ERROR_CONFLICT_DBPATH			: 동일한 DB PATH를 가진 엔진이 먼저 load되어 있는 오류
    // @field	VT_LOADTTS_ERROR_TTS_STRUCTURE			: TTS 관련 인자를 저장할 전역 구조체를 초기화 하는 과정 중 오류
    // @field	VT_LOADTTS_ERROR_TAGGER					: 미등록어 처리 과정 초기화 중 오류
    // @field	VT_LOADTTS_ERROR_BREAK_INDEX				: 말뭉치 얼라인 엔진 초기화 중 오류
    // @field	VT_LOADTTS_ERROR_TPP_DICT					: TPP 사전 로드 시 오류
    // @field	VT_LOADTTS_ERROR_TABLE					: Table 풀기 시 오류
    // @field	VT_LOADTTS_ERROR_UNIT_INDEX				: Unit index 로드 시 오류
    // @field	VT_LOADTTS_ERROR_PROSODY_DB				: Prosody DB load 중 오류
    // @field	VT_LOADTTS_ERROR_PCM_DB			    	: PCM DB load 중 오류
    // @field	VT_LOADTTS_ERROR_PM_DB					: Prosody Informations 로드 중 오류
    // @field	VT_LOADTTS_ERROR_UNKNOWN					: 알 수 없는 오류
	public static int VT_LOADTTS_SUCCESS					= 0;
    /**
     * For LOADTTS and LOADTTSEXT, 0 is success and every positive value from 1 to 11 is an error.
     * A load result should therefore be compared with VT_LOADTTS_SUCCESS rather than tested for
     * being positive.
     */
    public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH	= 1;
    public static int VT_LOADTTS_ERROR_TTS_STRUCTURE	 	= 2;
    public static int VT_LOADTTS_ERROR_TAGGER				= 3;
    public static int VT_LOADTTS_ERROR_BREAK_INDEX			= 4;
    public static int VT_LOADTTS_ERROR_TPP_DICT			= 5;
    public static int VT_LOADTTS_ERROR_TABLE				= 6;
    public static int VT_LOADTTS_ERROR_UNIT_INDEX			= 7;
    public static int VT_LOADTTS_ERROR_PROSODY_DB		  	= 8;
    public static int VT_LOADTTS_ERROR_PCM_DB				= 9;
    public static int VT_LOADTTS_ERROR_PM_DB				= 10;
    public static int VT_LOADTTS_ERROR_UNKNOWN			 	= 11;

	//*****************************************************************************
    // @enum	VT_LOAD_USERDICT_ERROR_CODE
    // @brief   사용자 사전을 로드할 때 발기되는 에러코드
    //*****************************************************************************
	public static int VT_LOAD_USERDICT_SUCCESS	 						= 1;
    /**
     * Unlike the LOADTTS codes, success here is 1 and errors are negative. A check of "== 0" or
     * "!= 0" would read these results the wrong way round.
     */
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX				= -1;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY					= -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL					= -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN					= -4;

	//*****************************************************************************
    // @enum	VT_UNLOAD_USERDICT_ERROR_CODE
    // @brief   사용자 사전을 해지할 때 발생되는  에러코드
    //*****************************************************************************
	public static int VT_UNLOAD_USERDICT_SUCCESS  						= 1;
    /**
     * Success is 1 and failures are negative, the same convention as LOADUserDict.
     */
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX 				= -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX  	  		= -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN				  	= -3;

	//*****************************************************************************
    // @enum	VT_FILE_API_RTN
    // @brief	TextToFile API에서 발생할 수 있는 error code 정의
    //*****************************************************************************
	public static int VT_FILE_API_SUCCESS				  		= 1;
    /**
     * Success is 1 and errors run from -1 to -7. The numbering differs from VT_BUFFER_API_*, so
     * the two sets cannot be used interchangeably.
     */
    public static int VT_FILE_API_ERROR_INVALID_FORMAT  		= -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD			= -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT				= -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT				= -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED			= -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN			= -6;
    public static int VT_FILE_API_ERROR_UNKNOWN				  	= -7;

    //*****************************************************************************
	// @mainpage	VT_FILE_FORMAT_CODE
	// @brief		TextToFile API에서 지원하는 포맷 coding type을 정의
	//*****************************************************************************
	public static int VT_FILE_API_FMT_S16PCM					= 0;  
	public static int VT_FILE_API_FMT_ALAW					= 1;
	public static int VT_FILE_API_FMT_MULAW					= 2;
	public static int VT_FILE_API_FMT_DADPCM					= 3;
	public static int VT_FILE_API_FMT_S16PCM_WAVE			= 4;
	public static int VT_FILE_API_FMT_U08PCM_WAVE			= 5;
	/**
	 * Value 6 is not defined in this list. Formats cannot be treated as a contiguous range.
	 */
	public static int VT_FILE_API_FMT_ALAW_WAVE				= 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE				= 8;
	public static int VT_FILE_API_FMT_MULAW_AU				= 9;

	//*****************************************************************************
    // @mainpage VT_BUFFER_FORMAT_CODE
    // @brief 	TextToBuffer API에서 지원하는 포맷
    //*****************************************************************************
	public static int VT_BUFFER_API_FMT_S16PCM				 	= VT_FILE_API_FMT_S16PCM;
	/**
	 * The buffer formats reuse the first four file formats, 0 to 3. The WAVE and AU container
	 * formats, 4 and above, have no buffer equivalent here.
	 */
	public static int VT_BUFFER_API_FMT_ALAW					= VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW				   	= VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM				  	= VT_FILE_API_FMT_DADPCM;

	//*****************************************************************************
    // @mainpage VT_BUFFER_API_RTN
    // @brief 	TextToBuffer API 호출 시 리턴 값
    //*****************************************************************************
	public static int VT_BUFFER_API_PROCESSING 				 	= 0;
    /**
     * 0 means synthesis is still in progress and 1 means it is done. A caller polling
     * TextToBufferRTN or TextToBufferHighlightRTN should keep fetching while the value is 0 and
     * stop on 1 or on any negative value.
     */
    public static int VT_BUFFER_API_DONE  						= 1;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT 	  	= -1;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD	 		= -2;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT			  	= -3;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT		  	= -4;
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER		  	= -5;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED		  	= -6;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY		  	= -7;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION  	= -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN			  	= -9;

    //*****************************************************************************
	// @enum    	VT_INFO_RESULT_CODE
	// @brief    VW_GetTTSInfo API를 호출한 결과 값
	//*****************************************************************************
    public static int VT_INFO_SUCCESS					  		= 0;
    /**
     * For GetTTSInfo, 0 is success and positive values are errors. This is the same convention as
     * LOADTTS, but the opposite of the user dictionary and file APIs.
     */
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST	 	= 1;
    public static int VT_INFO_ERROR_INVALID_REQUEST   		 	= 2;
    public static int VT_INFO_ERROR_NULL_VALUE				 	= 3;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE		 	= 4;
    public static int VT_INFO_ERROR_UNKNOWN					 	= 5;

	//*****************************************************************************
	// @enum	VT_INFO_ITEM_CODE
	// @brief	VW_GetTTSInfo API에 전달하는 request 종류
	// @field	VT_BUILD_DATE		라이브러리 빌드 시간
    // @field	VT_VERIFY_CODE		현재 사용중인 엔진이 어떤 국가의 코드인지
    // @field	VT_MAX_CHANNEL		지원되는 최대 채널수
    // @field	VT_DB_DIRECTORY		로드된 DB 경로
    // @field	VT_LOAD_SUCCESS_CODE	현재 엔진 로드 여부
    // @field	VT_MAX_SPEAKER		지원 화자 수
    // @field	VT_DEF_SPEAKER		디폴트 화자
    // @field	VT_CODEPAGE			엔진의 코드페이지
    // @field	VT_DB_ACCESS_MODE	DB를 열 때 전체 다 읽는지 아니면 부분 로드하는지
    // @field	VT_FIXED_POINT_SUPPORT		FIXED POINT 지원 여부?
    // @field	VT_SAMPLING_FREQUENCY		지원되는 Sampling rate?
    // @field	VT_MAX_PITCH_RATE/VT_DEF_PITCH_RATE/VT_MIN_PITCH_RATE	//음성 합성 시 설정 가능한 최고/최소/기본 PITCH 값
    // @field	VT_MAX_SPEED_RATE/VT_DEF_SPEED_RATE/VT_MIN_SPEED_RATE	//음성 합성 시 설정 가능한 최고/최소/기본 SPEED RATE 값
    // @field	VT_MAX_VOLUME/VT_DEF_VOLUME/VT_MIN_VOLUME	//음성 합성 시 설정 가능한 최고/최소/기본 VOLUME 값
    // @field	VT_MAX_SENT_PAUSE/VT_DEF_SENT_PAUSE/VT_MIN_SENT_PAUSE	//문장 끝 에서 설정 가능한 최고/최소/기본 PAUSE 값
    // @field	VT_DB_BUILD_DATE			로드된 DB?
    // @field	VT_MAX_COMMA_PAUSE/VT_DEF_COMMA_PAUSE/VT_MIN_COMMA_PAUSE		//문장 내 ',' 에서 설정 가능한 최고/최소/기본 PAUSE 값
    // @field	VT_MAX_SYMBOL_OPEN_PAUSE/VT_DEF_SYMBOL_OPEN_PAUSE/VT_MIN_SYMBOL_OPEN_PAUSE //'[', '{', '(' 에서 설정 가능한 최고/최소/기본 PAUSE 값
    // @field	VT_MAX_SYMBOL_CLOSE_PAUSE/VT_DEF_SYMBOL_CLOSE_PAUSE/VT_MIN_SYMBOL_CLOSE_PAUSE //']', '}', ')' 에서 설정 가능한 최고/최소/기본 PAUSE 값
	//*****************************************************************************
	public static int VT_BUILD_DATE					 	= 0;
    /**
     * Each request code is the previous one plus one, so VT_BUILD_DATE through
     * VT_MIN_SYMBOL_CLOSE_PAUSE run from 0 to 31 in this order. Inserting or reordering a line
     * shifts every code after it, and the codes sent to GetTTSInfo then no longer match the native
     * side.
     */
    public static int VT_VERIFY_CODE  					= VT_BUILD_DATE + 1;
    public static int VT_MAX_CHANNEL	 				= VT_VERIFY_CODE + 1;
    public static int VT_DB_DIRECTORY 					= VT_MAX_CHANNEL + 1;
    public static int VT_LOAD_SUCCESS_CODE 		  		= VT_DB_DIRECTORY + 1;
    public static int VT_MAX_SPEAKER 		 			= VT_LOAD_SUCCESS_CODE + 1;
    public static int VT_DEF_SPEAKER		  			= VT_MAX_SPEAKER + 1;
    public static int VT_CODEPAGE 		 				= VT_DEF_SPEAKER + 1;
    public static int VT_DB_ACCESS_MODE 				= VT_CODEPAGE+ 1;
    public static int VT_FIXED_POINT_SUPPORT 	  		= VT_DB_ACCESS_MODE + 1;
    public static int VT_SAMPLING_FREQUENCY 	  		= VT_FIXED_POINT_SUPPORT + 1;
    public static int VT_MAX_PITCH_RATE 		  		= VT_SAMPLING_FREQUENCY + 1;
    public static int VT_DEF_PITCH_RATE 	 			= VT_MAX_PITCH_RATE + 1;
    public static int VT_MIN_PITCH_RATE		 			= VT_DEF_PITCH_RATE + 1;
    public static int VT_MAX_SPEED_RATE 	  			= VT_MIN_PITCH_RATE + 1;
    public static int VT_DEF_SPEED_RATE 	  			= VT_MAX_SPEED_RATE + 1;
    public static int VT_MIN_SPEED_RATE  				= VT_DEF_SPEED_RATE + 1;
    public static int VT_MAX_VOLUME 		  			= VT_MIN_SPEED_RATE + 1;
    public static int VT_DEF_VOLUME 	 				= VT_MAX_VOLUME + 1;
    public static int VT_MIN_VOLUME 		  			= VT_DEF_VOLUME + 1;
    public static int VT_MAX_SENT_PAUSE	 				= VT_MIN_VOLUME + 1;
    public static int VT_DEF_SENT_PAUSE 	  			= VT_MAX_SENT_PAUSE + 1;
    public static int VT_MIN_SENT_PAUSE		 			= VT_DEF_SENT_PAUSE + 1;
    public static int VT_DB_BUILD_DATE	  				= VT_MIN_SENT_PAUSE + 1;
    public static int VT_MAX_COMMA_PAUSE 	  			= VT_DB_BUILD_DATE + 1;
    public static int VT_DEF_COMMA_PAUSE 	  			= VT_MAX_COMMA_PAUSE + 1;
    public static int VT_MIN_COMMA_PAUSE 	  			= VT_DEF_COMMA_PAUSE + 1;
    public static int VT_MAX_SYMBOL_OPEN_PAUSE	  		= VT_MIN_COMMA_PAUSE + 1;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE 	  		= VT_MAX_SYMBOL_OPEN_PAUSE + 1;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE 	  		= VT_DEF_SYMBOL_OPEN_PAUSE + 1;
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE		  	= VT_MIN_SYMBOL_OPEN_PAUSE + 1;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE 		= VT_MAX_SYMBOL_CLOSE_PAUSE + 1;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE  		= VT_DEF_SYMBOL_CLOSE_PAUSE + 1;

	//*****************************************************************************
    // @enum	VT_CHECKLICENSE_ERROR_CODE
    // @brief	TTS 사용환경 체크에서 발생할 수 있는 에러 코드 리턴 항목
    //*****************************************************************************
    public static int VT_CHECKLICENSE_SUCCESS  				= 0; /* 모든 체크항목을 통과하면 리턴되는 값*/
    /**
     * License results are 0 on success and negative, from -1 to -11, on failure.
     */
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST			= -1; /* license 파일 없음*/
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT 		= -2;  /* license 파일의 format이 잘못되어 있음 */
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE			= -3;  /* 현재 시간이 만료 시간보다 나중임 */
    public static int VT_CHECKLICENSE_ERROR_HOSTID				= -4;  /* 사용 가능한 MAC 주소가 없음 */
    public static int VT_CHECKLICENSE_ERROR_OS					= -5;  /* 사용가능 OS가 아님*/
    public static int VT_CHECKLICENSE_ERROR_LANG				= -6;  /* 엔진 언어 타입과 licnese 허용한 언어 타입이 다름*/
    public static int VT_CHECKLICENSE_ERROR_SPEAKER		  		= -7;  /* license에 허용된 화자가 아닐 때 */
    public static int VT_CHECKLICENSE_ERROR_VERSION			  	= -8;  /* Library buile 날짜 보다 license에 적힌 시간이 더 이른경우 */
    public static int VT_CHECKLICENSE_ERROR_DBACCESS		  	= -9;  /* 허용된 DB 액세스 제어 모드가 아닌 경우 */
    public static int VT_CHECKLICENSE_ERROR_SAMPLING	 	  	= -10; /* 허용된 샘플링 주보가 아닌 경우 */
    public static int VT_CHECKLICENSE_ERROR_DBSIZE  		  	= -11; /* 허용된 size 보다 큰 경우 */

}
