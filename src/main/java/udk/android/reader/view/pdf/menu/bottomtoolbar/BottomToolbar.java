/*
 * A LinearLayout whose constructors all give it the toolbar background drawable from
 * DrawingResourceService; the toolbars in this package extend it to get that shared background.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import udk.android.reader.res.DrawingResourceService;

public class BottomToolbar extends LinearLayout {
    public BottomToolbar(Context context) {
        super(context);
        applyBackground(context);
    }

    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(context);
    }

    @SuppressLint("NewApi")
    public BottomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(context);
    }

    @SuppressLint("NewApi")
    private void applyBackground(Context context) {
        ShapeDrawable drawable = DrawingResourceService.getInstance().createGetDrawableForToolbarBackground(context);

        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable; the NewApi lint suppression covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        }
        else {
            setBackground(drawable);
        }
    }
}
