/*
 * Wraps one lazily created TextToSpeech engine and speaks text chunk by chunk. initEngine creates
 * the engine on first use and runs a callback once initialisation succeeds; later calls run it
 * immediately only when the status is success. speak splits off a short leading piece and hands it
 * to a SpeakRunnable. The utterance listener calls speak again with the remainder until nothing is
 * left, then runs onComplete. The text, onComplete, paused and pending fields are shared with
 * those helpers and drive pause, resume and stop.
 */
package udk.android.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import udk.android.util.AssignChecker;

public class TTSService {
    TextToSpeech tts;

    /**
     * A value of -1 means no init result yet, including after dispose; onInit stores SUCCESS or
     * ERROR here.
     */
    private int status = -1;
    /**
     * True from the moment speak accepts text until its SpeakRunnable has queued the utterance.
     */
    boolean pending = false;
    private boolean paused;
    /**
     * The current request's text and callback are kept so resume can restart it, and the utterance
     * listener clears both after the final chunk.
     */
    String text;
    Runnable onComplete;

    private void initEngine(final Context context, final Runnable onReady) {
        // An engine that exists but has not yet reported init, or reported ERROR, does not run the
        // callback and does not keep it for later.
        if (tts != null) {
            if (status == TextToSpeech.SUCCESS) {
                if (onReady != null) {
                    onReady.run();
                }
            } else if (status == TextToSpeech.ERROR) {
                // do nothing
            }
        } else {
            final TTSService service = this;

            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                private Runnable onFailed = null;

                @Override
                public final void onInit(int status) {
                    // The status is stored before the callback runs, so getAvailableLanguages and
                    // later initEngine calls see the engine as ready.
                    service.status = status;

                    // success
                    if (status == TextToSpeech.SUCCESS) {
                        if (onReady != null) {
                            onReady.run();
                        }
                    }

                    // failed
                    else if (status == TextToSpeech.ERROR) {
                        if (onFailed != null) {
                            onFailed.run();
                        }
                    }
                }
            });
        }
    }

    final void speak(Context context, String text, Runnable onComplete) {
        // While paused, new text is ignored entirely; play clears paused before calling here.
        if (!paused) {
            pending = true;
            // Each call stores the text it was given, which on continuation is the remainder, so
            // resume restarts from the chunk being spoken when paused.
            this.text = text;
            this.onComplete = onComplete;

            text = text.trim();
            String text_current;
            String text_rest;
            // The first line is spoken on its own; for example, "Title\nBody text" gives a current
            // chunk of "Title" and a rest of "Body text".
            int index = text.indexOf("\n");
            if (index < 0) {
                text_current = text;
                text_rest = "";
            } else {
                text_current = text.substring(0, index + 1).trim();
                text_rest = text.substring(index + 1).trim();
            }

            // split header text, If it is too long.
            index = text_current.indexOf(". ");
            // A first piece over 70 characters is cut after its first ". ". For example, in an
            // 80-character line with ". " at index 20, characters 0 to 20 are kept and the part
            // starting at the space is put ahead of the earlier remainder.
            if (text_current.length() > 70 && index >= 0 && index < text_current.length() - 1) {
                text_rest = text_current.substring(index + 1) + " " + text_rest;
                text_current = text_current.substring(0, index + 1);
            }
            // split first sentence ends with comma
            index = text_current.indexOf(", ");
            // If the piece is still over 70 characters, it is cut the same way after its first ",
            // ".
            if (text_current.length() > 70 && index >= 0 && index < text_current.length() - 1) {
                text_rest = text_current.substring(index + 1) + " " + text_rest;
                text_current = text_current.substring(0, index + 1);
            }
            // The SpeakRunnable runs only when the engine reports success; until then pending
            // stays true.
            initEngine(context, new SpeakRunnable(this, onComplete, text_rest, context, text_current));
        }
    }

    /**
     * Resetting the status to -1 and dropping the engine makes the next initEngine call build a
     * new engine.
     */
    public void dispose() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();

            status = -1;
            tts = null;
        }
    }

    public List<Locale> getAvailableLanguages() {
        List<Locale> languages = null;

        // Returns null, not an empty list, when the engine is missing or not ready.
        if (tts != null && status == TextToSpeech.SUCCESS) {
            languages = new ArrayList<Locale>();
            for (Locale lang : Locale.getAvailableLocales()) {
                // Locales are collapsed to their language code so each language appears once,
                // while availability is still checked with the full locale; for example, fr_CA and
                // fr_FR both add fr only once.
                Locale l = new Locale(lang.getLanguage());
                if (!languages.contains(l) && tts.isLanguageAvailable(lang) == TextToSpeech.SUCCESS) {
                    languages.add(l);
                }
            }
        }

        return languages;
    }

    public void init(Context context, final Locale locale, final Runnable onReady) {
        final TTSService service = this;

        initEngine(context, new Runnable() {
            @Override
            public final void run() {
                service.tts.setLanguage(locale);

                if (onReady != null) {
                    onReady.run();
                }
            }
        });
    }

    public boolean isPaused() {
        // Being paused is not enough on its own; stored text and a callback must also exist, so
        // stop, which clears both, makes this false.
        return paused && AssignChecker.isAssigned(text) && onComplete != null;
    }

    public void pause(Context context) {
        paused = true;
        final TTSService service = this;

        // Going through initEngine may create the engine, and the stop itself happens only once
        // the engine is ready.
        initEngine(context, new Runnable() {
            @Override
            public final void run() {
                if (service.tts.isSpeaking()) {
                    service.tts.stop();
                }
            }
        });
    }

    public void play(Context context, String text, Runnable onComplete) {
        paused = false;
        speak(context, text, onComplete);
    }

    public void resume(Context context) {
        // Restarts the stored text with the stored callback through play, which clears paused.
        if (paused && text != null && onComplete != null) {
            play(context, text, onComplete);
        }
    }

    public void stop(Context context) {
        // Clearing the text and callback before pausing turns any later resume into a no-op.
        text = null;
        onComplete = null;

        pause(context);
    }

    public void uiInit(final Context context, final Runnable onDone,
                       final String dialogTitle, final String dialogMessage, final String dialogChangeConfirm, final String dialogChangeCancel,
                       final String dialogError, final String dialogErrorDone, final String dialogErrorInstall) {
        // dialogError becomes the no-data message, with dialogErrorDone and dialogErrorInstall as
        // its buttons. dialogMessage is the summary prefix, dialogChangeCancel the save label, and
        // dialogChangeConfirm the label that opens the list.
        initEngine(context, new LanguageSetupRunnable(this, context, dialogTitle, dialogError, dialogErrorDone, onDone, dialogErrorInstall, dialogMessage,
                dialogChangeCancel, dialogChangeConfirm));
    }
}
