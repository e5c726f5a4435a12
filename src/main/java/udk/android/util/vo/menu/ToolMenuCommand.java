/*
 * Extends a menu command with an icon view, an optional submenu spec and an activated flag.
 * setActivated, also called by the constructor, copies the flag to the icon when it is a ToolIcon,
 * which shows or hides its border.
 */
package udk.android.util.vo.menu;

import android.view.View;

public class ToolMenuCommand extends MenuCommand {

	private View icon;
	
	private ToolSubMenuSpec submenus;
	
	private boolean activated;

	public ToolMenuCommand(View icon, String title, Runnable action) {
		this ( icon, title, action, false );
	}

	public ToolMenuCommand (View icon, String title, Runnable action, boolean activated) {
		super ( title, action );
		this.icon = icon;
		setActivated ( activated );
	}

	public View getIcon () {
		return icon;
	}

	public ToolSubMenuSpec getSubmenus() {
		return submenus;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
		// For any other View type only the flag is kept, and the view is left unchanged.
		if ( icon instanceof ToolIcon )
			((ToolIcon)icon).setToolActivated(activated);
	}

	public void setSubmenus(ToolSubMenuSpec submenus) {
		this.submenus = submenus;
	}
}
