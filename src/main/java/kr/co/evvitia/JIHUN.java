/*
 * Binds Java callers to a native library that is loaded once, when the class initializes, and
 * publishes integer codes for formats, result statuses and information requests. Three wrapper
 * methods take a Java String, encode it as MS949 bytes through textConvert, and pass both the
 * String and those bytes, along with numeric level settings, to the matching native method. They
 * return the native result unchanged. Everything is static, so all callers share the same fields
 * and the same native state.
 */
package kr.co.evvitia;

import android.util.Log;

public class JIHUN {

    
static {
     // Runs on first use of the class, before any native method can be reached. If the library
     // cannot be found, an UnsatisfiedLinkError propagates and the class fails to initialize, so
     // no native method is usable.
     System.loadLibrary("vt_jihun_h16_8");
}

     /**
      * These constants are plain public static ints, not final, so each read happens at runtime
      * and an assignment anywhere changes the value for every caller. Note the gap: plain text is
      * 0 and the other format is 4.
      */
     public static  int    VT_TEXT_FMT_PLAIN_TEXT            =   0;
     public static  int    VT_TEXT_FMT_JEITA                 =   4;

     /**
      * Here 0 means success and 1 through 11 are distinct failures, so a nonzero result is an
      * error.
      */
     public static  int    VT_LOADTTS_SUCCESS                =    0;
     public static  int    VT_LOADTTS_ERROR_CONFLICT_DBPATH  =    1;
     public static  int    VT_LOADTTS_ERROR_TTS_STRUCTURE    =    2;
     public static  int    VT_LOADTTS_ERROR_TAGGER           =    3;
     public static  int    VT_LOADTTS_ERROR_BREAK_INDEX      =    4;
     public static  int    VT_LOADTTS_ERROR_TPP_DICT         =    5;
     public static  int    VT_LOADTTS_ERROR_TABLE            =    6;
     public static  int    VT_LOADTTS_ERROR_UNIT_INDEX       =    7;
     public static  int    VT_LOADTTS_ERROR_PROSODY_DB       =    8;
     public static  int    VT_LOADTTS_ERROR_PCM_DB           =    9;
     public static  int    VT_LOADTTS_ERROR_PM_DB            =    10;
     public static  int    VT_LOADTTS_ERROR_UNKNOWN          =    11;

     /**
      * Unlike the load codes, success here is 1 and every failure is negative, so callers must
      * compare with the named constant rather than test for zero.
      */
     public static  int    VT_LOAD_USERDICT_SUCCESS               =    1;
     public static  int    VT_LOAD_USERDICT_ERROR_INVALID_INDEX   =    -1;
     public static  int    VT_LOAD_USERDICT_ERROR_INDEX_BUSY      =    -2;
     public static  int    VT_LOAD_USERDICT_ERROR_LOAD_FAIL       =    -3;
     public static  int    VT_LOAD_USERDICT_ERROR_UNKNOWN         =    -4;

     /**
      * This uses the same convention as the user-dictionary load codes: 1 on success and
      * negatives, -1 through -3, on failure.
      */
     public static  int    VT_UNLOAD_USERDICT_SUCCESS             =    1;
     public static  int    VT_UNLOAD_USERDICT_ERROR_NULL_INDEX    =    -1;
     public static  int    VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX =    -2;
     public static  int    VT_UNLOAD_USERDICT_ERROR_UNKNOWN       =    -3;

     /**
      * Success is 1 and failures run from -1 to -7, with -7 as the catch-all.
      */
     public static  int    VT_FILE_API_SUCCESS                =   1;
    public static  int    VT_FILE_API_ERROR_INVALID_FORMAT   =   -1;
    public static  int    VT_FILE_API_ERROR_CREATE_THREAD    =   -2;
    public static  int    VT_FILE_API_ERROR_NULL_TEXT        =   -3;
    public static  int    VT_FILE_API_ERROR_EMPTY_TEXT       =   -4;
    public static  int    VT_FILE_API_ERROR_DB_NOT_LOADED    =   -5;
    public static  int    VT_FILE_API_ERROR_OUT_FILE_OPEN    =   -6;
    public static  int    VT_FILE_API_ERROR_UNKNOWN          =   -7;

