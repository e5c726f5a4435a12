/*
 * Builds two UI helpers: a single-line text prompt dialog that reports to an abortable callback,
 * and a menu of titled commands. On HONEYCOMB and later the menu is a PopupMenu; on older versions
 * it is an item-list AlertDialog. With a positive display duration, a daemon PopupDismisser or
 * DialogDismisser closes the menu after the delay. Clicks find their command by looking up the
 * clicked title in a map.
 */
package udk.android.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import udk.android.util.AbortableProcessCallback;
import udk.android.util.AssignChecker;
import udk.android.util.StateObject;
import udk.android.util.SystemUtil;
import udk.android.util.vo.menu.MenuCommand;

public class WidgetFactory {

	/**
	 * Pressing OK or the IME action key sends the text to onSuccess. Pressing Cancel or cancelling
	 * the dialog sends onAbort(null). A null inputType, imeActionOption or defaultValue leaves the
	 * EditText default in place.
	 */
	public static void uiAbortablePrompt(final Context context, Integer inputType,
			final Integer imeActionOption, String defaultValue,
			final AbortableProcessCallback<String, Throwable, Throwable> callback,
			String prompMessage, String positiveLabel, String negativeLabel) {
		final EditText input = new EditText(context);
		if (inputType != null) {
			input.setInputType(inputType);
		}
		if (imeActionOption != null) {
			input.setImeOptions(imeActionOption);
		}
		input.setSingleLine();
		if (defaultValue != null) {
			input.setText(defaultValue);
		}
		input.setSelectAllOnFocus(true);

		if (SystemUtil.needWhiteBackgroundForTheme(context)) {
			input.setBackgroundColor(Color.WHITE);
		}

		// If AssignChecker.isAssigned rejects a label, the button falls back to the platform OK or
		// Cancel string.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(prompMessage)
				.setView(input)
				.setPositiveButton(AssignChecker.isAssigned(positiveLabel) ? positiveLabel : context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								callback.onSuccess(input.getText().toString());
							}
						})
				.setNegativeButton(AssignChecker.isAssigned(negativeLabel) ? negativeLabel : context.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								callback.onAbort(null);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.onAbort(null);
					}
				}).create();

		// An IME action can arrive with a null event. A hardware key fires both down and up, so
		// only ACTION_UP submits. Returning true consumes every event, including ACTION_DOWN.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					callback.onSuccess(input.getText().toString());
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					callback.onSuccess(input.getText().toString());
				}
				return true;
			}
		});

		dialog.show();

		// The keyboard is requested 100 ms after show(), once the dialog's EditText has had time
		// to be attached.
		input.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	@SuppressLint("NewApi")
	public static void uiPopupMenu(View v, List<MenuCommand> menuCommands) {
		uiPopupMenu(v, menuCommands, 0);
	}

	/**
	 * Shows the menu commands as a popup; closes it after the given duration (ms) when greater than 0.
	 */
	@SuppressLint("NewApi")
	public static void uiPopupMenu(final View view, List<MenuCommand> menuCommands, long displayDuration) {
		Context context = view.getContext();

		// If two commands share a title, only the last command's action is kept, because clicks
		// are resolved by title alone.
		final Map<CharSequence, Runnable> actions = new HashMap<CharSequence, Runnable>();
		for (MenuCommand menu : menuCommands) {
			actions.put(menu.getTitle(), menu.getAction());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popup = new PopupMenu(context, view);
			for (MenuCommand menu : menuCommands) {
				popup.getMenu().add(menu.getTitle());
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Runnable run = actions.get(item.getTitle());
					run.run();
					return true;
				}
			});

			// Set to true on dismiss and read by PopupDismisser, so a menu the user already closed
			// is not dismissed again.
			final StateObject dismissed = new StateObject<Boolean>(false);
			popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					dismissed.value = true;
				}
			});

			popup.show();

			if (displayDuration > 0) {
				Thread th = new PopupDismisser(displayDuration, dismissed, view, popup);
				// Marked daemon so that a pending dismisser does not keep the process alive.
				th.setDaemon(true);
				th.start();
			}

		} else {
			// The items come from the map's key set. Their order follows HashMap iteration, not
			// the command list, and a duplicate title appears only once.
			final CharSequence[] actionTitles = actions.keySet().toArray(new CharSequence[0]);

			final AlertDialog dialog = new AlertDialog.Builder(context).setItems(actionTitles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes actionTitles, the same array given to setItems, so the lookup
					// matches the item shown.
					actions.get(actionTitles[which]).run();
				}
			}).show();

			if (displayDuration > 0) {
				Thread th = new DialogDismisser(displayDuration, dialog, view);
				th.setDaemon(true);
				th.start();
			}
		}
	}
}
