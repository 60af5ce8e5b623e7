package network;

public enum IPConst {
	GO_GOLDEGG("mobile_gd_goldegg"), TASK_LIST("mobile_gd_task"), MATCH_APPLY("mobile_gd_apply"), IBEI_PRODUCTS("mobile_gd_products");

	private String url;

	private IPConst(String c) {
		url = "http://app.gamehall.example/widget/?c=" + c;
	}

	public String getUrl() {
		return url;
	}
}
