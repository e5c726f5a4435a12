/*
 * User-visible strings that FileDialog3 shows in its path bar, folder manager menu, prompts and
 * toasts. The fields are public and non-final, so assigning them before use replaces the text
 * shown.
 */
package udk.android.widget;

public class FileDialogMessage {

	public static String PREVPATH = "<<<";
	public static String FOLDER_MANAGER = "Folder Manager";
	public static String NEW_FOLDER = "New folder";
	public static String RENAME = "Rename";
	public static String DELETE = "Delete";
	public static String INPUT_NEW_NAME = "Please input a new name";
	public static String PROCESS_SUCCESS = "Done";
	public static String PROCESS_FAILURE = "Process Failure.";
	public static String WOULD_YOU_DELETE_THIS = "Would you delete this?";
	public static String CONFIRM = "Confirm";
	public static String CANCEL = "Cancel";
	
	
}
