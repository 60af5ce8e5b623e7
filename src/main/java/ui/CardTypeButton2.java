package ui;

import java.util.ArrayList;

import library.ResManager;
import library.component.Component;
import library.opengles.CGraphics;

/** 帮助里的一种牌型：示例牌（200 上写点数）和说明 */
public class CardTypeButton2 extends Component {
	private int[] types;
	private String content;
	private ArrayList<String> lines;
	private int cw, ch, step, textX;

	public CardTypeButton2(int[] types, String content, boolean b1, boolean b2) {
		this.types = types;
		this.content = content;
	}

	public void init() {
		cw = ResManager.Instance().getImageWidth(200) * 2;
		ch = ResManager.Instance().getImageHeight(200) * 2;
		int area = cw * 4;
		step = Math.min(cw * 3 / 4, (area - cw) / Math.max(1, types.length - 1));
		textX = BaseFrame.sc(8) + area + BaseFrame.sc(12);
		lines = BaseFrame.wrap(content, width - textX - BaseFrame.sc(8), 0.85f);
	}

	@Override
	public void paint(CGraphics g, int dx, int dy) {
		int x = dx + BaseFrame.sc(8), y = dy + (height - ch) / 2;
		for (int t : types) {
			g.drawInRect(x, y, cw, ch, 200, 0);
			BaseFrame.text(g, BaseFrame.rank(t), x + BaseFrame.sc(4), y + BaseFrame.sc(3), 0.9f, 1, t > 15 ? 0xffc00000 : 0xff202020);
			x += step;
		}
		int lh = BaseFrame.sc(15);
		y = dy + (height - lh * lines.size()) / 2 + lh / 2;
		for (String s : lines) {
			BaseFrame.text(g, s, dx + textX, y, 0.85f, 33, -1);
			y += lh;
		}
		g.setColor(0x40ffffff);
		g.fillRect(dx, dy + height - 1, width, 1);
	}
}
