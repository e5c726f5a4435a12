/*
 * A navigation thumbnail cell built in code: a 40×50 dp page image with 2 dp padding and a
 * bordered rectangle background, a centered description text of the same size on top of it, and a
 * hidden bookmark ribbon in the top-left corner. Each child gets a PDFUIViewEnvironment ID so
 * other code can find and fill it.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;

public class Page extends RelativeLayout {
    
    public Page(Context context) {
        super(context);

        // Sizes are given in dp and converted to pixels so the cell looks the same across screen
        // densities.
        int thumbPadding = (int) LayoutUtil.convertDpToPixel(context, 2);
        int thumbPageWidth = (int) LayoutUtil.convertDpToPixel(context, 40);
        int thumbPageHeight = (int) LayoutUtil.convertDpToPixel(context, 50);

        ImageView imageView = new ImageView(context);
        imageView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
        // The background rectangle is built from two opaque colors and a 1 dp line width.
        imageView.setBackground(DrawingResourceService.getInstance().createGetFillAndStrokeRectShapeDrawable(0xffffffff, 0xffeeeeee, (int) LayoutUtil.convertDpToPixel(context, 1)));
        imageView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
        
        LayoutParams imageLayoutParam = new LayoutParams(thumbPageWidth, thumbPageHeight);
        addView(imageView, imageLayoutParam);
        
        TextView descriptionView = new TextView(context);
        descriptionView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_DESC);
        descriptionView.setGravity(Gravity.CENTER);
        
        // With no layout rules, both children sit at the top-left, so the text overlaps the image
        // exactly.
        addView(descriptionView, new LayoutParams(thumbPageWidth, thumbPageHeight));
        
        ImageView bookmarkRibbonView = new ImageView(context);
        bookmarkRibbonView.setId(PDFUIViewEnvironment.ID_NAV_PAGE_BOOKMARK_RIBON);
        bookmarkRibbonView.setImageBitmap(BitmapService.getInstance().getIcon("thum_icon_bookmark"));
        bookmarkRibbonView.setScaleType(ImageView.ScaleType.FIT_START);
        bookmarkRibbonView.setPadding(thumbPadding, 0, 0, 0);
        bookmarkRibbonView.setVisibility(View.GONE);
        
        // The ribbon is half the cell in each direction (20×25 dp). FIT_START keeps the icon's
        // aspect ratio, and because it is added last it draws above the other two children.
        LayoutParams bookmarkLayoutParams = new LayoutParams((int) (thumbPageWidth * 0.5f), (int) (thumbPageHeight * 0.5f));
        bookmarkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bookmarkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(bookmarkRibbonView, bookmarkLayoutParams);
    }
}
