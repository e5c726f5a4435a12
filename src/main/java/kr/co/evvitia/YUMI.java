/*
 * Exposes a native speech-synthesis library to Java as static JNI methods, plus integer code
 * tables for results, audio formats and info requests. The library is loaded once, when the class
 * is first initialized. The native calls take a path or text along with pitch, speed, volume and
 * pause levels. The three EXT wrappers encode the text to MS949 bytes with textConvert, then call
 * the matching native with both the String and the bytes. All state is static and shared by every
 * caller: the code fields and highlightMessage.
 */
package kr.co.evvitia;

import android.util.Log;

public class YUMI {
    static {
        System.loadLibrary("vt_yumi_h16_8");
    }

    public static native String GetVersion();


    /**
     * Gets the text twice, as a Java String and as encoded bytes in VwText, so a direct caller
     * must do the encoding that the EXT wrapper otherwise does.
     */
    public static native int TextToFile(int language, String szText, String FileName,
                                        int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode, byte [] VwText);

    /**
     * Encodes szText with textConvert and forwards each argument except mode, passing -1 in its
     * place; the native int is returned unchanged. When encoding fails, VwText is null and is
     * still passed on.
     */
    public static int TextToFileEXT(int language, String szText, String FileName,
                                    int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode) {
        int result = 0;
        byte [] VwText;
        VwText = textConvert(szText);
        result = TextToFile(language, szText, FileName, nPitchLevel, nSpeedLevel, nVolumeLevel, nSentPause, nUserDictIndex, -1, VwText );
        return result;
    }

    /**
     * The buffer natives take the same text pair as TextToFile, with a flag in place of the output
     * file name, and return the synthesized bytes directly.
     */
    public static native byte[] TextToBuffer(int language, String szText, int flag,
                                             int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode, byte [] VwText);
    public static native byte[] TextToBufferHighlight(int language, String szText, int flag,
                                                      int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode, byte [] VwText);

    /**
     * Same pattern as TextToFileEXT: encode, pass -1 for mode, and return whatever byte array the
     * native gives back.
     */
    public static byte[] TextToBufferEXT(int language, String szText, int flag,
                                         int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode) {
        byte [] result;
        byte [] VwText;
        VwText = textConvert(szText);
        result = TextToBuffer(language, szText, flag, nPitchLevel, nSpeedLevel, nVolumeLevel, nSentPause, nUserDictIndex, -1, VwText);
        return result;
    }

    /**
     * Identical to TextToBufferEXT except that it calls the highlight variant of the native.
     */
    public static byte[] TextToBufferHighlightEXT(int language, String szText, int flag,
                                                  int nPitchLevel, int nSpeedLevel, int nVolumeLevel, int nSentPause, int nUserDictIndex, int mode) {
        byte [] result = null;
        byte [] VwText;
        VwText = textConvert(szText);

        result = TextToBufferHighlight(language, szText, flag, nPitchLevel, nSpeedLevel, nVolumeLevel, nSentPause, nUserDictIndex, -1, VwText);
        return result;
    }

