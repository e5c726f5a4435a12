package kr.co.evvitia;

import android.util.Log;

/**
 * This is a static facade over the native engine. All state, such as the loaded DB, the user
 * dictionaries and the buffer synthesis progress, lives on the native side, so the methods act on
 * one global engine rather than on instances.
 */
public class LIANG {

	 // Highlight text shared with the native highlight synthesis
	 public static String highlightMessage;

	 static{
 		// The native library loads when the class is first used. If it cannot be found,
 		// UnsatisfiedLinkError is thrown from class initialization, and every later use of LIANG
 		// fails with NoClassDefFoundError.
 		System.loadLibrary("vt_liang_h16_8");
	 }
/////////////////////////////////////////////////////////////////////////////////////////////////
// TTS text format
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_TEXT_FMT_PLAIN_TEXT  = 0  ;
 	 /**
 	  * The values jump from 0 to 4, so these cannot be treated as a dense range. Only the values
 	  * listed here are defined in this file.
 	  */
 	 public static int VT_TEXT_FMT_JEITA       = 4  ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// LOADTTS() results
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_LOADTTS_SUCCESS                 		= 0  ;
 	 /**
 	  * LOADTTS reports success as 0 and errors as positive values. The user dictionary, file and
 	  * buffer APIs below use 1 for success and negative values for errors, so a result must be
 	  * checked against its own API's constants.
 	  */
 	 public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH   		= 1  ;
 	 public static int VT_LOADTTS_ERROR_TTS_STRUCTURE     		= 2  ;
 	 public static int VT_LOADTTS_ERROR_TAGGER            		= 3  ;
 	 public static int VT_LOADTTS_ERROR_BREAK_INDEX       		= 4  ;
 	 public static int VT_LOADTTS_ERROR_TPP_DICT          		= 5  ;
 	 public static int VT_LOADTTS_ERROR_TABLE             		= 6  ;
 	 public static int VT_LOADTTS_ERROR_UNIT_INDEX        		= 7  ;
 	 public static int VT_LOADTTS_ERROR_PROSODY_DB        		= 8  ;
 	 public static int VT_LOADTTS_ERROR_PCM_DB            		= 9  ;
 	 public static int VT_LOADTTS_ERROR_PM_DB             		= 10 ;
 	 public static int VT_LOADTTS_ERROR_UNKNOWN           		= 11 ;
 	
/////////////////////////////////////////////////////////////////////////////////////////////////
// LOADUserDict() results ////
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_LOAD_USERDICT_SUCCESS                 = 1  ;
 	 /**
 	  * Loading reports success as 1 and failure as a negative value. That is the opposite sign
 	  * convention from LOADTTS, so a `result == 0` test would be wrong here.
 	  */
 	 public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX      =-1  ;
 	 public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY         =-2  ;
 	 public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL          =-3  ;
 	 public static int VT_LOAD_USERDICT_ERROR_UNKNOWN            =-4  ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// UNLOADUserDict() results  ////
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_UNLOAD_USERDICT_SUCCESS                =  1 ;
 	 /**
 	  * These error codes differ from the LOADUserDict ones with the same meaning: INVALID_INDEX is
 	  * -2 here but -1 for load. The constants must not be mixed up between the two calls.
 	  */
 	 public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX       = -1 ;
 	 public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX    = -2 ;
 	 public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN          = -3 ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// TextToFile() results
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_FILE_API_SUCCESS                 = 1  ;
 	 /**
 	  * Every failure is negative and success is exactly 1, so `result < 0` is a valid error test
 	  * for TextToFile.
 	  */
 	 public static int VT_FILE_API_ERROR_INVALID_FORMAT    =-1  ;
 	 public static int VT_FILE_API_ERROR_CREATE_THREAD     =-2  ;
 	 public static int VT_FILE_API_ERROR_NULL_TEXT         =-3  ;
 	 public static int VT_FILE_API_ERROR_EMPTY_TEXT        =-4  ;
 	 public static int VT_FILE_API_ERROR_DB_NOT_LOADED     =-5  ;
 	 public static int VT_FILE_API_ERROR_OUT_FILE_OPEN     =-6  ;
 	 public static int VT_FILE_API_ERROR_UNKNOWN           =-7  ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// TextToFile() format
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_FILE_API_FMT_S16PCM              = 0 ; // (Linear)16-bit PCM Byte Array
 	 public static int VT_FILE_API_FMT_ALAW                = 1 ; // a-law encoded byte array
 	 public static int VT_FILE_API_FMT_MULAW               = 2 ; // mu-law encoded byte array
 	 public static int VT_FILE_API_FMT_DADPCM              = 3 ; // double layered ADPCM
 	
