package udk.android.widget.media.imageslide;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an animated GIF into its frames and their delays; the decoding is handed on to Glide's
 * StandardGifDecoder. read returns 0 on success, like the decoders this API comes from.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;

	public static final int STATUS_FORMAT_ERROR = 1;

	private List<Bitmap> frames = new ArrayList<Bitmap>();

	private List<Integer> delays = new ArrayList<Integer>();

	public int read(InputStream in) {
		frames.clear();
		delays.clear();

		// Plain allocations; the release methods do nothing and the garbage collector reclaims the
		// buffers.
		StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider() {
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				return Bitmap.createBitmap(width, height, config);
			}

			public void release(Bitmap bitmap) {
			}

			public byte[] obtainByteArray(int size) {
				return new byte[size];
			}

			public void release(byte[] bytes) {
			}

			public int[] obtainIntArray(int size) {
				return new int[size];
			}

			public void release(int[] array) {
			}
		});

		// A content length of 0: the size of the stream is not known ahead.
		int status = decoder.read(in, 0);
		// A GIF with no frames counts as a format error.
		if (status != StandardGifDecoder.STATUS_OK || decoder.getFrameCount() <= 0) {
			return STATUS_FORMAT_ERROR;
		}

		for (int index = 0; index < decoder.getFrameCount(); index++) {
			// advance comes first: it moves the decoder onto frame index before that frame is
			// read.
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame == null) {
				// Frames decoded before the failure stay listed and are counted by getFrameCount.
				return STATUS_FORMAT_ERROR;
			}
			// The decoder may hand the same bitmap back for the next frame, so each one is copied.
			frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
			delays.add(decoder.getDelay(index));
		}
		return STATUS_OK;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** Delay of the frame in milliseconds. */
	public int getDelay(int index) {
		// An index out of range throws IndexOutOfBoundsException.
		return delays.get(index);
	}

	public Bitmap getFrame(int index) {
		return frames.get(index);
	}
}
