package gamexy;

public class PlayerInfo {
	public int m_brandid;
	public int m_numid;
	public String m_nickname = "";
	public int m_gold;
	// 桌号 1..n, 座位 1..4, 0 为未入座
	public int m_tableorder;
	public int m_sitorder;

	public static String getKey(int brandid, int numid) {
		return brandid + "_" + numid;
	}
}
