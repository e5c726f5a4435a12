/*
 * Builds a horizontally scrolling toolbar of fixed-size icon buttons for a PDFView, and swaps its
 * content between the top-level command list and one submenu at a time. The constructor prepares
 * the scroll view, then either fills it with the commands or opens an initial submenu.
 * populateCommands rebuilds the row. A command with submenus leads to activateSubMenu, which
 * prepends a Back item. Back ends in deactivateSubMenu, which notifies the submenu and restores
 * the commands. The activeSubMenu field is the only record of which level is showing.
 */
package udk.android.reader.view.pdf.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.SystemUtil;
import udk.android.util.ViewUtil;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

public class AdvancedToolbar extends RelativeLayout
{
	private PDFView pdfView;

	/**
	 * Top-level commands, kept so that deactivateSubMenu can restore them after any submenu
	 * closes.
	 */
	private List<ToolMenuCommand> commands;
	private HorizontalScrollView scrollView;
	/**
	 * Submenu currently shown, or null at top level; it is assigned only after its row has been
	 * built.
	 */
	private ToolSubMenuSpec activeSubMenu;
	
	/**
	 * Edge length in pixels of every icon cell, converted from the configured toolbar size in dip.
	 */
	private int iconSize;

	public AdvancedToolbar(PDFView pdfView, Context context, List<ToolMenuCommand> commands, ToolSubMenuSpec subMenu, boolean activateByUserAction)
	{
		super(context);
		
		this.pdfView = pdfView;
		this.commands = commands;

		/////////////////////////////////////////

		this.iconSize = SystemUtil.dipToPixel(context, LibConfiguration.SIZE_DIP_TOOLBAR);

		// view set
		if(LibConfiguration.ATOOLBAR_STYLE_FLAT) setBackgroundColor(LibConfiguration.COLOR_32_ATOOLBAR_BG);
		// Alpha is applied only when strictly between 0 and 1, so 1.0 and 0 both leave the default
		// opacity; for example, 0.8 makes the toolbar slightly translucent.
		if(LibConfiguration.OPACITY_TOOLBAR < 1.0F && LibConfiguration.OPACITY_TOOLBAR > 0.0F) ViewUtil.setAlpha(this, LibConfiguration.OPACITY_TOOLBAR);
		
		final Context c = getContext();
		
		////////////////////////////////////////////

		final int padding = SystemUtil.dipToPixel(c, 2);
		ViewGroup.LayoutParams pLP = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.scrollView = new HorizontalScrollView(c);
		// Inner padding only matters for the rounded non-flat background; the flat style draws the
		// scroll view edge to edge.
		if(!LibConfiguration.ATOOLBAR_STYLE_FLAT) this.scrollView.setPadding(padding, padding, padding, padding);
		this.scrollView.setHorizontalScrollBarEnabled(false);
		
		final AdvancedToolbar toolbar = this;
		final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(LibConfiguration.COLOR_32_ATOOLBAR_BG);
		
		if(!LibConfiguration.ATOOLBAR_STYLE_FLAT)
		{
			final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(0xFF230C00);
			
			// In the non-flat style the scroll view gets a rounded rectangle with 5 px corners,
			// filled with the toolbar background color and outlined by strokePaint. It is sized
			// from the scroll view's current width and height on every draw.
			this.scrollView.setBackgroundDrawable(new Drawable()
			{
				@Override
				public void draw(Canvas canvas)
				{
					canvas.drawRoundRect(new RectF(0, 0, toolbar.scrollView.getWidth(), toolbar.scrollView.getHeight()), 5, 5, fillPaint);
					canvas.drawRoundRect(new RectF(0, 0, toolbar.scrollView.getWidth(), toolbar.scrollView.getHeight()), 5, 5, strokePaint);
				}
				
				@Override
				public void setColorFilter(ColorFilter colorFilter) {
				}
				
				@Override
				public void setAlpha(int alpha) {
				}
				
				@Override
				public int getOpacity() {
					return 0;
				}
			});
		}

		setPadding(padding, padding, padding, padding);
		addView(this.scrollView, pLP);

		//////////////////////

		if(subMenu != null) activateSubMenu(subMenu, activateByUserAction);
		else populateCommands(this.commands);
	}
	
