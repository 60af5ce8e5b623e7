/*
 * A sign-in dialog that draws seven day slots, the number of eggs collected and an optional
 * message. Its button asks the lobby for sign-in info with true. showEggAnim records the start
 * time, which marks today as signed, runs a short growing-egg animation and makes the button
 * unfocusable.
 */
package ui;

import game.app.state.LobbyScreen;

import library.component.ImageButton;
import library.opengles.CGraphics;

import system.Platform;

/** 每日签到：本周每天（166 已签 / 167 未签），今天为第 len 天 */
public class SignInPanel extends BaseFrame {
	private LobbyScreen lobby;
	private int[] days;
	private int len, cnt;
	private String msg;
	private long eggTime;
	private ImageButton signBtn;

	public SignInPanel(LobbyScreen lobby, int[] days, int len) {
		super("每日签到", 300, 190);
		this.lobby = lobby;
		this.days = days;
		this.len = len;
		signBtn = new ImageButton(168, 169);
		signBtn.setPositionInMid(width / 2, height - sc(26));
		signBtn.addActionListener(c -> onButtonSignIn());
		addComponent(signBtn);
	}

	public void setCntNum(int n) {
		cnt = n;
	}

	public void setMessage(String title, String msg) {
		this.title = title;
		this.msg = msg;
	}

	public void showEggAnim() {
		eggTime = System.currentTimeMillis();
		signBtn.setFocusable(false);
	}

	public void onButtonSignIn() {
		lobby.onGetSignInInfo(true);
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		for (int i = 0; i < 7; i++) {
			// Centres slot i in the i-th of seven equal columns, at (2i+1)/14 of the width.
			int x = dx + width * (2 * i + 1) / 14, y = dy + sc(58);
			// len is 1-based. Days before today read days[i], where 1 means signed. Today counts
			// only after showEggAnim has set eggTime, and later days stay unsigned.
			boolean signed = i < len - 1 ? days[i] == 1 : i == len - 1 && eggTime > 0;
			g.drawAtPoint(signed ? 166 : 167, x, y, 0, Platform.textScale, 0, -1);
			text(g, i == len - 1 ? "今天" : "周" + "一二三四五六日".charAt(i), x, y + sc(27), 0.8f, 48, i == len - 1 ? 0xffffe080 : -1);
		}
		text(g, "已领取 " + cnt + " 个金蛋", dx + width / 2, dy + sc(104), 1, 48, 0xffffd040);
		if (msg != null) {
			text(g, msg, dx + width / 2, dy + sc(126), 0.8f, 48, -1);
		}
		// While eggTime is 0, t equals the current epoch milliseconds, far above 1200, so the egg
		// is not drawn until showEggAnim runs.
		long t = System.currentTimeMillis() - eggTime;
		if (t < 1200) {
			// The scale grows linearly over the first 1000 ms, then holds at full size until 1200
			// ms.
			g.drawAtPoint(170, dx + width / 2, dy + height / 2, 0, Platform.textScale * Math.min(t, 1000) / 1000f, 0, -1);
		}
	}
}
