/*
 * Keeps at most one toolbar attached to the PDFView. uiEnable removes any current toolbar before
 * adding a new full-width one built from the commands, and uiDisable hides it, detaches it and
 * forgets it.
 */
package udk.android.reader.view.pdf.menu;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import udk.android.reader.view.pdf.PDFView;
import udk.android.util.vo.menu.ToolMenuCommand;

/**
 * PDFViewの上に出すツールバー(AdvancedToolbar)を出し入れする
 */
public class ToolbarService {

	private final PDFView pdfView;

	private AdvancedToolbar toolbar;

	public ToolbarService(PDFView pdfView) {
		this.pdfView = pdfView;
	}

	/** コマンドのツールバーを出す (前のものは外す) */
	public AdvancedToolbar uiEnable(List<ToolMenuCommand> commands) {
		uiDisable();
		toolbar = new AdvancedToolbar(pdfView, pdfView.getContext(), commands, null, false);
		pdfView.addView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return toolbar;
	}

	/** ツールバーを外す */
	public void uiDisable() {
		if (toolbar != null) {
			// The toolbar is hidden before it is removed, and isEnabled turns false once the field
			// is cleared.
			toolbar.setVisibility(View.GONE);
			pdfView.removeView(toolbar);
			toolbar = null;
		}
	}

	public boolean isEnabled() {
		return toolbar != null;
	}

	/** サブメニューから出て元のコマンド一覧に戻る */
	public void deactivateSubMenu() {
		// Does nothing when no toolbar is shown.
		if (toolbar != null) {
			toolbar.deactivateSubMenu();
		}
	}
}
