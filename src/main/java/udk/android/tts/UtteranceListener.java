/*
 * Handles an utterance reported as done by either speaking the next chunk, or clearing the
 * service's request and running the caller's callback.
 */
package udk.android.tts;

import android.speech.tts.TextToSpeech;

import udk.android.util.AssignChecker;

final class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
    private SpeakRunnable owner;
    private String utteranceId;

    UtteranceListener(SpeakRunnable o, String utteranceId) {
        this.owner = o;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void onUtteranceCompleted(String id) {
        // Completions are ignored while a new speak is pending, for ids other than this listener's
        // own, or when no callback was given.
        if (!owner.service.pending && utteranceId.equals(id) && owner.onComplete != null) {
            if (AssignChecker.isEmpty(owner.rest)) {
                owner.service.text = null;
                owner.service.onComplete = null;

                owner.onComplete.run();
            } else {
                // Passing the remainder back through speak splits it again, so long text is spoken
                // a line or sentence at a time; if the service was paused meanwhile, speak does
                // nothing and the chain stops.
                owner.service.speak(owner.context, owner.rest, owner.onComplete);
            }
        }
    }
}
