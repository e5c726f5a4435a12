/*
 * Collects the constants shared across the program: audio and text format codes, and result codes
 * for file and buffer synthesis calls. It also holds speaker IDs with matching name strings, and
 * selectors that come in default, max and min entries. The rest are result codes for license
 * checks, engine loading and user dictionaries. There are no methods or state, so other code reads
 * the values by implementing the interface or by qualified name. Several groups reuse the same
 * numbers with different meanings, so a value means something only within its own group.
 */
package kr.co.evvitia.comm;

/**
 * Interface fields are implicitly public, static and final, so the fields written without public
 * are just as visible as those with it.
 */
public interface IVTDefine {

    /**
     * Raw formats are numbered 0 to 3; the VT_BUFFER_API_FMT_ group uses the same four values for
     * the same names.
     */
    static final int VT_FILE_API_FMT_S16PCM       = 0;
    static final int VT_FILE_API_FMT_ALAW         = 1;
    static final int VT_FILE_API_FMT_MULAW        = 2;
    static final int VT_FILE_API_FMT_DADPCM       = 3;

    /**
     * Container formats run from 4 to 9 but skip 6, so a range check from 4 to 9 would also accept
     * the unused 6.
     */
    static final int VT_FILE_API_FMT_S16PCM_WAVE  = 4;
    static final int VT_FILE_API_FMT_U08PCM_WAVE  = 5;
    static final int VT_FILE_API_FMT_ALAW_WAVE    = 7;
    static final int VT_FILE_API_FMT_MULAW_WAVE   = 8;
    static final int VT_FILE_API_FMT_MULAW_AU     = 9;

    /**
     * Negative values are errors and VT_FILE_API_SUCCESS is 1. Only the first four errors match
     * the VT_BUFFER_API_ERROR_ numbers. Database-not-loaded is -5 here but -6 in the buffer group,
     * where -5 means a null buffer.
     */
    static final int VT_FILE_API_ERROR_INVALID_FORMAT = -1;
    static final int VT_FILE_API_ERROR_CREATE_THREAD  = -2;
    static final int VT_FILE_API_ERROR_NULL_TEXT      = -3;
    static final int VT_FILE_API_ERROR_EMPTY_TEXT     = -4;
    static final int VT_FILE_API_ERROR_DB_NOT_LOADED         = -5;

	static final int VT_FILE_API_ERROR_OUT_FILE_OPEN = -6;
	static final int VT_FILE_API_ERROR_UNKNOWN = -7;

    static final int VT_FILE_API_SUCCESS = 1;

	/**
	 * Only 0 and 4 are defined as text formats.
	 */
	static final int VT_TEXT_FMT_PLAIN_TEXT = 0;
	static final int VT_TEXT_FMT_JEITA      = 4;

    static final int SAMPLE_RATE_16000 = 16000;
    static final int SAMPLE_RATE_44000 = 44000;
    
    static final int SAMPLE_RATE_IN_HZ = 16000;

    static final int VT_BUFFER_API_FMT_S16PCM     = 0;
    static final int VT_BUFFER_API_FMT_ALAW       = 1;
    static final int VT_BUFFER_API_FMT_MULAW      = 2;
    static final int VT_BUFFER_API_FMT_DADPCM     = 3;

    static final int VT_BUFFER_API_ERROR_INVALID_FORMAT    = -1;
    static final int VT_BUFFER_API_ERROR_CREATE_THREAD     = -2;
    static final int VT_BUFFER_API_ERROR_NULL_TEXT         = -3;
    static final int VT_BUFFER_API_ERROR_EMPTY_TEXT        = -4;
    static final int VT_BUFFER_API_ERROR_NULL_BUFFER       = -5;
    static final int VT_BUFFER_API_ERROR_DB_NOT_LOADED     = -6;
    static final int VT_BUFFER_API_ERROR_THREAD_BUSY       = -7;
    static final int VT_BUFFER_API_ERROR_ABNORMAL_CONDITION    = -8;
    static final int VT_BUFFER_API_ERROR_UNKNOWN               = -9;
 
    /**
     * Buffer calls report progress as 1 for done and 0 for still processing, apart from the
     * negative error codes above.
     */
    static final int VT_BUFFER_API_DONE       = 1;
    static final int VT_BUFFER_API_PROCESSING = 0;

