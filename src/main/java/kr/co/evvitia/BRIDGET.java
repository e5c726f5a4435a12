/*
 * Binds Java to a native text-to-speech library, which is loaded once when the class is first
 * initialized, so every native method here depends on that load having succeeded. Everything is
 * static: callers load a language database, may load user dictionaries by index, synthesize text
 * to a file or to a byte buffer, and unload afterwards, and the DB_NOT_LOADED codes show that
 * synthesis expects a loaded database. The three EXT wrappers turn the Java string into Latin-1
 * bytes with textConvert and pass both the string and those bytes to the matching native call. The
 * int fields name the codes that the native side takes or returns, grouped by call.
 */
package kr.co.evvitia;

import android.util.Log;

/**
 * Turns off every PMD rule for the class, so the all-caps method names and the long native
 * parameter lists are not flagged.
 */
@SuppressWarnings("PMD")
public class BRIDGET {

    static { System.loadLibrary("vt_bridget_h16_8"); }

    /**
     * A single static slot shared by all callers and threads; nothing in this class assigns it, so
     * it holds null until other code stores a value.
     */
    public static String highlightMessage;

    // ***************************************************************
    // TEXTBUFFER_UNIT
    // ***************************************************************
    public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
    /**
     * Text-format codes are not contiguous: plain text is 0 and this one is 4.
     */
    public static int VT_TEXT_FMT_JEITA = 4;

    // ***************************************************************
    // LoadTTS Return Value
    // ***************************************************************
    public static int VT_LOADTTS_SUCCESS = 0;
    /**
     * Every nonzero value from a database load is a failure, and success is 0.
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

    // ***************************************************************
    // LOADUserDict Return Value
    // ***************************************************************
    public static int VT_LOAD_USERDICT_SUCCESS = 1;
    /**
     * The success value here is 1, not 0 as it is for LoadTTS, and the errors are negative, so
     * test against the named constant rather than against zero.
     */
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX = -1;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY = -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL = -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN = -4;

    // ***************************************************************
    // UnLoadUserDict Return Value
    // ***************************************************************
    public static int VT_UNLOAD_USERDICT_SUCCESS = 1;
    /**
     * Same convention as dictionary loading: 1 for success, negative for failure.
     */
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX = -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX = -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN = -3;

    // ***************************************************************
    // TextToFile Return Value
    // ***************************************************************
    public static int VT_FILE_API_SUCCESS = 1;
    /**
     * File synthesis returns 1 on success and -1 to -7 on failure; -3 and -4 separate null text
     * from empty text.
     */
    public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD = -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT = -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT = -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED = -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
    public static int VT_FILE_API_ERROR_UNKNOWN = -7;

    // ***************************************************************
    // TextToFile Format
    // ***************************************************************
    public static int VT_FILE_API_FMT_S16PCM = 0;
    /**
     * Format codes skip 6, so they cannot be treated as a dense 0-to-n range.
     */
    public static int VT_FILE_API_FMT_ALAW = 1;
    public static int VT_FILE_API_FMT_MULAW = 2;
    public static int VT_FILE_API_FMT_DADPCM = 3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
    public static int VT_FILE_API_FMT_ALAW_WAVE = 7;
    public static int VT_FILE_API_FMT_MULAW_WAVE = 8;
    public static int VT_FILE_API_FMT_MULAW_AU = 9;

    // ***************************************************************
    // TextToBuffer Fotmat
    // ***************************************************************
    public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM; // signed 16bit snd data
    /**
     * These copy the file codes when the class initializes, so buffer formats share the values 0
     * to 3; the WAVE and AU container formats have no buffer counterpart.
     */
    public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

    // ***************************************************************
    // TextToBuffer Return Value
    // ***************************************************************
    public static int VT_BUFFER_API_PROCESSING = 0;
    /**
     * Both 0 and 1 are non-error states, and only negative values mean failure.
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

    // ***************************************************************
    // GetTTSInfo Return Value
    // ***************************************************************
    public static int VT_INFO_SUCCESS = 0;
    /**
     * Info status uses 0 for success and positive values for errors, unlike the buffer and file
     * groups.
     */
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
    public static int VT_INFO_ERROR_INVALID_REQUEST = 2;
    public static int VT_INFO_ERROR_NULL_VALUE = 3;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE = 4;
    public static int VT_INFO_ERROR_UNKNOWN = 5;

