/*
 * Tests TTSService on Robolectric's TextToSpeech shadow, where the engine's init is never answered
 * on its own: each test starts the service, answers init by hand through engineUp, then drains the
 * main looper so the queued ends of utterances run and the next chunk is spoken. setUp rebuilds
 * the context, a fresh service, the completion counter and the main looper shadow before every
 * test, so each count starts at zero.
 */
package udk.android.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import udk.android.reader.env.LibConfiguration;
import udk.android.tts.standin.ShadowTextToSpeechLanguage;

/**
 * TTSService on Android's TextToSpeech as Robolectric runs it: the engine comes up, speaks each
 * chunk and reports it done on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowTextToSpeechLanguage.class)
public class TTSServiceTest {

	private Context context;
	private TTSService service;
	private AtomicInteger finished;
	private ShadowLooper main;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		service = new TTSService();
		finished = new AtomicInteger();
		main = shadowOf(Looper.getMainLooper());
	}

	/** The engine service answers: Robolectric leaves this call to the test. */
	private void engineUp() {
		// service.tts is read here, so this only works after play or uiInit has made the engine;
		// every test calls one of those first.
		shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/**
	 * Each run adds one to finished, so the tests can assert the callback ran exactly once for a
	 * whole text and never for a text that was stopped.
	 */
	private Runnable onComplete() {
		return new Runnable() {
			public void run() {
				finished.incrementAndGet();
			}
		};
	}

	@Test
	public void playSpeaksChunkByChunkAndReportsTheEnd() {
		// The expected chunks show the cut: the newline ends "Chapter one", and the long sentence
		// ends at its period, so three chunks are spoken in all.
		String longSentence = "This first sentence of the page is long enough to be cut at its end. Then the rest follows.";
		service.play(context, "Chapter one\n" + longSentence, onComplete());
		engineUp();
		// Without idling, only the first chunk would have been spoken, because each later chunk
		// follows the end of the one before it on the looper.
		main.idle();

		assertEquals(Arrays.asList("Chapter one", "This first sentence of the page is long enough to be cut at its end.",
				"Then the rest follows."), shadowOf(service.tts).getSpokenTextList());
		assertEquals(1, finished.get());
		assertFalse(service.isPaused());
		// dispose drops the engine: the tts field is null afterwards.
		service.dispose();
		assertTrue(service.tts == null);
	}

	@Test
	public void pauseHoldsTheChunkResumeSpeaksItAgainStopForgetsIt() {
		service.play(context, "Line one\nLine two", onComplete());
		engineUp(); // the engine is up and speaks the first chunk
		// Paused right after init and before idling, so the first chunk has already gone to the
		// engine.
		service.pause(context);
		main.idle(); // the first chunk ends, but nothing more is spoken while paused
		assertEquals(Arrays.asList("Line one"), shadowOf(service.tts).getSpokenTextList());
		assertTrue(service.isPaused());

		service.resume(context);
		main.idle();
		// Resume speaks the held chunk again ("Line one" twice) and then goes on, and the text's
		// end is reported once.
		assertEquals(Arrays.asList("Line one", "Line one", "Line two"), shadowOf(service.tts).getSpokenTextList());
		assertEquals(1, finished.get());

		// The new play is stopped before its chunks finish, so stop clears the paused state and a
		// later resume speaks nothing, leaving finished at 1.
		service.play(context, "Again\nand again", onComplete());
		service.stop(context);
		main.idle();
		assertFalse(service.isPaused());
		service.resume(context);
		main.idle();
		assertEquals(1, finished.get());
	}

	@Test
	public void languageDialogKeepsOrChangesTheEngineLanguage() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
		LibConfiguration.TTS_LANGUAGE = "en";
		Runnable onDone = onComplete();
		service.uiInit(context, onDone, "Voice", "Reading in", "Change", "Keep", "No voice data", "OK", "Install");
		engineUp();

		// the stored language is applied and shown; "Change" opens the list
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reading in\n" + new Locale("en").getDisplayName(), shadowOf(first).getMessage().toString());
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		main.idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The item is looked up by display name rather than by position, so the test does not
		// depend on the order of the list.
		int korean = Arrays.asList(shadowOf(list).getItems()).indexOf(new Locale("ko").getDisplayName());
		shadowOf(list).clickOnItem(korean);
		// The positive button confirms the chosen item; afterwards both the engine and the stored
		// setting hold "ko", and onDone has run once.
		list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		main.idle();

		assertEquals("ko", shadowOf(service.tts).getCurrentLanguage().getLanguage());
		assertEquals("ko", LibConfiguration.TTS_LANGUAGE);
		assertEquals(1, finished.get());
	}
}
