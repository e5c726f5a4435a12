/*
 * Serializable record of a sender's pin, uid and build time plus an intent string; toString prints
 * them in bracketed form.
 */
package udk.android.multiplay.nojoin;

import java.io.Serializable;

class NojoinObject implements Serializable {

	public static final long serialVersionUID = 1L;

	public String from_pin;

	public String from_uid;

	public long build_time;

	public String intent;

	@Override
	public String toString() {
		return "[" + this.from_pin + " : " + this.from_uid + " : " + this.build_time + "] " + this.intent;
	}
}
