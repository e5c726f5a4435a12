package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import udk.android.util.ConfigureFileManager;
import udk.android.util.LogUtil;

/**
 * A dialog around ColorPickerView with a row of the colours last confirmed, which are kept in the
 * given configuration file (keys recent0 .. recent7, newest first).
 */
public class ColorPickerDialog {

	static final int RECENT_COUNT = 8;

	public static AlertDialog buildAndShow(Context context, int initialColor, final ColorPickerView.OnColorChangedListener listener,
			String title, String confirmLabel, final File configurationFile, boolean useAlpha) {
		final ColorPickerView picker = new ColorPickerView(context, initialColor, useAlpha);
		// Read once when the dialog opens; the same array is passed to saveRecent on confirm.
		final int[] recent = readRecent(configurationFile);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout recentRow = new LinearLayout(context);
		// Each swatch keeps its own colour through the final loop variable.
		for (final int color : recent) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					picker.setColor(color);
				}
			});
			// Zero width with weight 1 shares the row equally among the swatches; 60 is in pixels.
			recentRow.addView(swatch, new LinearLayout.LayoutParams(0, 60, 1f));
		}
		root.addView(recentRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The picker height of 600 is in pixels, not dp.
		root.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(root)
				.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						int color = picker.getColor();
						// Saved before the listener is told of the new colour.
						saveRecent(configurationFile, recent, color);
						listener.colorChanged(color);
					}
				}).create();
		dialog.show();
		return dialog;
	}

	static int[] readRecent(File file) {
		// A missing file gives an empty row of swatches.
		if (file == null || !file.exists()) return new int[0];
		try {
			ConfigureFileManager manager = new ConfigureFileManager(file.getAbsolutePath());
			int count = 0;
			int[] colors = new int[RECENT_COUNT];
			for (int i = 0; i < RECENT_COUNT; i++) {
				String value = manager.getString("recent" + i, null);
				// The list ends at the first missing key, so nothing after a gap is read.
				if (value == null) break;
				// Parsed as long and then cast, so "4294967295" and "-1" both give the colour
				// 0xFFFFFFFF.
				colors[count++] = (int) Long.parseLong(value);
			}
			int[] result = new int[count];
			System.arraycopy(colors, 0, result, 0, count);
			return result;
		} catch (Exception e) {
			LogUtil.e(e);
			return new int[0];
		}
	}

	/** The chosen colour goes first; an older copy of it and anything past eight drop out. */
	static void saveRecent(File file, int[] recent, int color) {
		if (file == null) return;
		try {
			ConfigureFileManager manager = new ConfigureFileManager(file.getAbsolutePath(), true);
			int slot = 0;
			manager.update("recent" + slot++, color);
			for (int i = 0; i < recent.length && slot < RECENT_COUNT; i++) {
				// Example: recent A, B, C and chosen B are saved as B, A, C. Never fewer entries
				// are written than were read, so no stale key is left past the last one.
				if (recent[i] != color) manager.update("recent" + slot++, recent[i]);
			}
			// Nothing reaches the file before this commit.
			manager.commit("UTF-8");
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
