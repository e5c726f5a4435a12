/*
 * Binds Java code to a native speech engine whose library is loaded once, when the class is
 * initialized, and exposes its entry points as static native methods. Public static int fields
 * hold the status codes, output formats and info keys that callers compare with or pass to those
 * methods. The three EXT wrappers share one path: textConvert encodes the input String to MS932
 * bytes, and the wrapper then hands the original String and those bytes together to the matching
 * native call.
 */
package kr.co.evvitia;

import android.util.Log;

public class RYO {

  /**
   * A static initializer runs before any static method of this class can be used, so the native
   * methods are linked before the first call. If loadLibrary throws, class initialization fails
   * and later uses of RYO throw NoClassDefFoundError.
   */
  static
  {
      System.loadLibrary("vt_ryo_h16_8");
  }

  /**
   * Text format selectors. The EXT wrappers below never forward them, because they always pass -1
   * as the text type.
   */
  public static int VT_TEXT_FMT_PLAIN_TEXT= 0x00;
  public static int VT_TEXT_FMT_JEITA = 0x04;

  public static String highlightMessage;

  /**
   * Engine load results use 0 for success and positive values 1 to 11 for errors. The
   * user-dictionary and file groups below use 1 for success and negative values for errors, so
   * callers cannot test every group with the same sign check.
   */
  public static int VT_LOADTTS_SUCCESS            = 0;
  public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH  = 1;
  public static int VT_LOADTTS_ERROR_TTS_STRUCTURE    = 2;
  public static int VT_LOADTTS_ERROR_TAGGER       = 3;
  public static int VT_LOADTTS_ERROR_BREAK_INDEX    = 4;
  public static int VT_LOADTTS_ERROR_TPP_DICT     = 5;
  public static int VT_LOADTTS_ERROR_TABLE        = 6;
  public static int VT_LOADTTS_ERROR_UNIT_INDEX     = 7;
  public static int VT_LOADTTS_ERROR_PROSODY_DB     = 8;
  public static int VT_LOADTTS_ERROR_PCM_DB       = 9;
  public static int VT_LOADTTS_ERROR_PM_DB        = 10;
  public static int VT_LOADTTS_ERROR_UNKNOWN      = 11;

  /**
   * A successful dictionary load returns 1, and each failure is a distinct negative value from -1
   * to -4.
   */
  public static int VT_LOAD_USERDICT_SUCCESS          = 1;
  public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;
  public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY   = -2;
  public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL    = -3;
  public static int VT_LOAD_USERDICT_ERROR_UNKNOWN      = -4;

  /**
   * The unload codes follow the same rule: 1 means success and -1 to -3 are failures.
   */
  public static int VT_UNLOAD_USERDICT_SUCCESS          = 1;
  public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX   = -1;
  public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX  = -2;
  public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;

  /**
   * File output results, with success at 1 and failures at -1 to -7.
   */
  public static int VT_FILE_API_SUCCESS               = 1;
  public static int VT_FILE_API_ERROR_INVALID_FORMAT    = -1;
  public static int VT_FILE_API_ERROR_CREATE_THREAD     = -2;
  public static int VT_FILE_API_ERROR_NULL_TEXT       = -3;
  public static int VT_FILE_API_ERROR_EMPTY_TEXT      = -4;
  public static int VT_FILE_API_ERROR_DB_NOT_LOADED   = -5;
  public static int VT_FILE_API_ERROR_OUT_FILE_OPEN   = -6;
  public static int VT_FILE_API_ERROR_UNKNOWN       = -7;

  /**
   * Output format selectors. The WAVE and AU variants are 0x4, 0x5, 0x7, 0x8 and 0x9, and no value
   * 0x6 is declared here.
   */
  public static int VT_FILE_API_FMT_S16PCM        = 0x0;
  public static int VT_FILE_API_FMT_ALAW  = 0x1;
  public static int VT_FILE_API_FMT_MULAW = 0x2;
  public static int VT_FILE_API_FMT_DADPCM        = 0x3;
  public static int VT_FILE_API_FMT_S16PCM_WAVE   = 0x4;
  public static int VT_FILE_API_FMT_U08PCM_WAVE   = 0x5;
  public static int VT_FILE_API_FMT_ALAW_WAVE = 0x7;
  public static int VT_FILE_API_FMT_MULAW_WAVE    = 0x8;
  public static int VT_FILE_API_FMT_MULAW_AU    = 0x9;

