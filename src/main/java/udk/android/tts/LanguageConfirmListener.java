/*
 * Confirms a choice from the language list by running the setup's completion callback, then
 * storing the engine's current language code as the TTS language setting.
 */
package udk.android.tts;

import android.content.DialogInterface;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;

final class LanguageConfirmListener implements DialogInterface.OnClickListener {

    private LanguageChoiceListener parent;

    LanguageConfirmListener(LanguageChoiceListener o) {
        this.parent = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.parent.onDone.run();
        // The language is read back from the engine, not from the list, so the saved code is
        // whatever the last row click applied.
        LibConfiguration.TTS_LANGUAGE = parent.parent.service.tts.getLanguage().getLanguage();

        LibConfiguration.updateLocalSetting(parent.parent.context,
                LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
    }
}
