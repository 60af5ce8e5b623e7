/*
 * Runs the game inside one Android activity. A full-screen custom view sends drawing and touch
 * input to a single GamePlayState. A main-looper Handler calls update about every 40 ms and then
 * invalidates the view, so each tick is followed by a render. Strong accelerometer readings become
 * shake events. A web view and a single-line text field are created only when the game first asks
 * for them, and they sit over the game view. Their helper methods post their work through
 * runOnUiThread, so any thread may call them. onDestroy stops the loop and the sensor, then closes
 * the game's socket.
 */
package com.guandan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import game.app.GamePlayState;

import java.util.function.Consumer;

import library.opengles.CGraphics;
import library.touch.Touch;

import system.Platform;

public class GlGame extends Activity implements SensorEventListener {
	public GamePlayState game;
	public View gameView;
	public WebView webView;
	public EditText editText;
	private FrameLayout layout;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * lastTime is the uptime of the previous tick. lastShake is the uptime of the last shake that
	 * was reported, and it enforces a one-second gap between shakes.
	 */
	private long lastTime, lastShake;
	/**
	 * This callback belongs to the current keyboard session. Each showSoftKeyboard call replaces
	 * it, so only the latest caller gets the entered text.
	 */
	private Consumer<String> onDone;

	/**
	 * Each tick passes the elapsed seconds since the previous tick, so 40 ms gives 0.04. It then
	 * invalidates the view so onDraw shows the new state, and posts itself again. Because the
	 * delay starts after update returns, ticks are 40 ms apart plus the update time.
	 */
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			game.update((now - lastTime) / 1000.0);
			lastTime = now;
			gameView.invalidate();
			handler.postDelayed(this, 40);
		}
	};

	class GameView extends View {
		GameView(Context c) {
			super(c);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A new CGraphics wraps the canvas on every draw.
			game.render(new CGraphics(canvas));
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Every pointer is copied into the array. GamePlayState and GameState pass on only the
			// first one.
			int n = e.getPointerCount();
			Touch[] t = new Touch[n];
			for (int i = 0; i < n; i++) {
				t[i] = new Touch((int) e.getX(i), (int) e.getY(i));
			}
			// Only DOWN, MOVE, UP and CANCEL are forwarded. A second finger going down or up
			// arrives masked as ACTION_POINTER_DOWN or ACTION_POINTER_UP, which nothing here
			// handles. Returning true keeps the rest of each gesture coming to this view.
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				game.touchBegan(t, n);
				break;
			case MotionEvent.ACTION_MOVE:
				game.touchMoved(t, n);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				game.touchEnded(t, n);
				break;
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Platform.init(this);
		layout = new FrameLayout(this);
		gameView = new GameView(this);
		// -1 is MATCH_PARENT in both directions, so the game view fills the layout. Views added
		// later are drawn above it.
		layout.addView(gameView, new FrameLayout.LayoutParams(-1, -1));
		setContentView(layout);
		game = new GamePlayState();
		// lastTime is seeded here so the first tick measures from creation, not from zero.
		lastTime = SystemClock.uptimeMillis();
		handler.postDelayed(loop, 40);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back never finishes the activity by itself. Only
		// the game decides what happens, for example through dialog 6, which calls finish.
		game.back();
	}

	@Override
	protected void onDestroy() {
		// The loop is removed before the socket closes, so no tick runs against a torn-down link.
		handler.removeCallbacks(loop);
		setIsAccelerometerEnabled(false);
		game.closeSocket();
		super.onDestroy();
	}

	/**
	 * Devices without an accelerometer return with no effect. Disabling unregisters this listener
	 * from every sensor.
	 */
	public void setIsAccelerometerEnabled(boolean b) {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (s == null) {
			return;
		}
		if (b) {
			sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		} else {
			sm.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		float x = e.values[0], y = e.values[1], z = e.values[2];
		// The threshold is (2g)² = 4g², which is about 384.7, and it is compared with the squared
		// magnitude so no square root is needed. A phone at rest gives about 96.2, so only total
		// acceleration above about 19.6 m/s² counts.
		float g2 = SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH * 4;
		long now = SystemClock.uptimeMillis();
		// A shake is reported at most once per 1000 ms. The game is told through the handler, so
		// the call runs on the main looper between loop ticks.
		if (x * x + y * y + z * z > g2 && now - lastShake > 1000) {
			lastShake = now;
			handler.post(() -> game.didDeviceShake());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}

	/**
	 * The first call creates the web view and adds it on top of the game view. Later calls reuse
	 * it. Width and height are in pixels, and the position is set through the left and top
	 * margins.
	 */
	public void showWebKit(int x, int y, int w, int h, String url) {
		runOnUiThread(() -> {
			if (webView == null) {
				webView = new WebView(this);
				webView.setWebViewClient(new WebViewClient());
				layout.addView(webView);
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
			lp.leftMargin = x;
			lp.topMargin = y;
			webView.setLayoutParams(lp);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		});
	}

	/**
	 * This does nothing until showWebKit has created the view.
	 */
	public void loadUrl(String url) {
		runOnUiThread(() -> {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * GONE removes the view from layout and stops it from taking touches. Loading is stopped first
	 * so a hidden page does not keep fetching.
	 */
	public void hideWebKit() {
		runOnUiThread(() -> {
			if (webView != null) {
				webView.stopLoading();
				webView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The callback is stored on every call. The text field is created once, full width and
	 * wrap-content height (-2), and then reused.
	 */
	public void showSoftKeyboard(String text, Consumer<String> done) {
		runOnUiThread(() -> {
			onDone = done;
			if (editText == null) {
				editText = new EditText(this);
				editText.setSingleLine(true);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// Only the Done action finishes input. The text is read before hiding and then
				// handed to whichever callback is current.
				editText.setOnEditorActionListener((v, id, ev) -> {
					if (id != EditorInfo.IME_ACTION_DONE) {
						return false;
					}
					String s = editText.getText().toString();
					hideSoftKeyboard();
					if (onDone != null) {
						onDone.accept(s);
					}
					return true;
				});
				layout.addView(editText, new FrameLayout.LayoutParams(-1, -2));
			}
			editText.setText(text);
			editText.setVisibility(View.VISIBLE);
			editText.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		});
	}

	public void hideSoftKeyboard() {
		runOnUiThread(() -> {
			// This is a no-op if the keyboard was never shown, because the field only exists after
			// showSoftKeyboard.
			if (editText != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.setVisibility(View.GONE);
			}
		});
	}
}
