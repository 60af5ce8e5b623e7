/*
 * Lists the Guandan hand types. Each has a sample hand given as ranks and a Chinese description
 * for display.
 */
package constant.enums;

// 掼蛋牌型: 点数 3..15 为 3..A, 16/17 为小王/大王
public enum CardType {
	SINGLE(new int[] { 9 }, "单张：任意一张牌。"),
	PAIR(new int[] { 8, 8 }, "对子：两张点数相同的牌。"),
	TRIPLE(new int[] { 6, 6, 6 }, "三同张：三张点数相同的牌。"),
	THREE_WITH_PAIR(new int[] { 10, 10, 10, 4, 4 }, "三带二：三同张带一个对子。"),
	STRAIGHT(new int[] { 3, 4, 5, 6, 7 }, "顺子：五张点数相连的牌，A可作1或14。"),
	THREE_PAIRS(new int[] { 5, 5, 6, 6, 7, 7 }, "三连对：三个点数相连的对子。"),
	STEEL(new int[] { 11, 11, 11, 12, 12, 12 }, "钢板：两个点数相连的三同张。"),
	BOMB(new int[] { 13, 13, 13, 13 }, "炸弹：四张及以上点数相同的牌，张数越多越大。"),
	STRAIGHT_FLUSH(new int[] { 6, 7, 8, 9, 10 }, "同花顺：同一花色的顺子，大于五张的炸弹，小于六张的炸弹。"),
	KING_BOMB(new int[] { 16, 16, 17, 17 }, "天王炸：两张小王和两张大王，最大的牌型。");

	/**
	 * The sample ranks use the scale in the header comment, so THREE_WITH_PAIR's {10,10,10,4,4} is
	 * three tens with a pair of fours. getTypes returns this same array, so callers must not
	 * change it.
	 */
	private int[] types;
	private String content;

	private CardType(int[] types, String content) {
		this.types = types;
		this.content = content;
	}

	public int[] getTypes() {
		return types;
	}

	public String getContent() {
		return content;
	}
}
