/*
 * A modal panel that dims the whole screen and shows a title and a wrapped message. It also shows
 * one of two things: one or two buttons that report to the game with a dialog id, or a row of five
 * animated dots with an optional cancel button. Both public constructors go through the private
 * one, which sizes and centres the panel from the line count. Buttons are then placed relative to
 * that height.
 */
package ui;

import game.app.GamePlayState;

import java.util.ArrayList;

import library.component.Panel;
import library.opengles.CGraphics;

import system.Platform;

// 模态系统对话框: 提示框 (一或两个按钮) 或进度条
public class SystemDialog extends Panel {
	private String title;
	private ArrayList<String> lines;
	private boolean progress;
	/**
	 * Line height scaled by text size. All vertical layout in this dialog is measured in multiples
	 * of it.
	 */
	private int lh = (int) (20 * Platform.textScale);

	public SystemDialog(final GamePlayState game, String title, String msg, String okText, String cancelText, final byte id) {
		this(title, msg, false);
		if (cancelText == null) {
			// With no cancel text, one button is centred. Otherwise the two buttons sit at one
			// third and two thirds of the width.
			addButton(okText, getWidth() / 2, () -> onButton(game, id, true));
		} else {
			addButton(okText, getWidth() / 3, () -> onButton(game, id, true));
			addButton(cancelText, getWidth() * 2 / 3, () -> onButton(game, id, false));
		}
	}

	public SystemDialog(final GamePlayState game, String title, String msg, boolean cancelable) {
		this(title, msg, true);
		if (cancelable) {
			addButton("取消", getWidth() / 2, () -> {
				// Cancel sets the static quick-start-cancelled flag before sending the game to
				// lobby step 0.
				GamePlayState.isSimulatorQuickStartCanceled = true;
				game.GotoGuanDanLobbyStep(0);
			});
		}
	}

	private SystemDialog(String title, String msg, boolean progress) {
		this.title = title == null ? "提示" : title;
		this.progress = progress;
		int w = BaseFrame.sc(320);
		lines = BaseFrame.wrap(msg, w - BaseFrame.sc(40), 1);
		// Height covers the lines plus three rows for title, gap and buttons, one more row for the
		// dots, and sc(40) of padding. With 2 lines, lh 20 and no progress, that is 100 + sc(40).
		int h = lh * (lines.size() + 3) + (progress ? lh : 0) + BaseFrame.sc(40);
		setPreferedSize(w, h);
		setPosition((Platform.screenWidth - w) / 2, (Platform.screenHeight - h) / 2);
	}

	private static void onButton(GamePlayState game, byte id, boolean ok) {
		game.removeSystemComponent();
		game.pressDialogButton(id, ok);
	}

	private void addButton(final String word, int cx, final Runnable action) {
		BaseFrame.Btn b = new BaseFrame.Btn(word, 161, 162);
		b.setPositionInMid(cx, getHeight() - BaseFrame.sc(25));
		b.addActionListener(c -> action.run());
		addComponent(b);
	}

	public boolean isProgress() {
		return progress;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		g.setColor(0x80000000);
		g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
		g.drawInRect(dx, dy, getWidth(), getHeight(), 160, 0);
		int mx = dx + getWidth() / 2;
		g.setColor(0xffffffff);
		g.drawScaleString(title, mx, dy + lh, Platform.textScale, 48);
		int y = dy + lh * 2;
		for (String s : lines) {
			g.drawScaleString(s, mx, y, Platform.textScale, 16);
			y += lh;
		}
		if (progress) {
			// The highlighted dot advances every 200 ms through indices 0 to 4.
			int k = (int) (System.currentTimeMillis() / 200 % 5);
			int sz = lh / 3;
			for (int i = 0; i < 5; i++) {
				g.setColor(i == k ? 0xffffa000 : 0xff808080);
				// Dots of size sz are spaced 2*sz apart, with index 2 centred on mx.
				g.fillRect(mx + (i - 2) * sz * 2 - sz / 2, y + sz, sz, sz);
			}
		}
		// The Panel's own painting runs after the dialog's drawing, so it lands on top.
		super.paint(g, dx, dy);
	}
}
