package kr.co.evvitia;

import android.util.Log;

/**
 * Java entry points to the native TTS engine: integer code tables plus static native calls, and
 * wrappers that add the byte form of the text.
 */
public class VIOLETA
{
	static {
		// specific library name
		System.loadLibrary("vt_violeta_h16_8");
	}

	// For text format
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;  // Text file only use tts engine
	public static int VT_TEXT_FMT_JEITA      = 4;  // Japanese Electrics and Information Technology Association format: for Japanese usage


	/*****************
	 * Error Codes *
	 *****************/
	// LOADTTS() error code
	public static int VT_LOADTTS_SUCCESS                 = 0;  //정상입니다.
	public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH   = 1;  //DB파일들의 경로가 다릅니다.
	public static int VT_LOADTTS_ERROR_TTS_STRUCTURE     = 2;  //TTS DB 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_TAGGER            = 3;  //태거 파일이 없습니다.
	public static int VT_LOADTTS_ERROR_BREAK_INDEX       = 4;  //브레이크 DB 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_TPP_DICT          = 5;  //사전 파일이 없습니다.
	public static int VT_LOADTTS_ERROR_TABLE             = 6;  //테이블 파일이 없습니다.
	public static int VT_LOADTTS_ERROR_UNIT_INDEX        = 7;  //유닛 DB 내부 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_PROSODY_DB        = 8;  //프로소디 DB 내부 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_PCM_DB            = 9;  //PCM DB 내부 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_PM_DB             = 10; //PM DB 내부 파일들이 없습니다.
	public static int VT_LOADTTS_ERROR_UNKNOWN           = 11; //알 수 없는 오류입니다.


	// LOADUserDict(int, String) return code
	public static int VT_LOAD_USERDICT_SUCCESS              = 1;   // 적용이 완료되었습니다.
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;  // 사용자 사전 인덱스가 올바르지 않습니다.
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY     = -2;  // 사용자 사전 인덱스가 이미 사용중입니다.
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL      = -3;  // 적용 실패
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN        = -4;  // 알수없는 오류


	// UNLOADUserDict(int) return code
	public static int VT_UNLOAD_USERDICT_SUCCESS            = 1;
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX   = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX= -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;


	// TextToFileEXT() return code
	public static int VT_FILE_API_SUCCESS              = 1;
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD  = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT      = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT     = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED  = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN  = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN        = -7;

	// File Format for TextToFileEXT()
	// PCM is only support mono-channel
	public static int VT_FILE_API_FMT_S16PCM      = 0;  // PCM File - Signed 16bit LSB
	public static int VT_FILE_API_FMT_ALAW        = 1;  // aLaw File
	public static int VT_FILE_API_FMT_MULAW       = 2;  // muLaw File
	public static int VT_FILE_API_FMT_DADPCM      = 3;  // dADPCM File
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;  // RIFF WAVE - Signed 16bit LSB (PCM)
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;  // RIFF WAVE - unsigned 8bit (PCM)
	/**
	 * The codes skip 6, so do not treat the formats as one unbroken range.
	 */
	public static int VT_FILE_API_FMT_ALAW_WAVE   = 7;  // RIFF WAVE - aLaw
	public static int VT_FILE_API_FMT_MULAW_WAVE  = 8;  // RIFF WAVE - muLaw
	public static int VT_FILE_API_FMT_MULAW_AU    = 9;  // AU file - muLaw


	// constant variables for buffer format
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;  // 16bit linear PCM(signed)
	public static int VT_BUFFER_API_FMT_ALAW   = VT_FILE_API_FMT_ALAW;    // A-Law
	public static int VT_BUFFER_API_FMT_MULAW  = VT_FILE_API_FMT_MULAW;   // Mu-Law
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;  // Dialogic ADPCM

	// constant variables for buffer return
	public static int VT_BUFFER_API_PROCESSING = 0;
	public static int VT_BUFFER_API_DONE       = 1;


	// Common error codes of the buffer API
	public static int VT_BUFFER_API_ERROR_INVALID_FORMAT     = -1;
	public static int VT_BUFFER_API_ERROR_CREATE_THREAD      = -2;
	public static int VT_BUFFER_API_ERROR_NULL_TEXT          = -3;
	public static int VT_BUFFER_API_ERROR_EMPTY_TEXT         = -4;
	public static int VT_BUFFER_API_ERROR_NULL_BUFFER        = -5;
	public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED      = -6;

