package system;

import android.util.Log;

public class CLog {
	private static final String TAG = "guandan";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
