/*
 * Three callbacks: two receive the bounds of the selected text or the selected annotation and
 * return a boolean, and one closes the menu.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

/**
 * テキスト選択や注釈選択で出すメニューをアプリ側で出す。trueを返すとPDFViewは自分のメニューを出さない。
 */
public interface PDFViewContextMenuListener {

	boolean onActivateContextMenuForSelectedText(RectF textBounds);

	boolean onActivateContextMenuForSelectedAnnotation(RectF annotationRect);

	void onDeactivateContextMenu();
}
