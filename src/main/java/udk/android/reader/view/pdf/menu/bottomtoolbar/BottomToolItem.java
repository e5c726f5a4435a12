/*
 * Base for a toolbar item that shows one icon: each constructor pads the layout evenly and adds
 * the subclass's icon view as a square of the large icon size taken from DrawingResourceService.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import udk.android.reader.res.DrawingResourceService;

public abstract class BottomToolItem extends LinearLayout {
    public BottomToolItem(Context context) {
        super(context);
        initViews(context);
    }

    public BottomToolItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public BottomToolItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs from every constructor, so createIconView is called while the superclass is still being
     * built. An override must not depend on the subclass's own instance fields, because they are
     * not yet assigned at that point.
     */
    private void initViews(Context context) {
        DrawingResourceService drawingResourceService = DrawingResourceService.getInstance();

        int padding = drawingResourceService.getSizePxDefaultPadding(context);
        int iconSizePx = drawingResourceService.getSizePxIconLarge(context);

        setPadding(padding, padding, padding, padding);

        LayoutParams layoutParams;

        layoutParams = new LayoutParams(iconSizePx, iconSizePx);
        addView(createIconView(), layoutParams);
    }

    abstract View createIconView();
}
