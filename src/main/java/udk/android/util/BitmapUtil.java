package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import udk.android.code.KeepName;

/**
 * Bitmap helpers of the PDF library: image headers, row strides, blur and a grid pattern.
 */
@KeepName
public class BitmapUtil {

	/**
	 * Bytes of one image row of the given width and bits per pixel, padded to a whole byte as PDF
	 * image streams lay rows out (24 bits: 3 bytes a pixel; 8 bits: 1 byte a pixel).
	 */
	public static int getStride(int width, int bitsPerPixel) {
		// Rounds up to whole bytes: width 10 at 1 bit gives (10 + 7) / 8 = 2; width 3 at 24 bits
		// gives 9.
		return (width * bitsPerPixel + 7) / 8;
	}

	/** The MIME type read from the image file's header, e.g. "image/jpeg"; null if unknown. */
	public static String getImageMimeType(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read: no bitmap comes back, only the out fields are filled.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outMimeType;
	}

	/** Pixel width and height read from the image file's header, without decoding it. */
	public static Point getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Both values are -1 when the header cannot be read.
		return new Point(options.outWidth, options.outHeight);
	}

	/**
	 * A repeating shader of grid cells gridWidth x gridHeight: a light background with grey cell
	 * borders, each cell inset by cellPadding.
	 */
	public static Shader createGridPatternShader(int gridWidth, int gridHeight, int cellPadding) {
		// createBitmap rejects a size of 0, so each side is at least 1 pixel.
		Bitmap cell = Bitmap.createBitmap(Math.max(1, gridWidth), Math.max(1, gridHeight), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cell);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		// The - 1 keeps the right and bottom stroke inside the cell bitmap.
		canvas.drawRect(cellPadding, cellPadding, gridWidth - cellPadding - 1, gridHeight - cellPadding - 1, paint);
		return new BitmapShader(cell, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	/** The bitmap as PNG, Base64 on one line. */
	public static String compressToBase64PNG(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The bitmap as JPEG, Base64 on one line, at most maxLength characters long: it is first scaled
	 * down to targetWidth pixels (when wider), then the quality drops by 10 from 90 down to 10,
	 * and after that the size halves, until the text fits. A maxLength of 0 or less sets no limit.
	 */
	public static String getCompressImageDataToBase64JPG(Bitmap bitmap, long maxLength, float targetWidth) {
		Bitmap work = bitmap;
		if (targetWidth >= 1 && bitmap.getWidth() > targetWidth) {
			// Keeps the aspect ratio: 1000 x 500 with targetWidth 400 becomes 400 x 200.
			work = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, Math.max(1, Math.round(bitmap.getHeight() * targetWidth / bitmap.getWidth())), true);
		}
		try {
			while (true) {
				for (int quality = 90; quality >= 10; quality -= 10) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					work.compress(Bitmap.CompressFormat.JPEG, quality, out);
					String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
					// At 1 x 1 pixel and quality 10 nothing smaller is left, so the text is
					// returned even if it is too long.
					if (maxLength <= 0 || encoded.length() <= maxLength || (quality == 10 && work.getWidth() <= 1 && work.getHeight() <= 1)) {
						return encoded;
					}
				}
				// Halves each side, never below 1 pixel: 400 x 200 becomes 200 x 100.
				Bitmap smaller = Bitmap.createScaledBitmap(work, Math.max(1, work.getWidth() / 2), Math.max(1, work.getHeight() / 2), true);
				// Only the scaled copies made here are recycled; the caller's bitmap is left
				// alone.
				if (work != bitmap) work.recycle();
				work = smaller;
			}
		} finally {
			// Runs after the text is built, so recycling the last copy loses nothing.
			if (work != bitmap) work.recycle();
		}
	}

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius, run along rows and then along
	 * columns. A radius below 1 gives null, and the caller keeps its own bitmap.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		if (radius < 1) return null;

		// A mutable copy; the source bitmap is never changed.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		int[] work = new int[w * h];
		// Rows first (step 1, next line w further on), written into work.
		boxBlur(pixels, work, w, h, radius, 1, w);
		boxBlur(work, pixels, h, w, radius, w, 1);

		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One blur pass over lines of the given length; step moves along a line, lineStep to the next
	 * line. Each channel becomes the mean of the pixels within radius, clamped at the line ends.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		// The window holds radius pixels on each side plus the centre: radius 2 gives 5.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			// Primes the running sum for position 0; positions left of the line repeat the first
			// pixel.
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + clamp(i, length) * step];
				// >>> keeps alpha unsigned; >> would turn an alpha of 128 or more negative.
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Each channel is the truncated mean; a sum never exceeds 255 * window, so it fits
				// in an int.
				out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// Slides the window by one: the pixel leaving on the left is taken out, the next
				// one on the right is added.
				int pOut = in[base + clamp(i - radius, length) * step];
				int pIn = in[base + clamp(i + radius + 1, length) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int index, int length) {
		return index < 0 ? 0 : (index >= length ? length - 1 : index);
	}
}
