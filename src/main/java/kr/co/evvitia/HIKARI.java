/*
 * Binds Java to a native text-to-speech library through JNI. The class loads the library once on
 * initialization and publishes integer codes for result statuses, audio output formats and
 * information requests. It declares native entry points for loading the engine and user
 * dictionaries, setting prosody and pause values, and synthesizing text to a byte buffer or a
 * file. All members are static, so settings and loaded state belong to the process rather than to
 * an instance. The three EXT wrappers encode the text as MS932 bytes through textConvert, pass
 * both the string and those bytes to the matching native call, and send -1 in place of one integer
 * argument.
 */
package kr.co.evvitia;

import android.util.Log;

public class HIKARI 
{  
	/**
	 * Runs once when the class is first initialized, before any native method can be bound; if the
	 * library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class fails
	 * to initialize.
	 */
	static
	{
		System.loadLibrary("vt_hikari_h16_8");
	}
	
	/**
	 * The numbering jumps from 0 to 4, so callers must use these constants rather than counting.
	 */
	public static int		VT_TEXT_FMT_PLAIN_TEXT 	   			= 0;
	public static int		VT_TEXT_FMT_JEITA   	   			= 4;
	
	
	/**
	 * Engine-load results use 0 for success and positive numbers for errors, unlike the dictionary
	 * and file groups below, where success is 1 and errors are negative; check each call against
	 * its own group.
	 */
	public static int        VT_LOADTTS_SUCCESS                   = 0;
	public static int      VT_LOADTTS_ERROR_CONFLICT_DBPATH       = 1;
	public static int      VT_LOADTTS_ERROR_TTS_STRUCTURE         = 2;
	public static int      VT_LOADTTS_ERROR_TAGGER                = 3;
	public static int      VT_LOADTTS_ERROR_BREAK_INDEX           = 4;
	public static int      VT_LOADTTS_ERROR_TPP_DICT              = 5;
	public static int      VT_LOADTTS_ERROR_TABLE                 = 6;
	public static int      VT_LOADTTS_ERROR_UNIT_INDEX            = 7;
	public static int      VT_LOADTTS_ERROR_PROSODY_DB            = 8;
	public static int      VT_LOADTTS_ERROR_PCM_DB                = 9;
	public static int      VT_LOADTTS_ERROR_PM_DB                 = 10;
	public static int      VT_LOADTTS_ERROR_UNKNOWN               = 11;
	
	/**
	 * Success here is 1, not 0, so a test for zero would read a successful load as a failure.
	 */
	public static int      VT_LOAD_USERDICT_SUCCESS              = 1;
	public static int      VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;
	public static int      VT_LOAD_USERDICT_ERROR_INDEX_BUSY     = -2;
	public static int      VT_LOAD_USERDICT_ERROR_LOAD_FAIL      = -3;
	public static int      VT_LOAD_USERDICT_ERROR_UNKNOWN        = -4;
	
	public static int      VT_UNLOAD_USERDICT_SUCCESS            = 1;
	public static int      VT_UNLOAD_USERDICT_ERROR_NULL_INDEX   = -1;
	public static int      VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX= -2;
	public static int      VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;
	
	/**
	 * File-API results: 1 is success and every error is negative, so a caller can test for a value
	 * above zero or compare with the constant.
	 */
	public static int	   VT_FILE_API_SUCCESS                 	   = 1;
	public static int	   VT_FILE_API_ERROR_INVALID_FORMAT    	   = -1;
	public static int	   VT_FILE_API_ERROR_CREATE_THREAD     	   = -2;
	public static int	   VT_FILE_API_ERROR_NULL_TEXT         	   = -3;
	public static int	   VT_FILE_API_ERROR_EMPTY_TEXT        	   = -4;
	public static int	   VT_FILE_API_ERROR_DB_NOT_LOADED     	   = -5;
	public static int	   VT_FILE_API_ERROR_OUT_FILE_OPEN     	   = -6;
	public static int	   VT_FILE_API_ERROR_UNKNOWN           	   = -7;
	
	
	/**
	 * Output format codes; 6 is not defined, 0 to 3 are headerless encodings, and 4 to 9 add a
	 * WAVE or AU container.
	 */
	public static int 	VT_FILE_API_FMT_S16PCM                     = 0;		
	public static int 	VT_FILE_API_FMT_ALAW                  	   = 1;		
	public static int 	VT_FILE_API_FMT_MULAW                      = 2;		
	public static int 	VT_FILE_API_FMT_DADPCM                     = 3;		
	public static int	   VT_FILE_API_FMT_S16PCM_WAVE                = 4;		
	public static int	   VT_FILE_API_FMT_U08PCM_WAVE                = 5;		
	public static int	   VT_FILE_API_FMT_ALAW_WAVE                  = 7;		
	public static int	   VT_FILE_API_FMT_MULAW_WAVE                 = 8;		
	public static int	   VT_FILE_API_FMT_MULAW_AU                   = 9;		
	
