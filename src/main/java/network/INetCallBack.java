package network;

public interface INetCallBack {
	// result 为 null 表示网络失败
	void onNetResult(IPConst type, int tag, String result);
}
