package udk.android.reader.view.pdf.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;

/**
 * Toolbar item that shows the current figure line width and opens a list of widths when run; the
 * width picked is handed to the workable as a string.
 */
public class StrokePickerToolMenuCommand extends ToolMenuCommand
{
	/**
	 * Kept as strings so they serve both as dialog items and as the value handed to the workable.
	 */
	private static final String[] WIDTHS = { "1", "2", "3", "5", "8", "12" };

	public StrokePickerToolMenuCommand(final Context context, final Workable<String> workable)
	{
		// The icon starts at the figure border width cut to an int, so 2.5 shows as "2".
		super(makeIcon(context), Message.LINE, null);

		setAction(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(context).setTitle(Message.LINE).setItems(WIDTHS, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((TextView) getIcon()).setText(WIDTHS[which]);
						// The index picked in the dialog selects from WIDTHS. The icon text
						// changes before the workable runs.
						workable.work(WIDTHS[which]);
					}
				}).show();
			}
		});
	}

	private static TextView makeIcon(Context context)
	{
		TextView icon = new TextView(context);
		icon.setGravity(Gravity.CENTER);
		icon.setText(String.valueOf((int) LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE));
		return icon;
	}
}
