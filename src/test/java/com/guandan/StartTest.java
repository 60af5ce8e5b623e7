/*
 * Checks basic start-screen behaviour. The start button leads through OnLoginLobby to the lobby.
 * PagePanel counts and turns pages. A button fires only when released over it. The back-press
 * dialog's buttons act by their index.
 */
package com.guandan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import game.app.state.LobbyScreen;
import game.app.state.OnLoginLobby;
import game.app.state.StartScreen;

import library.component.Component;
import library.component.Panel;
import library.component.PagePanel;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startButtonLeadsToLoginWhichRendersThenLobby() {
		launch();
		assertTrue(state() instanceof StartScreen);
		tap((Component) get(state(), "startBtn"));
		assertTrue(waitFor(() -> state() instanceof OnLoginLobby, 5));
		frames(3);
		assertTrue(waitFor(() -> state() instanceof LobbyScreen, 20));
	}

	@Test
	public void pagePanelCountsAndTurnsPages() {
		launch();
		PagePanel p = new PagePanel();
		p.setPreferedSize(200, 100);
		p.setScrollArea(500, 100);
		// A view 200 wide over a 500-wide area gives ceil(500/200) = 3 pages.
		assertEquals(3, p.getHorizontalPageCount());
		p.turnToRightPage();
		p.turnToRightPage();
		p.turnToRightPage();
		// The third right turn stays on the last page, so the index stops at 2.
		assertEquals(2, p.getHorizontalPageIndex());
		p.turnToLeftPage();
		assertEquals(1, p.getHorizontalPageIndex());
		// Page 1 at 200 px per page starts at x = 200.
		assertEquals(200, p.getCurrentViewX());
	}

	@Test
	public void buttonFiresOnlyWhenReleasedOnIt() {
		launch();
		Component start = (Component) get(state(), "startBtn");
		int x = start.getXInScreen() + 5, y = start.getYInScreen() + 5;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Releasing at (5, 5), away from the button, cancels the press, so the screen stays.
		touch(MotionEvent.ACTION_UP, 5, 5);
		frames(2);
		assertTrue(state() instanceof StartScreen);
		tap(start);
		frames(1);
		assertTrue(state() instanceof OnLoginLobby);
	}

	@Test
	public void dialogButtonsAnswerWithTheirId() {
		launch();
		// Back on the start screen opens a two-button dialog.
		act.onBackPressed();
		Panel d = (Panel) dialog();
		assertEquals(2, d.getComponentCount());
		// Button 1 closes it and keeps the activity.
		tap(d.getComponentAt(1));
		assertNull(dialog());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		// Button 0 finishes the activity.
		tap(((Panel) dialog()).getComponentAt(0));
		assertTrue(act.isFinishing());
	}
}
