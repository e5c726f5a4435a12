/*
 * Groups integer codes for client system types and for key-derivation and cipher algorithms. It
 * also holds a display name for each cipher code. The class has no logic, so callers compare the
 * int codes they store or receive against these fields.
 */
package dorlato.drm.context;

public class DRMConstants {
	/**
	 * PC and PC_2 are separate codes (0 and 19), so a check for one does not match the other.
	 */
	public static final int SYSTYPE_PC = 0;
	
	public static final int SYSTYPE_PORTABLE_IPHONE = 1;
	public static final int SYSTYPE_PORTABLE_IRIVER_2 = 2;
	public static final int SYSTYPE_PORTABLE_OMNIBOOK = 3;
	public static final int SYSTYPE_PORTABLE_PAPYRUS = 4;
	public static final int SYSTYPE_PORTABLE_COWON = 5;
	public static final int SYSTYPE_PORTABLE_IPAD = 6;
	public static final int SYSTYPE_PORTABLE_QOOKTV = 7;
	public static final int SYSTYPE_PORTABLE_IPAD_CP = 8;
	/**
	 * Codes 9 and 10 are not assigned here, so the portable series jumps from 8 to 11.
	 */
	public static final int SYSTYPE_PORTABLE_SNE_60K = 11;
	
	public static final int SYSTYPE_PORTABLE_NEXTPAPYRUS = 12;
	public static final int SYSTYPE_PORTABLE_IRIVER_1 = 13;
	public static final int SYSTYPE_PORTABLE_ANDROID = 14;
	public static final int SYSTYPE_PORTABLE_ANDROID_CP = 15;

	public static final int SYSTYPE_PORTABLE_ANDROID_GALS2 = 16;
	
	public static final int SYSTYPE_PORTABLE_ANDROID_GALTAB = 17;

	public static final int SYSTYPE_PORTABLE_ANDROID_GALTAB2 = 18;
	
	public static final int SYSTYPE_PC_2 = 19;

	public static final int SYSTYPE_PORTABLE_UNKNOWN = 90;
	
	public static final int SYSTYPE_PORTABLE_TEST = 99;
	
	/**
	 * for Testing
	 */
	 public static String SYSINFO_PORTABLE_TEST = "1111-TEST-2222";
	
	/**
	 * Key derivation and password-based encryption both use code 1, so the int alone cannot tell
	 * them apart.
	 */
	public static final int ALG_IDS_PKDF = 1;
	
	public static final int ALG_IDS_PBE = 1;

	public static final int ALG_IDS_PWD_HMAC = 3;
	
	/**
	 * Each cipher code pairs with the ALGNAME constant of the same suffix. The ZIP_HEADER variants
	 * take 5 to 7, and code 3 is not assigned.
	 */
	public static final int ALG_SEED_CBC_PKCS5Padding = 1;

	public static final int ALG_AES128_CBC_PKCS5Padding = 2;
	
	public static final int ALG_AES256_CBC_PKCS5Padding = 4;
	
	public static final int ALG_SEED_CBC_PKCS5Padding_ZIP_HEADER = 5;
	
	public static final int ALG_AES128_CBC_PKCS5Padding_ZIP_HEADER = 6;
	
	public static final int ALG_AES256_CBC_PKCS5Padding_ZIP_HEADER = 7;
	
	public static final String ALGNAME_SEED_CBC_PKCS5Padding = "SEED-CBC";
	
	public static final String ALGNAME_AES128_CBC_PKCS5Padding = "AES128-CBC";
	
	public static final String ALGNAME_AES256_CBC_PKCS5Padding = "AES256-CBC";

	public static final String ALGNAME_SEED_CBC_PKCS5Padding_ZIP_HEADER = "SEED-CBC-ZIP-HEADER";
	
	public static final String ALGNAME_AES128_CBC_PKCS5Padding_ZIP_HEADER = "AES128-CBC-ZIP-HEADER";
	
	public static final String ALGNAME_AES256_CBC_PKCS5Padding_ZIP_HEADER = "AES256-CBC-ZIP-HEADER";
}
