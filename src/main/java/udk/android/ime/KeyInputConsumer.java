/*
 * Contract for a text target of direct key input: cursor offset from the end, current text,
 * validation, limits, and hooks around input.
 */
package udk.android.ime;

public interface KeyInputConsumer {

	public int getCursorFromLast();
	public void setCursorFromLast(int cursorFromLast);
	
	public String getCurrentInputString();
	public void setCurrentInputString(String str);
	
	public boolean isValidInputString(String str, int inputCode);
	public int getMaxLength();
	
	public boolean isMultiline();
	
	public void onDirectInputInitAfter(); 
	public void onDirectInputFinalizeBefore();
}
