package com.soltetor.viewer.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import udk.android.widget.ColorPickerView;

/**
 * The viewer's colour picker for highlight and memo colours: the PDF library's colour wheel in a
 * dialog; the picked colour is reported when confirmed.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The listener is called only when OK is pressed and must not be null. Cancelling or backing
	 * out reports nothing.
	 */
	public ColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		final ColorPickerView picker = new ColorPickerView(context, initialColor, false);
		setView(picker);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The colour is read at the moment OK is pressed, not as the wheel moves.
				listener.colorChanged(picker.getColor());
			}
		});
	}
}