	/**
	 * Buffer formats reuse the file codes 0 to 3 by copying their values when the class is
	 * initialized, e.g. VT_BUFFER_API_FMT_ALAW is 1; reassigning a file constant later does not
	 * change these.
	 */
	public static int        VT_BUFFER_API_FMT_S16PCM    			   = VT_FILE_API_FMT_S16PCM;
	public static int        VT_BUFFER_API_FMT_ALAW      			   = VT_FILE_API_FMT_ALAW;
	public static int        VT_BUFFER_API_FMT_MULAW  				   = VT_FILE_API_FMT_MULAW;
	public static int        VT_BUFFER_API_FMT_DADPCM                   = VT_FILE_API_FMT_DADPCM;
	
	
	/**
	 * Buffer-API status: 0 and 1 are the two non-error states and errors run from -1 to -9; an
	 * error here does not share its number with the same-named file error, e.g. DB_NOT_LOADED is
	 * -6 here and -5 in the file group.
	 */
	public static int 	VT_BUFFER_API_PROCESSING                   = 0;		
	public static int 	VT_BUFFER_API_DONE                     	   = 1;		
	public static int 	VT_BUFFER_API_ERROR_INVALID_FORMAT     	   = -1;		
	public static int 	VT_BUFFER_API_ERROR_CREATE_THREAD      	   = -2;		
	public static int 	VT_BUFFER_API_ERROR_NULL_TEXT          	   = -3;		
	public static int 	VT_BUFFER_API_ERROR_EMPTY_TEXT         	   = -4;		
	public static int 	VT_BUFFER_API_ERROR_NULL_BUFFER        	   = -5;		
	public static int 	VT_BUFFER_API_ERROR_DB_NOT_LOADED      	   = -6;		
	public static int 	VT_BUFFER_API_ERROR_THREAD_BUSY        	   = -7;		
	public static int 	VT_BUFFER_API_ERROR_ABNORMAL_CONDITION     = -8;		
	public static int 	VT_BUFFER_API_ERROR_UNKNOWN            	   = -9;		
	
	
	/**
	 * Result codes of the information group: 0 for success and positive values for errors.
	 */
	public static int 	VT_INFO_SUCCESS                    		   = 0;		
	public static int 	VT_INFO_ERROR_NOT_SUPPORTED_REQUEST        = 1;		
	public static int 	VT_INFO_ERROR_INVALID_REQUEST              = 2;		
	public static int 	VT_INFO_ERROR_NULL_VALUE                   = 3;		
	public static int 	VT_INFO_ERROR_SHORT_LENGTH_VALUE           = 4;		
	public static int 	VT_INFO_ERROR_UNKNOWN                      = 5;		
	
