package ui;

import library.component.ImageButton;
import library.opengles.CGraphics;

import system.Platform;

public class BigRoomButton extends ImageButton {
	private static final int[] DUMMY = { 1680, 850, 421, 374, 0, 11, 658 };
	private int type, num;
	private String desc = "";

	public BigRoomButton() {
		super(113, -1);
	}

	public void setData(int type, String desc, int num) {
		this.type = type;
		this.desc = desc;
		this.num = num;
	}

	public int getBigRoomType() {
		return type;
	}

	public void updateOnlineNum(int n) {
		num = n;
	}

	public static int getOnlineNumDummy(int type, int num) {
		return num > 0 || type < 1 || type > DUMMY.length ? num : DUMMY[type - 1];
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		int cx = dx + width / 2;
		g.drawAtPoint(114 + type, cx, dy + height * 2 / 5, 0, Platform.textScale, 0, -1);
		BaseFrame.text(g, desc, cx, dy + height * 3 / 4, 1, 48, -1);
		BaseFrame.text(g, "在线 " + num, cx, dy + height * 7 / 8, 0.8f, 48, 0xff01ffde);
	}
}