 	 /**
 	  * The value 6 is skipped in this sequence, so file format values are not contiguous and
 	  * cannot be validated with a simple range check.
 	  */
 	 public static int VT_FILE_API_FMT_S16PCM_WAVE         = 4 ;
 	 public static int VT_FILE_API_FMT_U08PCM_WAVE         = 5 ;
 	 public static int VT_FILE_API_FMT_ALAW_WAVE           = 7 ;
 	 public static int VT_FILE_API_FMT_MULAW_WAVE          = 8 ;
 	 public static int VT_FILE_API_FMT_MULAW_AU            = 9 ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// TextToBuffer() format
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_BUFFER_API_FMT_S16PCM            = VT_FILE_API_FMT_S16PCM  ; // (Linear)16-bit PCM Byte Array
 	 /**
 	  * The buffer formats are aliases of the first four file formats. Changing a VT_FILE_API_FMT_*
 	  * value also changes the matching buffer format.
 	  */
 	 public static int VT_BUFFER_API_FMT_ALAW              = VT_FILE_API_FMT_ALAW    ; // a-law encoded byte array
 	 public static int VT_BUFFER_API_FMT_MULAW             = VT_FILE_API_FMT_MULAW   ; // mu-law encoded byte array
 	 public static int VT_BUFFER_API_FMT_DADPCM            = VT_FILE_API_FMT_DADPCM  ; // double layered ADPCM

/////////////////////////////////////////////////////////////////////////////////////////////////
// TextToBufferRTN() results ////
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_BUFFER_API_PROCESSING            = 0  ;
 	 public static int VT_BUFFER_API_DONE                  = 1  ;
 	 public static int VT_BUFFER_API_ERROR_INVALID_FORMAT  =-1  ;
 	 public static int VT_BUFFER_API_ERROR_CREATE_THREAD   =-2  ;
 	 public static int VT_BUFFER_API_ERROR_NULL_TEXT       =-3  ;
 	 public static int VT_BUFFER_API_ERROR_EMPTY_TEXT      =-4  ;
 	 public static int VT_BUFFER_API_ERROR_NULL_BUFFER     =-5  ;
 	 public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED   =-6  ;
 	 public static int VT_BUFFER_API_ERROR_THREAD_BUSY     =-7  ;
 	 /**
 	  * The errors run from -1 to -9. The TextToBufferRTN usage notes speak of -1 to -8, so UNKNOWN
 	  * (-9) has to be handled as well.
 	  */
 	 public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8  ;
 	 public static int VT_BUFFER_API_ERROR_UNKNOWN        = -9  ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// GetTTSInfo() results
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_INFO_SUCCESS                     = 0  ;
 	 public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1  ;
 	 public static int VT_INFO_ERROR_INVALID_REQUEST       = 2  ;
 	 public static int VT_INFO_ERROR_NULL_VALUE            = 3  ;
 	 public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE    = 4  ;
 	 public static int VT_INFO_ERROR_UNKNOWN               = 5  ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// GetTTSInfo() requests
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_BUILD_DATE                = 0  ;
 	 public static int VT_VERIFY_CODE               = 1  ;
 	 public static int VT_MAX_CHANNEL               = 2  ;
 	 public static int VT_DB_DIRECTORY              = 3  ;
 	 public static int VT_LOAD_SUCCESS_CODE         = 4  ;
 	 public static int VT_MAX_SPEAKER               = 5  ;
 	 public static int VT_DEF_SPEAKER               = 6  ;
 	 public static int VT_CODEPAGE                  = 7  ;
 	 public static int VT_DB_ACCESS_MODE            = 8  ;
 	 public static int VT_FIXED_POINT_SUPPORT       = 9  ;
 	 public static int VT_SAMPLING_FREQUENCY        = 10 ;
 	 public static int VT_MAX_PITCH_RATE            = 11 ;
 	 public static int VT_DEF_PITCH_RATE            = 12 ;
 	 public static int VT_MIN_PITCH_RATE            = 13 ;
 	 public static int VT_MAX_SPEED_RATE            = 14 ;
 	 public static int VT_DEF_SPEED_RATE            = 15 ;
 	 public static int VT_MIN_SPEED_RATE            = 16 ;
 	 public static int VT_MAX_VOLUME                = 17 ;
 	 public static int VT_DEF_VOLUME                = 18 ;
 	 public static int VT_MIN_VOLUME                = 19 ;
 	 public static int VT_MAX_SENT_PAUSE           	= 20 ;
 	 public static int VT_DEF_SENT_PAUSE           	= 21 ;
 	 public static int VT_MIN_SENT_PAUSE           	= 22 ;
 	 /**
 	  * The DB build date uses 23, which falls between the sentence pause and comma pause groups
 	  * instead of following VT_BUILD_DATE.
 	  */
 	 public static int VT_DB_BUILD_DATE           	= 23 ;
 	 public static int VT_MAX_COMMA_PAUSE           = 24 ;
 	 public static int VT_DEF_COMMA_PAUSE           = 25 ;
 	 public static int VT_MIN_COMMA_PAUSE           = 26 ;
 	 public static int VT_MAX_SYMBOL_OPEN_PAUSE     = 27 ;
 	 public static int VT_DEF_SYMBOL_OPEN_PAUSE     = 28 ;
 	 public static int VT_MIN_SYMBOL_OPEN_PAUSE     = 29 ;
 	 public static int VT_MAX_SYMBOL_CLOSE_PAUSE    = 30 ;
 	 public static int VT_DEF_SYMBOL_CLOSE_PAUSE    = 31 ;
 	 public static int VT_MIN_SYMBOL_CLOSE_PAUSE    = 32 ;

/////////////////////////////////////////////////////////////////////////////////////////////////
// CheckLicense() results
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int VT_CHECKLICENSE_SUCCESS         =   0  ;
 	 public static int VT_CHECKLICENSE_ERROR_NOTEXIST   =  -1 ;
 	 public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT =-2 ;
 	 public static int VT_CHECKLICENSE_ERROR_EXPIREDATE =  -3 ;
 	 public static int VT_CHECKLICENSE_ERROR_HOSTID     =  -4 ;
 	 public static int VT_CHECKLICENSE_ERROR_OS         =  -5 ;
 	 public static int VT_CHECKLICENSE_ERROR_LANG       =  -6 ;
 	 public static int VT_CHECKLICENSE_ERROR_SPEAKER    =  -7 ;
 	 public static int VT_CHECKLICENSE_ERROR_VERSION    =  -8 ;
 	 public static int VT_CHECKLICENSE_ERROR_DBACCESS   =  -9 ;
 	 public static int VT_CHECKLICENSE_ERROR_SAMPLING   =  -10 ;
 	 public static int VT_CHECKLICENSE_ERROR_DBSIZE     =  -11 ;
 	
/////////////////////////////////////////////////////////////////////////////////////////////////
//                             Functions
/////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * LOADTTS 함수 : TTS DB 파일 로딩 함수<br>
 * 	- path : TTS DB 파일을 읽어 오기 위한 경로<br>
 *  - sn   : License 파일의 위치<br>
 *  입력 파라미터로 넘어온 DB경로(백/소)에서 TTS DB를 읽어들인다.<br>
 *  올바른 license(sn)값이 입력 되어야 정상 작동한다.<br>
 * @param path	: TTS DB 파일을 읽어 오기 위한 경로
 * @param sn	: License 파일의 위치<br>
 * 
 * @return
 * - VT_LOADTTS_SUCCESS : 로딩 성공.<br>
 * - VT_LOADTTS_ERROR_CONFLICT_DBPATH : DB 파일의 위치가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_TTS_STRUCTURE : TTS DB 구성 파일의 구조가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_TAGGER : TTS Tagger 구성 파일의 구조가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_BREAK_INDEX : 부분 음질 교정 기능 DB 정보가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_TPP_DICT : 고유명사 사전 DB 정보가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_TABLE : 전처리 리소스 파일의 구조가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_UNIT_INDEX : TTS UNIT index 구조가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_PROSODY_DB : TTS 운율 DB 파일의 위치가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_PCM_DB : TTS PCM DB 파일의 위치가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_PM_DB : DB 파일의 위치가 잘못 되었습니다.<br>
 * - VT_LOADTTS_ERROR_UNKNOWN : 알 수 없는 오류 입니다.<br>
 * - Format : int LOADTTS(String path, byte[] sn)
 */
 	 public static native int LOADTTS (String  path, byte[]   sn);	
 	 /**
 	  * It takes the same arguments as LOADTTS and is a separate native entry point with the same
 	  * signature.
 	  */
 	 public static native int LOADTTSEXT (String path, byte[] sn);

/**
 * LOADUserDict 함수 : 사용자 사전 로딩 함수<br>
 * 	- dict_idx : 	사용자 사전 인덱스 값<br> 
 * 				- 0 ~ 1 번까지 유효하다.<br>
 * 				- 사용자 사전별 인덱스 값은 중복되어서는 안된다.<br>
 * 				- 동일한 인덱스로 dict 가 생성을 시도하면 이전 dict는 삭제된다. <주의바람>
 * 	- fileName : 사용자 사전의 전체경로  + 사용자사전명 <br> 
 *  ex) loadUserDict2 (index, path + userDictName);
 *  사용자 사전을 시스템에 로드하기위한 함수이다.<br>
 *  스레드에서 TextTo(File/Buffer)를 수행할 때는 LOADUserDict 사용하지 않는 것을 권장한다.
 * @param dict_idx : 사용자 사전 인덱스 값
 * @param fileName	: 사용자 사전의 전체경로  + 사용자사전명
 * 
 * @return
 * -인덱스 값이 유효하지 않다면 VT_LOAD_USERDICT_ERROR_INVALID_INDEX 가 반환된다.<br>
 * -이미 인덱스 값에 사용자사전이 로딩되어 있다면 VT_LOAD_USERDICT_ERROR_INDEX_BUSY 가 반환된다.<br>
 * -사용자사전 로딩에 실패했다면 VT_LOAD_USERDICT_ERROR_LOAD_FAIL 가 반환된다.<br>
 * -알 수 없는 오류라면 VT_LOAD_USERDICT_ERROR_UNKNOWN 가 반환된다.<br>
 * -성공하면 디폴트값은  VT_LOAD_USERDICT_SUCCESS 입니다.<br>
 */
 	 public static native int LOADUserDict (int dict_idx, String  fileName);


/**
 * UNLOADUserDict 함수 : 따로 언로드 안해주면 메모리 누수가 생기므로 사용자 사전 사용을 종료시에는 언로드 함수를 호출해 주어야 한다.<br>
 * [Parameters]<br>
 * 	- index : 	사용자사전을 메모리상에 언로드하기 위한 함수<br>
 * 				- 로드할 때 넘겨주었던 사용자 사전 인덱스 값과 동일해야 한다.<br>
 * 				- 0 ~ 1 번까지 유효하다.<br>
 *  
 *  	@param dict_idx	: 사용자 사전 인덱스
 * 	@return
 *  -사용자 사전이 없다면 VT_UNLOAD_USERDICT_ERROR_NULL_INDEX가 반환된다.<br>
 *  -인덱스 값이 유효하지 않다면 VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX가 반환된다.<br>
 *  -알 수 없는 오류라면 VT_UNLOAD_USERDICT_ERROR_UNKNOWN가 반환된다.<br>
 *  -성공하면 디폴트값은  VT_UNLOAD_USERDICT_SUCCESS입니다.<br>
 *	- Format : int UNLOADUserDict (int dict_idx);
 */
 	 public static native int UNLOADUserDict (int dict_idx);


/**
 * UNLOADTTS 함수 : 시스템의 메모리를 릴리즈 하기 위한 함수<br>
 * 	- LOADTTS()로 로딩된 TTS DB 을 메모리에서 해제한다.<br>
 * 	- LOADUserDict()로 로딩된 모든 사용자 사전까지 해제한다.<br>
 *  
 *  - Format : void UNLOADTTS (void);
 * @param : void
 * 
 */
 	 public static native void UNLOADTTS	();

/**
 * TextToFile() 함수 : 입력한 텍스트를 합성음으로 생성하여 파일로 저장하는 함수<br>
 * 	- 합성된 음을 filename 으로 지정된 파일로 저장한다.<br>
 * 	- 저장되는 음성 파일은 tts_pcm_format변수값에 따라 음질(PCM type)이 결정된다.<br>
 * 	- dict_index 로 지정된 사용자 사전을 사용하여 합성할 수 있다.<br>
 * 	- 입력 파라미터인 pitch, speed, main_volume, sent_pause 값은 <br>
 * 	- GetTTSInfo 로 읽어들인 각각의 최대, 기본, 최소값의 분포 범위에서 선택할 수 있다.<br>
 * 	- 특수기호패턴과 texttype에 따라 감정(DBC, PPE).특수기호패턴은 사용자극.회사전용만 지원<br>
 * 	- 빠른 응답을 위해서 TextToFile 를 직접 Main 스레드에서 사용하기보다는 새로운 스레드에서 사용한다.<br>
 * [Parameters]<br>
 * 	- format : 합성결과를 저장하는 파일의 포맷<br>
 *        		- 파일의 포맷이 VT_FILE_API_FMT_S16PCM_WAVE 이면 pitch, speed, main_volume, sent_pause 이 반영되어 저장된다.<br>
 *        		- 그 외에는 반영되지 않는다.
 *  
 * 	- tts_text : 합성되어지는 본문내용이다.<br>
 *  		- (NULL) 인 경우 fail 이다.<br>
 *  		- (지정된 버퍼사이즈)는 정수형으로 100032이다.
 *   
 * 	- filename : 결과를 저장할 파일의 전체 경로 및 이름<br>
 *     	- 이름과 파일이 다르면[이름과 파일이 같으면] 자동으로 바뀐다.<br>
 *     	- 이름이 exist 인경우에[이름이 pcm이면] 덮어쓰기 된다.
 *   
 * 	- pitch : 음의높낮이 (최대값, 기본값, 최소값)<br>
 * 		- 음높이값 : 6, 5, 4 (순서대로 무조건 6<=x<=4 )<br>
 * 		- [0~65534으로 가능한데, 범위를 벗어나면 에러가 난다.]<br>
 * 		- 따라서 반드시 위의 값의 중간값이나 guard범위에서 설정해야 한다.<br>
 * 			+ tts 의 default값을 사용하기 위해서 pitch값을 0으로 설정 가능하다.<br>
 * 			+ pitch는 범위내에서 증감되는 조성값이다.<br>
 *  
 * 	- speed : 음의 빠르기 (최대값, 기본값, 최소값)<br>
 * 		- speed값 : 6, 5, 4 (순서대로 무조건 6<=x<=4 )<br>
 *   	- [6~4으로 가능한데, 범위를 벗어나면 4~6으로 자동변환된다.]<br>
 * 	- main_volume : 음의 크기 (최대값, 기본값, 최소값)<br>
 * 		- 볼륨값 : 13, 10, 9 (순서대로 무조건 13<=x<=9 )<br>
 * 	-  sent_pause : 음의 쉬기 (최대값, 기본값, 최소값)<br>
 * 		- 쉬기값 : 13, 10, 9 (순서대로 무조건 13<=x<=9 )<br>
 * 	- dict_index : 사용자 사전의 인덱스값<br>
 * 		- 초기화음 dict_idx = -1|0|1 
 * 	- texttype : 합성텍스트의 형태를 가진다([일기예보.jeita.sentbyline], [닉네임.jeita.jamo]~[특수한 예외는 합의된 경우에 한해])<br>
 * 	- texttype : defalut 는 TTS 에서 입력텍스트를 보고 판단한다.<br>
 * 		- jeita.sentbyline-->jeita형식의 초형,중성,종성.한음절씩 구분해서 텍스트문장을 작성해야된다.<br>
 * 
 * @param fmt : 합성결과를 저장하는 파일의 포맷,하기상수 참조<br>
 * @param tts_text	: 합성텍스트내용(100036바이트)<br>
 * @param filename : 파일이름(절대경로)<br>
 * @param pitch : pitch 값 (최대값, 기본값, 최소값)<br>
 * @param speed : speed 값 (최대값, 기본값, 최소값)<br>
 * @param main_volume : volume 값 (최대값, 기본값, 최소값)<br>
 * @param sent_pause : pause 값 (최대값, 기본값, 최소값)<br>
 * @param dict_index : 사용자사전의 인덱스<br>
 * @param texttype : 합성텍스트의형태.[일기예보.jeita.sentbyline]<br>
 * 
 * - VT_FILE_API_FMT_S16PCM : (Linear)16-bit PCM Byte Array<br>
 * - VT_FILE_API_FMT_ALAW : a-law encoded byte array<br>
 * - VT_FILE_API_FMT_MULAW : mu-law encoded byte array<br>
 * - VT_FILE_API_FMT_DADPCM : double layered ADPCM<br>
 * - VT_FILE_API_FMT_S16PCM_WAVE : (Linear)16-bit PCM Wave File<br>
 * - VT_FILE_API_FMT_U08PCM_WAVE : unsigned 8-bit PCM File with key<br>
 * - VT_FILE_API_FMT_ALAW_WAVE : a-law encoded wave file<br>
 * - VT_FILE_API_FMT_MULAW_WAVE : mu-law encoded wave file<br>
 * - VT_FILE_API_FMT_MULAW_AU : 8000 Hz mu-law encoded AU File<br>
 * 
 * @return : - fmt 에 따라 결과가 나오는 합성음 파일이 생성되거나 변경된다.<br>
 * 성공일 경우(VT_FILE_API_SUCCESS)만 결과 파일이 있다.<br>
 * 실패할 경우 아래 인수중 하나가 정수값으로 반환된다.<br>
 * - VT_FILE_API_SUCCESS : --보편<br>
 * - VT_FILE_API_ERROR_INVALID_FORMAT : wav Format 에러<br>
 * - VT_FILE_API_ERROR_CREATE_THREAD : 스레드생성 error --일단 보류<br>
 * - VT_FILE_API_ERROR_NULL_TEXT : wav NULL 텍스트일경우<br>
 * - VT_FILE_API_ERROR_EMPTY_TEXT : wav EMPTY 텍스트 일경우<br>
 * - VT_FILE_API_ERROR_DB_NOT_LOADED : --일단 보류<br>
 * - VT_FILE_API_ERROR_OUT_FILE_OPEN : wav 파일생성 open fail<br>
 * - VT_FILE_API_ERROR_UNKNOWN:<br>
 *	- Format : int TextToFile(int format, byte tts_text[], byte filename[], int pitch, int speed, int volume, int sentpause, int dict_index, int texttype);
 */
 	 public static native int TextToFile	(int fmt, String  tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int textType, byte[] text);
	
/**
 * TextToBuffer() 함수 : 입력한 텍스트를 합성음으로 생성하여 버퍼에 넣어 주는 함수<br>
 * 	- format에 따라 결과가 나오는 합성음 버퍼가 생성되거나 변경된다.<br>
 * 	- tts_text : 문장끝처리, 사전활용 위해서 \n \0 이 들어가야된다~<br>
 * 		- 회사마다 정의된 %%$$$$%% 등에 관해 tts_text가 정의된다.<br>
 * 	- bufferno : 합성음을 저장할 버퍼번호<br>
 * 		- bufferno 를 tts 내부에서 버퍼인지 톡톡에서 버퍼인지 해석하지 못하므로 bufferno 에 따라 텍스트문장에 $$str[0] 붙이면 좋다.<br>
 * 	- pitch : 음의높낮이 적용값<br>
 * 		- 말뭉치로는 0을 설정해 놓아서 TTSEngine 의 수치값을 쓴다.(특히, 야간값)<br>
 * 	- speed : 음의 빠르기 적용값<br>
 * 		- 말뭉치로는 0을 설정해 놓아서 TTSEngine 의 수치값을 쓴다.(특히, 야간값)<br>
 * 	- main_volume : 음의 크기 적용값<br>
 * 		- 말뭉치로는 0을 설정해 놓아서 TTSEngine 의 수치값을 쓴다.(특히, 야간값)<br>
 * 	- sent_pause : 음의 쉬기 적용값<br>
 * 		- 말뭉치로는 0을 설정해 놓아서 TTSEngine 의 수치값을 쓴다.(특히, 야간값)<br>
 * 	- dict_index : 사용자 사전의 인덱스값<br>
 *		- 초기화음 dict_idx = -1|0|1 
 * 	- texttype : 입력텍스트의 형태를 가진다([일기예보.jeita.sentbyline])<br>
 * @param fmt : 합성결과를 저장하는 파일의 포맷<br>
 * @param tts_text : 합성음을 만들 텍스트<br>
 * @param bufferno : 합성음을 저장할 버퍼 번호<br>
 * @param pitch : 음의높낮이 적용값<br>
 * @param speed : 음의빠르기 적용값<br>
 * @param volume : 음의크기 적용값<br>
 * @param pause : 음의쉬기 적용값<br>
 * @param dictidx : 사용자 사전의 인덱스값<br>
 * @param texttype : 입력텍스트의 형태를 가진다([일기예보.jeita.sentbyline])<br>
 * @param text : 인코딩된 합성 텍스트
 * 
 * @return
 * 합성 결과인 음성을 버퍼에 저장하고 구조체 TTS_LOADPARM의TTS_inbuf[] 에 생성된 음성의 포인터를 반환한다<br>
 * 합성 상태는 TextToBufferRTN() 으로 아래 값 중 하나로 확인한다.<br>
 * - VT_BUFFER_API_PROCESSING : 합성processing 완료전 --예외<br>
 * - VT_BUFFER_API_DONE : 합성processing 완료 status --보편<br>
 * - VT_BUFFER_API_ERROR_INVALID_FORMAT : 잘못된 용어 Format --예외<br>
 * - VT_BUFFER_API_ERROR_CREATE_THREAD : 스레드생성 error --예외<br>
 * - VT_BUFFER_API_ERROR_EMPTY_TEXT : empty(길이=0) text 경우 --예외<br>
 * - VT_BUFFER_API_ERROR_NULL_BUFFER : NULL 버퍼일경우 --예외<br>
 * - VT_BUFFER_API_ERROR_DB_NOT_LOADED : --예외<br>
 * - VT_BUFFER_API_ERROR_THREAD_BUSY : --예외<br>
 * - VT_BUFFER_API_ERROR_ABNORMAL_CONDITION : --예외<br>
 * - VT_BUFFER_API_ERROR_NULL_TEXT : NULL 텍스트일경우 --예외<br>
 * - VT_BUFFER_API_ERROR_UNKNOWN :--예외<br>
 * 		- Format : byte[] TextToBuffer(int fmt, String tts_text, int bufferno, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] text);
 */
 	 public static native byte[] TextToBuffer(int fmt, String  tts_text, int bufferno, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] text);
		 
