package game.app.state;

import game.app.GamePlayState;
import game.app.GameState;

import library.opengles.CGraphics;

import system.Platform;

import ui.CheckBox4;

import util.DrawUtil;

public class PersonCenterScreen extends GameState {
	public static boolean isFromLobby;
	// 0 个人信息, 1 商城, 2 充值, 3 金蛋荷包
	public static byte CHOOSE_ID;
	private static final String[] TITLES = { "个人信息", "商城", "充值", "金蛋荷包" };
	private CheckBox4[] tabs = new CheckBox4[4];

	public PersonCenterScreen(GamePlayState pState, int state) {
		super(pState, state);
	}

	@Override
	public void init() {
		addBackButton();
		for (int i = 0; i < tabs.length; i++) {
			final byte id = (byte) i;
			tabs[i] = new CheckBox4(221 + i * 2, 222 + i * 2);
			tabs[i].setPositionInMid(mXY.tab0_mx, mXY.tab0_my + i * mXY.tab0_item_h);
			tabs[i].addActionListener(c -> choose(id));
			addComponent(tabs[i]);
		}
		choose(CHOOSE_ID);
	}

	private void choose(byte id) {
		CHOOSE_ID = id;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelectedState(i == id);
		}
	}

	@Override
	public void update(double timeInterval) {
	}

	@Override
	public void render(CGraphics g) {
		DrawUtil.drawEmptyBgFull(g, 366);
		DrawUtil.drawBgFrame(g, mXY.inner_x, mXY.inner_y, mXY.inner_w, mXY.inner_h, 195);
		paintComponent(g);
		g.setColor(0xffffffff);
		g.drawScaleString("个人中心", mXY.title_mid_x, mXY.title_mid_y, Platform.textScale * 1.2f, 48);
		int x = mXY.inner_x + mXY.inner_sh * 2;
		int y = mXY.inner_y + mXY.inner_sv * 2;
		int lh = mXY.getY(26);
		g.drawScaleString(TITLES[CHOOSE_ID], x, y, Platform.textScale, 1);
		String[] rows = {};
		if (CHOOSE_ID == 0) {
			int gold = GamePlayState.myPlayerInfo == null ? 0 : GamePlayState.myPlayerInfo.m_gold;
			rows = new String[] { "昵称：" + m_pGame.curUsernickname, "ID：" + m_pGame.lobbyPlayerData.numid, "金币：" + gold,
					"VIP：" + (m_pGame.lobbyPlayerData.isVip() ? "VIP" + m_pGame.lobbyPlayerData.vip : "否") };
		} else if (CHOOSE_ID == 2) {
			rows = m_pGame.iBeiProducts.toArray(rows);
		} else if (CHOOSE_ID == 3) {
			rows = new String[] { "金蛋：" + GamePlayState.myPropsData.yb };
		}
		for (String row : rows) {
			y += lh;
			g.drawScaleString(row, x, y, Platform.textScale, 1);
		}
	}

	@Override
	public void back() {
		m_pGame.restoreState();
	}
}
