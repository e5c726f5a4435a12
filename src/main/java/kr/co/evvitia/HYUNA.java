package kr.co.evvitia;

import android.util.Log;

public class HYUNA {				
		
	static{
		// The native library loads once when the class initializes. If it is missing, every later
		// use of this class fails, because no native method can bind without it.
		System.loadLibrary("vt_hyuna_h16_8");		
	}

	public static String highlightMessage;		//status message
	
	// TextToFile
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
	public static int VT_TEXT_FMT_JEITA = 4;
	
	
 	//▣ LoadTTs
	// Success
	public static int VT_LOADTTS_SUCCESS = 0;
	
	// Fail
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1; // DB폴더 경로 중복
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2; // TTS 구조체 오류
	public static int VT_LOADTTS_ERROR_TAGGER = 3; // 품사태거 DB 파일 오류
	public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4; // Break.idx 파일 오류
	public static int VT_LOADTTS_ERROR_TPP_DICT = 5; // TPP Dictionary.bin 파일 오류
	public static int VT_LOADTTS_ERROR_TABLE = 6; // Table.bin 파일 오류
	public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7; // Unit.idx 파일 오류
	public static int VT_LOADTTS_ERROR_PROSODY_DB = 8; // Prosody DB 파일 오류
	public static int VT_LOADTTS_ERROR_PCM_DB = 9; // PCM DB 파일 오류
	public static int VT_LOADTTS_ERROR_PM_DB = 10; // PM DB 파일 오류
	public static int VT_LOADTTS_ERROR_UNKNOWN = 11; // Unknown 오류
	
	//▣ LoadUserDict
	// Sucess
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	
	// Fail
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX	=	-1;	//잘못된 사전 인덱스
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY =	-2;	//해당 인텍스로 이미 설정된 사전이 있음
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL =	-3;	//지정된 사전 경로에서 사전 로딩에 실패함
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN =	-4;	//LoadUserDict함수 수행중 알수 없는 에러.	

	////▣ UnLoadUserDict
	// Sucess
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	
	// Fail
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;	//로딩된 사전이 없음
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX =	-2;	//잘못된사전 Index값
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;	//UnLoadUserDict 함수의 수행중 알수 없는 에러 발생

	
	//	▣ TextToFile API
	// Sucess
	public static int VT_FILE_API_SUCCESS = 1; //파일 생성이 정상적으로 완료.
	
	// Fail
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;	// 잘못된 변환 요청 포멧이거나 지원되지 않는 요청, 옵션
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;		// 음성 합성 과정에서 기본적인 쓰레드 생성의 실패
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;			// 변환하려는 텍스트의 포인터가 너무 짧거나 NULL인 경우
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;		// 변환하려는 텍스트가 비어있는 경우
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;		// 음성 변환에 필요한 DB파일들이 로드되어 있지 않은 경우
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;		//생성할 file을 생성하지 못한 경우
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;			//	알수 없는 에러.	

	
	//	▣ TextToFileEx API
	//변환 포멧 정보 설정
	public static int VT_FILE_API_FMT_S16PCM = 0; //Signed 16 bits (PCM)
	public static int VT_FILE_API_FMT_ALAW = 1;
	public static int VT_FILE_API_FMT_MULAW = 2;
	public static int VT_FILE_API_FMT_DADPCM = 3; //ADPCM
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4; 
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
	public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
	public static int VT_FILE_API_FMT_MULAW_AU = 9;
	
	
	//	▣ TextToBufferEx API
	//변환 포멧 정보 설정
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM; //Signed 16 bits (PCM)
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;	
	public static int VT_BUFFER_API_FMT_DADPCM  = VT_FILE_API_FMT_DADPCM ;
	
	// Processing
	public static int VT_BUFFER_API_PROCESSING = 0; //솔루션이 음성 합성 작업을 진행중.
	
	// Done
	public static int VT_BUFFER_API_DONE = 1; //솔루션이 음성 합성을 완료하였고 더 이상의 데이터를 보내지 않음.

	// Fail
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;	//	잘못된 변환 요청 포멧이거나 지원되지 않는 요청, 옵션.
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;	//	음성 합성 과정에서 기본적인 쓰레드 생성의 실패.
	public static int VT_BUFFER_API_ERROR_NULL_TEXT =	-3;		//	변환하려는 텍스트의 포인터가 너무 짧거나 NULL인 경우.
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT =	-4;		//	변환하려는 텍스트가 비어있는 경우
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER =	-5;		//	버퍼 정보의 포인터가 NULL 값인 경우.
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;	//	음성 변환에 필요한 DB파일들이 로드되어 있지 않은 경우.
	/**
	 * A busy error means a previous buffer request is still running. Poll until it reports done
	 * before issuing another request.
	 */
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;		//	솔루션이 이미 음성 합성을 위해 쓰레드 작업중인 상태.
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;	//솔루션의 음성 합성이 비정상적인 상태에서 요청이 들어왔거나 요청 데이터를 다시 보낸 경우.
	public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;			//	알수 없는 에러.	

	
	// ▣ 	 GetTTSInfo API
	// Sucess
	public static int VT_INFO_SUCCESS = 0;	//정보 요청/응답 성공
	
