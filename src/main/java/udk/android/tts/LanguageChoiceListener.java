/*
 * Opens a second, single-choice dialog listing the language names with the current one
 * preselected. Picking a row switches the engine language at once, and the positive button saves
 * it.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    final LanguageSetupRunnable parent;
    /**
     * Package-visible so the select listener can map a clicked row index back to its Locale. Names
     * and languages share the same indexes.
     */
    final List languages;

    private String[] names;
    private int selectedIndex;

    LanguageChoiceListener(LanguageSetupRunnable o, String[] names, int selectedIndex, List languages) {
        this.parent = o;
        this.names = names;
        this.selectedIndex = selectedIndex;
        this.languages = languages;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new AlertDialog.Builder(parent.context).setSingleChoiceItems(names, selectedIndex, new LanguageSelectListener(this))
                .setPositiveButton(parent.confirmLabel, new LanguageConfirmListener(this)).show();
    }
}