	/**
	 * Request codes numbered 0 to 32 without gaps, mostly grouped as maximum, default and minimum
	 * triples for pitch, speed, volume and each pause kind.
	 */
	public static int 	VT_BUILD_DATE                 		       = 0;		
	public static int 	VT_VERIFY_CODE                 		       = 1;		
	public static int 	VT_MAX_CHANNEL                 		       = 2;		
	public static int 	VT_DB_DIRECTORY                 		   = 3;		
	public static int 	VT_LOAD_SUCCESS_CODE               		   = 4;		
	public static int 	VT_MAX_SPEAKER                  		   = 5;		
	public static int 	VT_DEF_SPEAKER                  		   = 6;		
	public static int 	VT_CODEPAGE                  		       = 7;		
	public static int 	VT_DB_ACCESS_MODE               		   = 8;		
	public static int 	VT_FIXED_POINT_SUPPORT            		   = 9;		
	public static int 	VT_SAMPLING_FREQUENCY            		   = 10;      	
	public static int 	VT_MAX_PITCH_RATE            		       = 11;      	
	public static int 	VT_DEF_PITCH_RATE            		       = 12;      	
	public static int 	VT_MIN_PITCH_RATE              		       = 13;      	
	public static int 	VT_MAX_SPEED_RATE              		       = 14;      	
	public static int 	VT_DEF_SPEED_RATE            		       = 15;      	
	public static int 	VT_MIN_SPEED_RATE            		       = 16;      	
	public static int 	VT_MAX_VOLUME                          = 17;      	
	public static int 	VT_DEF_VOLUME                 		       = 18;      	
	public static int 	VT_MIN_VOLUME                      	   = 19;      	
	
	public static int 	VT_MAX_SENT_PAUSE                          = 20;      	
	public static int 	VT_DEF_SENT_PAUSE                          = 21;      	
	public static int 	VT_MIN_SENT_PAUSE                          = 22;      	
	public static int 	VT_DB_BUILD_DATE                       = 23;      	
	public static int 	VT_MAX_COMMA_PAUSE                     = 24;      	
	public static int 	VT_DEF_COMMA_PAUSE                     = 25;      	
	public static int 	VT_MIN_COMMA_PAUSE                     = 26;      	
	public static int 	VT_MAX_SYMBOL_OPEN_PAUSE    	       = 27;      	
	public static int 	VT_DEF_SYMBOL_OPEN_PAUSE               = 28;      	
	public static int 	VT_MIN_SYMBOL_OPEN_PAUSE               = 29;      	
	public static int     VT_MAX_SYMBOL_CLOSE_PAUSE 	       = 30;      	
	public static int 	VT_DEF_SYMBOL_CLOSE_PAUSE              = 31;      	
	public static int 	VT_MIN_SYMBOL_CLOSE_PAUSE              = 32;      	
	
	/**
	 * License-check results: 0 on success, and negative values from -1 to -11, one for each kind
	 * of failure.
	 */
	public static int 	VT_CHECKLICENSE_SUCCESS                = 0;      	
	public static int 	VT_CHECKLICENSE_ERROR_NOTEXIST          = -1;      
	public static int 	VT_CHECKLICENSE_ERROR_INVALIDFORMAT     = -2;      
	public static int 	VT_CHECKLICENSE_ERROR_EXPIREDATE        = -3;      
	public static int 	VT_CHECKLICENSE_ERROR_HOSTID            = -4;      
	public static int 	VT_CHECKLICENSE_ERROR_OS          	   = -5;      
	public static int 	VT_CHECKLICENSE_ERROR_LANG           	   = -6;      
	public static int 	VT_CHECKLICENSE_ERROR_SPEAKER           = -7;      
	public static int 	VT_CHECKLICENSE_ERROR_VERSION    	   = -8;      
	public static int 	VT_CHECKLICENSE_ERROR_DBACCESS          = -9;      
	public static int 	VT_CHECKLICENSE_ERROR_SAMPLING          = -10;     
	public static int 	VT_CHECKLICENSE_ERROR_DBSIZE            = -11;     
	
	public static String highlightMessage;
	
		
	/**
	 * Each native declaration is resolved against the loaded library on its first call; a missing
	 * symbol throws UnsatisfiedLinkError at that call, not at class load.
	 */
	public static native int LOADTTS( String dbpath , byte[] configs );
	public static native int LOADTTSEXT( String text , byte[] VWText );
	public static native void UNLOADTTS();
	
	public static native int LOADUserDict( int index , String dic_path );
	public static native int UNLOADUserDict( int index);
	
