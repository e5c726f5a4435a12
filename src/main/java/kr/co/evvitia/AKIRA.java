/*
 * Bridges Java to a native text-to-speech engine in the vt_akira_h16_8 library. Static native
 * methods load a voice database with a license, load and unload user dictionaries, set voice
 * parameters, query engine information, and synthesize text into a file or into byte arrays. Class
 * initialization loads the library first and then fills the public static code fields that callers
 * compare against native return values. The three EXT wrappers encode the text to MS932 bytes
 * through textConvert and pass both the String and those bytes to the matching native call. Every
 * member is static, so engine state is process-wide, and each call family has its own return-code
 * convention.
 */
package kr.co.evvitia;

import android.util.Log;

public class AKIRA {
    static {
        // Runs during class initialization, before the field assignments below and before any
        // native method can be called; if the library cannot be loaded, initialization throws
        // UnsatisfiedLinkError and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("vt_akira_h16_8");
        VT_TEXT_FMT_PLAIN_TEXT = 0;
        VT_TEXT_FMT_JEITA = 4;
        VT_LOADTTS_SUCCESS = 0;
        VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
        VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
        VT_LOADTTS_ERROR_TAGGER = 3;
        VT_LOADTTS_ERROR_BREAK_INDEX = 4;
        VT_LOADTTS_ERROR_TPP_DICT = 5;
        VT_LOADTTS_ERROR_TABLE = 6;
        VT_LOADTTS_ERROR_UNIT_INDEX = 7;
        VT_LOADTTS_ERROR_PROSODY_DB = 8;
        VT_LOADTTS_ERROR_PCM_DB = 9;
        VT_LOADTTS_ERROR_PM_DB = 10;
        VT_LOADTTS_ERROR_UNKNOWN = 11;
        // Success conventions differ by family: database load, info and license checks use 0 for
        // success, while user-dictionary load, unload and the file API use 1. Database load and
        // info errors are positive, and the other families' errors are negative, so test each
        // result only against its own family's fields.
        VT_LOAD_USERDICT_SUCCESS = 1;
        VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
        VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
        VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
        VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;
        VT_UNLOAD_USERDICT_SUCCESS = 1;
        VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
        VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
        VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;
        VT_FILE_API_SUCCESS = 1;
        VT_FILE_API_ERROR_INVALID_FORMAT = -1;
        VT_FILE_API_ERROR_CREATE_THREAD = -2;
        VT_FILE_API_ERROR_NULL_TEXT = -3;
        VT_FILE_API_ERROR_EMPTY_TEXT = -4;
        VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
        VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
        VT_FILE_API_ERROR_UNKNOWN = -7;
        // File output format codes run 0 to 5 and 7 to 9; no field here is given the value 6.
        VT_FILE_API_FMT_S16PCM = 0;
        VT_FILE_API_FMT_ALAW = 1;
        VT_FILE_API_FMT_MULAW = 2;
        VT_FILE_API_FMT_DADPCM = 3;
        VT_FILE_API_FMT_S16PCM_WAVE = 4;
        VT_FILE_API_FMT_U08PCM_WAVE = 5;
        VT_FILE_API_FMT_ALAW_WAVE = 7;
        VT_FILE_API_FMT_MULAW_WAVE = 8;
        VT_FILE_API_FMT_MULAW_AU = 9;
        // The four buffer formats copy the first four file format values, so each has the same
        // number as the file format of the same name. The qualified reads see the assigned values
        // because those fields were set earlier in this same block.
        VT_BUFFER_API_FMT_S16PCM = AKIRA.VT_FILE_API_FMT_S16PCM;
        VT_BUFFER_API_FMT_ALAW = AKIRA.VT_FILE_API_FMT_ALAW;
        VT_BUFFER_API_FMT_MULAW = AKIRA.VT_FILE_API_FMT_MULAW;
        VT_BUFFER_API_FMT_DADPCM = AKIRA.VT_FILE_API_FMT_DADPCM;
        // Buffer codes diverge from file codes after -4: for example -5 means a null buffer here
        // but a database not loaded in the file API, and -6 is a database not loaded here but an
        // output file open failure there, so the two families cannot share error handling.
        VT_BUFFER_API_PROCESSING = 0;
        VT_BUFFER_API_DONE = 1;
        VT_BUFFER_API_ERROR_INVALID_FORMAT = -1;
        VT_BUFFER_API_ERROR_CREATE_THREAD = -2;
        VT_BUFFER_API_ERROR_NULL_TEXT = -3;
        VT_BUFFER_API_ERROR_EMPTY_TEXT = -4;
        VT_BUFFER_API_ERROR_NULL_BUFFER = -5;
        VT_BUFFER_API_ERROR_DB_NOT_LOADED = -6;
        VT_BUFFER_API_ERROR_THREAD_BUSY = -7;
        VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
        VT_BUFFER_API_ERROR_UNKNOWN = -9;
        VT_INFO_SUCCESS = 0;
        VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
        VT_INFO_ERROR_INVALID_REQUEST = 2;
        VT_INFO_ERROR_NULL_VALUE = 3;
        VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
        VT_INFO_ERROR_UNKNOWN = 5;
        // These are numbered 0 to 32 with no gaps and reuse numbers from the other code families,
        // so pass the named field rather than a literal.
        VT_BUILD_DATE = 0;
        VT_VERIFY_CODE = 1;
        VT_MAX_CHANNEL = 2;
        VT_DB_DIRECTORY = 3;
        VT_LOAD_SUCCESS_CODE = 4;
        VT_MAX_SPEAKER = 5;
        VT_DEF_SPEAKER = 6;
        VT_CODEPAGE = 7;
        VT_DB_ACCESS_MODE = 8;
        VT_FIXED_POINT_SUPPORT = 9;
        VT_SAMPLING_FREQUENCY = 10;
        VT_MAX_PITCH_RATE = 11;
        VT_DEF_PITCH_RATE = 12;
        VT_MIN_PITCH_RATE = 13;
        VT_MAX_SPEED_RATE = 14;
        VT_DEF_SPEED_RATE = 15;
        VT_MIN_SPEED_RATE = 16;
        VT_MAX_VOLUME = 17;
        VT_DEF_VOLUME = 18;
        VT_MIN_VOLUME = 19;
        VT_MAX_SENT_PAUSE = 20;
        VT_DEF_SENT_PAUSE = 21;
        VT_MIN_SENT_PAUSE = 22;
        VT_DB_BUILD_DATE = 23;
        VT_MAX_COMMA_PAUSE = 24;
        VT_DEF_COMMA_PAUSE = 25;
        VT_MIN_COMMA_PAUSE = 26;
        VT_MAX_SYMBOL_OPEN_PAUSE = 27;
        VT_DEF_SYMBOL_OPEN_PAUSE = 28;
        VT_MIN_SYMBOL_OPEN_PAUSE = 29;
        VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
        VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
        VT_MIN_SYMBOL_CLOSE_PAUSE = 32;
        VT_CHECKLICENSE_SUCCESS = 0;
        VT_CHECKLICENSE_ERROR_NOTEXIST = -1;
        VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
        VT_CHECKLICENSE_ERROR_EXPIREDATE = -3;
        VT_CHECKLICENSE_ERROR_HOSTID = -4;
        VT_CHECKLICENSE_ERROR_OS = -5;
        VT_CHECKLICENSE_ERROR_LANG = -6;
        VT_CHECKLICENSE_ERROR_SPEAKER = -7;
        VT_CHECKLICENSE_ERROR_VERSION = -8;
        VT_CHECKLICENSE_ERROR_DBACCESS = -9;
        VT_CHECKLICENSE_ERROR_SAMPLING = -10;
        VT_CHECKLICENSE_ERROR_DBSIZE = -11;
    }
    public static String highlightMessage;


