/*
 * Wraps a native text-to-speech engine that is loaded from a bundled shared library. The static
 * int fields mirror numeric codes that are passed to or returned by the native functions. The
 * native methods load a voice database and license, manage user dictionaries, turn text into an
 * audio byte buffer or a file, and read or change engine settings. Each EXT wrapper encodes the
 * text as MS949 bytes with textConvert before calling its native counterpart, so the engine
 * receives both the String and its multibyte form.
 */
package kr.co.evvitia;

import android.util.Log;

public class JUNWOO {

	/**
	 * A mutable static shared by every caller; nothing in this class assigns or reads it.
	 */
	public static String highlightMessage;

    static {
    	// Runs once at class initialization, before any native method can be called. If the
    	// library cannot be found, an UnsatisfiedLinkError is thrown at that point and the class
    	// cannot be used.
    	System.loadLibrary("vt_junwoo_h16_8");
	}

    /**
     * None of these constants are final, so any code can reassign them, and a reassigned value is
     * what every later caller sees.
     */
    public static int VT_TEXT_FMT_PLAIN_TEXT		 = 0;
    public static int VT_TEXT_FMT_JEITA			 = 4;

    /**
     * Load results use 0 for success and positive values for failures, unlike the user-dictionary
     * and file codes below.
     */
    public static int VT_LOADTTS_SUCCESS					= 0;
    public static int VT_LOADTTS_ERROR_CONFLICT_DBPATH	= 1;
    public static int VT_LOADTTS_ERROR_TTS_STRUCTURE	= 2;
    public static int VT_LOADTTS_ERROR_TAGGER			= 3;
    public static int VT_LOADTTS_ERROR_BREAK_INDEX		= 4;
    public static int VT_LOADTTS_ERROR_TPP_DICT			= 5;
    public static int VT_LOADTTS_ERROR_TABLE			= 6;
    public static int VT_LOADTTS_ERROR_UNIT_INDEX		= 7;
    public static int VT_LOADTTS_ERROR_PROSODY_DB		= 8;
    public static int VT_LOADTTS_ERROR_PCM_DB			= 9;
    public static int VT_LOADTTS_ERROR_PM_DB			= 10;
    public static int VT_LOADTTS_ERROR_UNKNOWN			= 11;

    /**
     * Dictionary load results use 1 for success and negative values for errors, so a check of "!=
     * 0" would read success as failure.
     */
    public static int VT_LOAD_USERDICT_SUCCESS				= 1;
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX	= -1;
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY		= -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL		= -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN		= -4;

    public static int VT_UNLOAD_USERDICT_SUCCESS				= 1;
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX		= -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX	= -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN			= -3;

    /**
     * File synthesis results follow the same convention: 1 is success and negative values are
     * errors.
     */
    public static int VT_FILE_API_SUCCESS					= 1;
    public static int VT_FILE_API_ERROR_INVALID_FORMAT		= -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD		= -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT			= -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT			= -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED		= -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN		= -6;
    public static int VT_FILE_API_ERROR_UNKNOWN				= -7;

    /**
     * The value 6 is not assigned to any format here.
     */
    public static int VT_FILE_API_FMT_S16PCM				= 0;
    public static int VT_FILE_API_FMT_ALAW				= 1;
    public static int VT_FILE_API_FMT_MULAW				= 2;
    public static int VT_FILE_API_FMT_DADPCM				= 3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE			= 4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE			= 5;
    public static int VT_FILE_API_FMT_ALAW_WAVE			= 7;
    public static int VT_FILE_API_FMT_MULAW_WAVE			= 8;
    public static int VT_FILE_API_FMT_MULAW_AU			= 9;

    /**
     * Each of these is copied from its file-format field once, at class initialization.
     * Reassigning a VT_FILE_API_FMT_ field later does not change the matching buffer field.
     */
    public static int VT_BUFFER_API_FMT_S16PCM			= VT_FILE_API_FMT_S16PCM;
    public static int VT_BUFFER_API_FMT_ALAW				= VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW				= VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM			= VT_FILE_API_FMT_DADPCM;

    /**
     * The non-negative values 0 and 1 are status values; only negative values are errors.
     */
    public static int VT_BUFFER_API_PROCESSING			= 0;
    public static int VT_BUFFER_API_DONE					= 1;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT	= -1;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD	= -2;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT		= -3;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT		= -4;
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER		= -5;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED	= -6;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY		= -7;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION		= -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN			= -9;

    /**
     * Info results use 0 for success and positive values for errors.
     */
    public static int VT_INFO_SUCCESS						= 0;
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST	= 1;
    public static int VT_INFO_ERROR_INVALID_REQUEST		= 2;
    public static int VT_INFO_ERROR_NULL_VALUE			= 3;
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE	= 4;
    public static int VT_INFO_ERROR_UNKNOWN				= 5;

