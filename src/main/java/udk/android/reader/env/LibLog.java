package udk.android.reader.env;

import android.util.Log;

/**
 * Information logs of the reader's stages (open, render, save, close, forms, signatures), written
 * when INFOLOG is on (the user log level is INFO or lower).
 */
public class LibLog {

	private static final String TAG = "ReaderCore";

	/**
	 * Worked out once when the class loads. It is public and not final, so it can be switched
	 * while the app runs.
	 */
	public static boolean INFOLOG = LibConfiguration.USER_LOG_LEVEL <= LibConfiguration.USER_LOG_LEVEL_INFO;

	private static void info(String stage, String message) {
		if (INFOLOG) {
			// Every line goes under the tag ReaderCore as "[STAGE uid] message", for example
			// "[OPEN 42] done".
			Log.i(TAG, "[" + stage + "] " + message);
		}
	}

	public static void infoOpen(String uid, String message) {
		info("OPEN " + uid, message);
	}

	public static void infoClose(String message) {
		info("CLOSE", message);
	}

	public static void infoClose(String uid, String message) {
		info("CLOSE " + uid, message);
	}

	public static void infoRender(String message) {
		info("RENDER", message);
	}

	public static void infoSave(String message) {
		info("SAVE", message);
	}

	public static void infoFormUpdateField(String message) {
		info("FORM FIELD", message);
	}

	public static void infoFormUserData(String message) {
		info("FORM USERDATA", message);
	}

	public static void infoFormXML(String message) {
		info("FORM XML", message);
	}

	public static void infoSignature(String message) {
		info("SIGNATURE", message);
	}
}