    //DB loading. Use this method
    public static native int LOADTTS(String dbDir, byte[] VwLicString);
    //DB loading. Use this method
    public static native int LOADTTSEXT(String dbDir, byte[] VwLicString);


    //File API Extended. Use this method
    public static native int TextToFile(int format, String text, String outfilename, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex, byte[] tempText);
    //Buffer API Extended. Use this method
    public static native byte[] TextToBuffer(int format, String txt, int text_length, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex, byte[] tempText);
    //Buffer API Extended. Use this method
    public static native byte[] TextToBufferHighlight(int format, String txt, int text_length, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex, byte[] tempText);

    /**
     * Encodes the text with textConvert, then calls the native TextToFile with the original
     * String, the encoded bytes and a dictionary index of -1; the native status is returned
     * unchanged, so compare it with the VT_FILE_API_* fields, where success is 1.
     */
    public static int TextToFileEXT(int format, String text, String outfilename, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex){
        // If encoding fails or text is null, VwText is null and the native call below still runs
        // with that null array.
        byte[] VwText=textConvert(text);

        return TextToFile(format,  text, outfilename, pitch,  speed,  volume,  pause,  ctrl,  -1, VwText);
    }

    /**
     * Follows the same flow as TextToFileEXT but returns the byte array produced by the native
     * TextToBuffer. text_length is passed through as given and is not derived from txt or its
     * encoded length.
     */
    public static byte[] TextToBufferEXT(int format, String txt, int text_length, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex){
        byte[] VwText=textConvert(txt);

        return TextToBuffer(format, txt, text_length, pitch, speed,  volume,  pause,  ctrl,  -1, VwText);
    }

