package gamexy;

public class PropsData {
	public int yb;
}
