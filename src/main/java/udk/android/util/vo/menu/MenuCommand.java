/*
 * Pairs a menu title with the Runnable to run when that entry is chosen; both can be replaced
 * after construction.
 */
package udk.android.util.vo.menu;

public class MenuCommand {

	private String title;

	private Runnable action;

	public MenuCommand ( String title, Runnable action ) {
		this.title = title;
		this.action = action;
	}

	/**
	 * MenuCommandSpan.build only includes commands for which this returns true; here it is always
	 * true.
	 */
	public boolean activate() {
		return true;
	}

	public Runnable getAction () {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public void setAction(Runnable action) {
		this.action = action;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
