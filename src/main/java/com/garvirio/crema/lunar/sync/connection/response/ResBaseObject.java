/*
 * Base for responses that hold resultCode and resultMessage.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.Log;

public class ResBaseObject extends CremaJsonObject {
	
	public String resultCode;
	public String resultMessage;
	
	public boolean isSuccess() {
		try {
			// "100" gives true. "0" and "-1" give false. A null or non-numeric code also gives
			// false, after the parse exception is logged.
			int code = Integer.parseInt(resultCode);
			if (code > 0) {
				return true;
			}
		} catch (Exception e) {
			Log.e("yes24", e.toString());
		}
		return false;
	}
	
}
