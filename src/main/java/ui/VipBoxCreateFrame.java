/*
 * A form for creating a private room. The name and password buttons open the soft keyboard and
 * write the typed text back. The level button cycles the target rank. Confirm closes the form,
 * shows a progress dialog and sends the create request with the name, level and password.
 */
package ui;

import game.app.GamePlayState;

import library.opengles.CGraphics;

/** 创建包厢：名称、打到几（2..14）、密码 */
public class VipBoxCreateFrame extends BaseFrame {
	private GamePlayState game;
	private int level = 14;
	private String pwd = "";
	private Btn nameBtn, levelBtn, pwdBtn;

	public VipBoxCreateFrame(GamePlayState game) {
		super("创建包厢", 280, 200);
		this.game = game;
		nameBtn = button(game.curUsernickname + "的包厢", 205, 165, 52, 170, 28, c -> game.showSoftKeyboard(nameBtn.text, s -> nameBtn.text = s));
		levelBtn = button("打到A", 205, 165, 90, 170, 28, c -> {
			// Counts from 2 up to 14, then wraps back to 2. It starts at 14, so the first tap
			// gives 2.
			level = level < 14 ? level + 1 : 2;
			levelBtn.text = "打到" + rank(level);
		});
		pwdBtn = button("无", 205, 165, 128, 170, 28, c -> game.showSoftKeyboard(pwd, s -> {
			pwd = s;
			// The typed password is kept but shown masked. An empty password shows 无.
			pwdBtn.text = s.length() > 0 ? "******" : "无";
		}));
		button("确定", 161, 80, 172, 80, 30, c -> {
			close();
			game.showProgressBar(null, "正在创建包厢...", false);
			game.requestCreateVipBox(nameBtn.text, level, pwd);
		});
		button("取消", 161, 200, 172, 80, 30, c -> close());
	}

	private void close() {
		setVisiable(false);
		game.hideSoftKeyboard();
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		labels(g, dx, dy);
	}
}
