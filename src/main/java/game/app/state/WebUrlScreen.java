package game.app.state;

import constant.Define;

import game.app.GamePlayState;
import game.app.GameState;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import library.opengles.CGraphics;

import util.DrawUtil;

// 活动/实名认证网页
public class WebUrlScreen extends GameState {
	private static String url;

	public WebUrlScreen(GamePlayState pState, int state) {
		super(pState, state);
	}

	public static void setActivityUrl(byte[] userid, String link) {
		url = link + (link.indexOf('?') >= 0 ? '&' : '?') + "username="
				+ URLEncoder.encode(Define.getString(userid), StandardCharsets.UTF_8);
	}

	@Override
	public void init() {
		addBackButton();
		m_pGame.showWebKit(mXY.inner_x + mXY.inner_sh, mXY.inner_y + mXY.inner_sv, mXY.inner_w - mXY.inner_sh * 2,
				mXY.inner_h - mXY.inner_sv * 2, url);
	}

	@Override
	public void update(double timeInterval) {
	}

	@Override
	public void render(CGraphics g) {
		DrawUtil.drawEmptyBgFull(g, 366);
		DrawUtil.drawBgFrame(g, mXY.inner_x, mXY.inner_y, mXY.inner_w, mXY.inner_h, 195);
		paintComponent(g);
	}

	@Override
	public void back() {
		m_pGame.restoreState();
		m_pGame.hideWebKit();
	}
}
