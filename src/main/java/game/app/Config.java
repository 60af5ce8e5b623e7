/*
 * Converts positions from the 480x320 reference layout into screen pixels once, at construction.
 * Horizontal values and sizes use Platform's scale fraction, and vertical values use globalVScale.
 */
package game.app;

import system.Platform;

// 480x320 基准布局换算到屏幕
public class Config {
	/**
	 * These statics are rewritten every time a Config is constructed.
	 */
	public static int Load_Rotat_Y;
	public static int Load_Lightline_Y;

	public float fScale_;
	public int title_mid_x, title_mid_y;
	public int tab0_mx, tab0_my, tab0_item_h;
	public int inner_x, inner_y, inner_w, inner_h, inner_sh, inner_sv;

	public Config() {
		fScale_ = Platform.scaleNumerator / (float) Platform.scaleDenominator;
		title_mid_x = Platform.screenWidth / 2;
		title_mid_y = getY(25);
		tab0_mx = getScaleNum(60);
		tab0_my = getY(75);
		tab0_item_h = getY(42);
		inner_x = getScaleNum(115);
		inner_y = getY(50);
		// inner_w is the width to the right of the tab column, minus a margin of 10 reference
		// units.
		inner_w = Platform.screenWidth - inner_x - getScaleNum(10);
		inner_h = Platform.screenHeight - inner_y - getY(10);
		inner_sh = getScaleNum(8);
		inner_sv = getY(8);
		Load_Rotat_Y = getScaleNum(150);
		Load_Lightline_Y = getScaleNum(190);
	}

	/**
	 * Integer maths multiplies before dividing, so with a scale of 3/2, 115 gives 345 / 2 = 172,
	 * truncated.
	 */
	public int getScaleNum(int n) {
		return n * Platform.scaleNumerator / Platform.scaleDenominator;
	}

	public int getY(int n) {
		return (int) (n * Platform.globalVScale);
	}

	public int getH(int n) {
		return getY(n);
	}
}
