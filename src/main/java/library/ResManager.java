package library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

import system.Platform;

public class ResManager {
	private static ResManager instance;
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static synchronized ResManager Instance() {
		if (instance == null) {
			instance = new ResManager();
		}
		return instance;
	}

	public synchronized Bitmap getBitmap(int id) {
		Bitmap b = bitmaps.get(id);
		if (b == null) {
			try {
				InputStream in = Platform.getApplication().getAssets().open("img/" + id + ".png");
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				throw new RuntimeException("image " + id, e);
			}
			bitmaps.put(id, b);
		}
		return b;
	}

	public int[] getRect(int id) {
		Bitmap b = getBitmap(id);
		return new int[] { 0, 0, b.getWidth(), b.getHeight() };
	}

	public int getImageWidth(int id) {
		return getBitmap(id).getWidth() * Platform.scaleNumerator / Platform.scaleDenominator;
	}

	public int getImageHeight(int id) {
		return getBitmap(id).getHeight() * Platform.scaleNumerator / Platform.scaleDenominator;
	}
}
