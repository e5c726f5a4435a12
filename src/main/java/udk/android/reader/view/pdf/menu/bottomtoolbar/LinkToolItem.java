/*
 * A BottomToolItem whose icon is the link tool icon from DrawingResourceService; it adds no
 * behaviour beyond supplying that view.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;
import android.view.View;

import udk.android.reader.res.DrawingResourceService;

public class LinkToolItem extends BottomToolItem {
    public LinkToolItem(Context context) {
        super(context);
    }

    @Override
    final View createIconView() {
        return DrawingResourceService.getInstance().getIconForToolLink(getContext());
    }
}
