/*
 * A lazily created singleton of feature switches. A server reply can set any of them by field name
 * through reflection.
 */
package constant;

import system.CLog;

public class SetConst {
	private static SetConst instance;

	public boolean isAutoCheckSP = true;
	public boolean isSupportIBei = false;
	public boolean isShowRecharge = true;
	public boolean isShowSign = true;
	public boolean isShowLove = false;
	public boolean isPropsAvaiable = true;
	public boolean isHasNewTask = true;
	public boolean isHasActivity = true;
	public boolean isShowEggBag = true;
	public boolean isShowBroadScroll = true;

	public static synchronized SetConst getInstance() {
		if (instance == null) {
			instance = new SetConst();
		}
		return instance;
	}

	// 从第3个字段起, 每个字段为 name=0|1
	public void parseData(String[] data) {
		// Entries 0 and 1 are skipped. Each later entry is split at its first '=', and the name
		// must match a public field. A value of exactly 1 sets the field true, and anything else,
		// or a missing value, sets it false. So isShowLove=1 turns it on and isShowSign=yes turns
		// it off. Unknown names and non-boolean fields throw, and those entries are logged and
		// skipped.
		for (int i = 2; i < data.length; i++) {
			String[] kv = data[i].split("=", 2);
			try {
				getClass().getField(kv[0].trim()).setBoolean(this, kv.length == 2 && "1".equals(kv[1].trim()));
			} catch (Exception e) {
				CLog.i("skip " + data[i]);
			}
		}
	}
}
