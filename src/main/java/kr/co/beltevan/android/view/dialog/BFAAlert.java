/*
 * Builds and shows a standard alert dialog, reports which button ended it through a single
 * listener, and caps how many alerts from any instance may be open at once. The cap uses a static
 * counter shared by all instances plus a weak reference to the last dialog shown. show() raises
 * the counter, each button click or cancel lowers it, and show() resets it to zero when that last
 * dialog is gone or detached from its window.
 */
package kr.co.beltevan.android.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class BFAAlert implements DialogInterface.OnCancelListener {
	public static enum ButtonType {POSITIVE, NEUTRAL, NEGATIVE}
	public static interface OnAlertClickListener {
		public void onClick(ButtonType which);
	}
	
	private AlertDialog.Builder builder;
	private Context mContext;
	private OnAlertClickListener alertClickListener;
	
	/**
	 * Decremented on every button click and on cancel. An alert still open when its activity
	 * finishes or turns ends neither way: its window goes with the activity's, and show() then
	 * stops counting it.
	 */
	static int aliveCount = 0;
	/**
	 * Weak so that this static field does not keep the last dialog, or the context it holds, from
	 * being garbage-collected.
	 */
	private static WeakReference<AlertDialog> shown = new WeakReference<AlertDialog>(null);
	/**
	 * With 1, a show() call while another alert is still counted as open does nothing.
	 */
	private int limitedCount = 1;
	
	public BFAAlert(Context ctx, CharSequence title, CharSequence msg) {
		mContext = ctx;
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A cancel, such as from the back key, is reported to the listener as NEGATIVE.
		builder.setOnCancelListener(this);	// set Default Action (onCancel)

		// A later setPositive call replaces this label and keeps the same click handler.
		setPositive("OK");		// set Default Action
	}

	public static BFAAlert alert(Context ctx, CharSequence msg) {
		return new BFAAlert(ctx, "", msg);
	}

	public static BFAAlert alert(Context ctx, CharSequence title, CharSequence msg) {
		return new BFAAlert(ctx, title, msg);
	}

	protected DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The listener field is read at click time, so a listener set after show() still
			// receives the click.
			aliveCount--;
			
			if (DialogInterface.BUTTON_POSITIVE == which) {
				if (alertClickListener != null) {
					alertClickListener.onClick(ButtonType.POSITIVE);
				}
			} else if (DialogInterface.BUTTON_NEUTRAL == which) {
				if (alertClickListener != null) {
					alertClickListener.onClick(ButtonType.NEUTRAL);
				}
			} else if (DialogInterface.BUTTON_NEGATIVE == which) {
				if (alertClickListener != null) {
					alertClickListener.onClick(ButtonType.NEGATIVE);
				}
			}
		}
	};
	
	public void setPositive(String str) {
		builder.setPositiveButton(str, click);
	}

	public void setNeutral(String str) {
		builder.setNeutralButton(str, click);
	}
	
	public void setNegative(String str) {
		builder.setNegativeButton(str, click);
	}
	
	public BFAAlert show() {
		AlertDialog last = shown.get();
		// E.g. the first show() finds no dialog, resets the count to 0, shows one and sets it to
		// 1; a second show() while that dialog is still attached sees 1, which is not below 1, and
		// shows nothing but still returns this.
		if (last == null || last.getWindow().getDecorView().getParent() == null) {
			aliveCount = 0;
		}
		if (aliveCount < limitedCount) {
			aliveCount++;
			shown = new WeakReference<AlertDialog>(builder.show());
		}
		
		return this;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		aliveCount--;
		
		if (alertClickListener != null) {
			alertClickListener.onClick(ButtonType.NEGATIVE);
		}
	}
	
	public void setOnAlertClickListener(OnAlertClickListener listener) {
		alertClickListener = listener;
	}
}