	// Fail
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1; //지원되지않는 요청
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;	//	잘못된 요청
	public static int VT_INFO_ERROR_NULL_VALUE = 3; //요청된 내용 정보가 포인터가 비어있는 경우
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4; //요청하고자 하는 내용의 정보가 너무 짧아서 정보 써넣기 불가하거나 NULL값 반환
	public static int VT_INFO_ERROR_UNKNOWN = 5;			// 알수 없는 에러.	

	
	//	▣ 	 GetTTSInfo 요청 항목
	public static int VT_BUILD_DATE = 0; //현재 TTS 솔루션의 빌드일자
	public static int VT_VERIFY_CODE = 1; //현재 TTS 솔루션의 상태 확인에 필요한 verify code
	public static int VT_MAX_CHANNEL = 2; //TTS 솔루션이 TTS DB파일을 로드 할 수 있는 총 채널 개수
	public static int VT_DB_DIRECTORY = 3; //현재 TTS 솔루션이 로드된 TTS DB폴더 위치
	public static int VT_LOAD_SUCCESS_CODE = 4; //LoadTTS로 TTS DB파일 로드 완료 후 TTS 솔루션의 상태 정보를 알려주는 code
	public static int VT_MAX_SPEAKER = 5; //로드된 TTS DB의 최대 화자 index
	public static int VT_DEF_SPEAKER = 6; //기본 화자 정보
	public static int VT_CODEPAGE = 7; //현재 로드된 DB의 코드페이지 정보
	public static int VT_DB_ACCESS_MODE = 8; //로드된 TTS 데이터베이스에 대한 Access Mode
	public static int VT_FIXED_POINT_SUPPORT = 9; //Fixed Point 연산 지원 여부
	public static int VT_SAMPLING_FREQUENCY = 10; //PCM Buffer의 Sampling Frequency
	public static int VT_MAX_PITCH_RATE = 11; //Pitch값의 최대 범위
	public static int VT_DEF_PITCH_RATE = 12; //Pitch값의 기본 범위
	public static int VT_MIN_PITCH_RATE =  13; //Pitch값의 최소 범위
	public static int VT_MAX_SPEED_RATE = 14; //Speed값의 최대 범위
	public static int VT_DEF_SPEED_RATE = 15;  //Speed값의 기본 범위
	public static int VT_MIN_SPEED_RATE = 16; //Speed값의 최소 범위
	public static int VT_MAX_VOLUME = 17; // Volume값의 최대 범위
	public static int VT_DEF_VOLUME = 18; //Volume값의 기본 범위
	public static int VT_MIN_VOLUME = 19; //Volume값의 최소 범위
	public static int VT_MAX_SENT_PAUSE = 20; //Sentence간 Pause길이 범위의 최대값 (msec)
	public static int VT_DEF_SENT_PAUSE = 21; //Sentence간 Pause길이 범위의 기본값(msec)
	public static int VT_MIN_SENT_PAUSE = 22; //Sentence간 Pause길이 범위의 최소값(msec)
	public static int VT_DB_BUILD_DATE = 23; //현재 로드된 DB의 빌드 날짜 (Format: yyyymmdd)
	public static int VT_MAX_COMMA_PAUSE = 24; //Comma(,) Pause 길이 범위의 최대값(msec)
	public static int VT_DEF_COMMA_PAUSE = 25; //Comma(,) Pause 길이 범위의 기본값(msec)
	public static int VT_MIN_COMMA_PAUSE = 26; //Comma(,) Pause 길이 범위의 최소값(msec)
	public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27; //열림 Symbol의 Pause 길이 범위의 최대값(msec)
	public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28; //열림 Symbol의 Pause 길이 범위의 기본값(msec)
	public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29; //열림 Symbol의 Pause 길이 범위의 최소값(msec)
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30; //닫힘 Symbol의 Pause 길이 범위의 최대값(msec)
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31; //닫힘 Symbol의 Pause 길이 범위의 기본값(msec)
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32; //닫힘 Symbol의 Pause 길이 범위의 최소값(msec)


	//	▣  	CheckLicense() 상수
	//	Success
	public static int VT_CHECKLICENSE_SUCCESS = 0; //LOADTTS 실행 중 라이센스 및 정품 상태 정상.
	
	//	Fail
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1; //Lincese 파일 부재.
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT= -2; //Lincese 파일 포멧 오류 또는 Hostid Key 구성 오류 등.
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3; //Lincese 만료일 도달.
	public static int VT_CHECKLICENSE_ERROR_HOSTID = -4; //Hostid 불일치.
	public static int VT_CHECKLICENSE_ERROR_OS = -5; //OS 불일치.
	public static int VT_CHECKLICENSE_ERROR_LANG = -6; //언어 불일치.
	public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7; //화자 불일치.
	public static int VT_CHECKLICENSE_ERROR_VERSION = -8; //Version 불일치.
	public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9; //VIVOSA/VIVOSMA 불일치.
	public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10; //Sampling 불일치.
	public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11; //DB size 불일치.

			
	//TextToFile
	public native static  int TextToFile(int mode, String filename, String wavename, 
		int pitch, int speed, int volume, int comma_pause, int dic_index, int opt, 			
		byte[] text);
		
