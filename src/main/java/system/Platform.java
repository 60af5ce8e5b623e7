package system;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.guandan.GlGame;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Platform {
	public static int screenWidth, screenHeight;
	public static int scaleNumerator = 1, scaleDenominator = 1;
	public static float globalVScale = 1, textScale = 1;
	private static GlGame app;
	private static int sp;

	public static void init(GlGame game) {
		app = game;
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (screenWidth * 2 < screenHeight * 3) {
			scaleNumerator = screenWidth;
			scaleDenominator = 480;
		} else {
			scaleNumerator = screenHeight;
			scaleDenominator = 320;
		}
		globalVScale = screenHeight / 320f;
		textScale = scaleNumerator / (float) scaleDenominator;
		CLog.i("screen " + screenWidth + "x" + screenHeight);
	}

	public static GlGame getApplication() {
		return app;
	}

	public static String getCurrentVersion() {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getAndroidOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getWifiIpAddress() {
		int ip = ((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int checkSP() {
		String op = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
			sp = 1;
		} else if ("46001".equals(op)) {
			sp = 2;
		} else if ("46003".equals(op)) {
			sp = 3;
		} else {
			sp = 0;
		}
		return sp;
	}

	public static int getSP() {
		return sp;
	}

	public static void setSP(int v) {
		sp = v;
	}
}