    /**
     * Differs from TextToBufferEXT only in calling the highlight variant of the native buffer
     * call.
     */
    public static byte[] TextToBufferHighlightEXT(int format, String txt, int text_length, int pitch, int speed, int volume, int pause, int ctrl, int dictionaryIndex){
        byte[] VwText=textConvert(txt);

        return TextToBufferHighlight(format, txt, text_length, pitch, speed,  volume,  pause,  ctrl,  -1, VwText);
    }

    /**
     * Package-private helper used by all three EXT wrappers: it encodes the String with the MS932
     * charset into a new byte array. Any exception, including a NullPointerException for a null
     * txt or a failure to find the charset, is printed and swallowed, and null is returned
     * instead.
     */
    static byte[] textConvert(String txt) {
        byte[] VwText = null;

        try {
            VwText = txt.getBytes("MS932");
            // Reached only after getBytes succeeds, so one info-level line is logged per
            // successful conversion and none on failure.
            Log.i("VWTEST", "convert Text for multibyte");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return VwText;
    }

    //Unload the DB
    public static native void UNLOADTTS();

    //Load a user dictionary into the given index
    public static native int LOADUserDict(int index, String userdictPath);
    //Unload the user dictionary at the given index
    public static native int UNLOADUserDict(int index);


    //Basic Information settings
    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);


    //The size of DB information
    public static native int GetDBSize();
    //get TTS information
    public static native String GetTTSInfo(int nKind);
    //get the version and build information
    public static native String GetVersion();

    //RTN
    public static native int TextToBufferRTN();
    /**
     * Both RTN calls take no arguments, so whatever int they return comes from state the native
     * library keeps between calls.
     */
    public static native int TextToBufferHighlightRTN();

