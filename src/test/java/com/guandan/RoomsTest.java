/*
 * Drives the logged-in lobby through its room flows: quick start, table lists, VIP boxes, match
 * rooms, leaving and refused seats. Each check compares against the seat the server reports for
 * the player. Every test starts with in(), which records the player's numid. seat() then turns
 * server.seatOf(me) into a string such as "[101, 1, 1]" or "null", and sat() waits on a prefix of
 * it. Helpers find components by LobbyScreen field name, page the big-room panel until a target is
 * in view, and answer dialogs by child index. peer() opens extra raw connections that act as other
 * players. Every socket is kept in socks so drop() can close it after the test.
 */
package com.guandan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import constant.Define;
import constant.enums.Qudao;

import game.app.GamePlayState;
import game.app.state.LobbyScreen;

import gamexy.TableInfo;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import library.component.Component;
import library.component.PagePanel;
import library.component.Panel;

import org.junit.After;
import org.junit.Test;

public class RoomsTest extends GameTestBase {
	private LobbyScreen L;
	private int me;
	/**
	 * Holds what quiet() and peer() open, in opening order; tableList relies on index 0 being its
	 * first peer.
	 */
	private ArrayList<AutoCloseable> socks = new ArrayList<>();

	@After
	public void drop() throws Exception {
		// Undoes lock("x") from seatRules by giving every room-204 table an empty password again,
		// before any socket is closed.
		lock("");
		for (AutoCloseable s : socks) {
			s.close();
		}
	}

	private void in() {
		// Set before login; lobbyNotices in ServicesTest sets 0 instead to get the account-notice
		// dialog, while these tests run with 1.
		Define.bIndexRealName_ = 1;
		L = login();
		me = game.lobbyPlayerData.numid;
	}

	private void go(BooleanSupplier c) {
		// The helper fails the test if the condition does not hold within waitFor's limit; the
		// three frames that follow run before the next step acts.
		assertTrue(waitFor(c, 15));
		frames(3);
	}

	private String seat() {
		// Room, 1-based table and 0-based seat, e.g. "[101, 3, 2]"; the string is "null" when the
		// player is not seated, so sat("null") waits for standing up.
		return Arrays.toString(server.seatOf(me));
	}

	private Component f(String n) {
		return (Component) get(L, n);
	}

	private Component at(Object p, int i) {
		// Takes either a Panel or the name of a LobbyScreen field that holds one.
		return ((Panel) (p instanceof String ? f((String) p) : p)).getComponentAt(i);
	}

	private void pick(int i) {
		Component p = f("bigRoomPanel"), c = at(p, i);
		// d is the child's x offset from the panel's left edge, recomputed before each pass. While
		// it lies outside [0, width), the arrow on that side is tapped, at most 9 times. For
		// example, with a 400-wide panel, offset 800 takes right taps until the offset falls below
		// 400. A child already in view gets no arrow tap.
		for (int k = 0, d; k < 9 && ((d = c.getXInScreen() - p.getXInScreen()) < 0 || d >= p.getWidth()); k++) {
			tap(f(d < 0 ? "leftArrowBtn" : "rightArrowBtn"));
		}
		tap(c);
	}

	private void list(int i) {
		tap(f("selectBtn"));
		pick(i);
	}

	/**
	 * The tap lands on the table's centre moved by dy × (height/2 − 3). With height 100, dy = 1
	 * hits 47 px below the centre (seat 2 in tableList) and dy = −1 hits 47 px above it (the
	 * seat-0 spot in seatRules).
	 */
	private void sit(Component t, int dy) {
		tap(t.getXInScreen() + t.getWidth() / 2, t.getYInScreen() + t.getHeight() / 2 + dy * (t.getHeight() / 2 - 3));
	}

	private String msg() {
		Object d = dialog();
		// Gives "" with no dialog, so contains() checks inside go() keep waiting; otherwise it
		// gives the list's toString, e.g. "[text]".
		return d == null ? "" : get(d, "lines").toString();
	}

