package gamexy;

public class TableInfo {
	public int m_TableID;
	public int m_HavePWD;
	public byte[] m_SeeRule = new byte[256];
	public byte[] m_GameRule = new byte[256];
	private PlayerInfo[] seats = new PlayerInfo[4];

	public boolean isTableEmpty() {
		return getPlayerNum() == 0;
	}

	public int getPlayerNum() {
		int n = 0;
		for (PlayerInfo p : seats) {
			if (p != null) {
				n++;
			}
		}
		return n;
	}

	// 四个座位, null 为空位
	public PlayerInfo[] getPlayersInfo() {
		return seats;
	}
}
