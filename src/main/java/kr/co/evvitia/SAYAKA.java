package kr.co.evvitia;

import android.util.Log;

public class SAYAKA {

    static {
        // Loads the native engine when the class is first initialised, so every native method
        // below can bind. If the library is missing from the APK, the first touch of SAYAKA fails
        // with an UnsatisfiedLinkError rather than failing at a later call.
        System.loadLibrary("vt_sayaka_h16_8");

    }
    /// Returns the TTS library version
    ///
    /// The library version consists of two numbers.
    /// The first one is major version number.
    //  The second one is minor version number.
    ///
    /// - Returns: The library version information
    public static native String GetVersion();
    /// Loads the TTS data and prerequisite library
    ///
    /// The TTS data must be installed before being loaded into memory.
    /// Once you have obtained the correct license,
    //  use the TTS data and TTS library by calling this function.
    ///
    /// - Parameter path: The path of the TTS data
    //  - Parameter license: The license storage pointer
    ///
    /// - Returns: The result of the execution
    //      [return value: description]
    //      VT_LOADTTS_SUCCESS: The execution was successful.
    //      VT_LOADTTS_ERROR_CONFLICT_DBPATH: The function failed to open a file or set a file path.
    //      VT_LOADTTS_ERROR_TTS_STRUCTURE: The TTS data structure is not correct.
    //      VT_LOADTTS_ERROR_TAGGER: The function failed to load a tagger file.
    //      VT_LOADTTS_ERROR_BREAK_INDEX: The function failed to load a break index file.
    //      VT_LOADTTS_ERROR_TPP_DICT: The function failed to load a tpp dictionary file.
    //      VT_LOADTTS_ERROR_TABLE: The function failed to load a table file.
    //      VT_LOADTTS_ERROR_UNIT_INDEX: The function failed to load a unit index file.
    //      VT_LOADTTS_ERROR_PROSODY_DB: The function failed to load a prosody DB.
    //      VT_LOADTTS_ERROR_PCM_DB: The function failed to load a PCM signal DB.
    //      VT_LOADTTS_ERROR_PM_DB: The function failed to load a pitch mark DB.
    public static native int LOADTTS(String path, byte[] license);

    public static native int LOADTTSEXT(String path ,byte[] License);

    /// Unloads the TTS data, which was loaded into memory
    public static native void UNLOADTTS();

    /// Loads the user dictionary
    ///
    /// The user dictionary must be installed before being loaded into memory.
    ///
    /// - Parameter index: The dictionary index (0~1)
    //  - Parameter path: The path of the user dictionary
    ///
    /// - Returns: The result of the execution
    //      [return value: description]
    //      VT_LOAD_USERDICT_SUCCESS: The execution was successful.
    //      VT_LOAD_USERDICT_ERROR_INVALID_INDEX: The function failed to load the user dictionary because of an invalid index.
    //      VT_LOAD_USERDICT_ERROR_INDEX_BUSY: The function failed to load the user dictionary because it was already loaded on the index.
    //      VT_LOAD_USERDICT_ERROR_LOAD_FAIL: An error occurred while loading the user dictionary.
    public static native int LOADUserDict(int index, String path);

    /// Unloads the user dictionary, which was loaded into memory
    ///
    /// - Parameter index: The user dictionary index (0~1)
    ///
    /// - Returns: The result of the execution
    //      [return value: description]
    //      VT_UNLOAD_USERDICT_SUCCESS: The execution was successful.
    //      VT_UNLOAD_USERDICT_ERROR_NULL_INDEX: The function failed to unload the user dictionary because it was not loaded.
    //      VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX: The function failed to unload the user dictionary because of an invalid index.
    public static native int UNLOADUserDict(int index);

