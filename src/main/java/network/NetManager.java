package network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import library.util.SystemUtil;

import system.CLog;

public class NetManager {
	private static NetManager instance = new NetManager();

	public static NetManager getInstance() {
		return instance;
	}

	public void netGet(final IPConst type, final int tag, final String url, final INetCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					body = new String(SystemUtil.getByteFromStream(in), "UTF-8");
					in.close();
				} catch (Exception e) {
					CLog.e("netGet " + url + " : " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				cb.onNetResult(type, tag, body);
			}
		}).start();
	}
}
