package ui;

import android.graphics.Canvas;

import java.util.Vector;

import library.component.Component;
import library.opengles.CGraphics;
import library.touch.Touch;

import system.Platform;

/** 滚动广播条（180），有消息时可见 */
public class BroadScrollPanel extends Component {
	private static BroadScrollPanel instance;
	private Vector<String> msgs = new Vector<String>();
	private int textX, lastX;

	public static synchronized BroadScrollPanel getInstance() {
		if (instance == null) {
			instance = new BroadScrollPanel();
		}
		return instance;
	}

	private BroadScrollPanel() {
		visiable = false;
		setInGame(false);
	}

	public void setInGame(boolean b) {
		setPreferedSize(Platform.screenWidth - BaseFrame.sc(160), BaseFrame.sc(18));
		setLocation(BaseFrame.sc(80), 0);
	}

	public void addMessage(String s) {
		if (msgs.isEmpty()) {
			textX = width;
		}
		msgs.add(s);
		visiable = true;
	}

	@Override
	public void update() {
		if (msgs.isEmpty()) {
			visiable = false;
			return;
		}
		if (!focused) {
			textX -= BaseFrame.sc(2);
		}
		if (textX < -BaseFrame.textPaint(0.9f).measureText(msgs.get(0))) {
			msgs.remove(0);
			textX = width;
		}
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		g.drawInRect(dx, dy, width, height, 180, 0);
		if (!msgs.isEmpty()) {
			Canvas c = g.getCanvas();
			c.save();
			c.clipRect(dx, dy, dx + width, dy + height);
			BaseFrame.text(g, msgs.get(0), dx + textX, dy + height / 2, 0.9f, 33, 0xffffff80);
			c.restore();
		}
	}

	// The lobby hands it each touch itself; as a child it lets touches through to the page bar under it.
	@Override
	public boolean contains(Touch t) {
		return false;
	}

	@Override
	public boolean touchBegan(Touch t) {
		lastX = t.x;
		focused = visiable && super.contains(t);
		return focused;
	}

	@Override
	public boolean touchMoved(Touch t) {
		if (focused) {
			textX += t.x - lastX;
			lastX = t.x;
		}
		return focused;
	}
}
