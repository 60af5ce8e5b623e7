/*
 * An image button that uses image resource 218 for both its normal and focused states.
 */
package ui;

import game.app.GamePlayState;

import library.component.ImageButton;

public class HeadImageButton extends ImageButton {
	public HeadImageButton(GamePlayState game) {
		super(218, 218);
	}
}
