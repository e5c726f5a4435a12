package udk.android.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import udk.android.util.ProcessCallback;

/**
 * The document-protection keys come from the native PDF engine, which is not here: with its
 * packages instrumented the library loads as a no-op and the engine hands out no keys, so key
 * creation fails and protection stays closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = { "udk.android.drm", "udk.android.jni" })
public class DRMServiceTest {

	@Test
	public void withoutTheEngineNoKeysAreHandedOut() throws Exception {
		DRMService drm = DRMService.getInstance();
		assertNull(drm.getKeys1ForCSP(RuntimeEnvironment.getApplication()));
		// Key 2 comes back as the fixed "pn" even without the engine.
		assertEquals("pn", drm.getKeys2ForPN(RuntimeEnvironment.getApplication()));

		// The callback may come from another thread, so a latch waits for it.
		final CountDownLatch answered = new CountDownLatch(1);
		final AtomicReference<String> outcome = new AtomicReference<String>();
		drm.getPkAndCreateEncParam("holder", "aGVsbG8=", new ProcessCallback<String, Exception>() {
			public void onSuccess(String result) {
				outcome.set("success " + result);
				answered.countDown();
			}

			public void onFailure(Exception error) {
				outcome.set("failure");
				answered.countDown();
			}
		});
		// The 10 s bound keeps a missing callback from hanging the test.
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		// Key creation fails, so the failure branch must be the one taken.
		assertEquals("failure", outcome.get());
	}
}