	public native static  byte[] TextToBuffer(int mode, String oemFileName, int len, 
		int pitch, int speed, int volume, int pausetime, int dic_index,	int opt,
		byte[] text); 

	public native static  byte[] TextToBufferHighlight(int finFormat, String text, int textlen, 
			int speaker, int speed, int volume, int pitch, int dic_index, int opt, 
			byte[] text2) ; 
	

	/**
	 * Returns the status of the most recent TextToBuffer call, using the VT_BUFFER_API_*
	 * processing, done or error values.
	 */
	public native static int TextToBufferRTN();
	
	/**
	 * Same as TextToBufferRTN, but for TextToBufferHighlight calls.
	 */
	public native static int TextToBufferHighlightRTN();	
			
	public native static  void SetPitchSpeedVolumePause(int pitch, int speed,
		int volume, int pause);
	public native static  void SetCommaPause(int pause);
	public native static  void SetEmphasisFactor(int empVal);
	public native static  void SetParenthesisCharNumber(int parLen);
	
	public native static  int LOADUserDict(int index, String dictPath);
	public native static  int UNLOADUserDict(int index);
	
	public native static  String GetVersion();
	public native static  String GetTTSInfo(int info_code);
	
	public native static  int GetDBSize();
	
	/**
	 * The verify argument is a byte array, not a String, so its encoding is the caller's choice.
	 */
	public static native int LOADTTS(String DBdir, byte[] verify);
	public static  native void UNLOADTTS();
	public static  native int CheckLicense(byte[] dbPath);
	
	// ▣ DB Path를 입력 받아 TTS를 사용할 수 있도록 TTS 데이터베이스를 로드.
	public static native int LOADTTSEXT		(String i_pszDBDir, byte[] i_pszVerify);	      
	
	
	// TextToFileEx API (텍스트를 MS949로 변환하여 전달, 옵션은 항상 -1)
	public static int TextToFileEXT(
			int fmt, String tts_text, String filename, 
			int pitch, int speed, int volume, int pause, int dictidx, int texttype ) {
		// The text is encoded to MS949 bytes before the native call. If encoding fails, VwText is
		// null and is passed on as null.
		byte[] VwText = textConvert(tts_text);
		// The option argument is always -1 here, and texttype is not forwarded. Callers cannot
		// change either through this wrapper.
		return TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx, -1, VwText);
	}
	
	// TextToBufferEx API
	public static byte[] TextToBufferEXT(		// 문자열을 파형으로 변환하여 반환한다.
			 int 	   			fmt,   				// [IN] 입력 문자열 포맷  
			 String 			tts_text, 			// [IN] 입력 문자열
			 int 	   			flag, 				
			 int 	   			pitch,	 			
			 int 	   			speed, 				
			 int 	   			volume, 			
			 int 	   			pause, 				
			 int 	   			dictidx, 			// [IN] 사전 번호 지정
			 int 	   			texttype) {
		// Conversion happens on every call, so the byte array always matches the current tts_text.
		byte[] VwText = textConvert(tts_text);
		// The flag value is passed in the native len position, and the option is fixed at -1.
		return TextToBuffer(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
	}
	
	// TextToBufferHighlightEx API
	public static byte[] TextToBufferHighlightEXT(		// 문자열을 파형으로 변환하여 반환한다.
			 int 	   			fmt,   				// [IN] 입력 문자열 포맷  
			 String 			tts_text, 			// [IN] 입력 문자열
			 int 	   			flag, 				
			 int 	   			pitch,	 			
			 int 	   			speed, 				
			 int 	   			volume, 			
			 int 	   			pause, 				
			 int 	   			dictidx, 			// [IN] 사전 번호 지정
			 int 	   			texttype) {
		// Same encoding step as TextToBufferEXT; a null result is forwarded unchanged.
		byte[] VwText = textConvert(tts_text);
		// The option is fixed at -1, and texttype is not forwarded.
		return TextToBufferHighlight(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
	}
	
	

		/**
		 * This converts a String to MS949 (Korean multibyte) bytes for the native engine. It
		 * returns null instead of throwing when the text is null or the charset is unavailable,
		 * because every Exception is caught. With an empty string it returns a zero-length array.
		 * Callers must handle the null case themselves.
		 */
		static byte[] textConvert(String text){
		byte[] VwText = null;
		try{   				
			VwText = text.getBytes("MS949");
			// This logs on every successful conversion, including each synthesis call through the
			// wrappers.
			Log.i("VWTEST","convert Text for multibyte");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return VwText;

	}


}
