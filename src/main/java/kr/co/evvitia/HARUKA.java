/*
 * Java front end to a native text-to-speech engine, loaded from a shared library when the class is
 * first initialized. Most members are either `native` entry points or public static int codes for
 * results, audio formats and info requests. The three EXT methods add one Java step: each encodes
 * the text with `textConvert` and hands both the original String and the encoded bytes to the
 * matching native call, passing -1 as the code page. All state is static, so every caller in the
 * process shares one binding.
 */
package kr.co.evvitia;

import android.util.Log;

public class HARUKA {
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0x00000000;
	public static int VT_TEXT_FMT_JEITA = 0x00000004;

	public static String highlightMessage;

	/**
	 * Each native method here is static and is bound against the library loaded by the static
	 * block at the end of the class. Class initialization runs that block before any of these
	 * methods can be reached.
	 */
	public static native String GetVersion();

	public static native int LOADTTSEXT(String dbPath, byte[] license);

	public static native int LOADTTS(String dbPath, byte[] license);

	public static native int LOADUserDict(int dictIndex, String dictPath);

	public static native void SetParenthesisCharNumber(int value);

	public static native void SetEmphasisFactor(int value);

	public static native void SetPitchSpeedVolumePause(int pitch, int speed, int vol, int pause);

	public static native void SetCommaPause(int value);

	public static native byte[] TextToBufferHighlight(int fmt, String text, int flag, int pitch, int speed, int volume,
			int pause, int dictIndex, int codePage, byte[] convertedText);

	public static native byte[] TextToBuffer(int fmt, String text, int flag, int pitch, int speed, int volume, int pause,
			int dictIndex, int codePage, byte[] convertedText);

	public static native int GetDBSize();

	public static native String GetTTSInfo(int request);

	public static native void UNLOADTTS();

	public static native int UNLOADUserDict(int dictIndex);

	public static native int TextToFile(int fmt, String text, String outFilePath, int pitch, int speed, int volume,
			int pause, int dictIndex, int codePage, byte[] convertedText);

	public static native int CheckLicense(byte[] license);

	public static native int TextToBufferHighlightRTN();

	public static native int TextToBufferRTN();

	// -----------------------------------------------------------------------
	// LoadTTS_Error
	// -----------------------------------------------------------------------
	// TTS 데이터를 로드하기위해 사용되는 함수
	// -----------------------------------------------------------------------
	public static int VT_LOADTTS_SUCCESS = 0;
	/**
	 * Success is 0 and each failure code in this group is positive. The user-dictionary, file,
	 * buffer and license groups below use negative failures instead, so compare a result against
	 * `VT_LOADTTS_SUCCESS` rather than testing its sign.
	 */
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

	// -----------------------------------------------------------------------
	// LoadUserDict_Error
	// -----------------------------------------------------------------------
	// 사용자 사전을 로드하기 위해 사용되는 함수
	// -----------------------------------------------------------------------
	public static int VT_LOAD_USERDICT_SUCCESS = 1;
	/**
	 * Success is 1 here, not 0, so a check such as `result == 0` would treat a successful load as
	 * a failure.
	 */
	public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
	public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
	public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
	public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

	// -----------------------------------------------------------------------
	// UnloadUserDict_Error
	// -----------------------------------------------------------------------
	// 사용자 사전을 Unload하기 위해 사용되는 함수
	// -----------------------------------------------------------------------
	public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
	/**
	 * Same convention as the load group: 1 means success and the failures run from -1 down to -3.
	 */
	public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
	public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
	public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

	// -----------------------------------------------------------------------
	// FileAPI_Error
	// -----------------------------------------------------------------------
	// 텍스터 데이터를 파일로 변환하기 위해 사용되는 함수
	// -----------------------------------------------------------------------
	public static int VT_FILE_API_SUCCESS = 1;
	/**
	 * Success is 1 and the failures run from -1 to -7. `TextToFileEXT` returns the native result
	 * unchanged, so its callers compare against these values.
	 */
	public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
	public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
	public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
	public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
	public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
	public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	public static int VT_FILE_API_ERROR_UNKNOWN = -7;

	// -----------------------------------------------------------------------
	// FileAPI_Format
	// -----------------------------------------------------------------------
	// 음성신호의 지원 포멧들
	// -----------------------------------------------------------------------
	public static int VT_FILE_API_FMT_S16PCM = 0x00000000;
	/**
	 * The values skip 6, so format codes are not a dense range and a loop from 0 to 9 would
	 * include a value that has no constant.
	 */
	public static int VT_FILE_API_FMT_ALAW = 0x00000001;
	public static int VT_FILE_API_FMT_MULAW = 0x00000002;
	public static int VT_FILE_API_FMT_DADPCM = 0x00000003;
	public static int VT_FILE_API_FMT_S16PCM_WAVE = 0x00000004;
	public static int VT_FILE_API_FMT_U08PCM_WAVE = 0x00000005;
	public static int VT_FILE_API_FMT_ALAW_WAVE = 0x00000007;
	public static int VT_FILE_API_FMT_MULAW_WAVE = 0x00000008;
	public static int VT_FILE_API_FMT_MULAW_AU = 0x00000009;

	// -----------------------------------------------------------------------
	// BufferAPI_Format = FileAPI_Format
	// -----------------------------------------------------------------------
	public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
	/**
	 * Only the first four file formats (0 to 3) get buffer aliases. The WAVE and AU variants,
	 * values 4 and above, have no buffer counterpart in this class.
	 */
	public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
	public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
	public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