	private void ok(String m) {
		go(() -> msg().contains(m));
		// Child 0 is the button these tests use to accept a dialog; matchRoom taps child 1 to
		// decline.
		tap(at(dialog(), 0));
	}

	private void sat(String s) {
		go(() -> seat().startsWith(s));
	}

	private void into(String t, String pwd) {
		tap(box(t));
		// Child 0 of the password frame is tapped before typing and child 1 after. The frame in
		// between lets the typed text reach the screen before the second tap.
		tap(at("mVipBoxIntoFrame", 0));
		type(pwd);
		frames(1);
		tap(at("mVipBoxIntoFrame", 1));
	}

	private void type(String s) {
		// Sets the activity's edit text and fires IME_ACTION_DONE, the same path a keyboard's done
		// key takes.
		act.editText.setText(s);
		act.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		frames(1);
	}

	private Component box(String t) {
		// t is a 1-based table number as text, e.g. "3" gives mVipBoxList[2]; peer() returns such
		// a number at index 2 after CREATE.
		return (Component) ((Object[]) get(L, "mVipBoxList"))[Integer.parseInt(t) - 1];
	}

	private TableInfo table(int t) {
		// The array is 0-based while server table numbers start at 1.
		return GamePlayState.allTableInfo[t - 1];
	}

	private void view(int v) {
		go(() -> LobbyScreen.index_room == v);
	}

	private int quiet() throws Exception {
		// A listening socket that is never accepted. Connections to its port succeed at the TCP
		// level but never get an answer.
		ServerSocket s = new ServerSocket(0);
		socks.add(s);
		return s.getLocalPort();
	}

	private String[] peer(String room, String cmd) throws Exception {
		// Logs in a new guest (empty name and password) and reads only the first reply line; its
		// fields 1 and 4 are reused in ENTER as numid and session. It then enters the room, sends
		// cmd and waits for the first SIT… reply. The result is the peer's numid followed by that
		// line's fields, so for "SITOK\tt\ts" index 0 is the numid and index 2 the table.
		Socket s = new Socket("127.0.0.1", server.getSocketPort());
		socks.add(s);
		Scanner r = new Scanner(s.getInputStream(), UTF_8);
		PrintStream o = new PrintStream(s.getOutputStream(), true, UTF_8);
		o.print("LOGIN\t\t\t3001\t7658\n");
		String[] a = r.nextLine().split("\t");
		o.print("ENTER\t" + a[1] + "\t" + a[4] + "\t" + room + "\n" + cmd + "\n");
		String l;
		// The remaining login lines and the ENTER replies are skipped here. The call blocks until
		// SITOK or SITFAIL arrives.
		while (!(l = r.nextLine()).startsWith("SIT")) {
		}
		return (a[1] + "\t" + l).split("\t");
	}

