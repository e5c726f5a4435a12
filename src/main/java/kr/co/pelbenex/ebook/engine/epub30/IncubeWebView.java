/*
 * WebView subclass that holds the engine and the JavaScript bridge and adds debug behaviour on top
 * of the stock view. Touches are logged and then passed on unchanged, while long clicks are
 * swallowed. Context menu and find dialog requests only show a toast. hittest hands the point to
 * the bridge, which blocks until the page answers, and onDraw can paint a translucent test
 * rectangle over the content.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.pelbenex.utils.IN3Log;

class IncubeWebView extends WebView {
	private static final String TAG = "In3WebView";
	/**
	 * The constant true keeps every if (DEBUG) logging branch live; with false the compiler drops
	 * those branches.
	 */
	private static final boolean DEBUG = true;
	private IncubeEPubEngine mEPubEngine;
	private IncubeWebViewInterface mWebViewInterface;

	public IncubeWebView(Context context) {
		super(context);
		initControl();
	}

	public IncubeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl();
	}

	public IncubeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	private void initControl() {
	}

	@Override
	public boolean isInEditMode() {
		return super.isInEditMode();
	}

	public void setEPubEngine(IncubeEPubEngine ePubEngine) {
		mEPubEngine = ePubEngine;
	}

	/**
	 * Reports whether setEPubEngine has been given a non-null engine.
	 */
	public boolean hasEngine() {
		return (mEPubEngine != null);
	}

    /**
     * Shows a toast and returns true, so the request counts as handled and no context menu is
     * opened.
     */
    public boolean showContextMenuForChild(View originalView) {
        Toast.makeText(getContext(), "showContextMenuForChild", Toast.LENGTH_LONG).show();
    	return true;
    }

    /**
     * Shows a toast and returns false, so the find dialog is reported as not shown.
     */
    public boolean showFindDialog(String findbox , boolean b) {
		if (DEBUG) IN3Log.i("INCUBE", "showFindDialog");
        Toast.makeText(getContext(), "showFindDialog", Toast.LENGTH_LONG).show();
    	return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (DEBUG) {
			String type;
			// getAction() also carries pointer-index bits, so pointer-down and pointer-up events
			// of a multi-touch gesture are logged as OTHERS.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					type = "ACTION_DOWN";
					break;
				case MotionEvent.ACTION_UP:
					type = "ACTION_UP";
					break;
				case MotionEvent.ACTION_MOVE:
					type = "ACTION_MOVE";
					break;
				case MotionEvent.ACTION_CANCEL:
					type = "ACTION_CANCEL";
					break;
				default:
					type = "OTHERS";
					break;
			}
			IN3Log.d(TAG, "onTouchEvent:" + type);
		}
		// Logging has no side effects; every event still reaches the stock WebView handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performLongClick() {
		boolean result = true;
		if (DEBUG) IN3Log.d(TAG, "performLongClick");
		return result;
	}

	/**
	 * Rectangle painted over the page by onDraw; null means nothing is drawn. Setting it does not
	 * invalidate the view, so it shows on the next redraw.
	 */
	private Rect testRect = null;
	public void testTextSelect(Rect r) {
		testRect = r;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (testRect != null) {

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			// An alpha of 85 out of 255 makes the black fill about one third opaque, so the text
			// beneath stays visible.
			p.setAlpha(85);
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(testRect, p);
		}
	}

	public void setIncubeWebViewInterface(IncubeWebViewInterface webviewInterface) {
        this.mWebViewInterface = webviewInterface;
    }

    /**
     * setIncubeWebViewInterface must have been called first. The call blocks for up to about one
     * second and returns null if the page does not answer in time.
     */
    public IncubeEPubEngine.WebViewHittestResult hittest(int x, int y, IncubeEPubEngine.WebViewHittestResult hittestRusult) {
        if (DEBUG) IN3Log.e("In3WebView", "hittest:" + x + "," + y);
        return this.mWebViewInterface.IN3_Hittest(x, y, hittestRusult, this);
    }
}