    /**
     * Takes the license as raw bytes; compare its result with the VT_CHECKLICENSE_* fields, where
     * 0 is success and every error is negative.
     */
    public static native int CheckLicense(byte[] VwLicStr);
    /**
     * These declarations must stay without initializers: Java runs static initializers in text
     * order, so adding an initializer such as a default of 0 here would overwrite the values set
     * by the static block above after that block has run.
     */
    public static int VT_TEXT_FMT_PLAIN_TEXT;
    public static int VT_TEXT_FMT_JEITA;
    public static int VT_LOADTTS_SUCCESS;
    public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH;
    public static int VT_LOADTTS_ERROR_TTS_STRUCTURE;
    public static int VT_LOADTTS_ERROR_TAGGER;
    public static int VT_LOADTTS_ERROR_BREAK_INDEX;
    public static int VT_LOADTTS_ERROR_TPP_DICT;
    public static int VT_LOADTTS_ERROR_TABLE;
    public static int VT_LOADTTS_ERROR_UNIT_INDEX;
    public static int VT_LOADTTS_ERROR_PROSODY_DB;
    public static int VT_LOADTTS_ERROR_PCM_DB;
    public static int VT_LOADTTS_ERROR_PM_DB;
    public static int VT_LOADTTS_ERROR_UNKNOWN;
    public static int VT_LOAD_USERDICT_SUCCESS;
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN;
    public static int VT_UNLOAD_USERDICT_SUCCESS;
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN;
    public static int VT_FILE_API_SUCCESS;
    public static int VT_FILE_API_ERROR_INVALID_FORMAT;
    public static int VT_FILE_API_ERROR_CREATE_THREAD;
    public static int VT_FILE_API_ERROR_NULL_TEXT;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN;
    public static int VT_FILE_API_ERROR_UNKNOWN;
    public static int VT_FILE_API_FMT_S16PCM;
    public static int VT_FILE_API_FMT_ALAW;
    public static int VT_FILE_API_FMT_MULAW;
    public static int VT_FILE_API_FMT_DADPCM;
    public static int VT_FILE_API_FMT_S16PCM_WAVE;
    public static int VT_FILE_API_FMT_U08PCM_WAVE;
    public static int VT_FILE_API_FMT_ALAW_WAVE;
    public static int VT_FILE_API_FMT_MULAW_WAVE;
    public static int VT_FILE_API_FMT_MULAW_AU;
    public static int VT_BUFFER_API_FMT_S16PCM;
    public static int VT_BUFFER_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM;
    public static int VT_BUFFER_API_PROCESSING;
    public static int VT_BUFFER_API_DONE;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT;
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION;
    public static int VT_BUFFER_API_ERROR_UNKNOWN;
    public static int VT_INFO_SUCCESS;
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST;
    public static int VT_INFO_ERROR_INVALID_REQUEST;
    public static int VT_INFO_ERROR_NULL_VALUE;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE;
    public static int VT_INFO_ERROR_UNKNOWN;
    public static int VT_BUILD_DATE;
    public static int VT_VERIFY_CODE;
    public static int VT_MAX_CHANNEL;
    public static int VT_DB_DIRECTORY;
    public static int VT_LOAD_SUCCESS_CODE;
    public static int VT_MAX_SPEAKER;
    public static int VT_DEF_SPEAKER;
    public static int VT_CODEPAGE;
    public static int VT_DB_ACCESS_MODE;
    public static int VT_FIXED_POINT_SUPPORT;
    public static int VT_SAMPLING_FREQUENCY;
    public static int VT_MAX_PITCH_RATE;
    public static int VT_DEF_PITCH_RATE;
    public static int VT_MIN_PITCH_RATE;
    public static int VT_MAX_SPEED_RATE;
    public static int VT_DEF_SPEED_RATE;
    public static int VT_MIN_SPEED_RATE;
    public static int VT_MAX_VOLUME;
    public static int VT_DEF_VOLUME;
    public static int VT_MIN_VOLUME;
    public static int VT_MAX_SENT_PAUSE;
    public static int VT_DEF_SENT_PAUSE;
    public static int VT_MIN_SENT_PAUSE;
    public static int VT_DB_BUILD_DATE;
    public static int VT_MAX_COMMA_PAUSE;
    public static int VT_DEF_COMMA_PAUSE;
    public static int VT_MIN_COMMA_PAUSE;
    public static int VT_MAX_SYMBOL_OPEN_PAUSE;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE;
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE;
    public static int VT_CHECKLICENSE_SUCCESS;
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST;
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT;
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE;
    public static int VT_CHECKLICENSE_ERROR_HOSTID;
    public static int VT_CHECKLICENSE_ERROR_OS;
    public static int VT_CHECKLICENSE_ERROR_LANG;
    public static int VT_CHECKLICENSE_ERROR_SPEAKER;
    public static int VT_CHECKLICENSE_ERROR_VERSION;
    public static int VT_CHECKLICENSE_ERROR_DBACCESS;
    public static int VT_CHECKLICENSE_ERROR_SAMPLING;
    public static int VT_CHECKLICENSE_ERROR_DBSIZE;

    /**
     * Like every setter in this class it returns void, so there is no status to check, and the
     * Java side does no range check on the value.
     */
    public static native void SetCommaPause(int nMiliSecond);

    /**
     * Passes the count straight to native code with no validation or stored copy on the Java side.
     */
    public static native void SetParenthesisCharNumber(int nParenthesisCharNum);
    public static native void SetEmphasisFactor(int nFactor);
}
