/*
 * Accepts the language shown in the summary dialog by running the completion callback and
 * persisting the engine's current language code, just like the list dialog's confirm button.
 */
package udk.android.tts;

import android.content.DialogInterface;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;

final class LanguageSaveListener implements DialogInterface.OnClickListener {

    private LanguageSetupRunnable parent;

    LanguageSaveListener(LanguageSetupRunnable o) {
        this.parent = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.onDone.run();
        // Only the language part of the locale is kept; for example, a locale of en_US stores en.
        LibConfiguration.TTS_LANGUAGE = parent.service.tts.getLanguage().getLanguage();

        LibConfiguration.updateLocalSetting(parent.context,
                LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
    }
}