/**
 * TextToBufferRTN 함수 : TextToBuffer 로 생성한 합성음의 상태 체크해주는 함수<br>
 * 	- TextToBuffer 로 합성음을 생성한 후에 TextToBufferRTN() 함수로 그bufferno 에 대해 호출되어<br>
 * 	- 음성생성 결과상태를 반환받을 수 있다.(이거만으로는 못 가져온다.)<br>
 * 
 * @return
 * - VT_BUFFER_API_PROCESSING : 합성processing 완료전 --예외<br>
 * - VT_BUFFER_API_DONE : 합성processing 완료 status --보편<br>
 * - VT_BUFFER_API_ERROR_INVALID_FORMAT : 잘못된 용어 Format --예외<br>
 * - VT_BUFFER_API_ERROR_CREATE_THREAD : 스레드생성 error --예외<br>
 * - VT_BUFFER_API_ERROR_EMPTY_TEXT : empty(길이=0) text 경우 --예외<br>
 * - VT_BUFFER_API_ERROR_NULL_BUFFER : NULL 버퍼일경우 --예외<br>
 * - VT_BUFFER_API_ERROR_DB_NOT_LOADED : --예외<br>
 * - VT_BUFFER_API_ERROR_THREAD_BUSY : --예외<br>
 * - VT_BUFFER_API_ERROR_ABNORMAL_CONDITION : --예외<br>
 * - VT_BUFFER_API_ERROR_NULL_TEXT : NULL 텍스트일경우 --예외<br>
 * - VT_BUFFER_API_ERROR_UNKNOWN :--예외<br>
 * 
 * [사용법]<br>
 * TTS_RTN		RTN;<br>
 * JJbuffer_t_init(buft);<br>
 * RTN = TextToBuffer(,,JJbuffer_t pbuf);<br>
 * if(RTN==0){ }//재시도시간<br>
 * else if(RTN==1){//출력쓰레드에서 본버퍼로부터 카피떠서 재생하라.<br>
 * JJbuffer_t_destroy(buft);}<br>
 * else { //에러코드가 -1~-8 사이인경우의 예외처리 음성품질 손상이 있을수있음 }<br>
 * 
 * 위와 같이 윈도우.toolkit.scheduler 의 경우 TTS_RTN 받는 값은 합성음이 아닌 상태값이다.<br>
 * 합성음을 받는 JJbuffer_t 은 for(;;) 스레드에서 받아야 된다.<br>
 * 1) [for(;;)+buffer] 스레드루프와 2)[BegMode+EndMod] 에 따른 처리가 필요하다.<br>
 * (TTS_RTN RTN 을 휘발성 이용하면, RTN(return)<br>
 * &문장&끝 타입에 따라 몇개인지 모른다. 즉, 합성음입력버퍼는 확대될 수 있다!!! (pthread.malloc 은 금지)<br>
 * (버퍼메모리접근 확대에 대해서 permission 문제발생가능. 예정)<br>
 *	- Format : int TextToBufferRTN(void);
 */
 	 public static native int TextToBufferRTN ();

