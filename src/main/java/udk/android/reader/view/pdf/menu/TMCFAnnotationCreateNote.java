/*
 * Builds the Note toolbar command, whose submenu puts the PDFView into note-adding mode. Opening
 * the submenu clears text selection, annotation selection and the context menu, then starts note
 * placement. When placement finishes, the callback leaves the submenu, which triggers
 * onDeactivate. onDeactivate removes the drag listener and, when autoDisableUI is set, disables
 * the toolbar UI.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.ThreadUtil;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

public class TMCFAnnotationCreateNote
{
	public static ToolMenuCommand create(final PDFView view, final boolean autoDisableUI)
	{
		Context context = view.getContext();
		
		////////////////////////////////////////
		
		DrawingResourceService drs = DrawingResourceService.getInstance();
		ToolMenuCommand command = new ToolMenuCommand(drs.makeAnnotationIconView(context, "Text"), Message.NOTE, null);
		
		////////////////////////////////////////
		
		command.setSubmenus(new ToolSubMenuSpec()
		{
			@Override
			public String getTag()
			{
				return "TOOLBAR_SUBMENU_NOTE";
			}
			
			@Override
			public void onActivate()
			{
				// When no document is open, nothing starts and only the submenu row is shown.
				if(view.isOpened())
				{
					view.disposeTextSelection();
					view.deselectAnnotation();
					view.deactivateContextMenu();
					
					view.addAnnotationNoteStart(new Runnable()
					{
						@Override
						public void run()
						{
							// Leaving the submenu rebuilds toolbar views, so the call goes through
							// the UI-thread helper.
							ThreadUtil.checkAndRunOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// 현재 곁가지 메뉴에서 빠져 나온다.
									view.getToolbarService().deactivateSubMenu();
								}
							});
						}
					});
				}
			}
			
			@Override
			public void onDeactivate()
			{
				view.getInteractionService().setDragListener(null);
				
				//////////////////////
				
				if(autoDisableUI)
				{
					view.getToolbarService().uiDisable();
				}
			}
		});
		
		////////////////////////////////////////
		
		return command;
	}
}
