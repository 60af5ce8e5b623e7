package library.component;

import library.ResManager;
import library.opengles.CGraphics;
import library.touch.Touch;

public class SlideBar extends Component {
	private int bgId = -1, sliderId = -1, sliderFocusId = -1;
	private int left, right, min, max, value;

	public void setBgImage(int id) {
		bgId = id;
		width = ResManager.Instance().getImageWidth(id);
		height = ResManager.Instance().getImageHeight(id);
	}

	public void setSliderImage(int sliderId, int sliderFocusId) {
		this.sliderId = sliderId;
		this.sliderFocusId = sliderFocusId;
	}

	public void setBorder(int left, int right) {
		this.left = left;
		this.right = right;
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		setValue(value);
	}

	public void setValue(int v) {
		value = Math.max(min, Math.min(v, max));
	}

	public int getCurrentValue() {
		return value;
	}

	public int getMaxValue() {
		return max;
	}

	private int sliderX() {
		int w = width - left - right;
		return left + (max > min ? (value - min) * w / (max - min) : 0);
	}

	private void slideTo(Touch t) {
		int w = width - left - right;
		int old = value;
		if (max > min && w > 0) {
			setValue(min + ((t.x - getXInScreen() - left) * (max - min) * 2 + w) / (2 * w));
		}
		if (value != old) {
			fireAction();
		}
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		if (bgId != -1) {
			g.drawInRect(dx, dy, width, height, bgId, 0, -1);
		}
		int id = focused ? sliderFocusId : sliderId;
		if (id != -1) {
			ResManager rm = ResManager.Instance();
			int w = rm.getImageWidth(id), h = rm.getImageHeight(id);
			g.drawInRect(dx + sliderX() - w / 2, dy + (height - h) / 2, w, h, id, 0, -1);
		}
	}

	@Override
	public boolean touchBegan(Touch t) {
		if (!super.touchBegan(t)) {
			return false;
		}
		slideTo(t);
		return true;
	}

	@Override
	public boolean touchMoved(Touch t) {
		if (focused) {
			slideTo(t);
		}
		return focused;
	}

	@Override
	public boolean touchEnded(Touch t) {
		boolean wasFocused = focused;
		focused = false;
		return wasFocused;
	}
}
