/*
 * Wraps a native text-to-speech engine whose shared library is loaded when the class initializes.
 * Callers load the engine with a database directory and licence bytes through LOADTTS or
 * LOADTTSEXT. They then synthesize text to a file or to byte buffers, optionally with
 * highlighting, and release the engine with UNLOADTTS. The EXT wrappers encode the Java string at
 * one byte per character with textConvert and pass both forms to the matching native method.
 * Return-code, format and info-request constants follow, grouped by operation, as mutable public
 * static ints.
 */
package kr.co.evvitia;

import android.util.Log;

public class HUGH
{

    /**
     * Runs once at class initialization. That is triggered by the first call to any method here or
     * the first read of one of the non-final constants, so a missing library shows up at that
     * point as an UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("vt_hugh_h16_8");
    }

    public static native int TextToBufferRTN();
    public static native int TextToBufferHighlightRTN();

    /**
     * The text goes in twice, as the handle string and as the encoded vwText bytes; the EXT
     * wrappers below build vwText from handle.
     */
    public static native int TextToFile(int audio_type, String handle, String filename, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type, byte[] vwText);
    public static native byte[] TextToBuffer(int audio_type, String handle, int type, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type, byte[] vwText);
    public static native byte[] TextToBufferHighlight(int audio_type, String handle, int type, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type, byte[] vwText);


    public static native void SetCommaPause(int pausefactor);
    public static native void SetParenthesisCharNumber(int option);
    public static native void UNLOADTTS();
    public static native void SetEmphasisFactor(int option);


