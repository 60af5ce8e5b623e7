package game.app.state;

import game.app.GamePlayState;
import game.app.GameState;

import library.component.ActionListener;
import library.component.Component;
import library.component.ImageButton;
import library.opengles.CGraphics;

import system.Platform;

import util.DrawUtil;

public class StartScreen extends GameState {
	public static boolean isLoginFailed;
	private ImageButton startBtn;

	public StartScreen(GamePlayState pState, int state) {
		super(pState, state);
	}

	@Override
	public void init() {
		startBtn = new ImageButton(80, 81);
		startBtn.setPositionInMid(Platform.screenWidth / 2, mXY.getY(235));
		startBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerfermed(Component c) {
				isLoginFailed = false;
				m_pGame.changeState(1, false);
			}
		});
		addComponent(startBtn);
	}

	@Override
	public void update(double timeInterval) {
	}

	@Override
	public void render(CGraphics g) {
		DrawUtil.drawEmptyBgFull(g, 366);
		g.drawAtPoint(782, Platform.screenWidth / 2, mXY.getY(105), 0, mXY.fScale_, 0, -1);
		paintComponent(g);
		if (isLoginFailed) {
			g.setColor(0xffff5050);
			g.drawScaleString("登录失败，请重试", Platform.screenWidth / 2, startBtn.getYInScreen() + startBtn.getHeight() + mXY.getY(15),
					Platform.textScale, 48);
		}
	}

	@Override
	public void back() {
		m_pGame.showSystemDialog(null, "是否确认退出？", "确定", "取消", (byte) 6);
	}
}
