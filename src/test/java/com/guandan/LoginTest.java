package com.guandan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import constant.SetConst;

import game.app.GamePlayState;
import game.app.state.LobbyScreen;
import game.app.state.StartScreen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import library.component.Component;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import system.Platform;

import ui.Register1Frame;

public class LoginTest extends GameTestBase {
	private void start() {
		tap((Component) get(state(), "startBtn"));
	}

	private boolean enterLobby() {
		launch();
		start();
		return waitFor(() -> state() instanceof LobbyScreen, 20);
	}

	private void relaunch() {
		controller.pause().stop().destroy();
		launch();
	}

	@SuppressWarnings("unchecked")
	private void failsWith(String msg) {
		assertTrue(waitFor(() -> dialog() != null && state() instanceof StartScreen, 20));
		assertEquals(msg, String.join("", (List<String>) get(dialog(), "lines")));
		assertTrue(StartScreen.isLoginFailed);
		assertEquals("", GamePlayState.username);
	}

	// Connected to a server that takes the connection and never answers.
	private ServerSocket silent() throws IOException {
		ServerSocket s = new ServerSocket(0);
		GamePlayState.lobbyport = s.getLocalPort();
		launch();
		start();
		assertTrue(waitFor(() -> get(game, "socket") != null, 10));
		return s;
	}

	// First start makes a guest account; a new start (process restarted) logs in with the saved one.
	@Test
	public void guestAccountIsMadeSavedAndReused() {
		assertTrue(enterLobby());
		assertFalse(game.gameRoomList.isEmpty());
		assertTrue(Register1Frame.isShowed);
		int numid = game.lobbyPlayerData.numid;
		Register1Frame.isShowed = false;
		GamePlayState.username = GamePlayState.password = "";
		relaunch();
		start();
		assertTrue(waitFor(() -> state() instanceof LobbyScreen, 20));
		assertEquals(numid, game.lobbyPlayerData.numid);
		assertFalse(Register1Frame.isShowed);
	}

	// LOGINFAIL: message box, back to the start screen marked failed.
	@Test
	public void wrongPasswordBackToStart() {
		assertTrue(enterLobby());
		String user = GamePlayState.username;
		relaunch();
		GamePlayState.username = user;
		GamePlayState.password = "wrong";
		start();
		failsWith("用户名或密码错误");
	}

	// A closed port (and lobby1/lobby2.example that do not resolve) → connection failure.
	@Test
	public void unreachableServerBackToStart() throws IOException {
		ServerSocket s = new ServerSocket(0);
		GamePlayState.lobbyport = s.getLocalPort();
		s.close();
		launch();
		start();
		failsWith("服务器连接失败，请检查您的网络后重试。");
	}

	// The 30 s deadline moved into the past while the server stays silent.
	@Test
	public void silentServerTimesOut() throws IOException {
		try (ServerSocket s = silent()) {
			GamePlayState.maxConnectTime -= 30000;
			failsWith("连接服务器超时，请稍候重试。");
			assertNull(get(game, "socket"));
		}
	}

	// Cancel on the connecting screen drops the connection and returns to the start screen;
	// a link that comes only after the cancel (the server's queue was full) is closed unused.
	@Test
	public void cancelWhileConnectingBackToStart() throws IOException {
		try (ServerSocket s = silent(); ServerSocket q = new ServerSocket(0, 1)) {
			tap((Component) get(state(), "cancelButton"));
			assertTrue(state() instanceof StartScreen);
			assertNull(get(game, "socket"));
			assertNull(dialog());
			assertFalse(StartScreen.isLoginFailed);
			int queued = 0;
			try {
				for (; ; queued++) {
					new Socket().connect(new InetSocketAddress("127.0.0.1", q.getLocalPort()), 300);
				}
			} catch (SocketTimeoutException e) {
			}
			GamePlayState.lobbyport = q.getLocalPort();
			start();
			frames(25);
			act.onBackPressed();
			while (queued-- > 0) {
				q.accept();
			}
			q.setSoTimeout(6000);
			Socket late = q.accept();
			late.setSoTimeout(5000);
			assertEquals(-1, late.getInputStream().read());
		}
	}

	// Only the 1.0.0|android line applies; SIM 46001 gives SP 2, and an HTC One then gets SP 0 and no recharge.
	@Test
	public void versionConfigOwnLineAndHtcRule() {
		SetConst sc = SetConst.getInstance();
		sc.isShowSign = sc.isSupportIBei = false;
		sc.isShowRecharge = true;
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimOperator("46001");
		ShadowBuild.setModel("HTC One M8");
		launch();
		assertTrue(waitFor(() -> !sc.isShowRecharge, 10));
		assertTrue(sc.isShowSign);
		assertFalse(sc.isShowLove || sc.isSupportIBei);
		assertEquals(0, Platform.getSP());
		String[] ops = { "46000", "46002", "46007", "46001", "46003", "310260" };
		int[] sps = { 1, 1, 1, 2, 3, 0 };
		for (int i = 0; i < ops.length; i++) {
			shadowOf(tm).setSimOperator(ops[i]);
			assertEquals(sps[i], Platform.checkSP());
		}
	}
}
