/*
 * Stands in for the speech engine's answer to TextToSpeech.getLanguage(), which Robolectric's
 * ShadowTextToSpeech leaves to the (absent) engine service: the language last set is returned.
 */
package udk.android.tts.standin;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class ShadowTextToSpeechLanguage extends ShadowTextToSpeech {

	@Implementation
	protected Locale getLanguage() {
		return getCurrentLanguage();
	}
}
