package library.component;

public class PagePanel extends Panel {
	public int getPageWidth() {
		return width;
	}

	public int getHorizontalPageCount() {
		return Math.max(1, (scrollW + width - 1) / width);
	}

	public int getHorizontalPageIndex() {
		return Math.min(getHorizontalPageCount() - 1, (scrollX + width / 2) / width);
	}

	public int getCurrentViewX() {
		return scrollX;
	}

	public void setScrollViewPosition(int x, int y) {
		scrollTo(x, y);
	}

	public void turnToLeftPage() {
		scrollTo((getHorizontalPageIndex() - 1) * width, scrollY);
	}

	public void turnToRightPage() {
		scrollTo((getHorizontalPageIndex() + 1) * width, scrollY);
	}

	@Override
	protected int maxScrollX() {
		return (getHorizontalPageCount() - 1) * width;
	}

	@Override
	protected void dragEnded() {
		if (autoScrollable) {
			scrollTo(getHorizontalPageIndex() * width, scrollY);
		}
	}
}
