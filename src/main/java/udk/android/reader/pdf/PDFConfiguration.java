package udk.android.reader.pdf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the reader keeps for one document (e.g. its reading direction), under the document's
 * id in the app's preferences.
 */
public class PDFConfiguration {

	private static final String PREFS = "udk.reader.document";

	private SharedPreferences prefs;
	private String uid;

	public PDFConfiguration(InitializeEnvironment env, String uid) {
		// A null uid becomes "", so keys read ".name" and are shared by every document without an
		// id.
		this.uid = uid == null ? "" : uid;
		Context context = env == null ? null : env.getContext();
		if (context != null) {
			// Without a context prefs stays null; reads then give the default and writes are
			// dropped.
			prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}
	}

	private String key(String name) {
		return uid + "." + name;
	}

	public int getInt(String name, int defaultValue) {
		return prefs == null ? defaultValue : prefs.getInt(key(name), defaultValue);
	}

	/** Stores the setting at once. */
	public void updateSettingDirectly(String name, int value) {
		if (prefs != null) {
			// commit writes before returning.
			prefs.edit().putInt(key(name), value).commit();
		}
	}
}
