/*
 * A private-room list entry. setTableData parses a rule byte string into a name and a level. paint
 * then draws the name, the level, a lock icon when a password is set, and the count out of 4. When
 * num is negative, as after setNullData, only the name is drawn, centred. A new item starts with
 * num -1, so it stays in that centred form until setPlayerNum is called.
 */
package ui;

import constant.Define;

import library.component.ImageButton;
import library.opengles.CGraphics;

import system.Platform;

public class VipBoxItem extends ImageButton {
	private String name;
	private int level, num = -1;
	private boolean pwd;

	public VipBoxItem() {
		super(146, -1);
	}

	/** 规则里没有包厢名时返回 true */
	public boolean setTableData(byte[] seeRule, boolean hasPwd) {
		pwd = hasPwd;
		name = null;
		// The decoded text is split on ';' into key=value pairs. Each value loses its first and
		// last character. The value under "rule" is itself split as key=value.
		for (String s : Define.getString(seeRule).split(";")) {
			String[] kv = s.split("=", 2);
			// Values of one character or fewer are skipped.
			if (kv.length == 2 && kv[1].length() > 1) {
				String v = kv[1].substring(1, kv[1].length() - 1);
				if (kv[0].equals("name")) {
					name = v;
				} else if (kv[0].equals("rule")) {
					String[] r = v.split("=", 2);
					if (r[0].equals("EndCardIndex") || r[0].equals("UserConfigCardLevel")) {
						// Only the two level keys set level. A non-numeric value makes
						// Integer.valueOf throw NumberFormatException.
						level = Integer.valueOf(r[1]);
					}
				}
			}
		}
		return name == null;
	}

	public void setPlayerNum(int n) {
		num = n;
	}

	public void setNullData(String text) {
		name = text;
		num = -1;
		pwd = false;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		int cy = dy + height / 2;
		if (num < 0) {
			BaseFrame.text(g, name, dx + width / 2, cy, 1, 48, -1);
			return;
		}
		BaseFrame.text(g, name, dx + BaseFrame.sc(12), cy - height / 5, 1, 33, -1);
		BaseFrame.text(g, "打到" + BaseFrame.rank(level), dx + BaseFrame.sc(12), cy + height / 5, 0.8f, 33, 0xffffe080);
		if (pwd) {
			g.drawAtPoint(148, dx + width - BaseFrame.sc(56), cy, 0, Platform.textScale, 0, -1);
		}
		BaseFrame.text(g, num + "/4", dx + width - BaseFrame.sc(12), cy, 1, 34, 0xff01ffde);
	}
}
