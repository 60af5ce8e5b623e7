package com.guandan;

import static org.junit.Assert.assertTrue;

import game.app.state.LobbyScreen;
import game.app.state.OnLoginLobby;
import game.app.state.StartScreen;

import library.component.Component;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startScreenLeadsToLoginThenLobby() {
		launch();
		assertTrue(state() instanceof StartScreen);
		tap((Component) get(state(), "startBtn"));
		assertTrue(waitFor(() -> state() instanceof OnLoginLobby, 5));
		assertTrue(waitFor(() -> state() instanceof LobbyScreen, 20));
	}
}
