/*
 * Exercises lobby services: daily sign-in by shaking the phone, new-player tasks, the gold-egg
 * room greeting, login notices, scrolling broadcasts and navigation to other screens. Tests enter
 * the lobby through login() or restart(); restart() destroys the activity and launches again, so
 * the saved account logs in. launch() is overridden so every launch also registers an
 * accelerometer. b() finds lobby buttons by unFocusKey among the root's children. msg() reads a
 * dialog and press() answers it. webSigns() signs in directly at the widget URL to put the account
 * into an already-signed state.
 */
package com.guandan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import constant.Define;
import constant.SetConst;

import game.app.GamePlayState;
import game.app.state.HelpScreen;
import game.app.state.LobbyScreen;
import game.app.state.PersonCenterScreen;
import game.app.state.WebUrlScreen;

import java.net.Socket;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import library.component.Component;
import library.component.ImageButton;
import library.component.Panel;
import library.file.RecordStore;
import library.opengles.CGraphics;
import library.socket.CAgEncrypt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import system.Platform;

import ui.BigRoomButton;
import ui.BroadScrollPanel;
import ui.PushContentPanel;

public class ServicesTest extends GameTestBase {
	@Before
	public void noRealName() {
		// Runs before each test; lobbyNotices sets 0 itself to see the account notice.
		Define.bIndexRealName_ = 1;
	}

	// with an accelerometer for the lobby to turn on
	@Override
	protected GlGame launch() {
		super.launch();
		// Comes after super.launch() because sensors() needs the activity that launch creates.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return act;
	}

	private SensorManager sensors() {
		// "sensor" is the value of Context.SENSOR_SERVICE.
		return (SensorManager) act.getSystemService("sensor");
	}

	// same files, so the same account
	private LobbyScreen restart() {
		controller.pause().stop().destroy();
		launch();
		tap(get(state(), "startBtn"));
		assertTrue(waitFor(() -> state() instanceof LobbyScreen, 20));
		return (LobbyScreen) state();
	}

	private Component b(int key) {
		// Returns the first ImageButton whose unFocusKey matches, or null, so a missing button
		// fails at the tap that follows.
		for (Component c : (List<Component>) get(get(state(), "root"), "children")) {
			if (c instanceof ImageButton && (int) get(c, "unFocusKey") == key) {
				return c;
			}
		}
		return null;
	}

	private void tap(Object c) {
		// Lets results of get() be tapped without a cast at each call.
		tap((Component) c);
	}

	private void press(int i) {
		// Needs a dialog to be showing; i is the button's child index.
		tap(((Panel) dialog()).getComponentAt(i));
	}

	private String msg() {
		assertTrue(waitFor(() -> dialog() != null, 10));
		// Waits up to 10 for a dialog, then joins its lines with no separator.
		return String.join("", (List<String>) get(dialog(), "lines"));
	}

	private Component bigRoom(LobbyScreen l, int type) {
		// Returns the first child of the panel with that big-room type, or null.
		for (Component c : (List<Component>) get(get(l, "bigRoomPanel"), "children")) {
			if (((BigRoomButton) c).getBigRoomType() == type) {
				return c;
			}
		}
		return null;
	}

	private void ready(LobbyScreen l) {
		// Waiting until isNetingSign is false ensures the panel's own network request has finished
		// before a test taps it.
		assertTrue(waitFor(() -> get(l, "signInPanel") != null && !(boolean) get(l, "isNetingSign"), 10));
	}

	// the web signs with this session
	private void webSigns() throws Exception {
		// The session sent is the hex MD5 of sessionid, the form the widget handler compares. The
		// dosubmit parameter makes the request record today's sign.
		new URL("http://app.gamehall.example/widget/?c=mobile_gd_sign&dosubmit=1&numid=" + game.lobbyPlayerData.numid + "&session="
				+ CAgEncrypt.getMD5Text(game.lobbyPlayerData.sessionid)).openStream().close();
	}

	@Test
	public void signInByShakeIsKeptOverOfflineRestart() {
		LobbyScreen l = login();
		ready(l);
		tap(b(95));
		Component p = (Component) get(l, "signInPanel");
		assertTrue(p.isVisiable());
		// The panel covers Monday up to today, so on a Wednesday len is 3.
		assertEquals(LocalDate.now().getDayOfWeek().getValue(), get(p, "len"));
		frames(25);
		// Sends one accelerometer sample of {25, 0, 5} to the registered listeners as the shake.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 25, 0, 5 }).build());
		assertTrue(waitFor(() -> (long) get(p, "eggTime") > 0, 10));
		assertEquals("签到成功，获得1个金蛋", get(p, "msg"));
		assertEquals(1, get(p, "cnt"));
		// Once signed, the button no longer takes focus.
		assertFalse(b(95).isFocusable());
		assertTrue(RecordStore.isFileExists(GamePlayState.username + ".signed"));
		// Pointing http.proxyPort at port 1 is how this test gets its offline restart; the signed
		// state must then come from the saved .signed file.
		System.setProperty("http.proxyPort", "1");
		restart();
		assertFalse(b(95).isFocusable());
	}