	private void populateCommands(final List<ToolMenuCommand> commands)
	{
		final Context c = getContext();
		final String itemsContainerName = AdvancedToolbar.class.getName() + "items";
		
		// Icon views belong to the command objects and are reused on every rebuild, and a view can
		// have only one parent. They are therefore detached from the previous container, found by
		// its tag, before being added to the new one.
		LinearLayout items = (LinearLayout)this.scrollView.findViewWithTag(itemsContainerName);
		if(items != null) items.removeAllViews();

		this.scrollView.removeAllViews();
		
		////////////////////////////////////////////
		
		LinearLayout commandsLayout = new LinearLayout(c);
		commandsLayout.setTag(itemsContainerName);
		commandsLayout.setOrientation(LinearLayout.HORIZONTAL);
	
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		lParam.weight = 0.f;
		
		// Each icon gets the same iconSize square params with zero weight, so the row grows with
		// the number of commands and scrolls instead of stretching.
		for(int i=0; i<commands.size(); i++)
		{
			final ToolMenuCommand command = commands.get(i);
			
			commandsLayout.addView(command.getIcon(), lParam);
			
			final AdvancedToolbar toolbar = this;
			
			// Clicks are ignored while the PDF view's interaction service reports prohibited.
			// Otherwise a command without submenus runs its action, and one with submenus replaces
			// the row with that submenu.
			command.getIcon().setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// UI 사용금지 중이면 실행하지 않는다.
					if(!toolbar.pdfView.getInteractionService().isProhibited())
					{
						if(command.getSubmenus() == null)
						{
							command.getAction().run();
						}
						else
						{
							activateSubMenu(command.getSubmenus(), true);
						}
					}
				}
			});
		}
		
		this.scrollView.addView(commandsLayout, lParam);
	}
	
	private void activateSubMenu(final ToolSubMenuSpec subMenu, final boolean activateByUserAction)
	{
		// Back is inserted at index 0 of the list returned here, so it is always the leftmost item
		// of a submenu row.
		List<ToolMenuCommand> subs = subMenu.getMenusCopy();
		
		//////////////////////////////////////////////////
		
		// 되돌아 가기 메뉴아이템을 추가한다.
		Bitmap backIcon = BitmapService.getInstance().getIcon("back");
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(backIcon);
		
		final AdvancedToolbar toolbar = this;
		
		ToolMenuCommand backCommand = new ToolMenuCommand(imageView, "Back", new Runnable()
		{
			@Override
			public void run()
			{
				toolbar.deactivateSubMenu();
			}
		});
		
		subs.add(0, backCommand);
		
		//////////////////////////////////////////////////

		populateCommands(subs);
		
		this.activeSubMenu = subMenu;
		
		// onActivate runs only for activation driven by the user; a submenu passed to the
		// constructor with activateByUserAction false is shown without it.
		if(activateByUserAction) this.activeSubMenu.onActivate();
	}
	
	/**
	 * - 이 함수를 통해 사용자가 명시적으로 서브메뉴를 deactivate할 수 있다.<br>
	 * - 서브메뉴 비활성화에 의해 메뉴가 commands 멤버변수 상태로 돌아간다.
	 */
	public void deactivateSubMenu()
	{
		// At top level this does nothing, so extra Back presses or calls have no effect.
		if(isSubMenuActivated())
		{
			this.activeSubMenu.onDeactivate();
			this.activeSubMenu = null;
			
			populateCommands(this.commands);
		}
	}
	
	public String getCurrentSubMenuTag()
	{
		// Returns null when no submenu is showing.
		return this.activeSubMenu == null ? null : this.activeSubMenu.getTag();
	}
	
	public boolean isSubMenuActivated()
	{
		return this.activeSubMenu != null;
	}
}
