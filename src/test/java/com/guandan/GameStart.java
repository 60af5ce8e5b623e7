/*
 * A single test that runs the game against the local GameServer. It launches the activity, taps
 * the start button, waits up to 30 s for the lobby and runs 50 frames. It then performs each x,y
 * tap given in the taps system property. After each stage it saves a numbered PNG of the game view
 * to target/screens.
 */
package com.guandan;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import game.app.state.LobbyScreen;

import java.io.File;
import java.io.FileOutputStream;

import library.component.Component;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

// The start (README): the game with the stand-in server, in real time, a screenshot after each step.
// Run with: mvn -B test -Dtest=GameStart [-Dtaps="x,y;x,y"]
public class GameStart extends GameTestBase {
	private int shot;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		System.out.println("stand-in server: socket " + server.getSocketPort() + ", http " + server.getHttpPort());
		launch();
		screenshot();
		tap((Component) get(state(), "startBtn"));
		screenshot();
		waitFor(() -> state() instanceof LobbyScreen, 30);
		frames(50);
		screenshot();
		String taps = System.getProperty("taps", "");
		// Blank entries are skipped, so an unset property means no taps. A malformed entry throws
		// NumberFormatException.
		for (String t : taps.split(";")) {
			if (t.trim().isEmpty()) {
				continue;
			}
			String[] xy = t.trim().split(",");
			tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
			// The condition never holds, so this simply runs frames for 2 seconds.
			waitFor(() -> false, 2);
			screenshot();
		}
	}

	private void screenshot() throws Exception {
		Bitmap b = Bitmap.createBitmap(act.gameView.getWidth(), act.gameView.getHeight(), Bitmap.Config.ARGB_8888);
		act.gameView.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are numbered with two digits in call order: screen00.png, screen01.png, and so on.
		File f = new File(dir, String.format("screen%02d.png", shot++));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + f);
	}
}
