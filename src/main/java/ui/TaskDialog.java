/*
 * A dialog listing tasks under a header row, one row per string array given to setData. Rows are
 * drawn only once data has been set.
 */
package ui;

import game.app.state.LobbyScreen;

import java.util.List;

import library.opengles.CGraphics;

/** 任务列表：名称、奖励、完成状态 */
public class TaskDialog extends BaseFrame {
	private List<String[]> tasks;

	public TaskDialog(LobbyScreen lobby) {
		super("新手任务", 320, 200);
	}

	public void setData(List<String[]> list) {
		tasks = list;
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		int y = dy + sc(46);
		text(g, "任务", dx + sc(20), y, 0.9f, 33, 0xffffe080);
		text(g, "奖励", dx + width / 2, y, 0.9f, 48, 0xffffe080);
		text(g, "状态", dx + width - sc(20), y, 0.9f, 34, 0xffffe080);
		if (tasks != null) {
			for (String[] t : tasks) {
				y += sc(26);
				// Each entry holds the name at 0, the reward at 1 and a flag at 2. Only "1" means
				// done; any other value, null included, reads as not done.
				boolean done = "1".equals(t[2]);
				text(g, t[0], dx + sc(20), y, 0.9f, 33, -1);
				text(g, t[1], dx + width / 2, y, 0.9f, 48, -1);
				text(g, done ? "已完成" : "未完成", dx + width - sc(20), y, 0.9f, 34, done ? 0xff60ff60 : 0xffc0c0c0);
			}
		}
	}
}
