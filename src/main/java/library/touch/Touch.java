package library.touch;

public class Touch {
	public int x, y;

	public Touch(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
