/*
 * A password prompt for joining a private room. setData records the name and level to display and
 * clears any earlier password. setTableInfo supplies the table. Confirm closes the prompt and
 * requests a seat at that table with the typed password.
 */
package ui;

import game.app.GamePlayState;

import gamexy.PlayerInfo;
import gamexy.TableInfo;

import library.opengles.CGraphics;

/** 进入有密码的包厢 */
public class VipBoxIntoFrame extends BaseFrame {
	private GamePlayState game;
	private String name;
	private int level;
	private String pwd = "";
	private TableInfo table;
	private Btn pwdBtn;

	public VipBoxIntoFrame(GamePlayState game) {
		super("进入包厢", 280, 200);
		this.game = game;
		pwdBtn = button("点击输入", 205, 165, 128, 170, 28, c -> game.showSoftKeyboard(pwd, s -> {
			pwd = s;
			pwdBtn.text = s.length() > 0 ? "******" : "点击输入";
		}));
		button("确定", 161, 80, 172, 80, 30, c -> {
			close();
			// setTableInfo must have been called before confirm, since the table is read here.
			PlayerInfo[] ps = table.getPlayersInfo();
			int seat = 0;
			// Takes the first empty seat among 0 to 2, or seat 3 if all are taken, without
			// checking seat 3. With seats 0 and 1 taken, it picks 2.
			while (seat < 3 && ps[seat] != null) {
				seat++;
			}
			game.requestSitOnSeat(table.m_TableID, seat, pwd);
		});
		button("取消", 161, 200, 172, 80, 30, c -> close());
	}

	public void setData(String name, int level) {
		this.name = name;
		this.level = level;
		// Clears the password each time, so text from an earlier room does not carry over.
		pwd = "";
		pwdBtn.text = "点击输入";
	}

	public void setTableInfo(TableInfo t) {
		table = t;
	}

	private void close() {
		setVisiable(false);
		game.hideSoftKeyboard();
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		super.paint(g, dx, dy);
		labels(g, dx, dy);
		text(g, name, dx + sc(80), dy + sc(52), 1, 33, 0xffffe080);
		text(g, "打到" + rank(level), dx + sc(80), dy + sc(90), 1, 33, 0xffffe080);
	}
}
