package library.component;

public interface ActionListener {
	void actionPerfermed(Component c);
}