    /// Sets the pitch, speed, volume, and pause of a voice for the next text-to-speech only for the text without the <PITCH>, <SPEED>, <VOLUME> or <PAUSE> tag
    ///
    /// - Parameter pitch: The pitch level (-4~4)
    //  - Parameter speed: The speed level (-4~4)
    //  - Parameter volume: The volume level (-6~6)
    //  - Parameter pause: The comma pause manipulation level (0~4)
    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);

    /// Sets the comma pause time of a voice for the next text-to-speech
    ///
    /// - Parameter pause: The comma pause time (ms)
    public static native void SetCommaPause(int pause);

    /// Sets the emphasis factor of a voice
    ///
    /// - Parameter factor: The emphasis factor (1~9)
    public static native void SetEmphasisFactor(int factor);

    /// Sets the process for paired parentheses
    ///
    /// - Parameter number: The number of characters to be ignored between a pair of parentheses (1~100)
    public static native void SetParenthesisCharNumber(int number);

    /// Converts a text into speech
    ///
    /// - Parameter fmt: The direction, bit depth and sample type for speech
    //        [value: description]
    //        VT_FILE_API_FMT_S16PCM: The buffer output of 16-bit linear PCM data at the same sampling rate with the database
    //        VT_FILE_API_FMT_ALAW: The buffer output of ITU-T A-law companded 8-bit PCM data at a 8-kHz sampling rate
    //        VT_FILE_API_FMT_MULAW: The buffer output of ITU-T mu-law companded 8-bit PCM, at a 8-kHz sampling rate
    //        VT_FILE_API_FMT_DADPCM: The buffer output of differential adaptive PCM (ADPCM) data, which has 4:1 compression rate compared to the 16-bit PCM data
    //        VT_FILE_API_FMT_S16PCM_WAVE: The file output of 16-bit linear PCM data at the same sampling rate with the database
    //        VT_FILE_API_FMT_U08PCM_WAVE: The file output of unsigned char 8-bit PCM data at the same sampling rate with the database
    //        VT_FILE_API_FMT_ALAW_WAVE: The file output of ITU-T A-law companded 8-bit PCM data at a 8-kHz sampling rate
    //        VT_FILE_API_FMT_MULAW_WAVE: The file output of ITU-T mu-law companded 8-bit PCM data at a 8-kHz sampling rate
    //        VT_FILE_API_FMT_MULAW_AU: The file output of ITU-T mu-law companded 8-bit PCM data at a 8-kHz sampling rate to SUN native AU file format
    //  - Parameter text: The text to speak
    //  - Parameter filename: The full path of a sound file to be saved
    //  - Parameter pitch: The pitch level (-4~4)
    //  - Parameter speed: The speed level (-4~4)
    //  - Parameter volume: The volume level (-6~6)
    //  - Parameter pause: The comma pause manipulation level (0~4)
    //  - Parameter nChanIdx: The channel index (0)
    //  - Parameter nParenthesisCharNumber: The number of characters to be ignored between a pair of parentheses (1~100)
    //  - Parameter aCmc: The text as a byte array (used for multibyte text)
    ///
    /// - Returns:The result of the execution
    //      [return value: description]
    //      VT_FILE_API_SUCCESS: The text was converted into a speech successfully.
    //      VT_FILE_API_ERROR_INVALID_FORMAT: The setting of the sound file fails.
    //      VT_FILE_API_ERROR_CREATE_THREAD: The creation of threads is failed.
    //      VT_FILE_API_ERROR_NULL_TEXT: A pointer to the NULL text is given.
    //      VT_FILE_API_ERROR_EMPTY_TEXT: Empty text is given.
    //      VT_FILE_API_ERROR_DB_NOT_LOADED: The function was called before a TTS engine is initialized and TTS data are loaded into memory.
    //      VT_FILE_API_ERROR_OUT_FILE_OPEN: Failed to open the file to be saved.
    //      VT_FILE_API_ERROR_UNKNOWN: An unknown error was occurred.
    public static native int TextToFile(int fmt, String text, String filename, int pitch,int speed,int volume,int pause, int nChanIdx,int nParenthesisCharNumber,byte[] aCmc);

    /// Converts a text into speech
    ///
    /// - Parameter fmt: The direction, bit depth and sample type for speech
    //        [value: description]
    //        VT_BUFFER_API_FMT_S16PCM: The buffer output of 16-bit linear PCM data at the same sampling rate with the database
    //        VT_BUFFER_API_FMT_ALAW: The buffer output of ITU-T A-law companded 8-bit PCM data at a 8-kHz sampling rate
    //        VT_BUFFER_API_FMT_MULAW: The buffer output of ITU-T mu-law companded 8-bit PCM, at a 8-kHz sampling rate
    //        VT_BUFFER_API_FMT_DADPCM: The buffer output of differential adaptive PCM (ADPCM) data, which has 4:1 compression rate compared to the 16-bit PCM data
    //  - Parameter text: The text to speak
    //  - Parameter bufSize: The vocoding buffer size (byte)
    //  - Parameter pitch: The pitch level (-4~4)
    //  - Parameter speed: The speed level (-4~4)
    //  - Parameter volume: The volume level (-6~6)
    //  - Parameter pause: The comma pause manipulation level (0~4)
    //  - Parameter nChanIdx: The channel index (0)
    //  - Parameter nParenthesisCharNumber: The number of characters to be ignored between a pair of parentheses (1~100)
    //  - Parameter aCmc: The text as a byte array (used for multibyte text)
    ///
    /// - Returns: The result of the execution
    public static native byte[] TextToBuffer(int fmt, String text,int bufSize, int pitch,int speed,int volume,int pause, int nChanIdx,int nParenthesisCharNumber,byte[] aCmc);

    /// Converts a text into speech with the highlight information
    ///
    /// The highlight information provides the sentence and word information of a text.
    ///
    /// - Parameter fmt: The direction, bit depth and sample type for speech
    //        [value: description]
    //        VT_BUFFER_API_FMT_S16PCM: The buffer output of 16-bit linear PCM data at the same sampling rate with the database
    //        VT_BUFFER_API_FMT_ALAW: The buffer output of ITU-T A-law companded 8-bit PCM data at a 8-kHz sampling rate
    //        VT_BUFFER_API_FMT_MULAW: The buffer output of ITU-T mu-law companded 8-bit PCM, at a 8-kHz sampling rate
    //        VT_BUFFER_API_FMT_DADPCM: The buffer output of differential adaptive PCM (ADPCM) data, which has 4:1 compression rate compared to the 16-bit PCM data
    //  - Parameter text: The text to speak
    //  - Parameter bufSize: The vocoding buffer size (byte)
    //  - Parameter pitch: The pitch level (-4~4)
    //  - Parameter speed: The speed level  (-4~4)
    //  - Parameter volume: The volume level  (-6~6)
    //  - Parameter pause: The comma pause manipulation level  (0~4)
    //  - Parameter nChanIdx: The channel index (0)
    //  - Parameter nParenthesisCharNumber: The number of characters to be ignored between a pair of parentheses (1~100)
    //  - Parameter aCmc: The text as a byte array (used for multibyte text)
    ///
    /// - Returns:The result of the execution
    public static native byte[] TextToBufferHighlight(int fmt,String text,int bufSize, int pitch,int speed,int volume,int pause, int nChanIdx,int nParenthesisCharNumber,byte[] aCmc);

    /// Returns the return code of the TextToBuffer function
    public static native int TextToBufferRTN();


    /// Returns the return code of the TextToBufferHighlight function
    ///
    /// - Returns:The return value of the TextToBufferHighlight function is returned as shown below:
    //      the number of sentences the text contains so far: If the buffer processing is not completed
    //      VT_BUFFER_API_PROCESSING: If the buffer processing is not started yet
    //      VT_BUFFER_API_DONE: If the buffer processing is completed successfully
    //      VT_BUFFER_API_ERROR_NULL_BUFFER: An error was occurred because pTTS is a NULL pointer
    //      VT_BUFFER_API_ERROR_THREAD_BUSY: An error was occurred the previous buffer processing is not completed
    //      VT_BUFFER_API_ERROR_ABNORMAL_CONDITION: An error was occurred during buffer processing
    public static native int TextToBufferHighlightRTN();

    /**
     * Returns the size of the loaded voice DB as an int.
     */
    public static native int GetDBSize();
    /**
     * nType takes one of the request constants VT_BUILD_DATE through VT_MIN_SYMBOL_CLOSE_PAUSE.
     */
    public static native String GetTTSInfo(int nType);
    /**
     * Result is one of the VT_CHECKLICENSE_* values, with 0 meaning success.
     */
    public static native int CheckLicense(byte[] aLicense);

    /**
     * Sends the text twice: as a Java String and as MS932 bytes from textConvert. If that encoding
     * fails, the byte argument is null while the String is still passed. The texttype argument is
     * accepted but never forwarded.
     */
    public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch,int speed,int volume,int pause, int dictidx,int texttype) {
        byte[] VwText = null;
        VwText = textConvert(tts_text);

        // Passes dictidx in the nChanIdx position and a fixed -1 for nParenthesisCharNumber, so
        // callers of this wrapper cannot choose the parenthesis setting.
        return TextToFile(fmt, tts_text, filename, pitch,speed,volume,pause, dictidx,-1,VwText);
    }

    /**
     * Same forwarding as TextToFileEXT, except that flag is passed as the bufSize argument of
     * TextToBuffer. A caller choosing flag is therefore choosing the vocoding buffer size in
     * bytes.
     */
    public static byte[] TextToBufferEXT(int fmt, String tts_text,int flag, int pitch,int speed,int volume,int pause, int dictidx,int texttype) {
        byte[] VwText = null;
        VwText = textConvert(tts_text);

        // The result code is not returned here. Read it afterwards with TextToBufferRTN.
        return TextToBuffer(fmt, tts_text, flag, pitch,speed,volume,pause, dictidx,-1,VwText);
    }

    /**
     * Same forwarding as TextToBufferEXT. Afterwards, read the progress or error code with
     * TextToBufferHighlightRTN.
     */
    public static byte[] TextToBufferHighlightEXT(int fmt,String tts_text,int flag, int pitch,int speed,int volume,int pause, int dictidx,int texttype) {
        byte[] VwText = null;
        VwText = textConvert(tts_text);

        return TextToBufferHighlight(fmt, tts_text, flag, pitch,speed,volume,pause, dictidx,-1,VwText);
    }

    // Encodes the text as MS932 for multibyte input; null if encoding fails
    static byte[] textConvert(String text) {
        // Stays null if encoding throws, so callers must accept a null byte array.
        byte[] VwText = null;

        // Because the catch takes any Exception, a null text (NullPointerException) also ends here
        // and yields null instead of propagating.
        try {
            // MS932 is the Windows Japanese code page. Characters it cannot represent are replaced
            // by String.getBytes rather than raising an error, so the bytes can differ from the
            // String sent alongside them.
            VwText = text.getBytes("MS932");

            // Logs at info level on every successful conversion, once per synthesis call.
            Log.i("VWTEST", "convert Text for multibyte");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return VwText;
    }

    /// 일반 텍스트
    public static int VT_TEXT_FMT_PLAIN_TEXT = 0;

    /// JEITA 명령어
    public static int VT_TEXT_FMT_JEITA = 4;

    ///< TTS 데이터를 성공적으로 읽었습니다.
    public static int VT_LOADTTS_SUCCESS = 0;
    ///< 사용자 언어 라이브러리를 로딩하던 중 오류가 발생하였습니다. <p>> 사용자 언어 데이터의 위치 또는 이름이 잘못 지정된 경우
    public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
    ///< 데이터의 위치 또는 이름이 잘못 지정된 경우
    public static int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
    ///< 형태소 분석 바이너리 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_TAGGER = 3;
    ///< 운율 분석 바이너리 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_BREAK_INDEX = 4;
    ///< TPP용 음소 사전 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_TPP_DICT = 5;
    /**
     * Return codes from LOADTTS use 0 for success and positive numbers for failures, the opposite
     * sign convention from the user dictionary and file API codes below. Compare against the named
     * constant, not against zero or a sign.
     */
    public static int VT_LOADTTS_ERROR_TABLE = 6;
    ///< 음성 합성을 위한 unit index 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_UNIT_INDEX = 7;
    ///< 음성 합성을 위한 pitch 정보 바이너리 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_PROSODY_DB = 8;
    ///< 음성 합성을 위한 PCM 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_PCM_DB = 9;
    ///< 음성 합성을 위한 PM 데이터를 로딩하지 못했습니다.
    public static int VT_LOADTTS_ERROR_PM_DB = 10;
    /**
     * Returned for failures not covered by the specific codes above.
     */
    public static int VT_LOADTTS_ERROR_UNKNOWN = 11;



    /**
     * User dictionary loading uses 1 for success and negative values for errors, unlike LOADTTS,
     * where 0 is success.
     */
    public static int VT_LOAD_USERDICT_SUCCESS = 1;                   ///< 사용자 사전 로딩 성공
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;      ///< 유효하지 않은 사용자 사전 인덱스 입니다.
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;     ///< 해당 인덱스에 이미 로딩된 사용자 사전이 있습니다.
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;          ///< 사용자 사전 로딩 실패
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;            ///< 알 수 없는 에러발생

    /// Return values of UNLOADUserDict
    //        [return value: description]
    //        VT_UNLOAD_USERDICT_SUCCESS : The unloading of the user dictionary was successful
    //        VT_UNLOAD_USERDICT_ERROR_NULL_INDEX : The unloading of the user dictionary failed. There is no user dictionary at the given index.
    //        VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX : The given index value is invalid
    //        VT_UNLOAD_USERDICT_ERROR_UNKNOWN : An unknown error occurred
    public static int VT_UNLOAD_USERDICT_SUCCESS = 1;         ///< 사용자 사전 해제 성공
    /**
     * The same number means different things for load and unload. -1 here means no dictionary is
     * at the index, while -1 from LOADUserDict means an invalid index. Always compare against the
     * constant for the function that was called.
     */
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;       ///< 해제할 사용자 사전이 없습니다.
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;        ///< 유효하지 않은 사용자 사전 인덱스입니다.
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;          ///< 알 수 없는 에러


    /// 파일 변환 API 관련
    public static int VT_FILE_API_SUCCESS = 1;
    /**
     * File API errors are negative and success is 1, so a result greater than 0 means the file was
     * written.
     */
    public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
    /**
     * All constants in this class are public static but not final, so any code can reassign them.
     * They also cannot be used as switch case labels.
     */
    public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
    public static int VT_FILE_API_ERROR_UNKNOWN = -7;

    /**
     * Format codes for TextToFile. 0 to 3 are raw buffer formats, 4 and up produce a file
     * container. No constant is defined for 6, so the numbers are not contiguous.
     */
    public static int VT_FILE_API_FMT_S16PCM = 0;
    public static int VT_FILE_API_FMT_ALAW = 1;
    public static int VT_FILE_API_FMT_MULAW = 2;
    public static int VT_FILE_API_FMT_DADPCM = 3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
    public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
    public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
    public static int VT_FILE_API_FMT_MULAW_AU = 9;

    // buffer API fmt
    public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
    public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

    // buffer API return values
    public static int VT_BUFFER_API_PROCESSING = 0;
    public static int VT_BUFFER_API_DONE = 1;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT = -3;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
    /**
     * Numbers differ from the file API from -5 onward: here -5 is a null buffer, but in the file
     * API -5 is DB not loaded.
     */
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN = -9;

    /**
     * A public mutable static shared by all callers. Nothing in this class assigns it.
     */
    public static String highlightMessage;

    /// GetTTSInfo 결과값
    public static int VT_INFO_SUCCESS = 0;                    ///< GetTTSInfo 해당 정보를 리턴
    /**
     * Result codes for GetTTSInfo are small positive integers that overlap the request type
     * numbers below. Check which set a value belongs to before comparing it.
     */
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;///< 지원되지 않는 요청타입입니다.
    public static int VT_INFO_ERROR_INVALID_REQUEST = 2;      ///< 잘못된 요청입니다.
    public static int VT_INFO_ERROR_NULL_VALUE = 3;           ///< 요청한 해당정보가 존재하지 않습니다.
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;   ///< 전달받은 버퍼의 크기가 너무 작습니다.
    public static int VT_INFO_ERROR_UNKNOWN = 5;              ///< 알 수 없는 에러발생



    /**
     * Request type values for GetTTSInfo(nType), numbered 0 to 32 without gaps. Keep the numbering
     * unchanged, because each value selects a field in the engine.
     */
    public static int VT_BUILD_DATE = 0;
    public static int VT_VERIFY_CODE = 1;                     ///< 요청변수, 보안증명번호
    public static int VT_MAX_CHANNEL = 2;                     ///< 요청변수, 최대채널
    public static int VT_DB_DIRECTORY = 3;                    ///< 요청변수, DB폴더
    public static int VT_LOAD_SUCCESS_CODE = 4;               ///< 요청변수, 라이브러리 초기화 코드
    public static int VT_MAX_SPEAKER = 5;                     ///< 요청변수, 최대 발성자 수
    public static int VT_DEF_SPEAKER = 6;                     ///< 요청변수, 기본 발성자 index
    public static int VT_CODEPAGE = 7;                        ///< 요청변수, 코드페이지
    public static int VT_DB_ACCESS_MODE = 8;                  ///< 요청변수, DB접근폴더
    public static int VT_FIXED_POINT_SUPPORT = 9;             ///< 요청변수, fixed
    /**
     * MAX, DEF and MIN query triples are grouped in that order for pitch, speed, volume and each
     * pause kind. They can be used to clamp values before calling the setters.
     */
    public static int VT_SAMPLING_FREQUENCY = 10;             ///< 요청변수, 샘플링주파수
    public static int VT_MAX_PITCH_RATE = 11;                 ///< 요청변수, 최대 기본피치
    public static int VT_DEF_PITCH_RATE = 12;                 ///< 요청변수, 기본 기본피치
    public static int VT_MIN_PITCH_RATE = 13;                 ///< 요청변수, 최소 기본피치
    public static int VT_MAX_SPEED_RATE = 14;                 ///< 요청변수, 최대 말속도
    public static int VT_DEF_SPEED_RATE = 15;                 ///< 요청변수, 기본 말속도
    public static int VT_MIN_SPEED_RATE = 16;                 ///< 요청변수, 최소 말속도
    public static int VT_MAX_VOLUME = 17;                     ///< 요청변수, 최대 볼륨
    public static int VT_DEF_VOLUME = 18;                     ///< 요청변수, 기본 볼륨
    public static int VT_MIN_VOLUME = 19;                     ///< 요청변수, 최소 볼륨
    public static int VT_MAX_SENT_PAUSE = 20;                 ///< 요청변수, 최대 문장간휴지
    public static int VT_DEF_SENT_PAUSE = 21;                 ///< 요청변수, 기본 문장간휴지
    public static int VT_MIN_SENT_PAUSE = 22;                 ///< 요청변수, 최소 문장간휴지
    public static int VT_DB_BUILD_DATE = 23;                  ///< 요청변수
    public static int VT_MAX_COMMA_PAUSE = 24;                ///< 요청변수, 최대 쉼표휴지
    public static int VT_DEF_COMMA_PAUSE = 25;                ///< 요청변수, 기본 쉼표휴지
    public static int VT_MIN_COMMA_PAUSE = 26;                ///< 요청변수, 최소 쉼표휴지
    public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;          ///< 요청변수, 최대 왼쪽기호휴지
    public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;          ///< 요청변수, 기본 왼쪽기호휴지
    public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;          ///< 요청변수, 최소 왼쪽기호휴지
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;         ///< 요청변수, 최대 오른쪽기호휴지
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;         ///< 요청변수, 기본 오른쪽기호휴지
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;         ///< 요청변수, 최소 오른쪽기호휴지



    /**
     * CheckLicense follows the LOADTTS convention: 0 is success and each failure is a distinct
     * negative value.
     */
    public static int VT_CHECKLICENSE_SUCCESS = 0;
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST = -1;            ///< 라이센스 파일이 존재하지 않음
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;       ///< 라이센스 파일의 포멧이 다름
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;          ///< 라이센스 체크 - 만료 검사
    public static int VT_CHECKLICENSE_ERROR_HOSTID = -4;              ///< 라이센스 체크 - 하드웨어정보
    public static int VT_CHECKLICENSE_ERROR_OS = -5;                  ///< 라이센스 체크 - 운영체제 정보
    public static int VT_CHECKLICENSE_ERROR_LANG = -6;                ///< 라이센스 체크 - 언어 정보
    public static int VT_CHECKLICENSE_ERROR_SPEAKER = -7;             ///< 라이센스 체크 - 개별 화자 사용 체크
    public static int VT_CHECKLICENSE_ERROR_VERSION = -8;             ///< 라이센스 체크 - 버전 정보
    public static int VT_CHECKLICENSE_ERROR_DBACCESS = -9;            ///< 라이센스 체크 - DB 접근 정보
    public static int VT_CHECKLICENSE_ERROR_SAMPLING = -10;           ///< 라이센스 체크 - 샘플링 정보
    public static int VT_CHECKLICENSE_ERROR_DBSIZE = -11;             ///< 라이센스 체크 - 음성 DB 크기 정보
}
