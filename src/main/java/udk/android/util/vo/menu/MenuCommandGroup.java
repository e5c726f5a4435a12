/*
 * Keeps a titled, ordered list of MenuCommands that grows through add and is read back by index.
 * The list starts empty in the constructor and is not handed out directly.
 */
package udk.android.util.vo.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuCommandGroup {

	private String title;

	private List<MenuCommand> commands;

	public MenuCommandGroup(String title) {
		this.title = title;
		this.commands = new ArrayList<MenuCommand>();
	}

	public void add (MenuCommand command) {
		commands.add(command);
	}

	/**
	 * The index must be in 0..size()-1, otherwise the list throws IndexOutOfBoundsException.
	 */
	public MenuCommand get (int index) {
		return commands.get(index);
	}

	public String getTitle() {
		return title;
	}

	public int size() {
		return commands.size();
	}
}