/**
 * TextToBufferHighlight 함수 : TextToBuffer 와 같이 합성음을 버퍼로 생성하며 하이라이트 정보를 함께 처리하는 함수<br>
 *	- Format : byte[] TextToBufferHighlight(int fmt, String tts_text, int bufferno, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] text);
 */
 	 public static native byte[] TextToBufferHighlight(int fmt, String  tts_text, int bufferno, int pitch, int speed, int volume, int pause, int dictidx, int texttype, byte[] text);

/**
 * TextToBufferHighlightRTN 함수 : TextToBufferHighlight 로 생성한 합성음의 상태 체크해주는 함수<br>
 *	- Format : int TextToBufferHighlightRTN(void);
 */
 	 public static native int TextToBufferHighlightRTN ();
		
/**
 * GetTTSInfo 함수 : TTS 가 사용하는 데이터 정보를 얻기위한 함수<br>
 * 	- requestName 값에 배열하여 해당정보를 얻을 수 있다.<br>
 * 	- 배열을 순서대로 하나씩 입력하면 각 정보를 얻을 수 있다.<br>
 *  - 해당 배열에 대한 정보 입력 <리턴 값을 보고 확인>  
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_BUILD_DATE = 0; // TTS engine build date, Getz반환값 "1.0.0 2011.10.17"<br>
 * - static int VT_DB_BUILD_DATE = 23 // TTS DB file build date, HexaDecimal 반환값 "19711017"<br>
 * - static int VT_CODEPAGE = 7; // 936 for MultiByte, 0 for Unicode<br>
 * - static int VT_SAMPLING_FREQUENCY = 10; // 22050 or 8000<br>
 * - static int VT_FIXED_POINT_SUPPORT = 9; // Fixed Point 16(=16) or Floating Point(=0)<br>
 * 
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_LOAD_SUCCESS_CODE = 4; // UNLOADED 9/LOADING 1/LOADED 2<br>
 * - static int VT_VERIFY_CODE = 1; // License Verify Code, Error 0, Success 1, Limited Max Speaker 2 or others(not used)<br>
 * - static int VT_DB_ACCESS_MODE = 8; // 1 for DB Access, 0 for Memory Access<br>
 * - static int VT_MAX_SPEAKER = 5; // License Max Speaker<br>
 * - static int VT_MAX_CHANNEL = 2; // License Max Synth Channel<br> 
 * - static int VT_DEF_SPEAKER = 6; // Default Speaker ID<br>
 * 
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_DB_DIRECTORY = 3; // TTS DB Path<br>
 * 
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_MAX_PITCH_RATE = 11; // Max Pitch ID<br>
 * - static int VT_DEF_PITCH_RATE = 12; // Default Pitch ID<br>
 * - static int VT_MIN_PITCH_RATE = 13; // Min Pitch ID<br>
 * - static int VT_MAX_SPEED_RATE = 14; // Max Speed ID<br> 
 * - static int VT_DEF_SPEED_RATE = 15; // Default Speed ID<br>
 * - static int VT_MIN_SPEED_RATE = 16; // Min Speed ID<br>
 * - static int VT_MAX_VOLUME = 17; // Max Volume ID<br>
 * - static int VT_DEF_VOLUME = 18; // Deafult Volume ID<br>
 * - static int VT_MIN_VOLUME = 19; // Min Volume ID<br>
 * - static int VT_MAX_SENT_PAUSE = 20; // Max Sentence Pause ID<br>
 * - static int VT_DEF_SENT_PAUSE = 21; // Default Sentence Pause ID<br>
 * - static int VT_MIN_SENT_PAUSE = 22; // Min Sentence Pause ID<br>
 * 
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_MAX_COMMA_PAUSE = 24; // Max Comma Pause ID<br>
 * - static int VT_DEF_COMMA_PAUSE = 25; // Default Comma Pause ID<br>
 * - static int VT_MIN_COMMA_PAUSE = 26; // Min Comma Pause ID<br>
 * 
 *  아래와 같이 점은 문자열에서 정보값을 반환받는다.<br>
 * - static int VT_MAX_SYMBOL_OPEN_PAUSE = 27; // Max Symbol_open Pause ID<br> 
 * - static int VT_DEF_SYMBOL_OPEN_PAUSE = 28; // Default Symbol_open Pause ID<br> 
 * - static int VT_MIN_SYMBOL_OPEN_PAUSE = 29; // Min Symbol_open Pause ID<br> 
 * - static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30; // Max Symbol_close Pause ID<br> 
 * - static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31; // Default Symbol_close Pause ID<br>
 * - static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32; // Min Symbol_close Pause ID<br> 
 * 
 * @param requestName : 필요한 정보에 대한 요청 이름<br>
 * 
 * @return
 * - requestName이 VT_BUILD_DATE 이면<br>
 *     반환 된 정보는 예를 들어 "1.0.0 2011.10.17" 이다.<br>
 * - VT_INFO_ERROR_NOT_SUPPORTED_REQUEST 이면 <br>
 *     아직 지원하지 않는 정보 요청값이다.(목적불확실).<br>
 * - VT_INFO_ERROR_INVALID_REQUEST 이면<br>
 *     유효하지 않은 정보요청값이다.(목적불명).<br>
 * - VT_INFO_ERROR_NULL_VALUE 이면<br>
 *     반환 값이 없는 경우이다.<br>
 * - VT_INFO_ERROR_SHORT_LENGTH_VALUE이면<br>
 *     반환 값의 길이가 부적당한 경우이다.<br>
 * - VT_INFO_ERROR_UNKNOWN 이면<br>
 *     알 수 없는 오류이다.
 *	- Format : String GetTTSInfo(int requestName);
 */
 	 public static native String GetTTSInfo (int requestName);
	