	// Error Code for TextToBufferRTN()
	public static int VT_BUFFER_API_ERROR_THREAD_BUSY        = -7;
	public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
	public static int VT_BUFFER_API_ERROR_UNKNOWN            = -9;


	// Return of GetTTSInfo()
	public static int VT_INFO_SUCCESS                   = 0;
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST       = 2;
	public static int VT_INFO_ERROR_NULL_VALUE            = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE    = 4;
	public static int VT_INFO_ERROR_UNKNOWN               = 5;

	// definition of request for GetTTSInfo()
	public static int VT_BUILD_DATE        = 0;  // Build 날짜만 가지고 옵니다.
	public static int VT_VERIFY_CODE       = 1;  // DB 인증코드가 있으면 가지고 옵니다.
	public static int VT_MAX_CHANNEL       = 2;  // DB 채널수가 있으면 가지고 옵니다.
	public static int VT_DB_DIRECTORY      = 3;  // DB 디렉토리 정보가 있으면 가지고 옵니다.
	public static int VT_LOAD_SUCCESS_CODE = 4;  // Load 성공 코드가 있으면 가지고 옵니다.
	public static int VT_MAX_SPEAKER       = 5;  // 최대 스피커가 있으면 가지고 옵니다.
	public static int VT_DEF_SPEAKER       = 6;  // 기본 스피커 정보가 있으면 가지고 옵니다.
	public static int VT_CODEPAGE          = 7;  // 코드페이지 정보가 있으면 가지고 옵니다.
	public static int VT_DB_ACCESS_MODE    = 8;  // DB 억세스 모드가 있으면 가지고 옵니다.
	public static int VT_FIXED_POINT_SUPPORT = 9;  // 고정-소수점 지원이 있으면 가지고 옵니다.
	public static int VT_SAMPLING_FREQUENCY  = 10; // 합성 주파수 정보가 있으면 가지고 옵니다.
	public static int VT_MAX_PITCH_RATE      = 11; // 최대 피치율 정보가 있으면 가지고 옵니다.
	public static int VT_DEF_PITCH_RATE      = 12; // 기본 피치율 정보가 있으면 가지고 옵니다.
	public static int VT_MIN_PITCH_RATE      = 13; // 최소 피치율 정보가 있으면 가지고 옵니다.
	public static int VT_MAX_SPEED_RATE      = 14; // 최대 속도율 정보가 있으면 가지고 옵니다.
	public static int VT_DEF_SPEED_RATE      = 15; // 기본 속도율 정보가 있으면 가지고 옵니다.
	public static int VT_MIN_SPEED_RATE      = 16; // 최소 속도율 정보가 있으면 가지고 옵니다.
	public static int VT_MAX_VOLUME          = 17; // 최대 음량 크기 정보가 있으면 가지고 옵니다.
	public static int VT_DEF_VOLUME          = 18; // 기본 음량 크기 정보가 있으면 가지고 옵니다.
	public static int VT_MIN_VOLUME          = 19; // 최소 음량 크기 정보가 있으면 가지고 옵니다.
	public static int VT_MAX_SENT_PAUSE      = 20; // 최대 문장 쉼 구간이 있으면 가지고 옵니다.
	public static int VT_DEF_SENT_PAUSE      = 21; // 기본 문장 쉼 구간이 있으면 가지고 옵니다.
	public static int VT_MIN_SENT_PAUSE      = 22; // 최소 문장 쉼 구간이 있으면 가지고 옵니다.
	public static int VT_DB_BUILD_DATE       = 23;
	public static int VT_MAX_COMMA_PAUSE     = 24;
	public static int VT_DEF_COMMA_PAUSE     = 25;
	public static int VT_MIN_COMMA_PAUSE     = 26;
	public static int VT_MAX_SYMBOL_OPEN_PAUSE  = 27;
	public static int VT_DEF_SYMBOL_OPEN_PAUSE  = 28;
	public static int VT_MIN_SYMBOL_OPEN_PAUSE  = 29;
	public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
	public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
	public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;

