/*
 * Applies a row picked in the language list to the engine immediately, before any confirm button
 * is pressed.
 */
package udk.android.tts;

import android.content.DialogInterface;

import java.util.Locale;

final class LanguageSelectListener implements DialogInterface.OnClickListener {

    private LanguageChoiceListener parent;

    LanguageSelectListener(LanguageChoiceListener o) {
        this.parent = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The row index is used directly as an index into the list the names array was built from.
        Locale locale = (Locale) parent.languages.get(which);
        parent.parent.service.tts.setLanguage(locale);
    }
}
