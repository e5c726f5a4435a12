/*
 * Exposes a native text-to-speech engine to Java through static JNI methods and a table of integer
 * codes. Loading the class loads the native library. Callers then pass the codes here as request
 * types and output formats, and use them to read the status values the native calls return. The
 * three EXT helpers encode a Java string into MS949 bytes with textConvert and hand those bytes to
 * the matching native synthesis call. Every member is static, so all callers in the process share
 * the same fields and bindings.
 */
package kr.co.evvitia;

import android.util.Log;

/**
 * All code fields are public static but not final, so they are not compile-time constants: they
 * cannot serve as switch case labels, and any code can reassign one for every caller.
 */
public class CHORONG {
	static {
        // Runs once, when the class is first initialized. On Android System.loadLibrary looks for
        // libvt_chorong_h16_8.so, and if it cannot be loaded, initialization fails with
        // UnsatisfiedLinkError and no native method below is reachable.
        System.loadLibrary("vt_chorong_h16_8");
	}
	
	// TextToFile requestType code
	public static int VT_TEXT_FMT_PLAIN_TEXT = 0;
    public static int VT_TEXT_FMT_JEITA      = 4;
    
    static public String highlightMessage;
    
    //LOADTTS return code
    public static int VT_LOADTTS_SUCCESS = 0;
    /**
     * LOADTTS uses 0 for success and a positive value naming the failing load stage. This differs
     * from the user dictionary, file and buffer codes below, where success is 1 and errors are
     * negative.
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
    
    //UserDic return code
    public static int VT_LOAD_USERDICT_SUCCESS              =  1;
    
    /**
     * Dictionary load codes are 1 on success and -1 to -4 on failure, so a result must be compared
     * with 1, not with 0.
     */
    public static int VT_LOAD_USERDICT_ERROR_INVALID_INDEX  = -1;
    
    public static int VT_LOAD_USERDICT_ERROR_INDEX_BUSY     = -2;
    public static int VT_LOAD_USERDICT_ERROR_LOAD_FAIL      = -3;
    public static int VT_LOAD_USERDICT_ERROR_UNKNOWN        = -4;

    //UnloadDict return code
    public static int VT_UNLOAD_USERDICT_SUCCESS            =  1;
    
    /**
     * Unload codes follow the same sign rule as load codes, but the same number means a different
     * error: -1 here is a null index, while in the load codes -1 is an invalid index.
     */
    public static int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX   = -1;
    public static int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX= -2;
    public static int VT_UNLOAD_USERDICT_ERROR_UNKNOWN      = -3;
    
    

    //TextToFileEXT return code
    public static int VT_FILE_API_SUCCESS = 1;
    public static int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
    public static int VT_FILE_API_ERROR_CREATE_THREAD  = -2;
    public static int VT_FILE_API_ERROR_NULL_TEXT      = -3;
    public static int VT_FILE_API_ERROR_EMPTY_TEXT     = -4;
    public static int VT_FILE_API_ERROR_DB_NOT_LOADED  = -5;
    public static int VT_FILE_API_ERROR_OUT_FILE_OPEN  = -6;
    public static int VT_FILE_API_ERROR_UNKNOWN        = -7;
     
     
    //TextToFileEXT fmt code
    public static int VT_FILE_API_FMT_S16PCM      = 0;
    public static int VT_FILE_API_FMT_ALAW        = 1;
    public static int VT_FILE_API_FMT_MULAW       = 2;
    public static int VT_FILE_API_FMT_DADPCM      = 3;
    public static int VT_FILE_API_FMT_S16PCM_WAVE = 4;
    public static int VT_FILE_API_FMT_U08PCM_WAVE = 5;
    public static int VT_FILE_API_FMT_ALAW_WAVE   = 7;
    public static int VT_FILE_API_FMT_MULAW_WAVE  = 8;
    public static int VT_FILE_API_FMT_MULAW_AU    = 9;
    