  /**
   * These alias the file formats 0x0 to 0x3, so the buffer API has no WAVE or AU counterpart in
   * this class.
   */
  public static int VT_BUFFER_API_FMT_S16PCM      = VT_FILE_API_FMT_S16PCM;
  public static int VT_BUFFER_API_FMT_ALAW    = VT_FILE_API_FMT_ALAW;
  public static int VT_BUFFER_API_FMT_MULAW   = VT_FILE_API_FMT_MULAW;
  public static int VT_BUFFER_API_FMT_DADPCM      = VT_FILE_API_FMT_DADPCM;

  /**
   * Buffer status codes, where 0 and 1 are the non-error states and every negative value from -1
   * to -9 is an error.
   */
  public static int VT_BUFFER_API_PROCESSING      = 0x0;
  public static int VT_BUFFER_API_DONE          = 0x1;
  public static int VT_BUFFER_API_ERROR_INVALID_FORMAT    = -1;
  public static int VT_BUFFER_API_ERROR_CREATE_THREAD   = -2;
  public static int VT_BUFFER_API_ERROR_NULL_TEXT       = -3;
  public static int VT_BUFFER_API_ERROR_EMPTY_TEXT      = -4;
  public static int VT_BUFFER_API_ERROR_NULL_BUFFER   = -5;
  public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED   = -6;
  public static int VT_BUFFER_API_ERROR_THREAD_BUSY   = -7;
  public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION  = -8;
  public static int VT_BUFFER_API_ERROR_UNKNOWN     = -9;

  /**
   * Info request results, where 0 means success and 1 to 5 are errors.
   */
  public static int VT_INFO_SUCCESS               = 0;
  public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST = 1;
  public static int VT_INFO_ERROR_INVALID_REQUEST     = 2;
  public static int VT_INFO_ERROR_NULL_VALUE        = 3;
  public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE  = 4;
  public static int VT_INFO_ERROR_UNKNOWN         = 5;


  /**
   * Info keys are consecutive integers from 0 to 32. Pitch, speed, volume and each pause kind get
   * a max/def/min triple in that order, for example 11, 12 and 13 for pitch.
   */
  public static int VT_BUILD_DATE         = 0;
  public static int VT_VERIFY_CODE        = 1;
  public static int VT_MAX_CHANNEL        = 2;
  public static int VT_DB_DIRECTORY       = 3;
  public static int VT_LOAD_SUCCESS_CODE      = 4;
  public static int VT_MAX_SPEAKER        = 5;
  public static int VT_DEF_SPEAKER        = 6;
  public static int VT_CODEPAGE         = 7;
  public static int VT_DB_ACCESS_MODE       = 8;
  public static int VT_FIXED_POINT_SUPPORT      = 9;
  public static int VT_SAMPLING_FREQUENCY     = 10;
  public static int VT_MAX_PITCH_RATE       = 11;
  public static int VT_DEF_PITCH_RATE       = 12;
  public static int VT_MIN_PITCH_RATE       = 13;
  public static int VT_MAX_SPEED_RATE       = 14;
  public static int VT_DEF_SPEED_RATE       = 15;
  public static int VT_MIN_SPEED_RATE       = 16;
  public static int VT_MAX_VOLUME         = 17;
  public static int VT_DEF_VOLUME         = 18;
  public static int VT_MIN_VOLUME         = 19;
  public static int VT_MAX_SENT_PAUSE       = 20;
  public static int VT_DEF_SENT_PAUSE       = 21;
  public static int VT_MIN_SENT_PAUSE       = 22;
  public static int VT_DB_BUILD_DATE        = 23;
  public static int VT_MAX_COMMA_PAUSE      = 24;
  public static int VT_DEF_COMMA_PAUSE      = 25;
  public static int VT_MIN_COMMA_PAUSE      = 26;
  public static int VT_MAX_SYMBOL_OPEN_PAUSE    = 27;
  public static int VT_DEF_SYMBOL_OPEN_PAUSE    = 28;
  public static int VT_MIN_SYMBOL_OPEN_PAUSE    = 29;
  public static int VT_MAX_SYMBOL_CLOSE_PAUSE   = 30;
  public static int VT_DEF_SYMBOL_CLOSE_PAUSE   = 31;
  public static int VT_MIN_SYMBOL_CLOSE_PAUSE   = 32;

