/*
 * Base for a submenu: subclasses supply activation, deactivation and an identifying tag, while
 * this class keeps the ordered list of tool commands added to it.
 */
package udk.android.util.vo.menu;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolSubMenuSpec {

	private List<ToolMenuCommand> menus;

	public ToolSubMenuSpec () {
		this.menus = new ArrayList<ToolMenuCommand>();
	}

	/**
	 * 서브메뉴를 활성화하기 위한 작업.
	 */
	public abstract void onActivate ();

	/**
	 * 서브메뉴를 비활성화하기 위한 작업.
	 */
	public abstract void onDeactivate ();

	/**
	 * 서브메뉴를 식별하기 위한 Tag.
	 */
	public abstract String getTag ();

	public void addMenu (ToolMenuCommand menu) {
		menus.add(menu);
	}

	/**
	 * Returns a new list on each call, so callers can change it without touching the stored menus;
	 * the commands themselves are shared.
	 */
	public List<ToolMenuCommand> getMenusCopy () {
		List<ToolMenuCommand> menusCopy = new ArrayList<ToolMenuCommand>();
		menusCopy.addAll(menus);
		return menusCopy;
	}
}