    // ***************************************************************
    // GetTTSInfo Request Type
    // ***************************************************************
    public static int VT_BUILD_DATE = 0;
    /**
     * Each of these values is passed as the tag argument of GetTTSInfo, which answers with a
     * String, so numeric settings such as the pitch or speed ranges come back as text.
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

    // ***************************************************************
    // CheckLic Return Value
    // ***************************************************************
    public static int VT_CHECKLICENSE_SUCCESS = 0;
    /**
     * License checks return 0 for success and -1 to -11 for failures.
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
     * Converts the text first, then forwards the caller's format, file name, prosody values and
     * dictionary index to TextToFile in the same order, with -1 in the textfmt slot.
     */
    public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
        byte[] VwText = textConvert(tts_text);
        // The native call receives the original String and the byte form together; if conversion
        // failed, the byte argument is null.
        return TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx, -1, VwText);
    }

    /**
     * The caller's flag goes into the native third int position, named textfmt there, and -1 fills
     * the last int position, named texttype.
     */
    public static byte[] TextToBufferEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
        byte[] VwText = textConvert(tts_text);
        // The native method returns the synthesized audio bytes directly rather than a status
        // code.
        return TextToBuffer(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
    }

    /**
     * Works the same way as TextToBufferEXT, but routes to the highlight variant of the buffer
     * call.
     */
    public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int flag, int pitch, int speed, int volume, int pause, int dictidx, int texttype) {
        byte[] VwText = textConvert(tts_text);
        return TextToBufferHighlight(fmt, tts_text, flag, pitch, speed, volume, pause, dictidx, -1, VwText);
    }

    /**
     * Encodes each char as one ISO-8859-1 byte. Characters outside that set become the replacement
     * byte '?', so "A가" becomes {0x41, 0x3F}.
     */
    static byte[] textConvert(String text) {
        byte[] VwText = (byte[]) (null);
        try {
            // A null text throws NullPointerException here, which the catch absorbs, so the method
            // returns null instead of propagating the exception.
            VwText = text.getBytes("iso_8859-1");
            Log.i("VWTEST", "convert Text for multibyte");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null whenever encoding threw, and callers pass that null straight into the
        // native call.
        return VwText;
    }

    // ***************************************************************
    // (.so Method)
    // ***************************************************************
    public static native int LOADTTS(String szLangPath, byte[] szUserText);

    /**
     * Takes the same arguments as LOADTTS: a database directory path and the converted user bytes.
     */
    public static native int LOADTTSEXT(String szLangPath, byte[] szUserText);

    /**
     * Loads a dictionary file into the slot idx; the result follows the VT_LOAD_USERDICT codes,
     * where -2 means that slot is already occupied.
     */
    public static native int LOADUserDict(int idx, String szDictPath);

    /**
     * The dictidx values used here are the same slot indices passed to LOADUserDict.
     */
    public static native int TextToFile(int format, String AsciiText, String filename, int pitch, int rate, int volume, int pause, int dictidx, int textfmt, byte[] szUserText);

    /**
     * The textfmt position receives the EXT wrapper's flag, and texttype receives -1.
     */
    public static native byte[] TextToBuffer(int format, String AsciiText, int textfmt, int pitch, int rate, int volume, int pause, int dictidx, int texttype, byte[] szUserText);

    /**
     * Takes the same parameters as TextToBuffer and is reached through TextToBufferHighlightEXT.
     */
    public static native byte[] TextToBufferHighlight(int format, String AsciiText, int textfmt, int pitch, int rate, int volume, int pause, int dictidx, int texttype, byte[] szUserText);

    /**
     * The tag should be one of the request values 0 to 32 defined above.
     */
    public static native String GetTTSInfo(int tag);

    /**
     * Releases the database loaded by LOADTTS or LOADTTSEXT.
     */
    public static native void UNLOADTTS();

    /**
     * Frees the dictionary slot idx and returns one of the VT_UNLOAD_USERDICT codes.
     */
    public static native int UNLOADUserDict(int idx);

    public static native String GetVersion();

    public static native void SetEmphasisFactor(int level);

    /**
     * Takes the same four prosody values that the synthesis calls accept one call at a time.
     */
    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);

    /**
     * Takes no arguments and returns an int status from the native side.
     */
    public static native int TextToBufferRTN();

    /**
     * Works like TextToBufferRTN, for the highlight buffer call.
     */
    public static native int TextToBufferHighlightRTN();

    public static native void SetParenthesisCharNumber(int level);

    public static native void SetCommaPause(int level);

    public static native int GetDBSize();

    /**
     * Takes the same kind of user byte array as the load calls and returns one of the
     * VT_CHECKLICENSE codes.
     */
    public static native int CheckLicense(byte[] szUserText);
}
