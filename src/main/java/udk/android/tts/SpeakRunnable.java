/*
 * Speaks one chunk of text once the engine is ready. It registers a completion listener tied to a
 * fresh utterance id, so only the end of this utterance continues the request with the remaining
 * text.
 */
package udk.android.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.UUID;

final class SpeakRunnable implements Runnable {
    final TTSService service;
    final Runnable onComplete;
    final String rest;
    final Context context;
    private String sentence;

    SpeakRunnable(TTSService service, Runnable onComplete, String rest, Context context, String sentence) {
        this.service = service;
        this.onComplete = onComplete;
        this.rest = rest;
        this.context = context;
        this.sentence = sentence;
    }

    @Override
    public final void run() {
        // Stops any speech in progress first; QUEUE_FLUSH below also drops anything still queued.
        if (service.tts.isSpeaking()) {
            service.tts.stop();
        }

        String id = UUID.randomUUID().toString();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("utteranceId", id);
        service.tts.setOnUtteranceCompletedListener(new UtteranceListener(this, id));
        service.tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, map);

        // The completion listener acts only once pending is false, so completions reported while a
        // speak request waits for the engine are ignored.
        service.pending = false;
    }
}
