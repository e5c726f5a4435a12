/*
 * Makes a toolbar command whose icon shows a color swatch and whose action opens a color picker
 * dialog; each chosen color redraws the swatch and is handed to the supplied Workable.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;
import android.widget.ImageView;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.widget.ColorPickerDialog;
import udk.android.widget.ColorPickerView;

public class ColorPickerToolMenuCommand extends ToolMenuCommand
{
	public ColorPickerToolMenuCommand(final Context context, final int initialColor, final boolean useAlpha, final Workable<Integer> workable)
	{
		super(DrawingResourceService.getInstance().makeColorPickerIconView(context, initialColor, useAlpha), Message.CHOOSE_COLOR, null);
		
		// The action is set after super because it needs getIcon, which cannot be reached inside
		// the constructor call.
		setAction(new Runnable()
		{
			@Override
			public void run()
			{
				// Every opening starts from the initialColor captured at construction, not from
				// the last chosen color. Alpha use in the dialog follows LibConfiguration, not
				// useAlpha.
				ColorPickerDialog.buildAndShow(context, initialColor, new ColorPickerView.OnColorChangedListener()
				{
					@Override
					public void colorChanged(int color)
					{
						((ImageView)getIcon()).setImageBitmap(BitmapService.getInstance().getIconForColorPicker(color));

						workable.work(color);
					}
				}, Message.CHOOSE_COLOR, Message.CONFIRM, LibConfiguration.getColorPickerConfigurationFile(context), LibConfiguration.USE_ANNOTATION_ALPHA_IN_COLORPICKER);
			}
		});
	}
}