    /**
     * Encodes text in the MS949 charset for the natives' VwText argument. Any exception is printed
     * and swallowed, so the method returns null instead of throwing; this covers the
     * NullPointerException from a null text and an unsupported charset. Example: "abc" gives the
     * three bytes 0x61 0x62 0x63, because ASCII characters stay single bytes in MS949.
     */
    static byte[] textConvert(String text) {
        byte [] VwText = null;
        try {
            VwText = text.getBytes("MS949");
            // Runs only after a successful conversion, so each EXT call writes one info line under
            // the VWTEST tag.
            Log.i ("VWTEST", "convert Text for multibyte1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return VwText;
    }

    public static native int TextToBufferRTN();

    public static native int TextToBufferHighlightRTN();

    public static native int LOADTTS(String strPath, byte [] VwText);
    public static native void UNLOADTTS();

    public static native int LOADUserDict(int nIndex, String strPath);
    public static native int UNLOADUserDict(int nIndex);

    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);

    public static native void SetParenthesisCharNumber(int ParenthesisVoiceType);
    public static native void SetEmphasisFactor(int nIgnoreKindOfEmphasisType);
    public static native void SetCommaPause(int nType);
    public static native String GetTTSInfo( int nRequest );
    public static native int GetDBSize();

    /**
     * Takes the file name as bytes rather than a String, so the caller chooses its encoding.
     */
    public static native int CheckLicense(byte [] szFileName);
    public static native int LOADTTSEXT(String strPath, byte [] VwText);


    /**
     * Text format codes; only 0x00 and 0x04 are defined.
     */
    public static int VT_TEXT_FMT_PLAIN_TEXT       =    0x00;
    public static int VT_TEXT_FMT_JEITA            =    0x04;

    /**
     * Twelve consecutive codes from 0 to 11. Here success is 0 and errors are positive, the
     * reverse of the user-dictionary and file groups below.
     */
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

    /**
     * Success is 1 and each failure is negative, from -1 to -4.
     */
    public static int VT_LOAD_USERDICT_SUCCESS = 1;
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

    /**
     * Same scheme as loading: 1 for success, -1 to -3 for failures, but the same negative values
     * carry different meanings here.
     */
    public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

    /**
     * File result codes: 1 for success, -1 to -7 for errors.
     */
    public static int VT_FILE_API_SUCCESS = 1;
    public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
    public static int VT_FILE_API_ERROR_UNKNOWN = -7;

    /**
     * File output formats; the value 6 is not assigned.
     */
    public static int VT_FILE_API_FMT_S16PCM       =    0;
    public static int VT_FILE_API_FMT_ALAW         =    1;
    public static int VT_FILE_API_FMT_MULAW        =    2;
    public static int VT_FILE_API_FMT_DADPCM       =    3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE  =    4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE  =    5;
    public static int VT_FILE_API_FMT_ALAW_WAVE    =    7;
    public static int VT_FILE_API_FMT_MULAW_WAVE   =    8;
    public static int VT_FILE_API_FMT_MULAW_AU     =    9;

    /**
     * Buffer formats alias only the first four file formats (0 to 3); the WAVE and AU container
     * formats have no buffer counterpart. The fields are not final and are copied when the class
     * loads, so reassigning a file field later leaves its buffer alias unchanged.
     */
    public static int VT_BUFFER_API_FMT_S16PCM       =   VT_FILE_API_FMT_S16PCM;
    public static int VT_BUFFER_API_FMT_ALAW         =   VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW        =   VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM       =   VT_FILE_API_FMT_DADPCM;
    /**
     * 0 and 1 are the non-error states, and errors run from -1 to -9. A given negative value means
     * different things in different groups: -5 is NULL_BUFFER here but DB_NOT_LOADED in the file
     * group, so codes must be compared only within their own group.
     */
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

    /**
     * Info status codes: 0 for success, 1 to 5 for errors.
     */
    public static int VT_INFO_SUCCESS = 0;
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
    public static int VT_INFO_ERROR_INVALID_REQUEST =2;
    public static int VT_INFO_ERROR_NULL_VALUE = 3;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
    public static int VT_INFO_ERROR_UNKNOWN = 5;

    /**
     * Thirty-three consecutive request codes, 0 to 32; most of the rate, pause and volume entries
     * come in max, default and min triples.
     */
    public static int VT_BUILD_DATE            = 0;
    public static int VT_VERIFY_CODE           = 1;
    public static int VT_MAX_CHANNEL           = 2;
    public static int VT_DB_DIRECTORY          = 3;
    public static int VT_LOAD_SUCCESS_CODE     = 4;
    public static int VT_MAX_SPEAKER           = 5;
    public static int VT_DEF_SPEAKER           = 6;
    public static int VT_CODEPAGE              = 7;
    public static int VT_DB_ACCESS_MODE        = 8;
    public static int VT_FIXED_POINT_SUPPORT   = 9;
    public static int VT_SAMPLING_FREQUENCY    = 10;
    public static int VT_MAX_PITCH_RATE        = 11;
    public static int VT_DEF_PITCH_RATE        = 12;
    public static int VT_MIN_PITCH_RATE        = 13;
    public static int VT_MAX_SPEED_RATE        = 14;
    public static int VT_DEF_SPEED_RATE        = 15;
    public static int VT_MIN_SPEED_RATE        = 16;
    public static int VT_MAX_VOLUME            = 17;
    public static int VT_DEF_VOLUME            = 18;
    public static int VT_MIN_VOLUME            = 19;
    public static int VT_MAX_SENT_PAUSE        = 20;
    public static int VT_DEF_SENT_PAUSE        = 21;
    public static int VT_MIN_SENT_PAUSE        = 22;
    public static int VT_DB_BUILD_DATE         = 23;
    public static int VT_MAX_COMMA_PAUSE       = 24;
    public static int VT_DEF_COMMA_PAUSE       = 25;
    public static int VT_MIN_COMMA_PAUSE       = 26;
    public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;


    /**
     * License codes: 0 for success and eleven failures from -1 to -11.
     */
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

    /**
     * A static field shared by all callers; no method in this class assigns it, so it holds null
     * until assigned.
     */
    public static String highlightMessage;
}
