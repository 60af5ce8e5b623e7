/*
 * A table tile that draws the table image, its number and four seats. Each seat shows image 151
 * when empty, or image 152 and the sitter's nickname when taken. touchBegan records where the last
 * touch fell, and getSelectAreaInFocus turns that point into the seat side it lies on.
 */
package ui;

import gamexy.PlayerInfo;
import gamexy.TableInfo;

import library.ResManager;
import library.component.Component;
import library.opengles.CGraphics;
import library.touch.Touch;

import system.Platform;

/** 一张牌桌：座位 0 上、1 右、2 下、3 左 */
public class PokeTable extends Component {
	private static final int[] SX = { 0, 1, 0, -1 }, SY = { -1, 0, 1, 0 };
	private TableInfo info;
	private int touchX, touchY;

	public PokeTable() {
		setPreferedSize(BaseFrame.sc(140), BaseFrame.sc(100));
	}

	public void setTableInfo(TableInfo t) {
		info = t;
	}

	public TableInfo getTableInfo() {
		return info;
	}

	/**
	 * Splits the tile along its diagonals by comparing |dx|/width with |dy|/height,
	 * cross-multiplied to avoid division. In a 140x100 tile a touch at (120,50) gives dx=50 and
	 * dy=0, so 5000 > 0 and the result is seat 1. Ties go to the vertical seats.
	 */
	public int getSelectAreaInFocus() {
		int dx = touchX - width / 2, dy = touchY - height / 2;
		if (Math.abs(dx) * height > Math.abs(dy) * width) {
			return dx > 0 ? 1 : 3;
		}
		return dy > 0 ? 2 : 0;
	}

	@Override
	public boolean touchBegan(Touch t) {
		// Stores the touch relative to this component so that getSelectAreaInFocus can work in
		// local coordinates.
		touchX = t.x - getXInScreen();
		touchY = t.y - getYInScreen();
		return super.touchBegan(t);
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		int cx = dx + width / 2, cy = dy + height / 2;
		int sw = ResManager.Instance().getImageWidth(151), sh = ResManager.Instance().getImageHeight(151);
		g.drawAtPoint(150, cx, cy, 0, Platform.textScale, 0, -1);
		BaseFrame.text(g, info.m_TableID + "号桌", dx, dy, 0.7f, 1, 0xffffe080);
		PlayerInfo[] ps = info.getPlayersInfo();
		for (int i = 0; i < 4; i++) {
			// Each seat centre sits on an edge, pulled in by half the seat image's size: seat 1
			// has x = cx + (width - sw)/2.
			int x = cx + SX[i] * (width - sw) / 2, y = cy + SY[i] * (height - sh) / 2;
			g.drawAtPoint(ps[i] == null ? 151 : 152, x, y, 0, Platform.textScale, 0, -1);
			if (ps[i] != null) {
				// 昵称画在座位靠桌子一侧
				String s = BaseFrame.wrap(ps[i].m_nickname, BaseFrame.sc(44), 0.55f).get(0);
				// Only the first wrapped line is drawn. It is moved back toward the table centre,
				// and its alignment is chosen by side: right seats, left seats, or centred for top
				// and bottom.
				BaseFrame.text(g, s, x - SX[i] * sw * 2 / 3, y - SY[i] * sh, 0.55f, SX[i] > 0 ? 34 : SX[i] < 0 ? 33 : 48, -1);
			}
		}
		if (isFocused()) {
			paintSelectedRect(g, dx, dy, width, height);
		}
	}
}
