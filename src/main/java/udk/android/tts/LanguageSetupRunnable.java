/*
 * Runs once the engine is ready and drives the language setup dialogs. With no languages it shows
 * an error dialog offering OK or a data install. Otherwise it picks a starting language and
 * applies it to the engine. It then shows a summary dialog whose buttons either save that language
 * or open the choice list. Listeners reach back into service, context, onDone and confirmLabel,
 * which is why those fields are package-visible.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;

final class LanguageSetupRunnable implements Runnable {
    final TTSService service;
    final Context context;
    private String title;
    private String noDataMessage;
    private String okLabel;
    final Runnable onDone;
    private String installLabel;
    private String messagePrefix;
    final String confirmLabel;
    private String chooseLabel;

    LanguageSetupRunnable(TTSService service, Context context, String title, String noDataMessage, String okLabel,
                          Runnable onDone, String installLabel, String messagePrefix, String confirmLabel, String chooseLabel) {
        this.service = service;
        this.context = context;
        this.title = title;
        this.noDataMessage = noDataMessage;
        this.okLabel = okLabel;
        this.onDone = onDone;
        this.installLabel = installLabel;
        this.messagePrefix = messagePrefix;
        this.confirmLabel = confirmLabel;
        this.chooseLabel = chooseLabel;
    }

    @Override
    public final void run() {
        final List<Locale> languages = service.getAvailableLanguages();
        // getAvailableLanguages returns null instead of a list when the engine status is not
        // success, and that case also leads to this dialog.
        if (AssignChecker.isEmpty(languages)) {
            new AlertDialog.Builder(context).setTitle(title).setMessage(noDataMessage)
                    .setPositiveButton(okLabel, new DoneListener(this))
                    .setNegativeButton(installLabel, new InstallDataListener(this)).show();
        }
        else {
            final String[] language_names = new String[languages.size()];
            for (int i = 0; i < languages.size(); i++) {
                language_names[i] = languages.get(i).getDisplayName();
            }

            Locale current = service.tts.getLanguage();

            // The saved setting takes precedence over the engine's current language when the
            // engine supports it. For example, a stored code de with German data available
            // switches the engine to German before the dialog appears.
            Locale adapt = new Locale(LibConfiguration.TTS_LANGUAGE);
            // Comparing with SUCCESS (0) matches only the plain language-available result, not the
            // country or variant availability levels.
            if (service.tts.isLanguageAvailable(adapt) == TextToSpeech.SUCCESS) {
                service.tts.setLanguage(adapt);

                current = adapt;
            }

            // Matching is by display language because the list holds language-only locales; for
            // example, a current en_US matches the list entry en since both display as English.
            int language_index = -1;
            if (current != null) {
                for (int i = 0; i < languages.size(); i++) {
                    if (languages.get(i).getDisplayLanguage().equals(current.getDisplayLanguage())) {
                        language_index = i;
                        break;
                    }
                }
            }

            // When nothing matched, or current was null, the first listed language becomes current
            // and is applied to the engine, so the summary shows what the engine is actually
            // using.
            if (language_index < 0) {
                language_index = 0;

                current = languages.get(language_index);
                service.tts.setLanguage(current);
            }

            // The summary message is the prefix, a newline, then the chosen locale's full display
            // name.
            new AlertDialog.Builder(context).setTitle(title).setMessage(messagePrefix + "\n" + current.getDisplayName())
                    .setPositiveButton(confirmLabel, new LanguageSaveListener(this))
                    .setNegativeButton(chooseLabel, new LanguageChoiceListener(this, language_names, language_index, languages)).show();
        }
    }
}
