/*
 * A MediaControlToolbar that tells an optional listener whenever its layout bounds change, so the
 * owner can react to the new size.
 */
package udk.android.reader.view.pdf.menu.bottomtoolbar;

import android.content.Context;

public class PDFMediaControlToolbar extends MediaControlToolbar {
    private PDFMediaControlToolbarListener listener;

    public PDFMediaControlToolbar(Context context) {
        super(context);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only layout passes that changed position or size send a notification, and nothing is
        // sent until a listener is set.
        if (changed && listener != null) {
            listener.onUpdateToolbar();
        }
    }

    public void setMediaControlToolbarListener(PDFMediaControlToolbarListener listener) {
        this.listener = listener;
    }

    public static interface PDFMediaControlToolbarListener {
        public void onUpdateToolbar();

        public void onToolbarRemoved();
    }
}
