/*
 * A shared base for Robolectric game tests. Before each test it starts one GameServer, created
 * only while the static field is null so later tests reuse it. It then points the lobby address
 * and the HTTP proxy at that server and resets static game state that earlier tests may have
 * changed. launch builds the GlGame activity. Helpers drive the game loop frame by frame, poll
 * conditions, read private fields by reflection and send taps. After each test the game switches
 * to state 0 and the activity is torn down.
 */
package com.guandan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import constant.Define;
import constant.SetConst;
import constant.enums.Qudao;

import game.app.GamePlayState;
import game.app.GameState;
import game.app.state.LobbyScreen;
import game.app.state.StartScreen;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import library.component.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

import ui.Register1Frame;

// Runs GlGame in Robolectric against the game-server stand-in on free local ports.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	protected static GameServer server;
	protected ActivityController<GlGame> controller;
	protected GlGame act;
	protected GamePlayState game;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Built with port arguments of 0. The ports actually used are read back below through
			// getSocketPort and getHttpPort.
			server = new GameServer(0, 0);
			server.start();
		}
		// The standard java.net proxy properties route HTTP requests through the server's HTTP
		// port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
		GamePlayState.lobbyserver = "127.0.0.1";
		GamePlayState.lobbyport = server.getSocketPort();
		// Static fields persist across tests in the same JVM, so each one is reset here before a
		// launch.
		GamePlayState.username = "";
		GamePlayState.password = "";
		GamePlayState.myPlayerInfo = null;
		GamePlayState.allTableInfo = null;
		GamePlayState.isGettingUserInfo = false;
		GamePlayState.IsCurrentUserApplyed = false;
		GamePlayState.maxConnectTime = 0;
		StartScreen.isLoginFailed = false;
		LobbyScreen.index_room = LobbyScreen.INDEX_BIG_ROOM;
		Register1Frame.isShowed = false;
		Define.currentQuDao = Qudao.MAIN;
		Define.isTTVersion = false;
		Define.bIndexRealName_ = 0;
		SetConst.getInstance().isShowLove = false;
	}

	@After
	public void stop() {
		// controller is null when launch was never called, so there is no activity to tear down.
		if (controller != null) {
			// Changing to state 0 and running one frame before destroy matches HelpTest.leave,
			// which ends the lobby's count thread the same way.
			game.changeState(0, false);
			frames(1);
			controller.pause().stop().destroy();
		}
	}

	protected GlGame launch() {
		// Robolectric's setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(GlGame.class).setup();
		act = controller.get();
		game = act.game;
		frames(2);
		return act;
	}

	// Runs the game loop for n frames of 40 ms, drawing each, giving worker threads real time too.
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Advances the main looper's clock by 40 ms, running any posted tasks that fall due,
			// before drawing the view.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			act.gameView.draw(canvas);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Checks cond after each frame until it holds or the wall-clock deadline passes. On timeout it
	 * returns false instead of failing, so callers must assert the result themselves.
	 */
	protected boolean waitFor(BooleanSupplier cond, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			frames(1);
			if (cond.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a declared field by name, walking up the superclasses. Passing a Class reads a static
	 * field. If no class declares the field, getSuperclass eventually returns null and the next
	 * lookup throws, which is rethrown as RuntimeException.
	 */
	protected static Object get(Object o, String name) {
		try {
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o instanceof Class ? null : o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected GameState state() {
		return (GameState) get(game, "curState");
	}

	protected Object dialog() {
		return get(game, "dialog");
	}

	protected void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Sends the event straight to the game view, with equal down and event times and no
		// modifier state.
		act.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// One frame after down and up lets the game handle the tap before the caller checks
		// anything.
		frames(1);
	}

	protected void tap(Component c) {
		// Taps the centre of the component in screen coordinates.
		tap(c.getXInScreen() + c.getWidth() / 2, c.getYInScreen() + c.getHeight() / 2);
	}

	// Start → 开始游戏 → OnLoginLobby → lobby; waits for the lobby's own user-info visit to end.
	protected LobbyScreen login() {
		launch();
		tap((Component) get(state(), "startBtn"));
		// Waits up to 20 s for the lobby. A timeout is not reported, so the cast on the next line
		// fails instead.
		waitFor(() -> state() instanceof LobbyScreen, 20);
		LobbyScreen lobby = (LobbyScreen) state();
		// Waits up to 20 s more, until player info has arrived and the lobby's user-info fetch has
		// finished.
		waitFor(() -> GamePlayState.myPlayerInfo != null && !GamePlayState.isGettingUserInfo, 20);
		frames(5);
		return lobby;
	}
}