	// Return of CheckLicense()
	public static int VT_CHECKLICENSE_SUCCESS           = 0;
	public static int VT_CHECKLICENSE_ERROR_NOTEXIST          = -1;
	public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT     = -2;
	public static int VT_CHECKLICENSE_ERROR_EXPIREDATE        = -3;
	public static int VT_CHECKLICENSE_ERROR_HOSTID            = -4;
	public static int VT_CHECKLICENSE_ERROR_OS                = -5;
	public static int VT_CHECKLICENSE_ERROR_LANG              = -6;
	public static int VT_CHECKLICENSE_ERROR_SPEAKER           = -7;
	public static int VT_CHECKLICENSE_ERROR_VERSION           = -8;
	public static int VT_CHECKLICENSE_ERROR_DBACCESS          = -9;
	public static int VT_CHECKLICENSE_ERROR_SAMPLING          = -10;
	public static int VT_CHECKLICENSE_ERROR_DBSIZE            = -11;


	/*****************
	 * JNI Methods   *
	 *****************/
	public static native int LOADTTS(final String vcfFilePath, final byte[] encodelicenseKey);
	public static native int LOADTTSEXT(final String vcfFilePath, final byte[] encodelicenseKey);
	public static native void UNLOADTTS();
	public static native void SetParenthesisCharNumber(final int characterNumber);
	public static native void SetEmphasisFactor(final int factor);
	public static native void SetCommaPause(final int pause);
	public static native void SetPitchSpeedVolumePause(final int pitch, final int speed, final int volume, final int pause);

	/*****************
	 * JNI Methods   *
	 *****************/
	// Text to Buffer/File conversion
	public static native byte[] TextToBuffer(final int format, final String szText, final int flag, final int pitch, final int speed, 
			final int volume, final int pause, final int index, final int embed, final byte[] bytes);
	public static native byte[] TextToBufferHighlight(final int format, final String szText, final int flag, final int pitch, final int speed,  
			final int volume, final int pause, final int index, final int embed, final byte[] bytes);
	public static native int TextToFile(final int format, final String szText, final String szFileName, final int pitch, final int speed,
			final int volume, final int pause, final int index, final int embed, final byte[] bytes);
	// Real time synthesis version
	public static native int TextToBufferRTN();
	public static native int TextToBufferHighlightRTN();	
	// User dict load
	public static native int LOADUserDict(final int index,final String szDictFile);
	public static native int UNLOADUserDict(final int index);
	// Utils
	public static native int CheckLicense(final byte[] encodelicenseKey);
	public static native String GetTTSInfo(final int nType);
	public static native int GetDBSize();
	
	public static native String GetVersion();

	/*****************
	 * Utils Methods *
	 *****************/
	// The last parameter is ignored; -1 is always passed to the native call
	public static int TextToFileEXT(final int nFormat, final String szText, final String szFileName,  
			final int pitch, final int speed, final int volume, final int pause, 
			final int dictIndex, final int textType) {
		// The native call gets both the original String and its encoded bytes.
		byte[] VwText = textConvert(szText);
		// The embed argument is fixed at -1 here.
		return TextToFile(nFormat, szText, szFileName, pitch, speed, volume, pause, dictIndex, -1, VwText);
	}

	public static byte[] TextToBufferEXT(final int nFormat, final String szText, final int flag,   
			final int pitch, final int speed, final int volume, final int pause, 
			final int dictIndex, final int textType) {
		// Same conversion and fixed embed value as TextToFileEXT, but the result comes back as
		// bytes instead of going to a file.
		byte[] VwText = textConvert(szText);
		return TextToBuffer(nFormat, szText, flag, pitch, speed, volume, pause, dictIndex, -1, VwText);
	}

	public static byte[] TextToBufferHighlightEXT(final int nFormat, final String szText, final int flag,   
			final int pitch, final int speed, final int volume, final int pause, 
			final int dictIndex, final int textType) {
		// Same as TextToBufferEXT, using the highlight variant of the native call.
		byte[] VwText = textConvert(szText);
		return TextToBufferHighlight(nFormat, szText, flag, pitch, speed, volume, pause, dictIndex, -1, VwText);
	}
	
	/**
	 * Encodes the text as windows-1252. Characters that this charset cannot represent are replaced
	 * by the charset's replacement byte, so non-Latin text loses information here.
	 */
	static byte[] textConvert(final String text) {
		byte[] VwText = null;
		// A null text throws NullPointerException inside this try block. An unsupported charset
		// name throws UnsupportedEncodingException. Both are caught, and the method then returns
		// null instead of throwing.
		try {
			VwText = text.getBytes("windows-1252");
			Log.i("VWTEST", "convert Text for multibyte");
		}
		catch (Exception e) {
			// Only the stack trace is printed. The caller receives null and passes it on to the
			// native call.
			e.printStackTrace();
		}
		return VwText;
	}
	
	public static String highlightMessage;
}
