/*
 * Supplies the reader's drawing resources from one shared instance. The debug paint is built on
 * first use and then reused, sizes are converted from dp to pixels for the given context, and
 * drawables and views are built fresh on every call. All the link and media getters go through
 * makeWordButton, which puts a one-word label on a grey rectangle from
 * createGetFillAndStrokeRectShapeDrawable. Icon views take their bitmaps from BitmapService.
 */
package udk.android.reader.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.LayoutUtil;

/**
 * Paints and drawables the reader draws with, made once.
 */
public class DrawingResourceService {

	private static DrawingResourceService instance;

	private Paint paintForDebug;

	/**
	 * Creates the single instance lazily; it is synchronized so that two threads asking at once
	 * cannot make two instances.
	 */
	public static synchronized DrawingResourceService getInstance() {
		if (instance == null) {
			instance = new DrawingResourceService();
		}
		return instance;
	}

	/** A red outline, to show annotation areas while debugging. */
	public synchronized Paint getPaintForDebug() {
		// Built once and then shared by every caller, so a caller that changes this paint changes
		// it for all the others too.
		if (paintForDebug == null) {
			paintForDebug = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForDebug.setStyle(Paint.Style.STROKE);
			paintForDebug.setColor(Color.RED);
			paintForDebug.setStrokeWidth(1);
		}
		return paintForDebug;
	}

	/** 余白 (8dp) */
	public int getSizePxDefaultPadding(Context context) {
		// The float from LayoutUtil is truncated by the int cast, so a fractional size is dropped
		// rather than rounded; for example, 10.64 becomes 10.
		return (int) LayoutUtil.convertDpToPixel(context, 8);
	}

	/** ツールバーのアイコン (32dp) */
	public int getSizePxIcon(Context context) {
		return (int) LayoutUtil.convertDpToPixel(context, 32);
	}

	/** 下のツールバーの大きいアイコン (48dp) */
	public int getSizePxIconLarge(Context context) {
		return (int) LayoutUtil.convertDpToPixel(context, 48);
	}

	/** ツールバーの背景: 半透明の黒 */
	public ShapeDrawable createGetDrawableForToolbarBackground(Context context) {
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		// ARGB: alpha 0xCC (204 of 255, about 80% opaque) over the dark grey 0x222222.
		drawable.getPaint().setColor(0xCC222222);
		return drawable;
	}

	/** 塗りと枠線の四角 */
	public GradientDrawable createGetFillAndStrokeRectShapeDrawable(int fillColor, int strokeColor, int strokeWidth) {
		// A new drawable is made on each call, so one caller can change its colours without
		// affecting another.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/** シークバーのつまみ: 白い丸 */
	public ShapeDrawable createGetDrawableForForSeekBarThumb(Context context) {
		// The oval gets a 16dp intrinsic width and height, which is the size it reports to
		// whatever lays it out.
		int size = (int) LayoutUtil.convertDpToPixel(context, 16);
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(Color.WHITE);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	/** 注釈の種類のアイコン */
	public View makeAnnotationIconView(Context context, String annotationTypeName) {
		ImageView view = new ImageView(context);
		// The bitmap is null when no drawable named "annot_" plus the lower-cased type exists, and
		// the view then shows nothing.
		view.setImageBitmap(BitmapService.getInstance().getIconForAnnotation(annotationTypeName));
		return view;
	}

	/** 色選択のアイコン (useAlphaなら透明度も含めて塗る) */
	public View makeColorPickerIconView(Context context, int color, boolean useAlpha) {
		ImageView view = new ImageView(context);
		// Without useAlpha the alpha byte is forced to 0xFF, so 0x80FF0000 becomes opaque red
		// 0xFFFF0000; with useAlpha the colour is drawn as given.
		view.setImageBitmap(BitmapService.getInstance().getIconForColorPicker(useAlpha ? color : (color | 0xFF000000)));
		return view;
	}

	/**
	 * The link and media controls are text buttons, not images, and every call returns a new view.
	 */
	public View getIconForToolLink(Context context) {
		return makeWordButton(context, "Link");
	}

	public View getIconForMediaPlay(Context context) {
		return makeWordButton(context, "Play");
	}

	public View getIconForMediaPause(Context context) {
		return makeWordButton(context, "Pause");
	}

	public View getIconForMediaStop(Context context) {
		return makeWordButton(context, "Stop");
	}

	public View getIconForMediaFastBackward(Context context) {
		return makeWordButton(context, "<<");
	}

	public View getIconForMediaFastForward(Context context) {
		return makeWordButton(context, ">>");
	}

	public View getIconForMediaPlaySkip(Context context) {
		return makeWordButton(context, "Skip");
	}

	public View getIconForMediaRepeatOn(Context context) {
		return makeWordButton(context, "Rpt on");
	}

	public View getIconForMediaRepeatOff(Context context) {
		return makeWordButton(context, "Rpt off");
	}

	public View getIconForMediaFullscreen(Context context) {
		return makeWordButton(context, "Full");
	}

	public View getIconForMediaSetting(Context context) {
		return makeWordButton(context, "Set");
	}

	/** 文字のボタン: 灰色の四角に白い一語 */
	private View makeWordButton(Context context, String word) {
		TextView view = new TextView(context);
		view.setText(word);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		// Each button gets its own background: fill 0xFF555555 with a 1px outline of 0xFF888888.
		view.setBackground(createGetFillAndStrokeRectShapeDrawable(0xFF555555, 0xFF888888, 1));
		view.setClickable(true);
		return view;
	}
}
