package gamexy;

public class LobbyPlayerData {
	public int numid;
	public byte[] userid = new byte[64];
	public byte[] sessionid = new byte[0];
	public byte[] protecturl = new byte[256];
	// -1 未登录, 0 已登录
	public int flag = -1;
	public int onlinetime;
	public int breaktime;
	public long lastleavetime;
	public int vip;

	public boolean isVip() {
		return vip > 0;
	}
}
