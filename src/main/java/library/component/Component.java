package library.component;

import library.opengles.CGraphics;
import library.touch.Touch;

public class Component {
	protected int x, y, width, height;
	protected Component parent;
	protected ActionListener listener;
	protected boolean visiable = true;
	protected boolean focusable = true;
	protected boolean focused;

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(int x, int y) {
		setLocation(x, y);
	}

	public void setPositionInMid(int cx, int cy) {
		setLocation(cx - width / 2, cy - height / 2);
	}

	public void setPreferedSize(int w, int h) {
		width = w;
		height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getXInParent() {
		return x;
	}

	public int getYInParent() {
		return y;
	}

	public int getXInScreen() {
		return parent == null ? x : parent.getXInScreen() + x - parent.getScrollX();
	}

	public int getYInScreen() {
		return parent == null ? y : parent.getYInScreen() + y - parent.getScrollY();
	}

	int getScrollX() {
		return 0;
	}

	int getScrollY() {
		return 0;
	}

	public void setVisiable(boolean b) {
		visiable = b;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setFocusable(boolean b) {
		focusable = b;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isSelected() {
		return false;
	}

	public void addActionListener(ActionListener l) {
		listener = l;
	}

	protected void fireAction() {
		if (listener != null) {
			listener.actionPerfermed(this);
		}
	}

	public boolean contains(Touch t) {
		int sx = getXInScreen(), sy = getYInScreen();
		return t.x >= sx && t.y >= sy && t.x < sx + width && t.y < sy + height;
	}

	public void paint(CGraphics g, int dx, int dy) {
	}

	public void paintSelectedRect(CGraphics g, int dx, int dy, int w, int h) {
		g.setColor(0x50ffffff);
		g.fillRect(dx, dy, w, h);
	}

	public void update() {
	}

	public boolean touchBegan(Touch t) {
		if (!visiable || !focusable || !contains(t)) {
			return false;
		}
		focused = true;
		return true;
	}

	public boolean touchMoved(Touch t) {
		return focused;
	}

	public boolean touchEnded(Touch t) {
		if (!focused) {
			return false;
		}
		focused = false;
		if (visiable && contains(t)) {
			fireAction();
		}
		return true;
	}

	protected void cancelTouch() {
		focused = false;
	}
}
