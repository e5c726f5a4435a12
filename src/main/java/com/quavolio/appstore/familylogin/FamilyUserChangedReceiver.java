/*
 * Listens for the family-user-changed broadcast and reads its cause extra. Only when the cause is
 * a user change does it parse the user from the same intent with FamilyLogin.parseLoginIntent; in
 * every case the result is just logged.
 */
package com.quavolio.appstore.familylogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FamilyUserChangedReceiver extends BroadcastReceiver {
	
	public static final String TAG = "FamilyChangedReceiver";
	
	/** 변경 사유 -- 값 : 사용자 변경, 사용자 소멸 */
	public static final int REASON_CHANGED = 1;
	public static final int REASON_REMOVED = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(FamilyLogin.ACTION_FAMILY_USER_CHANGED.equals(action)) {
			// A missing cause extra yields -1, which matches neither reason, so user stays null
			// and the log shows null.
			final int reason = intent.getIntExtra("cause", -1);
			FamilyUser user = null;
			if(reason == REASON_CHANGED) {
				user = FamilyLogin.parseLoginIntent(intent);
			}
			
			Log.i(TAG, "reason=" + reason + ", " + user);
		}
	}

}
