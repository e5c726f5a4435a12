package com.lanbevia.runaengine.epubviewer;

import android.content.Context;

/**
 * Popup for a text selection that is not an annotation yet: the selection menu and its share
 * submenu.
 */
public class BDBePubMenuDialog extends AnnotationPopup {
	BDBePubMenuDialog(Context context, IBDBePubViewListener listener) {
		super(context, listener);
	}
}
