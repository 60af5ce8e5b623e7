package ui;

import library.component.ImageButton;

public class ArrowButton extends ImageButton {
	public ArrowButton(int x, int y, boolean left) {
		super(left ? 83 : 85, left ? 84 : 86);
		setPositionInMid(x, y);
	}
}
