package udk.android.reader.res.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

/**
 * ビューアのアイコン。名前ごとに一度だけ作って使い回す。アイコンは色付きの角丸四角に名前の一語を書いたもの。
 * 名前が _disabled で終わるものは灰色。
 */
public class BitmapService {

	private static final int ICON_SIZE = 48;

	private static BitmapService instance;

	private final Map<String, Bitmap> icons = new HashMap<String, Bitmap>();

	public static synchronized BitmapService getInstance() {
		if (instance == null) {
			instance = new BitmapService();
		}
		return instance;
	}

	private BitmapService() {
	}

	/** 名前のアイコン */
	public synchronized Bitmap getIcon(String name) {
		Bitmap icon = icons.get(name);
		if (icon == null || icon.isRecycled()) {
			boolean disabled = name.endsWith("_disabled");
			icon = makeIcon(labelOf(name), disabled ? Color.LTGRAY : colorOf(name), disabled ? Color.DKGRAY : Color.WHITE);
			icons.put(name, icon);
		}
		return icon;
	}

	/** 注釈の種類(Text, Highlight, Ink ...)のアイコン */
	public Bitmap getIconForAnnotation(String annotationTypeName) {
		if (annotationTypeName == null) return null;
		return getIcon("annot_" + annotationTypeName);
	}

	/** 選んだ色を塗ったアイコン */
	public Bitmap getIconForColorPicker(int color) {
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(2, 2, ICON_SIZE - 2, ICON_SIZE - 2), 6, 6, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.DKGRAY);
		canvas.drawRoundRect(new RectF(2, 2, ICON_SIZE - 2, ICON_SIZE - 2), 6, 6, paint);
		return bitmap;
	}

	/** 名前の最後の語 ("btn_nav_add_bookmark" なら "bookmark"、"_disabled" は除く) */
	private static String labelOf(String name) {
		String base = name.endsWith("_disabled") ? name.substring(0, name.length() - "_disabled".length()) : name;
		int index = base.lastIndexOf('_');
		return index < 0 ? base : base.substring(index + 1);
	}

	private static int colorOf(String name) {
		float[] hsv = { (name.hashCode() & 0x7fffffff) % 360, 0.6f, 0.75f };
		return Color.HSVToColor(hsv);
	}

	static Bitmap makeIcon(String label, int fillColor, int textColor) {
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fillColor);
		canvas.drawRoundRect(new RectF(0, 0, ICON_SIZE, ICON_SIZE), 8, 8, paint);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(label.length() > 5 ? 9 : 12);
		canvas.drawText(label, ICON_SIZE / 2f, ICON_SIZE / 2f + 4, paint);
		return bitmap;
	}
}