    public static native  int      LOADTTS(String dbDir, byte[] licences);
    public static native  int      LOADTTSEXT(String dbDir, byte[] licences);
    public static native void     SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);

    /**
     * The same user_index identifies a dictionary slot for loading and unloading, and the
     * synthesis calls also receive a user_index.
     */
    public static native int LOADUserDict(int user_index, String user_dictionary);
    public static native int UNLOADUserDict(int user_index);
    public static native int GetDBSize();

    public static native String GetTTSInfo(int type);
    public static native String   GetVersion();
    public static native int CheckLicense(byte[] licences);



    public static String highlightMessage;




    // Converts the text to single-byte form for the native engine; returns null on failure
    static byte[] textConvert(String text)
    {

        byte[] VwText = null;

        try
        {
           // ISO-8859-1 maps each char to exactly one byte, so "abc" gives 3 bytes and the array
           // length equals text.length(); chars above U+00FF have no representation in this
           // charset.
           VwText = text.getBytes("iso_8859-1");
            // This log line runs only when encoding succeeded, since an exception jumps straight
            // to the catch.
            Log.i("VWTEST", "convert Text for multibyte");
        }
        catch(Exception e)
        {
            // Any exception, including a NullPointerException for null text, is swallowed here, so
            // VwText stays null and the caller gets null rather than an exception.
            e.printStackTrace();
        }

        return VwText;
    }

    /**
     * Encodes handle with textConvert and forwards both forms to TextToFile; if encoding returned
     * null, the native call still runs with a null byte array.
     */
    public static int TextToFileEXT(int audio_type, String handle, String filename, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type)
    {
        byte[] VwText = textConvert(handle);

        return TextToFile(audio_type, handle, filename, m_base_pitch, m_base_speed, m_base_volume, pausefactor, user_index, -1, VwText);
    }
    /**
     * Same pattern as TextToFileEXT, but it returns the byte array produced by the native engine
     * to the caller unchanged.
     */
    public static byte[] TextToBufferEXT(int audio_type, String handle, int type, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type)
    {
        byte[] VwText = textConvert(handle);

        return TextToBuffer(audio_type, handle, type, m_base_pitch, m_base_speed, m_base_volume, pausefactor, user_index, -1,VwText);
    }
    /**
     * Highlight variant of TextToBufferEXT, built the same way on TextToBufferHighlight.
     */
    public static byte[] TextToBufferHighlightEXT(int audio_type, String handle, int type, int m_base_pitch, int m_base_speed, int m_base_volume, int pausefactor, int user_index, int m_text_type)
    {
        byte[] VwText = textConvert(handle);

        return TextToBufferHighlight(audio_type, handle, type, m_base_pitch, m_base_speed, m_base_volume, pausefactor, user_index, -1, VwText);
    }

    /**
     * Values 1 to 3 have no named text format constant here.
     */
    public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
    public static int VT_TEXT_FMT_JEITA = 4;

    /**
     * Load results use 0 for success and 1 to 11 for failures. The user-dictionary and file groups
     * below use 1 for success and negatives for errors, so a test like result == 0 means success
     * only for this group.
     */
    public static int VT_LOADTTS_SUCCESS                        = 0;
    public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH          = 1;
    public static int VT_LOADTTS_ERROR_TTS_STRUCTURE            = 2;
    public static int VT_LOADTTS_ERROR_TAGGER                   = 3;
    public static int VT_LOADTTS_ERROR_BREAK_INDEX              = 4;
    public static int VT_LOADTTS_ERROR_TPP_DICT                 = 5;
    public static int VT_LOADTTS_ERROR_TABLE                    = 6;
    public static int VT_LOADTTS_ERROR_UNIT_INDEX               = 7;
    public static int VT_LOADTTS_ERROR_PROSODY_DB               = 8;
    public static int VT_LOADTTS_ERROR_PCM_DB                   = 9;
    public static int VT_LOADTTS_ERROR_PM_DB                    = 10;
    public static int VT_LOADTTS_ERROR_UNKNOWN                  = 11;

    /**
     * Load and unload share the success value 1 but number their errors differently, so -2 means a
     * busy index on load and an invalid index on unload.
     */
    public static int VT_LOAD_USERDICT_SUCCESS              = 1;
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY     = -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL      = -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN        = -4;

    public static int VT_UNLOAD_USERDICT_SUCCESS                = 1;
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX       = -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX    = -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN          = -3;

    public static int VT_FILE_API_SUCCESS               = 1;
    public static int VT_FILE_API_ERROR_INVALID_FORMAT  = -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD   = -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT       = -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT      = -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED   = -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN   = -6;
    public static int VT_FILE_API_ERROR_UNKNOWN         = -7;

    /**
     * Format codes skip 6, so the wave and AU formats run 4, 5, then 7 to 9.
     */
    public static int VT_FILE_API_FMT_S16PCM        = 0;
    public static int VT_FILE_API_FMT_ALAW          = 1;
    public static int VT_FILE_API_FMT_MULAW         = 2;
    public static int VT_FILE_API_FMT_DADPCM        = 3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE   = 4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE   = 5;
    public static int VT_FILE_API_FMT_ALAW_WAVE     = 7;
    public static int VT_FILE_API_FMT_MULAW_WAVE    = 8;
    public static int VT_FILE_API_FMT_MULAW_AU      = 9;

    /**
     * The buffer formats reuse the first four file-format values, 0 to 3, so a raw format code
     * means the same in both groups; the wave and AU container formats have no buffer alias.
     */
    public static int VT_BUFFER_API_FMT_S16PCM = VT_FILE_API_FMT_S16PCM;
    public static int VT_BUFFER_API_FMT_ALAW = VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW = VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM = VT_FILE_API_FMT_DADPCM;

    /**
     * Buffer status separates 0 for processing from 1 for done, ahead of the negative errors, so 0
     * here is not the success value it is for LOADTTS.
     */
    public static int VT_BUFFER_API_PROCESSING              = 0;
    public static int VT_BUFFER_API_DONE                    = 1;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT    = -1;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD     = -2;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT         = -3;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT        = -4;
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER       = -5;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED     = -6;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY       = -7;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION = -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN           = -9;

    /**
     * Info status codes follow the load convention: 0 for success and positive values for errors.
     */
    public static int VT_INFO_SUCCESS                   = 0;
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
    public static int VT_INFO_ERROR_INVALID_REQUEST     = 2;
    public static int VT_INFO_ERROR_NULL_VALUE          = 3;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE  = 4;
    public static int VT_INFO_ERROR_UNKNOWN             = 5;

    /**
     * Info request identifiers form one unbroken sequence from 0 to 32. From 11 on, they run in
     * max, default, min triples for pitch, speed, volume and each pause kind, with the database
     * build date at 23 between two triples.
     */
    public static int VT_BUILD_DATE =         0;
    public static int VT_VERIFY_CODE =        1;
    public static int VT_MAX_CHANNEL =        2;
    public static int VT_DB_DIRECTORY =       3;
    public static int VT_LOAD_SUCCESS_CODE =  4;

    public static int VT_MAX_SPEAKER =        5;
    public static int VT_DEF_SPEAKER =        6;
    public static int VT_CODEPAGE =           7;
    public static int VT_DB_ACCESS_MODE =     8;
    public static int VT_FIXED_POINT_SUPPORT =9;

    public static int VT_SAMPLING_FREQUENCY =  10;
    public static int VT_MAX_PITCH_RATE = 11;
    public static int VT_DEF_PITCH_RATE = 12;
    public static int VT_MIN_PITCH_RATE = 13;
    public static int VT_MAX_SPEED_RATE = 14;

    public static int VT_DEF_SPEED_RATE = 15;
    public static int VT_MIN_SPEED_RATE = 16;
    public static int VT_MAX_VOLUME =     17;
    public static int VT_DEF_VOLUME =     18;
    public static int VT_MIN_VOLUME =     19;

    public static int VT_MAX_SENT_PAUSE =        20;
    public static int VT_DEF_SENT_PAUSE =        21;
    public static int VT_MIN_SENT_PAUSE =        22;
    public static int VT_DB_BUILD_DATE =         23;
    public static int VT_MAX_COMMA_PAUSE =       24;

    public static int VT_DEF_COMMA_PAUSE =       25;
    public static int VT_MIN_COMMA_PAUSE =       26;
    public static int VT_MAX_SYMBOL_OPEN_PAUSE = 27;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE = 28;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE = 29;

    public static int VT_MAX_SYMBOL_CLOSE_PAUSE = 30;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE = 31;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE = 32;

    /**
     * Licence checks return 0 on success and one negative code from -1 to -11 for each reason a
     * licence is rejected.
     */
    public static int VT_CHECKLICENSE_SUCCESS           = 0;
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST    = -1;
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE  =-3;
    public static int VT_CHECKLICENSE_ERROR_HOSTID      =-4;
    public static int VT_CHECKLICENSE_ERROR_OS          =-5;

    public static int VT_CHECKLICENSE_ERROR_LANG        =-6;
    public static int VT_CHECKLICENSE_ERROR_SPEAKER     =-7;
    public static int VT_CHECKLICENSE_ERROR_VERSION     =-8;
    public static int VT_CHECKLICENSE_ERROR_DBACCESS    =-9;
    public static int VT_CHECKLICENSE_ERROR_SAMPLING    =-10;

    public static int VT_CHECKLICENSE_ERROR_DBSIZE      =-11;

}
