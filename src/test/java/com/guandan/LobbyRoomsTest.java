package com.guandan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import constant.Define;
import constant.enums.Qudao;

import game.app.GamePlayState;
import game.app.state.LobbyScreen;
import game.app.state.StartScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import library.component.Component;
import library.component.PagePanel;
import library.component.SlideBar;

import lobby.TreeNode;

import org.junit.After;
import org.junit.Test;

import ui.BigRoomButton;

public class LobbyRoomsTest extends GameTestBase {
	private LobbyScreen lobby;

	@After
	public void dropTestNode() {
		GamePlayState.gamenodeid.remove("8485");
	}

	private void open() {
		Define.bIndexRealName_ = 1;
		lobby = login();
	}

	private PagePanel panel() {
		return (PagePanel) get(lobby, "bigRoomPanel");
	}

	private Component item(int i) {
		return panel().getComponentAt(i);
	}

	private Component c(String name) {
		return (Component) get(lobby, name);
	}

	private void back() {
		act.onBackPressed();
		frames(1);
	}

	// Big rooms as "type desc", room rows as "name cur/all".
	private String rooms() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < panel().getComponentCount(); i++) {
			Object o = item(i);
			b.append(o instanceof BigRoomButton ? get(o, "type") + " " + get(o, "desc") : get(o, "name") + " " + get(o, "cur") + "/" + get(o, "all")).append(',');
		}
		return b.toString();
	}

	private String shown(Component... cs) {
		String s = "";
		for (Component x : cs) {
			s += x.isVisiable() ? 1 : 0;
		}
		return s;
	}

	// Job 1: rooms grouped by BigRoomType in BigRoomOrder with descriptions, three a page, the 8485 test room kept out.
	@Test
	public void bigRoomsGroupedOrderedThreeAPageWithoutTestRoom() {
		GamePlayState.gamenodeid.add("8485");
		open();
		assertEquals("1 初级场,2 过10场,3 过A场,5 地方场,7 金蛋场,6 包厢场,", rooms());
		assertEquals(2, panel().getHorizontalPageCount());
		assertTrue(item(2).getXInParent() < panel().getWidth() && item(3).getXInParent() >= panel().getWidth());
		TreeNode test = game.gameRoomList.get(game.gameRoomList.size() - 1);
		assertEquals("8485", test.gameID);
		assertEquals(8, test.bigRoomType);
		assertFalse(game.roomMap.get(1).contains(test));
	}

	// Job 2: a second client already in room 201 shows in big type 2's count and in the total.
	@Test
	public void onlineCountsArePlayersReallyInRooms() throws Exception {
		try (Socket s = new Socket("127.0.0.1", server.getSocketPort())) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			out.write("LOGIN\t\t\t3001\t7658\n".getBytes("UTF-8"));
			String[] ok = in.readLine().split("\t");
			out.write(("ENTER\t" + ok[1] + "\t" + ok[4] + "\t201\n").getBytes("UTF-8"));
			while (!in.readLine().equals("ENTEROK")) {
			}
			open();
			assertTrue(waitFor(() -> (int) get(item(1), "num") == 1, 10));
			int sum = 0;
			for (int i = 0; i < 6; i++) {
				sum += (int) get(item(i), "num");
			}
			assertEquals(1680, get(item(0), "num"));
			assertEquals("当前在线人数: " + sum, get(lobby, "nowpeoplecount"));
			// A total above 20000 makes the lobby interrupt and join the count thread: it must end.
			Thread t = (Thread) get(lobby, "mCurThread");
			t.interrupt();
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	// Job 3: arrows turn pages and hide at the ends; the page bar shows from 4 pages, follows the panel and moves it.
	@Test
	public void arrowsAndPageBarTurnPages() {
		open();
		Component l = c("leftArrowBtn"), r = c("rightArrowBtn");
		SlideBar bar = (SlideBar) c("mPageBar");
		assertEquals("010", shown(l, r, bar));
		tap(r);
		assertEquals(1, panel().getHorizontalPageIndex());
		assertEquals("100", shown(l, r, bar));
		tap(c("selectBtn"));
		assertEquals(4, panel().getHorizontalPageCount());
		tap(r);
		assertEquals(1, bar.getCurrentValue());
		assertEquals("111", shown(l, r, bar));
		int x = bar.getXInScreen(), y = bar.getYInScreen() + bar.getHeight() / 2;
		touch(0, x + bar.getWidth() / 2, y);
		touch(2, x + bar.getWidth() - 1, y);
		touch(1, x + bar.getWidth() - 1, y);
		frames(1);
		assertEquals(3, panel().getHorizontalPageIndex());
		assertEquals("101", shown(l, r, bar));
	}

	// Job 4: big types 5 and 7 and 自选房间 list their rooms; back returns to the big rooms, then to the start screen.
	@Test
	public void roomListsOpenAndBackReturns() {
		open();
		tap(c("rightArrowBtn"));
		tap(item(3));
		assertEquals("淮安掼蛋房 0/200,南京掼蛋房 0/200,安徽掼蛋房 0/200,徐州掼蛋房 0/200,", rooms());
		back();
		tap(c("selectBtn"));
		assertEquals(game.gameRoomList.size() - 1, panel().getComponentCount());
		assertFalse(rooms().contains("包厢房"));
		back();
		tap(item(4));
		assertTrue(rooms().startsWith("金蛋房一 0/200,金蛋房二 0/200,金蛋房三 "));
		back();
		assertEquals(6, panel().getComponentCount());
		back();
		assertTrue(waitFor(() -> state() instanceof StartScreen, 5));
	}

	// A non-main channel's lobby opens straight on the list of all rooms; back leads to the start screen.
	@Test
	public void nonMainChannelLobbyListsAllRooms() {
		Define.currentQuDao = Qudao.GUANDANWANG;
		open();
		assertEquals(LobbyScreen.INDEX_ROOM_LIST, LobbyScreen.index_room);
		assertEquals(game.gameRoomList.size(), panel().getComponentCount());
		back();
		assertTrue(waitFor(() -> state() instanceof StartScreen, 5));
	}
}
