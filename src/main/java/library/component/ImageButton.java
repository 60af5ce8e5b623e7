package library.component;

import library.ResManager;
import library.opengles.CGraphics;

public class ImageButton extends Component {
	protected int unFocusKey;
	protected int focusKey;

	public ImageButton(int unFocusKey, int focusKey) {
		this.unFocusKey = unFocusKey;
		this.focusKey = focusKey;
		width = ResManager.Instance().getImageWidth(unFocusKey);
		height = ResManager.Instance().getImageHeight(unFocusKey);
	}

	public void setImage(int unFocus, int focus) {
		unFocusKey = unFocus;
		focusKey = focus;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		int id = isFocused() && focusKey != -1 ? focusKey : unFocusKey;
		g.drawInRect(dx, dy, width, height, id, 0, focusable ? -1 : 0xff909090);
	}
}