    //TextToBufferEXT fmt code
    public static int VT_BUFFER_API_FMT_S16PCM   = VT_FILE_API_FMT_S16PCM;
    /**
     * The buffer formats reuse file format values 0 to 3, so only the four headerless encodings
     * have a buffer name; the WAVE and AU file formats (4 and above) have no buffer alias.
     */
    public static int VT_BUFFER_API_FMT_ALAW     = VT_FILE_API_FMT_ALAW;
    public static int VT_BUFFER_API_FMT_MULAW    = VT_FILE_API_FMT_MULAW;
    public static int VT_BUFFER_API_FMT_DADPCM   = VT_FILE_API_FMT_DADPCM;
     
     
    //TextToBufferEXT return code
    public static int VT_BUFFER_API_PROCESSING       =  0;
    /**
     * Buffer status separates 0, still processing, from 1, done, and every negative value is an
     * error, so a non-negative result alone does not mean synthesis has finished.
     */
    public static int VT_BUFFER_API_DONE             =  1;
    public static int VT_BUFFER_API_ERROR_INVALID_FORMAT        = -1;
    public static int VT_BUFFER_API_ERROR_CREATE_THREAD         = -2;
    public static int VT_BUFFER_API_ERROR_NULL_TEXT             = -3;
    public static int VT_BUFFER_API_ERROR_EMPTY_TEXT            = -4;
    public static int VT_BUFFER_API_ERROR_NULL_BUFFER           = -5;
    public static int VT_BUFFER_API_ERROR_DB_NOT_LOADED         = -6;
    public static int VT_BUFFER_API_ERROR_THREAD_BUSY           = -7;
    public static int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION    = -8;
    public static int VT_BUFFER_API_ERROR_UNKNOWN               = -9;
     
     
    //GetTTSInfo return code
    public static int VT_INFO_SUCCESS                   =  0; 
    /**
     * GetTTSInfo follows the LOADTTS sign rule: 0 is success and errors are positive.
     */
    public static int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST=  1; //"지정된 Request 항목이 지원되지 않습니다."
    public static int VT_INFO_ERROR_INVALID_REQUEST      =  2; //"Request 변수로 올바르지 않은 값이 입력되었습니다."
    public static int VT_INFO_ERROR_NULL_VALUE           =  3; //"요청한 정보에 해당하는 값이 NULL입니다."
    public static int VT_INFO_ERROR_SHORT_LENGTH_VALUE   =  4; //"요청한 정보에 해당하는 값의 길이가 제공되는 길이보다 깁니다."
    public static int VT_INFO_ERROR_UNKNOWN              =  5; //"알려지지 않은 오류입니다."
     
     
    //GetTTSInfo requestType code
    public static int VT_BUILD_DATE                 = 0;
    public static int VT_VERIFY_CODE                = 1;
    public static int VT_MAX_CHANNEL                = 2;
    public static int VT_DB_DIRECTORY               = 3;
    public static int VT_LOAD_SUCCESS_CODE          = 4;
    public static int VT_MAX_SPEAKER                = 5;
    public static int VT_DEF_SPEAKER                = 6;
    public static int VT_CODEPAGE                   = 7;
    public static int VT_DB_ACCESS_MODE             = 8;
    public static int VT_FIXED_POINT_SUPPORT        = 9;
    public static int VT_SAMPLING_FREQUENCY         =10;
     
    public static int VT_MAX_PITCH_RATE             =11;
    public static int VT_DEF_PITCH_RATE             =12;
    public static int VT_MIN_PITCH_RATE             =13;
     
    public static int VT_MAX_SPEED_RATE             =14;
    public static int VT_DEF_SPEED_RATE             =15;
    public static int VT_MIN_SPEED_RATE             =16;
     
    public static int VT_MAX_VOLUME                 =17;
    public static int VT_DEF_VOLUME                 =18;
    public static int VT_MIN_VOLUME                 =19;
     
    public static int VT_MAX_SENT_PAUSE             =20;
    public static int VT_DEF_SENT_PAUSE             =21;
    public static int VT_MIN_SENT_PAUSE             =22;
     
    public static int VT_DB_BUILD_DATE              =23;
     
    public static int VT_MAX_COMMA_PAUSE            =24;
    public static int VT_DEF_COMMA_PAUSE            =25;
    public static int VT_MIN_COMMA_PAUSE            =26;
     
    public static int VT_MAX_SYMBOL_OPEN_PAUSE      =27;
    public static int VT_DEF_SYMBOL_OPEN_PAUSE      =28;
    public static int VT_MIN_SYMBOL_OPEN_PAUSE      =29;
     
    public static int VT_MAX_SYMBOL_CLOSE_PAUSE     =30;
    public static int VT_DEF_SYMBOL_CLOSE_PAUSE     =31;
    public static int VT_MIN_SYMBOL_CLOSE_PAUSE     =32;
     
     
     //CheckLicense return code
    public static int VT_CHECKLICENSE_SUCCESS           =  0; //"라이센스가 정상이며, 특별한 조건이 없습니다."
    
    //LicenseFormat error
    public static int VT_CHECKLICENSE_ERROR_NOTEXIST    = -1; //"라이센스 파일의 경로가 존재하지 않습니다."
    /**
     * CheckLicense returns 0 on success and -1 to -11 on failure, grouped by file format, expiry,
     * host and database mismatch and database properties.
     */
    public static int VT_CHECKLICENSE_ERROR_INVALIDFORMAT=-2; //"라이센스 파일의 형식이 올바르지 않습니다. 전화 주시기 바랍니다."
   
    //Expire error
    public static int VT_CHECKLICENSE_ERROR_EXPIREDATE  = -3; //"라이센스가 만료되었습니다."
   
