/*
 * Turns a list of commands into one styled CharSequence in which each included title is a
 * clickable span that runs its command's action. build appends the title, then the separator, for
 * each command and attaches a span exactly over the title; at the end it drops the last separator.
 * Each span is drawn without underline, in the normal or activated color picked by setActivated.
 */
package udk.android.util.vo.menu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.List;

public class MenuCommandSpan extends URLSpan {

	private MenuCommand command;

	private boolean activated;

	private int activatedColor;

	private int normalColor;


	public MenuCommandSpan (MenuCommand command, int normalColor, int activatedColor) {
		// URLSpan needs a URL string; onClick below runs the command's action instead of using it.
		super("");
		this.command = command;
		this.activatedColor = activatedColor;
		this.normalColor = normalColor;
		this.activated = false;
	}

	public static CharSequence build (List<MenuCommand> commands, CharSequence seperator, int normalColor, int activatedColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for ( int i = 0; i < commands.size(); i ++ ) {
			MenuCommand command = commands.get(i);
			if ( command.activate() ) {
				String title = command.getTitle();
				int start = builder.length();
				// end is computed before the append so the span covers only the title: builder
				// length 6 and title "Copy" give a span of 6..10, with the separator left outside
				// it.
				int end = start + title.length();
				builder.append(title);
				builder.setSpan(
						new MenuCommandSpan(command, normalColor, activatedColor)
						, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(seperator);
			}
		}
		// Trims the separator appended after the last title; if no command is included the builder
		// is empty and the result is empty.
		return builder.subSequence(0, Math.max(0, builder.length() - seperator.length()));
	}

	@Override
	public void onClick(View widget) {
		// Throws NullPointerException if the command's action was never set or was set to null.
		command.getAction().run();
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setUnderlineText(false);
		// The color is read at draw time, so a setActivated call shows on the next redraw of the
		// text.
		paint.setColor(activated ? activatedColor : normalColor);
	}
}