	@Test
	public void signInRules() throws Exception {
		LobbyScreen l = login();
		ready(l);
		// another phone logs in to this account
		try (Socket s = new Socket("127.0.0.1", server.getSocketPort())) {
			// A second login under the same name gives the account a new session, so this client's
			// session no longer matches.
			s.getOutputStream().write(("LOGIN\t" + GamePlayState.username + "\t" + GamePlayState.password + "\t3001\t\n").getBytes(UTF_8));
			// Reading one byte waits for the server's reply, so the session has been replaced
			// before the sign request.
			s.getInputStream().read();
		}
		tap(b(95));
		tap(get(get(l, "signInPanel"), "signBtn"));
		assertEquals("登录已失效，请重新登录。", msg());
		// The failed request also closes the sign-in panel.
		assertTrue(waitFor(() -> get(l, "signInPanel") == null, 5));
		// The restart logs in again and so gets a fresh session.
		LobbyScreen l2 = restart();
		ready(l2);
		webSigns();
		tap(b(95));
		tap(get(get(l2, "signInPanel"), "signBtn"));
		// Already signed through the web, so the server answers with code 3 and this text.
		assertEquals("今天已经签过了", msg());
		assertFalse(b(95).isFocusable());
	}

	@Test
	public void newPlayerTasks() throws Exception {
		LobbyScreen l = login();
		assertTrue(waitFor(() -> game.allAnimShow[3] == 2, 10));
		assertTrue(b(97).isVisiable() && game.mNewerCode == 1);
		tap(b(97));
		assertTrue(((Component) get(l, "mTaskDialog")).isVisiable());
		assertEquals("[首次入座, 1个金蛋, 0]", Arrays.toString(((List<String[]>) get(get(l, "mTaskDialog"), "tasks")).get(0)));
		tap(400, 2);
		// Sitting in a type-1 room marks the first task done on the server side.
		tap(bigRoom(l, 1));
		assertTrue(waitFor(() -> server.seatOf(game.lobbyPlayerData.numid) != null && dialog() == null, 10));
		tap(b(218));
		act.onBackPressed();
		// After visiting the head screen and returning, the task list shows the first task with
		// state "1".
		assertTrue(waitFor(() -> "1".equals(game.vTaskList.get(0)[2]) && state() == l, 10));
		webSigns();
		restart();
		// With both tasks done, the server answers with code 2, which the client shows as
		// mNewerCode 2 and a hidden task button.
		assertTrue(waitFor(() -> game.mNewerCode == 2, 10));
		assertFalse(b(97).isVisiable());
		game.allAnimShow[3] = 1;
		game.changeState(2, false);
		frames(2);
		assertEquals(-1, game.mNewerCode);
	}

	@Test
	public void goldEggRoomGreetsOnce() {
		LobbyScreen l = login();
		tap(b(85));
		tap(bigRoom(l, 7));
		assertEquals("恭喜您获得1个金蛋", msg());
		// The greeting is recorded in allAnimShow[4].
		assertEquals(1, game.allAnimShow[4]);
		press(0);
		assertEquals(LobbyScreen.INDEX_ROOM_LIST, LobbyScreen.index_room);
		act.onBackPressed();
		tap(bigRoom(l, 7));
		frames(10);
		// A second visit goes straight to the room list with no greeting dialog.
		assertEquals(LobbyScreen.INDEX_ROOM_LIST, LobbyScreen.index_room);
		assertNull(dialog());
	}

	@Test
	public void lobbyNotices() {
		Define.bIndexRealName_ = 0;
		login();
		// With bIndexRealName_ 0, the first login shows the account's name and password.
		assertTrue(msg().contains("您的账号为" + GamePlayState.username + ",密码为" + GamePlayState.password));
		press(1);
		// four hours online today in the stand-in's record: a new login is in the tired hours
		synchronized (server) {
			((Map<LocalDate, Integer>) get(((Map<?, ?>) get(server, "accs")).get(game.lobbyPlayerData.numid), "online")).put(LocalDate.now(), 4 * 3600);
		}
		restart();
		// The login reports today's 4 × 3600 = 14400 online seconds. That gives no dialog here,
		// but the push panel is shown.
		assertNull(dialog());
		assertTrue(PushContentPanel.getInstance().isVisiable());
		Define.bIndexRealName_ = 0;
		// Re-enters the lobby state with the real-name flag cleared again, which brings back a
		// dialog.
		game.changeState(2, false);
		frames(2);
		press(0);
		frames(2);
		assertTrue(state() instanceof WebUrlScreen);
		// Button 0 loads the real-name page for this username.
		assertEquals("http://app.gamehall.example/realname.html?username=" + GamePlayState.username, shadowOf(act.webView).getLastLoadedUrl());
	}

