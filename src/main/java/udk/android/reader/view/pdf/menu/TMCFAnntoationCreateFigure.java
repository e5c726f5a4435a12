/*
 * Fills a figure-annotation submenu with controls that edit and persist the figure style settings.
 * Each control writes its choice into a static LibConfiguration field and saves it at once under
 * the matching local-setting key. Items are added in order: the border color picker, then, only
 * when autoDisableUI is true, an inner fill color picker and a checkbox that toggles it, and
 * finally the stroke width picker.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.util.DrawUtil;
import udk.android.util.Workable;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

public class TMCFAnntoationCreateFigure
{
	static void buildFigureMenu(final Context context, final ToolSubMenuSpec subMenu, final boolean autoDisableUI)
	{
		// autoDisableUI is also passed as the icon's useAlpha flag.
		subMenu.addMenu(new ColorPickerToolMenuCommand(context, LibConfiguration.ANNOTATION_COLOR_FIGURE, autoDisableUI, new Workable<Integer>()
		{
			@Override
			public void work(Integer workload)
			{
				LibConfiguration.ANNOTATION_COLOR_FIGURE = workload;
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE, LibConfiguration.ANNOTATION_COLOR_FIGURE);
			}
		}));
		
		if(autoDisableUI)
		{
			// The inner picker's starting color has its alpha forced to 255 through applyAlpha.
			final ColorPickerToolMenuCommand innerPicker = new ColorPickerToolMenuCommand(context, DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, 255), false, new Workable<Integer>()
			{
				@Override
				public void work(Integer workload)
				{
					LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = workload;
					LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER);
				}
			});
			
			subMenu.addMenu(innerPicker);
			
			// The picker is visible only while the inner fill flag is on; the checkbox listener
			// below keeps this in step when the flag changes.
			innerPicker.getIcon().setVisibility(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS ? View.VISIBLE : View.GONE);
			
			CheckBox checkBox = new CheckBox(context);
			checkBox.setChecked(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = isChecked;
					LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
					
					innerPicker.getIcon().setVisibility(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS ? View.VISIBLE : View.GONE);
				}
			});

			// The checkbox toggles itself, so the command wrapping it has an empty action.
			subMenu.addMenu(new ToolMenuCommand(checkBox, "hasInner", new Runnable()
			{
				@Override
				public void run()
				{
				}
			}));
		}
		
		subMenu.addMenu(new StrokePickerToolMenuCommand(context,new Workable<String>()
		{
			@Override
			public void work(String strokeWidth)
			{
				// A width string that Float.parseFloat cannot read throws NumberFormatException
				// before anything is stored.
				LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE = Float.parseFloat(strokeWidth);
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
			}
		}));
	}
}