    /**
     * The output format codes are not contiguous. There is no 6, so a range check from 0 to 9
     * would accept an undefined value.
     */
    public static  int    VT_FILE_API_FMT_S16PCM             =    0;
    public static  int    VT_FILE_API_FMT_ALAW               =    1;
    public static  int    VT_FILE_API_FMT_MULAW              =    2;
    public static  int    VT_FILE_API_FMT_DADPCM             =    3;
    public static  int    VT_FILE_API_FMT_S16PCM_WAVE        =    4;
    public static  int    VT_FILE_API_FMT_U08PCM_WAVE        =    5;
    public static  int    VT_FILE_API_FMT_ALAW_WAVE          =    7;
    public static  int    VT_FILE_API_FMT_MULAW_WAVE         =    8;
    public static  int    VT_FILE_API_FMT_MULAW_AU           =    9;

    /**************************************************/
    /* Buffer API */
    /**************************************************/
    public static  int    VT_BUFFER_API_FMT_S16PCM           =    VT_FILE_API_FMT_S16PCM;
    /**
     * Each alias copies the file-format field's value during static initialization. This works
     * because the file-format fields are declared earlier and get their values first, so this one
     * holds 1. A later reassignment of the file-format field does not carry over.
     */
    public static  int    VT_BUFFER_API_FMT_ALAW             =    VT_FILE_API_FMT_ALAW;
    public static  int    VT_BUFFER_API_FMT_MULAW            =    VT_FILE_API_FMT_MULAW;
    public static  int    VT_BUFFER_API_FMT_DADPCM           =    VT_FILE_API_FMT_DADPCM;

    /**
     * Non-negative values are states, 0 while processing and 1 when done. Negative values are
     * errors, down to -9 for unknown.
     */
    public static  int    VT_BUFFER_API_PROCESSING              =    0;
    public static  int    VT_BUFFER_API_DONE                    =    1;
    public static  int    VT_BUFFER_API_ERROR_INVALID_FORMAT    =   -1;
    public static  int    VT_BUFFER_API_ERROR_CREATE_THREAD     =   -2;
    public static  int    VT_BUFFER_API_ERROR_NULL_TEXT         =   -3;
    public static  int    VT_BUFFER_API_ERROR_EMPTY_TEXT        =   -4;
    public static  int    VT_BUFFER_API_ERROR_NULL_BUFFER       =   -5;
    public static  int    VT_BUFFER_API_ERROR_DB_NOT_LOADED     =   -6;
    public static  int    VT_BUFFER_API_ERROR_THREAD_BUSY       =   -7;
    public static  int    VT_BUFFER_API_ERROR_ABNORMAL_CONDITION=   -8;
    public static  int    VT_BUFFER_API_ERROR_UNKNOWN           =  -9;

    /* Error Code of GetTTSInfo() */
    public static  int    VT_INFO_SUCCESS                       =   0;
    /**
     * These share the load-code convention, where 0 is success and 1 through 5 are failures.
     */
    public static  int    VT_INFO_ERROR_NOT_SUPPORTED_REQUEST   =   1;
    public static  int    VT_INFO_ERROR_INVALID_REQUEST         =   2;
    public static  int    VT_INFO_ERROR_NULL_VALUE              =   3;
    public static  int    VT_INFO_ERROR_SHORT_LENGTH_VALUE      =   4;
    public static  int    VT_INFO_ERROR_UNKNOWN                 =   5;