    /**
     * Request identifiers numbered 0 to 32 in sequence, one per queryable property.
     */
    public static int VT_BUILD_DATE						= 0;
    public static int VT_VERIFY_CODE						= 1;
    public static int VT_MAX_CHANNEL						= 2;
    public static int VT_DB_DIRECTORY						= 3;
    public static int VT_LOAD_SUCCESS_CODE				= 4;
    public static int VT_MAX_SPEAKER						= 5;
    public static int VT_DEF_SPEAKER						= 6;
    public static int VT_CODEPAGE							= 7;
    public static int VT_DB_ACCESS_MODE					= 8;
    public static int VT_FIXED_POINT_SUPPORT				= 9;
    public static int VT_SAMPLING_FREQUENCY				= 10;
    public static int VT_MAX_PITCH_RATE					= 11;
    public static int VT_DEF_PITCH_RATE					= 12;
    public static int VT_MIN_PITCH_RATE					= 13;
    public static int VT_MAX_SPEED_RATE					= 14;
    public static int VT_DEF_SPEED_RATE					= 15;
    public static int VT_MIN_SPEED_RATE					= 16;
    public static int VT_MAX_VOLUME						= 17;
    public static int VT_DEF_VOLUME						= 18;
    public static int VT_MIN_VOLUME						= 19;
    public static int VT_MAX_SENT_PAUSE					= 20;
    public static int VT_DEF_SENT_PAUSE					= 21;
    public static int VT_MIN_SENT_PAUSE					= 22;
    public static int VT_DB_BUILD_DATE					= 23;
    public static int VT_MAX_COMMA_PAUSE					= 24;
    public static int VT_DEF_COMMA_PAUSE					= 25;
    public static int VT_MIN_COMMA_PAUSE					= 26;
    public static int VT_MAX_SYMBOL_OPEN_PAUSE			= 27;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE			= 28;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE			= 29;
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE			= 30;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE			= 31;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE			= 32;

    /**
     * License check results use 0 for success and negative values for each kind of failure.
     */
    public static int VT_CHECKLICENSE_SUCCESS							= 0;
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST					= -1;
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT				= -2;
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE				= -3;
    public static int VT_CHECKLICENSE_ERROR_HOSTID					= -4;
    public static int VT_CHECKLICENSE_ERROR_OS						= -5;
    public static int VT_CHECKLICENSE_ERROR_LANG						= -6;
    public static int VT_CHECKLICENSE_ERROR_SPEAKER					= -7;
    public static int VT_CHECKLICENSE_ERROR_VERSION					= -8;
    public static int VT_CHECKLICENSE_ERROR_DBACCESS					= -9;
    public static int VT_CHECKLICENSE_ERROR_SAMPLING					= -10;
    public static int VT_CHECKLICENSE_ERROR_DBSIZE					= -11;



    /**
     * Only declarations appear here; the implementations come from the library loaded above.
     */
    public static native int TextToBufferRTN();
    public static native int TextToBufferHighlightRTN();
    public static native int LOADTTS(String dbPath, byte[] licenseData);
    public static native void UNLOADTTS();
    public static native int CheckLicense(byte[] licenseData);
    public static native int LOADUserDict(int idx, String dict_path);
    public static native int UNLOADUserDict(int dictIdx);
    /**
     * Takes the text twice, as a Java String and as the encoded bytes in multibyteText.
     */
    public static native byte[] TextToBuffer(int id, String text, int flag, int pitch, int speed, int vol, int pause, int dictIdx, int IsJeita, byte[] multibyteText);
    public static native byte[] TextToBufferHighlight(int thisId, String text, int flag, int pitch, int speed, int vol,  int pause, int dictIdx, int IsJeita,  byte[] multibyteText);
    public static native int TextToFile(int id, String text, String filename, int pitch, int speed, int vol, int pause, int dictIdx, int IsJeita, byte[] multibyteText);

    public static native String GetTTSInfo(int id);
    public static native String GetVersion();
    public static native int GetDBSize();

    public static native void SetCommaPause(int pause);
    public static native void SetEmphasisFactor(int pause);
    public static native void SetParenthesisCharNumber(int pause);
    public static native void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause);
    public static native int LOADTTSEXT(String dbPath, byte[] licenseData);
    
    /**
     * Passes -1 in the IsJeita slot whatever the caller supplied, so the caller's IsJeita argument
     * has no effect. If textConvert returns null, that null goes to the native call as
     * multibyteText. The result is the native file code.
     */
    public static int TextToFileEXT(int id, String text, String filename, int pitch, int speed, int vol, int pause, int dictIdx, int IsJeita){
      	byte[] multibyteText = textConvert(text);
      	    
      	int rn = TextToFile(id, text, filename, pitch, speed, vol, pause, dictIdx, -1, multibyteText);
    	return rn;
      }
    /**
     * Uses the same pattern as TextToFileEXT: the text is converted, the IsJeita argument is
     * replaced by -1, and the native byte array is returned unchanged.
     */
    public static byte[] TextToBufferEXT(int id, String text, int flag,int pitch, int speed, int vol, int pause, int dictIdx, int IsJeita ){
      	
		byte[] multibyteText = textConvert(text);
		
      	byte[] pcmbuf =  TextToBuffer(id, text, flag, pitch, speed, vol,  pause, dictIdx, -1, multibyteText);
        return pcmbuf;
      }

  /**
   * Differs from TextToBufferEXT only in calling the highlight variant; IsJeita is again replaced
   * by -1.
   */
  public static byte[] TextToBufferHighlightEXT(int id, String text, int flag,int pitch, int speed, int vol, int pause, int dictIdx, int IsJeita ){
    	
		byte[] multibyteText = textConvert(text);
		
      	byte[] pcmbuf =  TextToBufferHighlight(id, text, flag, pitch, speed, vol,  pause, dictIdx, -1, multibyteText);
     
        	return pcmbuf;
      }

  /**
   * Encodes the text with the MS949 charset, which is ASCII-compatible. For example, "AB" becomes
   * two bytes, and each Hangul syllable becomes two bytes. Any exception is caught and printed and
   * the method returns null; this covers an unsupported charset name and a null text, which throws
   * NullPointerException inside the try.
   */
  static byte[] textConvert(String text){
		byte[] multibyteText = null;

		// TEXT charset conversion
		try {
			multibyteText = text.getBytes("MS949");
			// Logs at info level on every successful conversion, so each synthesis call through an
			// EXT wrapper adds one log line.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return multibyteText;
	}
}
