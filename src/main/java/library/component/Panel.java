package library.component;

import android.graphics.Canvas;

import java.util.concurrent.CopyOnWriteArrayList;

import library.opengles.CGraphics;
import library.touch.Touch;

public class Panel extends Component {
	protected CopyOnWriteArrayList<Component> children = new CopyOnWriteArrayList<Component>();
	protected int scrollX, scrollY, scrollW, scrollH;
	protected boolean autoScrollable;
	private Component touched;
	private boolean pressed, dragging;
	private int startX, startY, startSX, startSY;

	public void addComponent(Component c) {
		c.parent = this;
		children.add(c);
	}

	public void insertComponentAt(Component c, int i) {
		c.parent = this;
		children.add(i, c);
	}

	public void removeAllComponents() {
		children.clear();
	}

	public int getComponentCount() {
		return children.size();
	}

	public Component getComponentAt(int i) {
		return children.get(i);
	}

	public void setScrollArea(int w, int h) {
		scrollW = w;
		scrollH = h;
		scrollTo(scrollX, scrollY);
	}

	public void setTransparent(boolean b) {
	}

	public void setAutoScrollable(boolean b) {
		autoScrollable = b;
	}

	int getScrollX() {
		return scrollX;
	}

	int getScrollY() {
		return scrollY;
	}

	protected int maxScrollX() {
		return Math.max(0, scrollW - width);
	}

	protected int maxScrollY() {
		return Math.max(0, scrollH - height);
	}

	protected void scrollTo(int sx, int sy) {
		scrollX = Math.max(0, Math.min(sx, maxScrollX()));
		scrollY = Math.max(0, Math.min(sy, maxScrollY()));
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		Canvas c = g.getCanvas();
		c.save();
		c.clipRect(dx, dy, dx + width, dy + height);
		for (Component ch : children) {
			if (ch.visiable) {
				ch.paint(g, dx + ch.x - scrollX, dy + ch.y - scrollY);
			}
		}
		c.restore();
	}

	@Override
	public boolean touchBegan(Touch t) {
		if (!visiable || !contains(t)) {
			return false;
		}
		touched = null;
		dragging = false;
		Object[] arr = children.toArray();
		for (int i = arr.length - 1; i >= 0; i--) {
			Component ch = (Component) arr[i];
			if (ch.visiable && ch.contains(t)) {
				if (ch.touchBegan(t)) {
					touched = ch;
				}
				break;
			}
		}
		startX = t.x;
		startY = t.y;
		startSX = scrollX;
		startSY = scrollY;
		pressed = touched != null || maxScrollX() > 0 || maxScrollY() > 0;
		return pressed;
	}

	@Override
	public boolean touchMoved(Touch t) {
		if (!pressed) {
			return false;
		}
		if (!dragging && (maxScrollX() > 0 || maxScrollY() > 0) && (Math.abs(t.x - startX) > 10 || Math.abs(t.y - startY) > 10)) {
			dragging = true;
			if (touched != null) {
				touched.cancelTouch();
			}
		}
		if (dragging) {
			scrollTo(startSX - (t.x - startX), startSY - (t.y - startY));
		} else if (touched != null) {
			touched.touchMoved(t);
		}
		return true;
	}

	@Override
	public boolean touchEnded(Touch t) {
		if (!pressed) {
			return false;
		}
		pressed = false;
		if (dragging) {
			dragging = false;
			dragEnded();
		} else if (touched != null) {
			touched.touchEnded(t);
		}
		touched = null;
		return true;
	}

	protected void dragEnded() {
	}

	@Override
	protected void cancelTouch() {
		if (touched != null) {
			touched.cancelTouch();
		}
		touched = null;
		pressed = false;
		dragging = false;
	}
}