    /* Request types of GetTTSInfo() */
    public static  int    VT_BUILD_DATE                         =   0;
    /**
     * Request types from 11 to 32 come in max/default/min triples, for example pitch as 11, 12 and
     * 13 and speed as 14, 15 and 16. The only exception is 23, which sits between the
     * sentence-pause and comma-pause groups.
     */
    public static  int    VT_VERIFY_CODE                        =   1;
    public static  int    VT_MAX_CHANNEL                        =   2;
    public static  int    VT_DB_DIRECTORY                       =   3;
    public static  int    VT_LOAD_SUCCESS_CODE                  =   4;
    public static  int    VT_MAX_SPEAKER                        =   5;
    public static  int    VT_DEF_SPEAKER                        =   6;
    public static  int    VT_CODEPAGE                           =   7;
    public static  int    VT_DB_ACCESS_MODE                     =   8;
    public static  int    VT_FIXED_POINT_SUPPORT                =   9;
    public static  int    VT_SAMPLING_FREQUENCY                 =   10;
    public static  int    VT_MAX_PITCH_RATE                     =   11;
    public static  int    VT_DEF_PITCH_RATE                     =   12;
    public static  int    VT_MIN_PITCH_RATE                     =   13;
    public static  int    VT_MAX_SPEED_RATE                     =   14;
    public static  int    VT_DEF_SPEED_RATE                     =   15;
    public static  int    VT_MIN_SPEED_RATE                     =   16;
    public static  int    VT_MAX_VOLUME                         =   17;
    public static  int    VT_DEF_VOLUME                         =   18;
    public static  int    VT_MIN_VOLUME                         =   19;
    public static  int    VT_MAX_SENT_PAUSE                     =   20;
    public static  int    VT_DEF_SENT_PAUSE                     =   21;
    public static  int    VT_MIN_SENT_PAUSE                     =   22;
    public static  int    VT_DB_BUILD_DATE                      =   23;
    public static  int    VT_MAX_COMMA_PAUSE                    =   24;
    public static  int    VT_DEF_COMMA_PAUSE                    =   25;
    public static  int    VT_MIN_COMMA_PAUSE                    =   26;
    public static  int    VT_MAX_SYMBOL_OPEN_PAUSE              =   27;
    public static  int    VT_DEF_SYMBOL_OPEN_PAUSE              =   28;
    public static  int    VT_MIN_SYMBOL_OPEN_PAUSE              =   29;
    public static  int    VT_MAX_SYMBOL_CLOSE_PAUSE             =   30;
    public static  int    VT_DEF_SYMBOL_CLOSE_PAUSE             =   31;
    public static  int    VT_MIN_SYMBOL_CLOSE_PAUSE             =   32;

    /* Error Code of CheckLicense() */
    public static  int    VT_CHECKLICENSE_SUCCESS               =   0;
    /**
     * Success is 0 and each negative value from -1 to -11 names a separate failure.
     */
    public static  int    VT_CHECKLICENSE_ERROR_NOTEXIST        =   -1;
    public static  int    VT_CHECKLICENSE_ERROR_INVALIDFORMAT   =   -2;
    public static  int    VT_CHECKLICENSE_ERROR_EXPIREDATE      =   -3;
    public static  int    VT_CHECKLICENSE_ERROR_HOSTID          =   -4;
    public static  int    VT_CHECKLICENSE_ERROR_OS              =   -5;
    public static  int    VT_CHECKLICENSE_ERROR_LANG            =   -6;
    public static  int    VT_CHECKLICENSE_ERROR_SPEAKER         =   -7;
    public static  int    VT_CHECKLICENSE_ERROR_VERSION         =   -8;
    public static  int    VT_CHECKLICENSE_ERROR_DBACCESS        =   -9;
    public static  int    VT_CHECKLICENSE_ERROR_SAMPLING        =   -10;
    public static  int    VT_CHECKLICENSE_ERROR_DBSIZE          =   -11;

    /**
     * The int result comes straight from the native TextToFile. If textConvert fails, the byte
     * argument is null while the String argument is still passed through.
     */
    public static int 	TextToFileEXT (int VwTextType, String VwText, String out_filename, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index) {
        // Encoding happens here, on the Java side, so the native side receives MS949 bytes
        // alongside the original String.
        byte[] VwText2 = textConvert(VwText);

        return TextToFile(VwTextType, VwText, out_filename, pitch_level, speed_level, volume_level, pause_level, user_dictionary_index,-1, VwText2);
    }