    //HostID, OS, lang code, SpkNum error
    public static int VT_CHECKLICENSE_ERROR_HOSTID      = -4; //"현재 장비의 HostID는 지정된 HostID와 불일치합니다."
    public static int VT_CHECKLICENSE_ERROR_OS          = -5; //"현재 장비의 운영체제는 지정된 운영체제와 불일치합니다."
    public static int VT_CHECKLICENSE_ERROR_LANG        = -6; //"현재 DB의 언어코드는 불일치합니다."
    public static int VT_CHECKLICENSE_ERROR_SPEAKER     = -7; //"현재 DB의 화자수가 불일치합니다."
   
    //version, dbaccess, sampling, db size error
    public static int VT_CHECKLICENSE_ERROR_VERSION     = -8; //"현재 DB의 버전이 구버전입니다."
    public static int VT_CHECKLICENSE_ERROR_DBACCESS    = -9;
    public static int VT_CHECKLICENSE_ERROR_SAMPLING    = -10;//"현재 DB의 sampling 주파수는 불일치합니다."
    public static int VT_CHECKLICENSE_ERROR_DBSIZE      = -11;//"현재 DB의 size는 지정된 size와 불일치합니다."
     
    public native static void UNLOADTTS();
    /**
     * VwText is the text already encoded as bytes; TextToBufferEXT below builds it with
     * textConvert and passes it as the final argument.
     */
    public native static byte[] TextToBuffer(int type, String filename, int flag, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType, final byte[] VwText);
    public native static int TextToBufferRTN();    
    public native static byte[] TextToBufferHighlight(int type, String filename, int flag, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType, final byte[] VwText); 
    public native static int TextToBufferHighlightRTN();
    public native static void SetPitchSpeedVolumePause(int PitchRate, int SpeedRate, int VolumeRate, int SentPause);
    public native static void SetCommaPause(int CommaPause);
    public native static void SetParenthesisCharNumber(int number);
    public native static void SetEmphasisFactor(int percent);
    public native static int TextToFile(int type, String filename, String file, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType, final byte[] VwText);
    public native static int GetDBSize();
    public native static int LOADUserDict(int userindex, String userdbfile);
    public native static int UNLOADUserDict(int userindex);
    public native static int LOADTTS(String temp, byte[] VerifyCode);
    public native static int LOADTTSEXT(String temp, byte[] VerifyCode);
    public native static String GetVersion();
    public native static String GetTTSInfo(int requestType);
    public native static int CheckLicense(byte[] LicensePath);

    /**
     * The text is converted with textConvert and the native status is returned unchanged, so the
     * result uses the VT_FILE_API codes. If conversion fails, a null byte array is passed on.
     */
    public static int TextToFileEXT(int type, String filename, String file, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType) {

    	byte[] VwText = textConvert(filename);
    	return TextToFile(type, filename, file, PitchRate, SpeedRate, VolumeRate, EndPause, useriDXNum, -1, VwText);

    }
    
    /**
     * Returns the native byte array as it comes back; the VT_BUFFER_API format codes above apply
     * to this call.
     */
    public static byte[] TextToBufferEXT(int type, String filename, int flag, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType) {

    	byte[] VwText = textConvert(filename);    	    	
        return TextToBuffer(type, filename, flag, PitchRate, SpeedRate, VolumeRate, EndPause, useriDXNum, -1, VwText);

    }
    
    /**
     * Follows the same steps as TextToBufferEXT but calls the highlight variant of the native
     * buffer method.
     */
    public static byte[] TextToBufferHighlightEXT(int type, String filename, int flag, int PitchRate, int SpeedRate, int VolumeRate, int EndPause, int useriDXNum, int requestType){
    	byte[] VwText = textConvert(filename);    	
    	return TextToBufferHighlight(type, filename, flag, PitchRate, SpeedRate, VolumeRate, EndPause, useriDXNum, -1, VwText);
    }

    /**
     * Returns the MS949 encoding of msg, or null if encoding throws.
     */
    static byte[] textConvert(String msg){
    	byte[] VwText = null;
    	try {
			// MS949 is the Windows Korean code page: ASCII stays one byte and each Hangul syllable
			// becomes two, so the byte count can exceed the String length; "안녕" is 2 chars but 4
			// bytes.
			VwText = msg.getBytes("MS949");
			// Logs at info level on each successful conversion, so a busy caller writes one log
			// line per synthesis request.
			Log.i("VWTEST", "convert Text for multibyte");
		} catch (Exception e) {
			// Any exception is caught here, including a NullPointerException for a null msg or an
			// unsupported charset. The method therefore never throws and returns the initial null
			// instead.
			e.printStackTrace();
		}	    	
		return VwText;
    }
}
