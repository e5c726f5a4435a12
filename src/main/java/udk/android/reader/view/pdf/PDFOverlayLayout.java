/*
 * Declares the contract for a RelativeLayout overlay on the PDF view: subclasses hold a scale,
 * take size, scroll and offset updates, and show, hide or report readiness.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.widget.RelativeLayout;

abstract class PDFOverlayLayout extends RelativeLayout {

	public PDFOverlayLayout(Context context) {
		super(context);
	}

	abstract float getScale();

	/** 스케일을 변경한다. */
	abstract void setScale(float scale);

	abstract void setBounds(int width, int height, int scroll_x, int scroll_y);

	abstract void setVisibleState(boolean visible);

	abstract void setOffset(float offset);

	abstract boolean isReady();

	abstract void show();

	abstract void hide();

}