	// -----------------------------------------------------------------------
	// BufferAPI_State
	// -----------------------------------------------------------------------
	// BufferAPI를 이용해서 음성 데이터를 생성했을 때 나올 수 있는 상태값
	// -----------------------------------------------------------------------
	public static int VT_BUFFER_API_PROCESSING = 0;
	/**
	 * In this group 0 and 1 are both non-negative, and only negative values are errors. A caller
	 * must treat 0 as "still processing", not as success or failure.
	 */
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

	// -----------------------------------------------------------------------
	// InfoAPI_Error
	// -----------------------------------------------------------------------
	// string 형태의 값을 얻고자 할 때 사용하는 함수
	// -----------------------------------------------------------------------
	public static int VT_INFO_SUCCESS = 0;
	/**
	 * Like the engine-load group, success is 0 and failures are positive.
	 */
	public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
	public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
	public static int VT_INFO_ERROR_NULL_VALUE = 3;
	public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
	public static int VT_INFO_ERROR_UNKNOWN = 5;

	// -----------------------------------------------------------------------
	// InfoAPI_Request
	// -----------------------------------------------------------------------
	// TTS에서 얻을 수 있는 pointer형태의 값
	// -----------------------------------------------------------------------
	public static int VT_BUILD_DATE = 0;
	/**
	 * The request numbers here (0 to 9) and those in the next group (10 to 32) form one gapless
	 * sequence with no overlaps. A single int argument can therefore name any request from either
	 * group.
	 */
	public static int VT_VERIFY_CODE = 1;
	public static int VT_MAX_CHANNEL = 2;
	public static int VT_DB_DIRECTORY = 3;
	public static int VT_LOAD_SUCCESS_CODE = 4;
	public static int VT_MAX_SPEAKER = 5;
	public static int VT_DEF_SPEAKER = 6;
	public static int VT_CODEPAGE = 7;
	public static int VT_DB_ACCESS_MODE = 8;
	public static int VT_FIXED_POINT_SUPPORT = 9;

	// -----------------------------------------------------------------------
	// tts_info_request
	// -----------------------------------------------------------------------
	// TTS에서 얻을 수 있는 int형태의 값
	// -----------------------------------------------------------------------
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

	// -----------------------------------------------------------------------
	// CheckLicense_Error
	// -----------------------------------------------------------------------
	// TTS 동작을 위한 라이센스 상태를 확인하기 위해 사용되는 함수
	// -----------------------------------------------------------------------
	public static int VT_CHECKLICENSE_SUCCESS = 0;
	/**
	 * Success is 0 and the failures run from -1 to -11.
	 */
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

	/**
	 * Converts the text once, then passes both the String and its encoded bytes to `TextToFile`,
	 * with -1 as the native code-page argument. If encoding failed, `VwText` is null and is still
	 * passed on. The return value is the native result, to be read against the `VT_FILE_API_*`
	 * codes.
	 */
	public static int TextToFileEXT(int Fmt, String TtsText, String OutFilePath, int PitchRate, int SpeedRate,
			int VolumeRate, int PauseRate, int wDicType, int codePage) {

		byte[] VwText = textConvert(TtsText);

		return TextToFile(Fmt, TtsText, OutFilePath, PitchRate, SpeedRate, VolumeRate, PauseRate, wDicType, -1, VwText);
	}

	/**
	 * Same conversion path as `TextToFileEXT`, but it returns whatever byte array the native
	 * `TextToBuffer` produces, with no Java-side check.
	 */
	public static byte[] TextToBufferEXT(int Fmt, String TtsText, int flag, int PitchRate, int SpeedRate,
			int VolumeRate, int PauseRate, int wDicType, int codePage) {

		byte[] VwText = textConvert(TtsText);

		byte[] AudioBuff = TextToBuffer(Fmt, TtsText, flag, PitchRate, SpeedRate, VolumeRate, PauseRate, wDicType, -1,
				VwText);

		return AudioBuff;
	}

	/**
	 * Identical to `TextToBufferEXT` except that it calls the native highlight entry point. The
	 * Java side does no extra work for highlighting.
	 */
	public static byte[] TextToBufferHighlightEXT(int Fmt, String TtsText, int flag, int PitchRate, int SpeedRate,
			int VolumeRate, int PauseRate, int wDicType, int codePage) {

		byte[] VwText = textConvert(TtsText);

		byte[] AudioBuff = TextToBufferHighlight(Fmt, TtsText, flag, PitchRate, SpeedRate, VolumeRate, PauseRate,
				wDicType, -1, VwText);

		return AudioBuff;
	}

	// Encodes the text as Shift_JIS (MS932) for the native engine; null on failure
	static byte[] textConvert(String TtsText) {
		// Starting from null means the catch path falls through to return null without any extra
		// branch.
		byte[] VwText = null;

		try {
			// `getBytes` with a charset name replaces characters it cannot map instead of
			// throwing. The exceptions that reach the catch are therefore a null `TtsText`
			// (NullPointerException) or an unsupported charset name
			// (UnsupportedEncodingException). For example, "A" encodes to the single byte 0x41,
			// while a hiragana character encodes to two bytes.
			VwText = TtsText.getBytes("MS932");
			// Runs on every successful conversion, so each EXT call writes one info line under the
			// tag VWTEST.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// The exception is only printed and never rethrown. The caller sees nothing but the
			// null return and must handle it.
			e.printStackTrace();
		}

		return VwText;

	}

	static {
		// On Android this name resolves to libvt_haruka_h16_8.so. If loading fails, the
		// UnsatisfiedLinkError escapes class initialization and the class becomes unusable, so
		// later uses throw NoClassDefFoundError.
		System.loadLibrary("vt_haruka_h16_8");
	}

}
