package lobby;

public class TreeNode {
	public String roomid;
	public String gameID;
	public String name;
	public String ip;
	public String port;
	public String roommode;
	public String roommoderule;
	public int maxplayers;
	public int currentPlayer;
	public int bigRoomType;
	public int matchID;

	public String getName() {
		return name;
	}
}