/**
 * GetDBSize() 함수 : 시스템의 DB 용량을 알기 위한 함수<br>
 * 	- LOADTTS()로 로딩된 TTS DB 의 데이터 용량을 얻어낸다.<br>
 * 	- TTS DB 의 데이터는 압축된 형태로 구성되어 있으며 복원이 되지 않는다.<br>
 * 	- 이 함수로 얻어진 값은 하나의 음성 합성 옵션에서 TTS 모듈의 데이터 용량으로 표시한다.<br>
 * [Parameters]<br>
 * 	- 에러가 발생한 경우 음수값이 반환
 * 	- 성공일 경우 TTS DB 용량값(KB 단위)을 반환한다
 *	- Format : int GetDBSize(void)			
 */
 	 public static native int GetDBSize();

/**
 * SetCommaPause 함수 : 쉼표(,) Pause값을 설정하는 함수<br>
 * 	- 쉼표(,)를 Pause로 할지 결정하는 값이다<br>
 * 	- TextToFile(), TextToBuffer()함수 수행전에 호출하면 새로운 값이 설정된다
 * 
 * @param pause : pause값
 * 
 *	- Format : void SetCommaPause(int pause)
 */
 	 public static native void	SetCommaPause( int pause);
	
/**
 * SetParenthesisCharNumber 함수 : '(' 쉼표이후의 Pause값을 설정하는 함수<br>
 * 	- 쉼표(,)를 Pause로 할지 결정하는 값이다<br>
 * 	- TextToFile(), TextToBuffer()함수 수행전에 호출하면 새로운 값이 설정된다
 * 
 * @param number : pause값
 * 
 *	- Format : void SetParenthesisCharNumber(int number)
 */
 	 public static native void	SetParenthesisCharNumber( int number);

