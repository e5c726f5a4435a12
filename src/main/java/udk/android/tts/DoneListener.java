/*
 * Dialog button handler that runs the language setup's completion callback without saving
 * anything, used as the no-data dialog's OK button.
 */
package udk.android.tts;

import android.content.DialogInterface;

final class DoneListener implements DialogInterface.OnClickListener {
    private LanguageSetupRunnable parent;

    DoneListener(LanguageSetupRunnable o) {
        this.parent = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.onDone.run();
    }
}