	@Test
	public void broadcastsScrollInTurn() {
		login();
		BroadScrollPanel p = BroadScrollPanel.getInstance();
		List<String> m = (List<String>) get(p, "msgs");
		assertTrue(p.isVisiable() && m.contains("周末比赛房开放报名，赢取丰厚奖励。"));
		int x = (int) get(p, "textX");
		frames(2);
		// The text moves left as frames pass.
		assertTrue((int) get(p, "textX") < x);
		String next = m.get(1);
		int cx = p.getXInScreen() + p.getWidth() / 2, cy = p.getYInScreen() + p.getHeight() / 2;
		// Codes 0, 2 and 1 are MotionEvent DOWN, MOVE and UP: a drag 3000 px to the left from the
		// panel's centre.
		touch(0, cx, cy);
		touch(2, cx - 3000, cy);
		touch(1, cx - 3000, cy);
		frames(1);
		// The drag moves on to the next message, so the former second entry is now first.
		assertEquals(next, m.get(0));
	}

	private void visit(LobbyScreen l, Object c, Class<?> screen, int tab) {
		// tab < 0 skips the tab check, for screens other than PersonCenterScreen. Every visit must
		// return to the same lobby instance, on the room list.
		tap(c);
		frames(2);
		assertTrue(screen.isInstance(state()));
		assertTrue(tab < 0 || tab == PersonCenterScreen.CHOOSE_ID);
		act.onBackPressed();
		frames(2);
		assertSame(l, state());
		assertEquals(LobbyScreen.INDEX_ROOM_LIST, LobbyScreen.index_room);
	}

	@Test
	public void navigation() throws Exception {
		LobbyScreen l = login();
		Component h = b(218);
		// The animation x is the centre of the head button.
		assertEquals(h.getXInScreen() + h.getWidth() / 2, get(game, "animX"));
		assertEquals(1, RecordStore.loadDataFromFile("anim.cfg")[24]);
		tap(b(91));
		visit(l, h, PersonCenterScreen.class, 0);
		visit(l, get(l, "infolabel"), PersonCenterScreen.class, 0);
		visit(l, b(93), PersonCenterScreen.class, 1);
		visit(l, b(689), PersonCenterScreen.class, 2);
		visit(l, b(82), HelpScreen.class, -1);
		visit(l, b(71), WebUrlScreen.class, -1);
		assertEquals("http://act.gamehall.example/hd.html?username=" + GamePlayState.username, shadowOf(act.webView).getLastLoadedUrl());
		SetConst.getInstance().isSupportIBei = true;
		Platform.setSP(1);
		game.changeState(2, false);
		// With IBei support and SP 1, re-entering the lobby state loads the product list.
		assertTrue(waitFor(() -> !game.iBeiProducts.isEmpty(), 10));
		// The title and the two product rows from products.txt.
		assertEquals(Arrays.asList("充值", "60元宝", "300元宝"), bag(2));
		act.onBackPressed();
		SetConst.getInstance().isSupportIBei = false;
		Platform.setSP(0);
		// Signing earns one egg, which shows in tab 3 after the restart.
		webSigns();
		restart();
		assertEquals(Arrays.asList("金蛋荷包", "金蛋：1"), bag(3));
	}

	// 荷包 opens this tab; its title and rows as drawn
	private List<String> bag(int tab) {
		tap(b(689));
		frames(2);
		assertEquals(tab, PersonCenterScreen.CHOOSE_ID);
		List<String> s = new ArrayList<>();
		// Renders into an 800×480 bitmap through a CGraphics whose drawScaleString only records
		// the text, so s holds strings in draw order.
		state().render(new CGraphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888))) {
			@Override
			public void drawScaleString(String text, int x, int y, float scale, int anchor) {
				s.add(text);
			}
		});
		// Keeps what follows the title. If the title was not drawn, indexOf gives −1 and the whole
		// list is returned.
		return s.subList(s.indexOf("个人中心") + 1, s.size());
	}
}