/**
 * SetEmphasisFactor 함수 :1음절 이상 강조 패턴을 인식하여 강조 정도를 설정해 줌<br>
 * 	- 강조 정도를 설정<br>
 * 	- TextToFile(), TextToBuffer()함수 수행전에 호출하면 새로운 값이 설정된다
 * 
 * @param factor : factor값
 * 
 *	- Format : void SetEmphasisFactor(int factor)
 */
 	 public static native void	SetEmphasisFactor( int factor);

/**
 * SetPitchSpeedVolumePause 함수 : pitch, speed, volume, pause 을 설정하는 함수<br>
 * 	- 각 값을 결정짓는 값을 설정한다<br>
 * 	- TextToFile(), TextToBuffer()함수 수행전에 호출하면 새로운 값이 설정된다
 * 
 * @param pitch : pitch 값
 * @param speed : sepped값
 * @param volume : volume값
 * @param pause : sen_pause값
 * 
 *	- Format : void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause)
 */
 	 public static native void	SetPitchSpeedVolumePause( int pitch, int speed, int volume, int pause);	

/**
 * GetVersion 함수 : SDK Version 출력
 * 
 * 	- Format : String GetVersion(void)
 */
 	 public static native String GetVersion();
		
/**
 * CheckLicense 함수 : 시스템의 라이센스를 체크하기 위한 함수<br>
 * 	- 성공일 경우 VT_CHECKLICENSE_SUCCESS 가 반환된다.<br>
 * 	- 실패일 경우 VT_CHECKLICENSE_ERROR_* 값 중 하나가 반환된다.
 */
 	 public static native int	CheckLicense(byte[] sn);

