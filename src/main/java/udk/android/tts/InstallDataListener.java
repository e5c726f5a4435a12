/*
 * Handles the install button of the no-voice-data dialog by launching the platform's TTS data
 * install activity through the setup's context.
 */
package udk.android.tts;

import android.content.DialogInterface;
import android.content.Intent;

import udk.android.util.LogUtil;

final class InstallDataListener implements DialogInterface.OnClickListener {
    private LanguageSetupRunnable parent;

    InstallDataListener(LanguageSetupRunnable o) {
        this.parent = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any failure to start the activity, such as no activity handling that action, is only
        // logged, and onDone is not run on this path.
        try {
            Intent intent = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
            parent.context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
