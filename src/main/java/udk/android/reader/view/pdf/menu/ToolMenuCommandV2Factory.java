/*
 * Declares an empty public class with no fields or methods.
 */
package udk.android.reader.view.pdf.menu;

public class ToolMenuCommandV2Factory
{
}