/////////////////////////////////////////////////////////////////////////////////////////////////
// Wrappers that pass the text also as a cp936 byte array (text type is always -1)
/////////////////////////////////////////////////////////////////////////////////////////////////
 	 public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
 		 // The text is sent twice: as the Java string and as cp936 bytes. If cp936 is unsupported,
 		 // textConvert returns null, and that null still goes to the native call; the Java side
 		 // never checks it.
 		 byte[] VwText = textConvert(tts_text);
 		 // The texttype argument is ignored and -1 is always passed in its place, so a caller
 		 // cannot choose a text type through this wrapper. Callers that need a specific type must
 		 // call TextToFile directly.
 		 return TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx, -1, VwText);
 	 }

 	 /**
 	  * The flag parameter is forwarded into the bufferno slot of TextToBuffer, and texttype is
 	  * likewise dropped in favour of -1.
 	  */
 	 public static byte[] TextToBufferEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
 		 // The byte array holds the same text as tts_text, and both come from one string at one
 		 // time, so the two copies always match.
 		 byte[] VwText = textConvert(tts_text);
 		 return TextToBuffer(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
 	 }

 	 /**
 	  * This is the highlight twin of TextToBufferEXT, with the same argument mapping: flag becomes
 	  * bufferno and texttype is replaced by -1.
 	  */
 	 public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
 		 // The same cp936 conversion as the other wrappers; a failed conversion passes null into
 		 // the native highlight call.
 		 byte[] VwText = textConvert(tts_text);
 		 return TextToBufferHighlight(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
 	 }

 	 // Encodes the text as cp936; returns null if encoding fails
 	 static byte[] textConvert(String text) {
 		 // It starts as null, so any failure in getBytes leaves null as the result instead of a
 		 // partial array.
 		 byte[] VwText = null;
 		 try {
 			 // The charset is named by string, so an unsupported name throws
 			 // UnsupportedEncodingException. A null text throws NullPointerException here. Both
 			 // are caught below, and neither reaches the caller.
 			 VwText = text.getBytes("cp936");
 			 // This logs on every successful conversion, which means once per synthesis call made
 			 // through the EXT wrappers.
 			 Log.i("VWTEST", "convert Text for multibyte");
 		 } catch (Exception e) {
 			 // The failure is only printed; the method still returns normally, so callers see null
 			 // and not an exception.
 			 e.printStackTrace();
 		 }
 		 return VwText;
 	 }
}
