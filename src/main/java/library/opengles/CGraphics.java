package library.opengles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import library.ResManager;

public class CGraphics {
	private Canvas canvas;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int color = 0xffffffff;

	public CGraphics(Canvas canvas) {
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setColor(int argb) {
		color = argb;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setColorFilter(null);
		paint.setColor(color);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	private Paint imagePaint(int color) {
		paint.setColor(0xff000000);
		paint.setColorFilter(color == -1 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		return paint;
	}

	public void drawAtPoint(int resId, int x, int y, float rotation, float scale, int trans, int color) {
		Bitmap b = ResManager.Instance().getBitmap(resId);
		float w = b.getWidth() * scale / 2, h = b.getHeight() * scale / 2;
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(rotation);
		canvas.drawBitmap(b, null, new RectF(-w, -h, w, h), imagePaint(color));
		canvas.restore();
	}

	public void drawInRect(int x, int y, int w, int h, int resId, int trans) {
		drawInRect(x, y, w, h, resId, trans, -1);
	}

	public void drawInRect(int x, int y, int w, int h, int resId, int trans, int color) {
		Bitmap b = ResManager.Instance().getBitmap(resId);
		canvas.drawBitmap(b, null, new Rect(x, y, x + w, y + h), imagePaint(color));
	}

	public void drawScaleString(String text, int x, int y, float scale, int anchor) {
		paint.setColorFilter(null);
		paint.setColor(color);
		paint.setTextSize(16 * scale);
		float w = paint.measureText(text);
		float tx = (anchor & 2) != 0 ? x - w : (anchor & 16) != 0 ? x - w / 2 : x;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float ty = (anchor & 32) != 0 ? y - (fm.ascent + fm.descent) / 2 : y - fm.ascent;
		canvas.drawText(text, tx, ty, paint);
	}
}