    /**
     * This mirrors TextToFileEXT but returns the native byte array. mono_stereo is forwarded in
     * the position where the file variant passes a filename.
     */
    public static byte[] 	TextToBufferEXT (int VwTextType, String VwText, int mono_stereo, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index) {
        byte[] VwText2 = textConvert(VwText);

        return TextToBuffer(VwTextType, VwText, mono_stereo, pitch_level, speed_level, volume_level, pause_level, user_dictionary_index,-1, VwText2);
    }
    /**
     * This follows the same path as TextToBufferEXT but calls the highlight variant of the native
     * buffer method.
     */
    public static byte[] 	TextToBufferHighlightEXT (int VwTextType, String VwText, int mono_stereo, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index) {
        byte[] VwText2 = textConvert(VwText);

        return TextToBufferHighlight(VwTextType, VwText, mono_stereo, pitch_level, speed_level, volume_level, pause_level,user_dictionary_index,-1, VwText2);
    }

    
    /**
     * This method and the other native declarations below have their bodies in the library loaded
     * by the static block, so every call depends on that load having succeeded.
     */
    public static native  void 	SetPitchSpeedVolumePause (int pitch, int speed, int volume, int pause);
    /**
     * The call takes the text twice, once as the Java String and once as the pre-encoded byte
     * array in VwText2.
     */
    public static native  int 	TextToFile (int VwTextType, String VwText, String out_filename, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index, byte[] VwText2);
    public static native  byte[] 	TextToBuffer (int VwTextType, String VwText, int mono_stereo, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index, byte[] VwText2);
    public static native  byte[] 	TextToBufferHighlight (int VwTextType, String VwText, int mono_stereo, int pitch_level, int speed_level, int volume_level, int pause_level, int user_dictionary_index, int speaker_index, byte[] VwByte);
    
    public static native  String 	GetVersion ();
    /**
     * LOADTTS and LOADTTSEXT take a database path plus a byte array and return an int status.
     */
    public static native  int 	LOADTTS (String default_db_path, byte[] VwText);
    public static native  int 	LOADTTSEXT (String default_db_path, byte[] VwText);
    public static native  void 	UNLOADTTS ();
    public static native  int 	GetDBSize();
    /**
     * LOADUserDict and UNLOADUserDict take an integer slot index. Their int results fall into the
     * positive-success, negative-failure ranges declared above.
     */
    public static native  int 	LOADUserDict(int dict_index, String filename);
    public static String highlightMessage;
    /**
     * These take no arguments and return an int, so any state they report lives inside the native
     * library rather than in Java fields.
     */
    public static native  int 	TextToBufferRTN();
    public static native  int  TextToBufferHighlightRTN();
    public static native  void 	SetEmphasisFactor(int emphasis_factor);
    public static native  void 	SetParenthesisCharNumber(int char_number);
    public static native  void 	SetCommaPause(int comma_pause);
    /**
     * The license data is passed as raw bytes. The int result falls into the same range as the
     * CheckLicense codes above, 0 or -1 through -11.
     */
    public static native  int 	CheckLicense(byte[] ID);
    /**
     * The argument is one of the request-type codes above, and the answer comes back as a String.
     */
    public static native  String 	GetTTSInfo(int info_type);
    public static native  int 	UNLOADUserDict(int dict_index);


    // Encodes the text as MS949 for the native engine; returns null if encoding fails
    static byte[] textConvert(String text)
    {
        // Starts as null so that any failure below leaves null as the result.
        byte[] VwText = null;

        try {
            // MS949 is a Korean multibyte code page. If the runtime lacks it, the
            // UnsupportedEncodingException is caught below, and a null text throws a
            // NullPointerException that is caught the same way.
            VwText = text.getBytes("MS949");
            Log.i("VWTEST", "convert Text for multibyte");
        } catch (Exception e) {
            // The catch covers every Exception, so encoding failures never propagate. They are
            // only printed, and null is returned.
            e.printStackTrace();
        }
        return VwText;
    }

}