    static final int VT_VERIFY_CODE      = 1;

    static final int VT_CODEPAGE         = 7;
    static final int VT_DEF_SPEAKER      = 6;
    
    /**
     * Speaker IDs are all distinct and fall into blocks: below 30, then the 100s, 200s, 300s,
     * 400s, 500s and 600. Each SPEAKER_ID_ constant has a SPEAKER_NAME_ constant whose string is
     * the same suffix. Nothing here links the two, so adding a speaker means adding both.
     */
    static final int SPEAKER_ID_JUNWOO          = 3;
    static final int SPEAKER_ID_GYURI			= 11;
    static final int SPEAKER_ID_SUJIN			= 8;
    static final int SPEAKER_ID_BRIDGET			= 500;
    static final int SPEAKER_ID_HUGH			= 501;
    static final int SPEAKER_ID_YUMI			= 10;
    static final int SPEAKER_ID_YURA			= 20;
    static final int SPEAKER_ID_MARU			= 21;
    static final int SPEAKER_ID_JIMIN			= 17;    
    static final int SPEAKER_ID_JIHUN			= 18;
    static final int SPEAKER_ID_SENA			= 19;
    static final int SPEAKER_ID_HYUNA			= 15;
 
    static final int SPEAKER_ID_JULIE			= 103;
    static final int SPEAKER_ID_KATE			= 100;
    static final int SPEAKER_ID_PAUL			= 101;
    static final int SPEAKER_ID_JAMES			= 104;
    static final int SPEAKER_ID_ASHLEY			= 105;   

    static final int SPEAKER_ID_DAYOUNG 		= 12;
    static final int SPEAKER_ID_CHORONG			= 13;
    static final int SPEAKER_ID_HYERYUN			= 14; 
    
    static final int SPEAKER_ID_CHLOE			= 600;
    
    static final int SPEAKER_ID_HUI				= 202;
    static final int SPEAKER_ID_WANG			= 201;
    static final int SPEAKER_ID_QIANG			= 205;
    
    static final int SPEAKER_ID_LILY			= 200;
    
    static final int SPEAKER_ID_LIANG			= 203;
    static final int SPEAKER_ID_HONG			= 204;

    static final int SPEAKER_ID_FRANCISCO		= 401;
    static final int SPEAKER_ID_GLORIA			= 402;
    static final int SPEAKER_ID_VIOLETA			= 400;
    
    static final int SPEAKER_ID_MISAKI			= 302;
    static final int SPEAKER_ID_MIYU			= 300;
    static final int SPEAKER_ID_SHOW			= 301;
    static final int SPEAKER_ID_RYO				= 305;
    static final int SPEAKER_ID_SAYAKA			= 304;
    static final int SPEAKER_ID_HARUKA 			= 303;
    static final int SPEAKER_ID_TAKERU 			= 307;
    static final int SPEAKER_ID_HIKARI 			= 306;

