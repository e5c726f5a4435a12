/*
 * Holds the title, click action, icon resource id and show-as-action flag for one menu entry. Each
 * is read and written through a plain getter and setter with no checks, and the two ints stay zero
 * until set.
 */
package udk.android.util.vo;

public class AndroidMenuData {

	private String title;
	
	private Runnable action;
	
	/**
	 * androidR.drawable.icon
	 */
	private int iconId;
	
	/**
	 * androidMenuItem.SHOW_AS_ACTION_ALWAYS
	 */
	private int showAsActionFlag;

	
	
	public Runnable getAction() {
		return action;
	}

	public int getIconId() {
		return iconId;
	}

	public int getShowAsActionFlag() {
		return showAsActionFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setAction(Runnable action) {
		this.action = action;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setShowAsActionFlag(int showAsActionFlag) {
		this.showAsActionFlag = showAsActionFlag;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
