package ui;

import android.graphics.Paint;

import java.util.ArrayList;

import library.component.ActionListener;
import library.component.ImageButton;
import library.component.Panel;
import library.opengles.CGraphics;

import system.Platform;

/** 居中的对话框底板（160）和 ui 包共用的小工具 */
public class BaseFrame extends Panel {
	String title;

	BaseFrame(String title, int w, int h) {
		this.title = title;
		setPreferedSize(sc(w), sc(h));
		setPositionInMid(Platform.screenWidth / 2, Platform.screenHeight / 2);
	}

	static int sc(int n) {
		return n * Platform.scaleNumerator / Platform.scaleDenominator;
	}

	static void text(CGraphics g, String s, int x, int y, float size, int anchor, int color) {
		g.setColor(color);
		g.drawScaleString(s, x, y, Platform.textScale * size, anchor);
	}

	static Paint textPaint(float size) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(16 * Platform.textScale * size);
		return p;
	}

	static ArrayList<String> wrap(String s, int w, float size) {
		Paint p = textPaint(size);
		ArrayList<String> l = new ArrayList<String>();
		while (s.length() > 0) {
			int n = Math.max(1, p.breakText(s, true, w, null));
			l.add(s.substring(0, n));
			s = s.substring(n);
		}
		return l;
	}

	/** 2..10, J, Q, K, A, 2, 小(王), 大(王) */
	static String rank(int v) {
		return v <= 10 ? String.valueOf(v) : String.valueOf("JQKA2小大".charAt(v - 11));
	}

	/** 按钮（161/162）或输入框（205），位置为框内中心点，基准单位 */
	Btn button(String text, int id, int cx, int cy, int w, int h, ActionListener l) {
		Btn b = new Btn(text, id, id == 161 ? 162 : id);
		b.setPreferedSize(sc(w), sc(h));
		b.setPositionInMid(sc(cx), sc(cy));
		b.addActionListener(l);
		addComponent(b);
		return b;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		g.drawInRect(dx, dy, width, height, 160, 0);
		text(g, title, dx + width / 2, dy + sc(18), 1.1f, 48, 0xffffe080);
		super.paint(g, dx, dy);
	}

	static class Btn extends ImageButton {
		String text;

		Btn(String text, int id, int focusId) {
			super(id, focusId);
			this.text = text;
		}

		@Override
		public void paint(CGraphics g, int dx, int dy) {
			super.paint(g, dx, dy);
			text(g, text, dx + width / 2, dy + height / 2, 0.9f, 48, unFocusKey == 205 ? 0xff203040 : -1);
		}
	}

	// 包厢框的 名称/级别/密码 三行标签
	static void labels(CGraphics g, int dx, int dy) {
		text(g, "名称", dx + sc(20), dy + sc(52), 1, 33, -1);
		text(g, "级别", dx + sc(20), dy + sc(90), 1, 33, -1);
		text(g, "密码", dx + sc(20), dy + sc(128), 1, 33, -1);
	}
}
