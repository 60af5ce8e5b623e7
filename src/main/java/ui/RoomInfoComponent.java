/*
 * A room row button over background image 146, with -1 as its focus key. It draws the room name on
 * the left and the current/total player counts right-aligned. The counts are set separately and
 * appear at the next paint.
 */
package ui;

import library.component.ImageButton;
import library.opengles.CGraphics;

public class RoomInfoComponent extends ImageButton {
	private String name;
	private int all, cur;

	public RoomInfoComponent(String name) {
		super(146, -1);
		this.name = name;
	}

	public void setAllNumber(int n) {
		all = n;
	}

	public void setCurrentNumber(int n) {
		cur = n;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		int cy = dy + height / 2;
		BaseFrame.text(g, name, dx + BaseFrame.sc(12), cy, 1, 33, -1);
		BaseFrame.text(g, cur + "/" + all, dx + width - BaseFrame.sc(12), cy, 0.9f, 34, 0xff01ffde);
	}
}
