package library.math;

public class Math2D {
	public static boolean isPointInRectangle(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}
}