	private static void set(Object o, String n, Object v) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(n);
		f.setAccessible(true);
		f.set(o, v);
	}

	private void lock(String p) throws Exception {
		// Holds the monitor that the server's request handling synchronizes on, so no request sees
		// the room's tables half changed. Quick start skips passworded tables, so lock("x") leaves
		// room 204 with no table it can use.
		synchronized (server) {
			for (Object t : (Object[]) ((Map<?, ?>) get(server, "tables")).get("204")) {
				set(t, "pwd", p);
			}
		}
	}

	// Job 1: entry visit reads own record, leaves; head 218/219 (VIP); a 10 s visit is stopped.
	@Test
	public void userInfoVisit() throws Exception {
		in();
		// Both sides are string concatenations, so this checks the nickname and a gold of 1000 in
		// one comparison.
		assertEquals(game.curUsernickname + 1000, GamePlayState.myPlayerInfo.m_nickname + GamePlayState.myPlayerInfo.m_gold);
		assertEquals(null, get(game, "socket"));
		assertEquals(218, get(f("headImg"), "unFocusKey"));
		game.lobbyPlayerData.vip = 1;
		frames(1);
		assertEquals(219, get(f("headImg"), "unFocusKey"));
		int port = quiet();
		// Pointing every room at the quiet port makes the next visit connect and then wait with no
		// reply.
		game.gameRoomList.forEach(n -> n.port = "" + port);
		L.onGetUserInfo();
		go(() -> get(game, "socket") != null);
		set(L, "getUserInfoTime", 0L);
		// A start time of 0 lies long past the visit's limit, so one frame is enough for the lobby
		// to drop the pending visit.
		frames(1);
		assertTrue(!GamePlayState.isGettingUserInfo && get(game, "socket") == null);
	}

	// Job 2: big type 1 and a listed type 5 room quick start into a seat.
	@Test
	public void quickStart() throws Exception {
		in();
		pick(0);
		sat("[10");
		pick(3);
		pick(0);
		// Only the room prefix is checked, since the table and seat are chosen by the server.
		sat("[501,");
	}

	// Job 3: 30 tables six a page, 10 on two pages; a peer's moves show; 快速开始 takes the fullest table; seat taps sit.
	@Test
	public void tableList() throws Exception {
		in();
		list(0);
		view(3);
		PagePanel tl = (PagePanel) f("tableListPanel");
		// 30 tables at six a page gives ceil(30/6) = 5 pages.
		assertEquals(5, tl.getHorizontalPageCount());
		// The peer takes table 1, seat 0 of room 101. Its numid p also forms the nickname the
		// server sends.
		String p = peer("101", "SIT\t1\t0")[0];
		go(() -> table(1).getPlayersInfo()[0] != null);
		assertEquals("游客" + p, table(1).getPlayersInfo()[0].m_nickname);
		frames(1);
		// The server picks the first non-full table without a password that has the most players.
		// Table 1 holds one player and the rest hold none, so the first free seat there gives
		// [101, 1, 1].
		tap(f("quickStartBtn"));
		sat("[101, 1, 1]");
		sit(at(tl, 2), 1);
		sat("[101, 3, 2]");
		// Closing the peer ends its connection; the server's leave then frees table 1 seat 0,
		// which the next wait observes.
		socks.remove(0).close();
		go(() -> table(1).getPlayersInfo()[0] == null);
		act.onBackPressed();
		view(1);
		pick(1);
		view(3);
		// 10 tables give ceil(10/6) = 2 pages.
		assertEquals(2, ((PagePanel) f("tableListPanel")).getHorizontalPageCount());
	}

	// Job 4: 新建包厢; open box → first free seat; locked box → password; 创建包厢 with level, password; 8 boxes on two pages.
	@Test
	public void vipBoxes() throws Exception {
		in();
		pick(5);
		view(2);
		tap(at("bigRoomPanel", 0));
		// Child 3 of the create frame confirms with the default settings. The server seats a box
		// creator at seat 0, whatever the table number.
		tap(at("mVipBoxCreateFrame", 3));
		go(() -> seat().matches("\\[601, \\d+, 0]"));
		// Index 2 of each peer result is the number of the box it created: one open, one locked
		// with "abc".
		String a = peer("601", "CREATE\t开放\t10\t")[2], b = peer("601", "CREATE\t上锁\t10\tabc")[2];
		go(() -> ((Panel) f("bigRoomPanel")).getComponentCount() == 3);
		tap(box(a));
		// The creator holds seat 0, so the first free seat in the open box is 1.
		sat("[601, " + a + ", 1]");
		into(b, "abc");
		sat("[601, " + b + ", 1]");
		tap(f("createBoxBtn"));
		for (int i = 1; i < 3; i++) {
			tap(at("mVipBoxCreateFrame", i));
		}
		type("p");
		tap(at("mVipBoxCreateFrame", 3));
		// The server builds m_SeeRule from the CREATE fields. The expected text shows the default
		// name, level 2 from the two option taps, and pass="1" because "p" was typed as the
		// password. Moving into a new box empties the previous one.
		go(() -> seat().endsWith(", 0]") && Define.getString(table(server.seatOf(me)[1]).m_SeeRule).equals("name=\"" + game.curUsernickname + "的包厢\";rule=\"EndCardIndex=2\";pass=\"1\""));
		for (int i = 0; i < 5; i++) {
			peer("601", "CREATE\t满\t10\t");
		}
		go(() -> ((PagePanel) f("bigRoomPanel")).getHorizontalPageCount() == 2);
	}

	// Job 5: dialog 4 queues on 确定, leaves on 取消; unapplied → dialog 7 → apply → queue.
	@Test
	public void matchRoom() throws Exception {
		in();
		GamePlayState.IsCurrentUserApplyed = true;
		// The applied flag and the channel are set before the pick so that the room opens the
		// queue dialog.
		Define.currentQuDao = Qudao.WIYUN;
		list(11);
		ok("自动排队");
		go(() -> seat().startsWith("[205,") && msg().contains("自动排队"));
		// Child 1 of the queue dialog cancels, which leaves the seat, so seat() becomes "null".
		tap(at(dialog(), 1));
		sat("null");
		act.onBackPressed();
		Define.currentQuDao = Qudao.MAIN;
		GamePlayState.IsCurrentUserApplyed = false;
		pick(11);
		// Without the applied flag a sign-up dialog comes first. Accepting it applies and then
		// queues, which the seat in room 205 confirms.
		ok("需要报名");
		sat("[205,");
	}

	// Job 6: 50 s stand-up on return; back leaves; 30 s timeout; 取消 ends the attempt.
	@Test
	public void leaving() throws Exception {
		in();
		list(0);
		view(3);
		tap(f("quickStartBtn"));
		sat("[101,");
		tap(f("headImg"));
		// headImg opens another screen; coming back is what the stand-up check reacts to.
		go(() -> state() != L);
		act.onBackPressed();
		go(() -> state() == L);
		set(L, "requestSeatTimeInMil", 0L);
		set(L, "queryStandUpTimeInMil", 0L);
		// With both timers zeroed, the check made on return counts as expired and the player is
		// stood up.
		sat("null");
		tap(f("quickStartBtn"));
		sat("[101,");
		// Backing out of the table list also stands the player up.
		act.onBackPressed();
		sat("null");
		view(1);
		game.gameRoomList.get(0).port = "" + quiet();
		pick(0);
		// A 1 ms connect limit against the quiet port expires on the first check and brings up the
		// timeout dialog.
		GamePlayState.maxConnectTime = 1;
		ok("连接服务器超时");
		pick(0);
		ok("载入");
		// Accepting the loading dialog drops the attempt: no room stays selected and no socket is
		// kept.
		assertTrue(game.iRoomSelected == -1 && get(game, "socket") == null);
	}

	// Seat rules: full box, wrong password, taken seat, no free seat for quick start.
	@Test
	public void seatRules() throws Exception {
		in();
		// Box t is created to be filled; box t2 is locked with "abc".
		String t = peer("601", "CREATE\t满\t10\t")[2], t2 = peer("601", "CREATE\t锁\t10\tabc")[2];
		for (int i = 1; i < 4; i++) {
			// The creator holds seat 0, so seats 1 to 3 fill box t completely.
			peer("601", "SIT\t" + t + "\t" + i);
		}
		// Takes room 101, table 1, seat 0, the seat that the dy = −1 tap below aims at.
		peer("101", "SIT\t1\t0");
		pick(5);
		view(2);
		tap(box(t));
		ok("此包厢已满");
		into(t2, "x");
		ok("包厢密码错误");
		act.onBackPressed();
		list(0);
		view(3);
		sit(at("tableListPanel", 0), -1);
		ok("已经有人");
		act.onBackPressed();
		act.onBackPressed();
		lock("x");
		pick(1);
		ok("没有空位");
		// Checks in one string that quick start was tried twice and that the player ended
		// unseated.
		assertEquals("2null", game.quickstartlinkcount + seat());
	}
}
