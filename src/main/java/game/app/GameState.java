/*
 * The base class for every screen the state machine drives. It holds the shared controller and
 * layout, plus a full-screen root Panel of components. The first touch goes to the panel, and the
 * onTouch hooks run only when no component takes it. Subclasses must supply update, render, init
 * and back. close, restoreFromBackground and didDeviceShake are optional hooks, called when the
 * screen is dropped, returns from the kept stack, or the device is shaken.
 */
package game.app;

import android.os.Handler;
import android.os.Looper;

import library.component.ActionListener;
import library.component.Component;
import library.component.ImageButton;
import library.component.Panel;
import library.opengles.CGraphics;
import library.touch.Touch;

import system.Platform;

public abstract class GameState {
	protected GamePlayState m_pGame;
	protected Config mXY;
	protected int m_iState;
	private Panel root = new Panel();

	public GameState(GamePlayState pState, int state) {
		m_pGame = pState;
		mXY = pState.mXY;
		m_iState = state;
		root.setPreferedSize(Platform.screenWidth, Platform.screenHeight);
	}

	public abstract void update(double timeInterval);

	public abstract void render(CGraphics g);

	public abstract void init();

	public void close() {
	}

	public abstract void back();

	public void onTouchBegan(Touch touch) {
	}

	public void onTouchMoved(Touch touch) {
	}

	public void onTouchEnded(Touch touch) {
	}

	protected void addBackButton() {
		// Positioned at reference point 30,25. Pressing it runs this screen's back.
		ImageButton backBtn = new ImageButton(72, 73);
		backBtn.setPositionInMid(mXY.getScaleNum(30), mXY.getY(25));
		backBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerfermed(Component c) {
				back();
			}
		});
		addComponent(backBtn);
	}

	// 工作线程加入的组件在主线程加入, 位于当前状态初始化时加入的组件之上
	public void addComponent(final Component c) {
		// On the main thread the component is added at once. From any other thread the add is
		// posted, so it runs after the current main-thread work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			root.addComponent(c);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> root.addComponent(c));
		}
	}

	public void insertComponentAt(Component c, int index) {
		root.insertComponentAt(c, index);
	}

	public void paintComponent(CGraphics g) {
		root.paint(g, 0, 0);
	}

	public void touchBegan(Touch[] touches, int count) {
		// Only touches[0] is passed on. The hook runs only when the panel reports that it did not
		// consume the touch.
		if (!root.touchBegan(touches[0])) {
			onTouchBegan(touches[0]);
		}
	}

	public void touchMoved(Touch[] touches, int count) {
		if (!root.touchMoved(touches[0])) {
			onTouchMoved(touches[0]);
		}
	}

	public void touchEnded(Touch[] touches, int count) {
		if (!root.touchEnded(touches[0])) {
			onTouchEnded(touches[0]);
		}
	}

	// 从后台 (被保留的状态) 恢复
	public void restoreFromBackground() {
	}

	public void didDeviceShake() {
	}
}