	/**
	 * Sets four prosody values in one call; the comma pause has its own setter below.
	 */
	public static native void SetPitchSpeedVolumePause(int pitch_rate, int speed_rate, int vol_rate, int sent_paues);
	public static native void SetCommaPause( int comma_pause );
	public static native void SetParenthesisCharNumber( int parens_char_number );
	public static native void SetEmphasisFactor(int emphasis_level);   
	
	/**
	 * Takes the text twice: as a Java string and as encoded bytes in VWText, which the EXT
	 * wrappers fill from textConvert.
	 */
	public static native byte[] TextToBuffer( int fmt_out , String text
                                      , int flag
                                      , int pitch, int speed, int vol, int pause
                                      , int len
                                      , int index
                                      ,  byte[] VWText) ;   
	public static native byte[] TextToBufferHighlight( int fmt_out , String text
			, int flag, int pitch, int speed, int vol, int pause, int len, int index , byte[] VWText) ;   
	public static native int TextToFile(int fmt_out, String text
                                    , String output
                                    , int pitch, int speed, int vol, int pause
                                    , int index 
                                    , int  charnum
                                    , byte[] VWText);
      	
	public static native int CheckLicense( byte[] VwText );
	
	public static native int TextToBufferRTN() ;
	public static native int TextToBufferHighlightRTN(); 
	
	public static native String GetTTSInfo( int code );
	public static native String GetVersion() ;
	
	public static native int GetDBSize();
	
	// The last parameter is ignored; the native call always receives -1 there.
	public static int TextToFileEXT (
			int fmt_out
            , String	text 
            , String	output  
            , int pitch, int speed, int vol, int pause
            , int index 
            , int  charnum) {
		// The starting value is overwritten by the native result two lines later, so this wrapper
		// returns whatever the native call returns.
		int rtn = HIKARI.VT_FILE_API_ERROR_UNKNOWN;
		// May be null if encoding fails; the null array is still handed to the native call.
		byte[] VwText = textConvert(text);
		// index is forwarded unchanged, while -1 is sent in the charnum position.
		rtn =  TextToFile (fmt_out,text,output,pitch,speed,vol,pause, index, -1, VwText  );
		return rtn;
	}
	
	/**
	 * Unlike TextToFileEXT, this wrapper drops index rather than the last parameter: the native
	 * call receives -1 in the index position, while len is passed through.
	 */
	public static byte[] TextToBufferEXT (
			int fmt_out
			, String text
			, int flag
			, int pitch, int speed, int vol, int pause
			, int len
			, int index) {
		byte[] rtn = null;
		byte[] VwText = textConvert(text);
		rtn =  TextToBuffer( fmt_out,  text, flag,  pitch, 	speed, vol,  pause, len, -1, VwText);
		return rtn;
	}
	
	/**
	 * Uses the same argument mapping as TextToBufferEXT, dropping index and sending -1 in its
	 * place, but calls the highlight variant.
	 */
	public static byte[] TextToBufferHighlightEXT (
			int fmt_out
			, String text
			, int flag
			, int pitch, int speed, int vol, int pause
			, int len
			, int index) {
		byte[] rtn = null;
		byte[] VwText = textConvert(text);
		rtn = TextToBufferHighlight(fmt_out,text,flag,pitch,speed,vol, pause, len, -1,VwText);
		return rtn;
	}
	
	/**
	 * Encodes text in MS932, a multibyte Japanese code page, so the byte count can differ from the
	 * character count. ASCII letters take one byte and kana or kanji take two, so a three-kanji
	 * string yields six bytes.
	 */
	static byte[] textConvert (String text) {
		byte[] VwText = null;
		try {
			// A null text raises NullPointerException here, and an unsupported charset raises
			// UnsupportedEncodingException; both are caught below.
			VwText  = text.getBytes("MS932");
			// Logged under the tag VWTEST on every successful conversion, so once per EXT call.
			Log.i("VWTEST","convert Text for multibyte");
		} catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, so callers get no
			// exception and must rely on the native result code.
			e.printStackTrace();
		}
		
		return VwText;
	}

}