    /**
     * Each name string is the upper-case suffix of the matching ID constant, listed in a different
     * order from the IDs.
     */
    public static final String SPEAKER_NAME_JUNWOO = "JUNWOO";
    public static final String SPEAKER_NAME_GYURI = "GYURI";
    public static final String SPEAKER_NAME_BRIDGET = "BRIDGET";
    public static final String SPEAKER_NAME_CHORONG = "CHORONG";
    public static final String SPEAKER_NAME_DAYOUNG = "DAYOUNG";
    public static final String SPEAKER_NAME_HUGH = "HUGH";
    public static final String SPEAKER_NAME_HYERYUN = "HYERYUN";
    public static final String SPEAKER_NAME_HONG = "HONG";  
    public static final String SPEAKER_NAME_HUI = "HUI";
    public static final String SPEAKER_NAME_JULIE = "JULIE";
    public static final String SPEAKER_NAME_KATE = "KATE";  
    public static final String SPEAKER_NAME_LIANG = "LIANG";
    public static final String SPEAKER_NAME_MISAKI = "MISAKI";
    public static final String SPEAKER_NAME_MIYU= "MIYU";
    public static final String SPEAKER_NAME_PAUL = "PAUL";
    public static final String SPEAKER_NAME_QIANG = "QIANG";
    public static final String SPEAKER_NAME_SENA = "SENA";
    public static final String SPEAKER_NAME_SHOW = "SHOW";
    public static final String SPEAKER_NAME_SUJIN = "SUJIN";  
    public static final String SPEAKER_NAME_WANG = "WANG";
    public static final String SPEAKER_NAME_YUMI = "YUMI";
    public static final String SPEAKER_NAME_JAMES = "JAMES";
    public static final String SPEAKER_NAME_CHLOE = "CHLOE";
    public static final String SPEAKER_NAME_GLORIA = "GLORIA";
    public static final String SPEAKER_NAME_ASHLEY = "ASHLEY"; 
    public static final String SPEAKER_NAME_LILY = "LILY";
    public static final String SPEAKER_NAME_HARUKA = "HARUKA";
    public static final String SPEAKER_NAME_SAYAKA = "SAYAKA";
    public static final String SPEAKER_NAME_RYO = "RYO";
    public static final String SPEAKER_NAME_TAKERU = "TAKERU";
    public static final String SPEAKER_NAME_HIKARI = "HIKARI";
    public static final String SPEAKER_NAME_FRANCISCO = "FRANCISCO";   
    public static final String SPEAKER_NAME_VIOLETA = "VIOLETA";
    public static final String SPEAKER_NAME_YURA = "YURA";
    public static final String SPEAKER_NAME_JIMIN = "JIMIN";  
    public static final String SPEAKER_NAME_JIHUN = "JIHUN";
    public static final String SPEAKER_NAME_MARU = "MARU";
    public static final String SPEAKER_NAME_HYUNA = "HYUNA";
    
    /**
     * In each DEF, MAX and MIN triple for speed, pitch, volume and the two pauses, MAX is one
     * below DEF and MIN one above it, so code must not treat MAX as greater than MIN. Apart from
     * the VT_INFO_ codes, no two constants from here to VT_DB_BUILD_DATE share a value.
     */
    static final int VT_DEF_SPEED_RATE   = 15;
    /**
     * Info results use 0 for success and positive 1 to 5 for errors, unlike the negative errors of
     * the file and buffer groups. These numbers also occur among the selector values around them.
     */
    static final int VT_INFO_SUCCESS                  = 0;
    static final int VT_INFO_ERROR_NOT_SUPPORTED_REQUEST     	= 1;
    static final int VT_INFO_ERROR_INVALID_REQUEST           	= 2;
    static final int VT_INFO_ERROR_NULL_VALUE                	= 3;
    static final int VT_INFO_ERROR_SHORT_LENGTH_VALUE           = 4;
    static final int VT_INFO_ERROR_UNKNOWN                      = 5;
        
    static final int VT_MAX_SPEED_RATE   = 14;
    static final int VT_MIN_SPEED_RATE   = 16;
    
    static final int VT_DEF_PITCH_RATE   = 12;
    static final int VT_MAX_PITCH_RATE   = 11;
    static final int VT_MIN_PITCH_RATE   = 13;
    
    static final int VT_DEF_VOLUME   = 18;
    static final int VT_MAX_VOLUME   = 17;
    static final int VT_MIN_VOLUME   = 19;
    
    static final int VT_DEF_SENT_PAUSE   = 21;
    static final int VT_MAX_SENT_PAUSE   = 20;
    static final int VT_MIN_SENT_PAUSE   = 22;
    
    static final int VT_DEF_COMMA_PAUSE  = 25;
    static final int VT_MAX_COMMA_PAUSE  = 24;
    static final int VT_MIN_COMMA_PAUSE  = 26;

    static final int VT_MAX_CHANNEL      = 2;
    static final int VT_MAX_SPEAKER  = 5;

    static final int VT_SAMPLING_FREQUENCY   = 10;

    static final int VT_BUILD_DATE           = 0;

    static final int VT_FIXED_POINT_SUPPORT  = 9;

    static final int VT_DB_DIRECTORY          = 3;

    static final int VT_DB_ACCESS_MODE        = 8;

	static final int VT_DB_BUILD_DATE         = 23;

	/**
	 * License check results are 0 for success and -1 to -12 for errors.
	 */
	public static final int VT_CHECKLICENSE_SUCCESS			= 0;
	public static final int VT_CHECKLICENSE_ERROR_NOTEXIST			= -1;
	public static final int VT_CHECKLICENSE_ERROR_INVALIDFORMAT		= -2;
	public static final int VT_CHECKLICENSE_ERROR_EXPIREDATE		= -3;
	public static final int VT_CHECKLICENSE_ERROR_HOSTID			= -4;
	public static final int VT_CHECKLICENSE_ERROR_OS				= -5;
	
