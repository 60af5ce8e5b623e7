/*
 * Lists the distribution channels the game can be built for. Each constant fixes four values
 * through its constructor: a display name, a numeric ID, a main-version flag and a billing node
 * ID.
 */
package constant.enums;

public enum Qudao {
	MAIN("淮安掼蛋", 13003, true, 7658),
	MOBILE("移动MM", 10029, true, 7658), UNICOM("联通", 10030, true, 7658), TELECOM("电信", 10031, true, 7658), GUANDANWANG(
			"扬州掼蛋王", 101, false,8269), LONGHU("龙虎掼蛋", 102, false,3268), KUANSHAN("昆山掼蛋王", 40005,
			false,3500), XUZHOU("徐州掼蛋", 40006, false,3486), WIYUN(
			"微云掼蛋", 40007, false,7658), QD91("91", 10006, true, 7658), ANZHI(
			"安智", 10004, true, 7658), TT("通通", 10120, true, 9000), OPPO("oppo",
			60001, true, 7658), NJMOBILE("移动游戏基地", 60029, true, 7658), HUAWEI(
			"华为", 60006, true, 7658);

	private String name;// 渠道名称
	private int numid;// 数字ID
	private boolean mainVersion;// 是否主版本
	// 渠道计费节点id
	private int gameNodeID;

	private Qudao(String name, int numid, boolean isMainVersion, int nodeid) {
		this.name = name;
		this.numid = numid;
		this.mainVersion = isMainVersion;
		this.gameNodeID = nodeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getID() {
		return numid;
	}

	/**
	 * Enum constants are single shared instances, so setName and setID change the value every
	 * caller sees for that constant for the rest of the process.
	 */
	public void setID(int numid) {
		this.numid = numid;
	}

	public boolean isMainVer() {
		return mainVersion;
	}

	public int getGameNodeID() {
		return gameNodeID;
	}
}