  /**
   * License check results, with 0 for success and negative values from -1 to -11 for each failure
   * reason.
   */
  public static int VT_CHECKLICENSE_SUCCESS       = 0;
  public static int VT_CHECKLICENSE_ERROR_NOTEXIST    = -1;
  public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT = -2;
  public static int VT_CHECKLICENSE_ERROR_EXPIREDATE    = -3;
  public static int VT_CHECKLICENSE_ERROR_HOSTID      = -4;
  public static int VT_CHECKLICENSE_ERROR_OS        = -5;
  public static int VT_CHECKLICENSE_ERROR_LANG      = -6;
  public static int VT_CHECKLICENSE_ERROR_SPEAKER     = -7;
  public static int VT_CHECKLICENSE_ERROR_VERSION     = -8;
  public static int VT_CHECKLICENSE_ERROR_DBACCESS    = -9;
  public static int VT_CHECKLICENSE_ERROR_SAMPLING    = -10;
  public static int VT_CHECKLICENSE_ERROR_DBSIZE      = -11;

  public static native int LOADTTS(String dbPath, byte[] options);
  public static native int LOADTTSEXT(String dbPath, byte[] options);
  public static native void UNLOADTTS();

  // The EXT wrappers ignore texttype and always pass -1 along with the MS932-encoded text.
  public static int TextToFileEXT(int fmt, String tts_text, String filename, int pitch, int speed, int volume, int pause, int dictidx,int texttype)
  {

    byte VwText[] = null;
    // If encoding fails, VwText stays null and null is passed through as textBytes.
    VwText = textConvert(tts_text);
    // The native call gets the text twice, as the Java String and as its MS932 bytes. The filename
    // and the numeric parameters are forwarded unchanged.
    return TextToFile(fmt, tts_text, filename, pitch, speed, volume, pause, dictidx,-1,VwText);

  }

  public static native int TextToFile(int fmt, String text, String filename, int pitch, int speed, int volume, int pause, int dictIndex, int textType, byte textBytes[]);

  public static native byte[] TextToBuffer(int fmt, String text, int buf_size, int pitch, int speed, int volume, int pause, int dictIndex, int textType, byte textBytes[]);

  public static native int TextToBufferRTN();

  /**
   * Mirrors TextToFileEXT but returns the byte array produced by the native TextToBuffer. The
   * texttype argument is ignored here too, and -1 is sent instead.
   */
  public static byte[] TextToBufferEXT(int fmt, String tts_text, int buf_size, int pitch, int speed, int volume, int pause, int dictidx,int texttype)
  {
    byte VwText[] = null;
    VwText = textConvert(tts_text);

    // The RYO. prefix resolves to the same static method as an unqualified call from inside this
    // class.
    return RYO.TextToBuffer(fmt, tts_text, buf_size, pitch, speed, volume, pause, dictidx,-1,VwText);
  }

  public static native int LOADUserDict(int index, String userDictPath);
  public static native int UNLOADUserDict(int index);
  public static native String GetVersion();
  public static native String GetTTSInfo(int infoType);
  public static native int GetDBSize();
  public static native int CheckLicense(byte[] licFileName);

  public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
  public static native void SetEmphasisFactor(int factor);
  public static native void SetCommaPause(int pause);
  public static native void SetParenthesisCharNumber(int character);

  public static native byte[] TextToBufferHighlight(int fmt, String text, int buf_size, int pitch, int speed, int volume, int pause, int dictIndex, int textType, byte textBytes[]);
  public static native int TextToBufferHighlightRTN();

  /**
   * Same conversion and forwarding as TextToBufferEXT, except that it targets the highlight
   * variant of the native buffer call.
   */
  public static byte[] TextToBufferHighlightEXT(int fmt, String tts_text, int buf_size, int pitch, int speed, int volume, int pause, int dictidx,int texttype)
  { 
    byte VwText[] = null;
    VwText = textConvert(tts_text);

    // The buf_size value and the pitch, speed, volume, pause and dictionary values pass through
    // unchanged, and only the text type is replaced with -1.
    return RYO.TextToBufferHighlight(fmt, tts_text, buf_size, pitch, speed, volume, pause, dictidx,-1,VwText);
  }

  // Encodes the text as MS932 for the native engine; returns null if encoding fails.
  static byte[] textConvert(String text)
  {
    byte VwText[] = null;

    // The catch block takes any Exception. An unsupported charset name raises
    // UnsupportedEncodingException, and a null text raises NullPointerException, and both end with
    // a printed stack trace and a null result.
    try {
      VwText = text.getBytes("MS932");
      // This log line runs only after getBytes returns, so it records each successful conversion
      // at info level under the VWTEST tag.
      Log.i("VWTEST","convert Text for multibyte");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return VwText;

  }



}