    public static final int VT_CHECKLICENSE_ERROR_LANG				= -6;
    
	public static final int VT_CHECKLICENSE_ERROR_SPEAKER			= -7;
	public static final int VT_CHECKLICENSE_ERROR_VERSION			= -8;
	public static final int VT_CHECKLICENSE_ERROR_DBACCESS			= -9;
	public static final int VT_CHECKLICENSE_ERROR_SAMPLING			= -10;
	public static final int VT_CHECKLICENSE_ERROR_DBSIZE			= -11;	
	public static final int VT_CHECKLICENSE_ERROR_UNKNOWN			= -12;

	/**
	 * This group has the same names and numbers as VT_CHECKLICENSE_ from 0 to -11 and no UNKNOWN
	 * entry, so a value from either group means the same in the other.
	 */
	public static final int VT_LOADTTS_CHECKLICENSE_SUCCESS						= 0;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_NOTEXIST				= -1;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_INVALIDFORMAT			= -2;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_EXPIREDATE			= -3;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_HOSTID				= -4;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_OS					= -5;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_LANG					= -6;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_SPEAKER				= -7;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_VERSION				= -8;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_DBACCESS				= -9;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_SAMPLING				= -10;
	public static final int VT_LOADTTS_CHECKLICENSE_ERROR_DBSIZE				= -11;

	/**
	 * Shares the value 4 with VT_LOADTTS_ERROR_BREAK_INDEX, so the two cannot be told apart by
	 * value alone.
	 */
	public static final int VT_LOAD_SUCCESS_CODE = 4;

    /**
     * Engine load results are 0 for success and positive 1 to 11 for errors.
     */
    public static final int VT_LOADTTS_SUCCESS = 0;
    public static final int VT_LOADTTS_ERROR_CONFLICT_DBPATH = 1;
    public static final int VT_LOADTTS_ERROR_TTS_STRUCTURE = 2;
    public static final int VT_LOADTTS_ERROR_TAGGER = 3;
    public static final int VT_LOADTTS_ERROR_BREAK_INDEX = 4;
    public static final int VT_LOADTTS_ERROR_TPP_DICT = 5;
    public static final int VT_LOADTTS_ERROR_TABLE = 6;
    public static final int VT_LOADTTS_ERROR_UNIT_INDEX = 7;
    public static final int VT_LOADTTS_ERROR_PROSODY_DB = 8;
    public static final int VT_LOADTTS_ERROR_PCM_DB = 9;
    public static final int VT_LOADTTS_ERROR_PM_DB = 10;
    public static final int VT_LOADTTS_ERROR_UNKNOWN = 11;

    /**
     * Dictionary load and unload both use 1 for success and negative errors, but they number the
     * errors differently. For example, -2 means the index is busy for a load but an invalid index
     * for an unload.
     */
    public static final int VT_LOAD_USERDICT_SUCCESS				= 1;
    public static final int VT_LOAD_USERDICT_ERROR_INVALID_INDEX	= -1;
    public static final int VT_LOAD_USERDICT_ERROR_INDEX_BUSY		= -2;
    public static final int VT_LOAD_USERDICT_ERROR_LOAD_FAIL		= -3;
    public static final int VT_LOAD_USERDICT_ERROR_UNKNOWN			= -4;

    public static final int VT_UNLOAD_USERDICT_SUCCESS				= 1;
    public static final int VT_UNLOAD_USERDICT_ERROR_NULL_INDEX			= -1;
    public static final int VT_UNLOAD_USERDICT_ERROR_INVALID_INDEX		= -2;
    public static final int VT_UNLOAD_USERDICT_ERROR_UNKNOWN			= -3;

	/**
	 * Buffer sizes pair by name with the sample rates above. BUFFER_SIZE_FOR_HZ repeats the 16K
	 * value just as SAMPLE_RATE_IN_HZ repeats 16000, so changing the default rate means editing
	 * both.
	 */
	public static final int BUFFER_SIZE_16K = 60000;
    public static final int BUFFER_SIZE_44K = 165374;
	    
	public static final int BUFFER_SIZE_FOR_HZ = 60000;
}
