/*
 * A single shared popup that shows wrapped text and an optional rest-time note. showPushContent
 * fills it and sets a deadline. update hides it once that time has passed, and a tap hides it at
 * once through the action listener.
 */
package ui;

import game.app.GamePlayState;

import java.util.ArrayList;

import library.component.Component;
import library.opengles.CGraphics;

import system.Platform;

/** 推送提示（185），显示 showSeconds 秒，点击关闭 */
public class PushContentPanel extends Component {
	private static PushContentPanel instance;
	private ArrayList<String> lines = new ArrayList<String>();
	private String rest;
	private long endTime;

	/**
	 * A lazy singleton. The method is synchronized so that concurrent first calls still create
	 * only one panel.
	 */
	public static synchronized PushContentPanel getInstance() {
		if (instance == null) {
			instance = new PushContentPanel();
		}
		return instance;
	}

	private PushContentPanel() {
		visiable = false;
		setPreferedSize(BaseFrame.sc(300), BaseFrame.sc(96));
		setPositionInMid(Platform.screenWidth / 2, Platform.screenHeight / 2);
		addActionListener(c -> setVisiable(false));
	}

	public void showPushContent(GamePlayState game, String text, byte type, int showSeconds, int restSeconds) {
		// Wraps the text to the panel width minus 24 scaled pixels of margin.
		lines = BaseFrame.wrap(text, width - BaseFrame.sc(24), 0.9f);
		// Rounds seconds up to whole minutes: 61 s gives (61+59)/60 = 2. Zero or negative seconds
		// give no note.
		rest = restSeconds > 0 ? "还需休息 " + (restSeconds + 59) / 60 + " 分钟" : null;
		// The multiplication by 1000L is done in long, so a large showSeconds cannot overflow int.
		endTime = System.currentTimeMillis() + showSeconds * 1000L;
		visiable = true;
	}

	@Override
	public void update() {
		if (System.currentTimeMillis() > endTime) {
			visiable = false;
		}
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		g.drawInRect(dx, dy, width, height, 185, 0);
		int cx = dx + width / 2, y = dy + BaseFrame.sc(12);
		for (String s : lines) {
			BaseFrame.text(g, s, cx, y, 0.9f, 16, -1);
			y += BaseFrame.sc(17);
		}
		if (rest != null) {
			BaseFrame.text(g, rest, cx, y, 0.9f, 16, 0xffffd040);
		}
	}
}
