/*
 * An image button whose setSelectedState picks the unfocused image: the inherited focusKey image
 * when true, the normal image when false.
 */
package ui;

import library.component.ImageButton;

public class CheckBox4 extends ImageButton {
	private int normal;

	public CheckBox4(int normal, int selected) {
		super(normal, selected);
		this.normal = normal;
	}

	public void setSelectedState(boolean b) {
		setImage(b ? focusKey : normal, focusKey);
	}
}
