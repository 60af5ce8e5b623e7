/*
 * Draws the player's nickname, gold and VIP level in a fixed-size label. It reads the shared
 * GamePlayState.myPlayerInfo and the game's lobby data at every paint, so it follows their changes
 * without being told.
 */
package ui;

import game.app.GamePlayState;

import gamexy.PlayerInfo;

import library.ResManager;
import library.component.Component;
import library.opengles.CGraphics;

import system.Platform;

/** 左下角：昵称、金币、VIP 标记 */
public class PlayerInfoLabel extends Component {
	private GamePlayState game;

	public PlayerInfoLabel(GamePlayState game) {
		this.game = game;
		setPreferedSize(BaseFrame.sc(150), (int) (40 * Platform.globalVScale));
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		PlayerInfo p = GamePlayState.myPlayerInfo;
		// Text starts to the right of image 218's width plus a scaled 12-pixel gap.
		int x = dx + ResManager.Instance().getImageWidth(218) + BaseFrame.sc(12);
		// Before player info exists, the nickname falls back to game.curUsernickname and the gold
		// line is skipped.
		BaseFrame.text(g, p != null ? p.m_nickname : game.curUsernickname, x, dy + height / 4, 0.9f, 33, -1);
		if (p != null) {
			BaseFrame.text(g, "金币 " + p.m_gold, x, dy + height * 3 / 4, 0.8f, 33, 0xffffd040);
		}
		if (game.lobbyPlayerData.isVip()) {
			BaseFrame.text(g, "VIP" + game.lobbyPlayerData.vip, dx + width - BaseFrame.sc(24), dy + height / 4, 0.7f, 34, 0xffffb000);
		}
	}
}
