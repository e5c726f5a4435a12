/*
 * Robolectric tests of ImageSlideView. One test checks that an animated GIF opens only when it
 * decodes, using a GIF built byte by byte. The other drives the blinds transition on a 12x12
 * canvas until it finishes.
 */
package udk.android.widget.media.imageslide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageSlideViewTest {

	/** A 1x1 GIF with one frame per colour index (0 red, 1 blue), each shown 0.05 s. */
	private static byte[] gif(int... indexes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header for a 1x1 screen with a two-colour global table (packed byte 0x80), red then
		// blue, which makes 13 + 6 = 19 bytes.
		out.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
				(byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF }, 0, 19);
		for (int index : indexes) {
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0, 5, 0, 0, 0 }, 0, 8);
			// Image descriptor for one 1x1 frame at 0,0 with no local table.
			out.write(new byte[] { 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0 }, 0, 10);
			// LZW, 3-bit codes: clear (4), the index, end (5)
			int codes = 4 | (index << 3) | (5 << 6);
			// Minimum code size 2 and two data bytes, then the block terminator; for index 1,
			// codes = 4 | 8 | 320 = 332, written as 0x4C, 0x01.
			out.write(new byte[] { 2, 2, (byte) codes, (byte) (codes >> 8), 0 }, 0, 5);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	@Test
	public void animatedGifOpensOnlyWhenItDecodes() {
		ImageSlideView view = new ImageSlideView(RuntimeEnvironment.getApplication(), ImageSlideView.ControlType.Slide);
		view.openAnimatedGif(new ByteArrayInputStream(gif(0, 1)));
		assertTrue(view.isOpened());
		view.close();
		assertFalse(view.isOpened());

		view.openAnimatedGif(new ByteArrayInputStream("not a gif".getBytes()));
		assertFalse(view.isOpened());
	}

	@Test
	public void blindsTransitionEndsOnAViewUnderTwentyPixels() {
		ImageSlideTransitionBlinds blinds = new ImageSlideTransitionBlinds(null, null, true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888));
		int frames = 0;
		// The cap of 100 frames makes a transition that never finishes fail the assertion instead
		// of looping forever.
		while (!blinds.isFinished() && frames++ < 100) {
			blinds.drawFrame(canvas, 12, 12, new Runnable() {
				public void run() {
				}
			});
			blinds.nextFrame();
		}
		assertTrue(blinds.isFinished());
	}
}
