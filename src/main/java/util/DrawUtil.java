/*
 * Static helpers that draw an image resource stretched over the whole screen or over a given
 * rectangle, passing 0 and -1 as drawInRect's extra arguments.
 */
package util;

import library.opengles.CGraphics;

import system.Platform;

public class DrawUtil {
	public static void drawEmptyBgFull(CGraphics g, int id) {
		g.drawInRect(0, 0, Platform.screenWidth, Platform.screenHeight, id, 0, -1);
	}

	public static void drawBgFrame(CGraphics g, int x, int y, int w, int h, int id) {
		g.drawInRect(x, y, w, h, id, 0, -1);
	}
}
