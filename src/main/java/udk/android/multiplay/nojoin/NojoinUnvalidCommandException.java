/*
 * IOException subtype thrown when header bytes lack the expected command marker.
 */
package udk.android.multiplay.nojoin;

import java.io.IOException;

public class NojoinUnvalidCommandException extends IOException {

	public NojoinUnvalidCommandException(String detailMessage) {
		super(detailMessage);
	}

}
