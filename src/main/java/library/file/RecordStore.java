package library.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import library.util.SystemUtil;

import system.Platform;

public class RecordStore {
	private static File file(String name) {
		return new File(Platform.getApplication().getFilesDir(), name);
	}

	public static boolean isFileExists(String name) {
		return file(name).exists();
	}

	public static byte[] loadDataFromFile(String name) {
		try {
			FileInputStream in = new FileInputStream(file(name));
			byte[] data = SystemUtil.getByteFromStream(in);
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveDataToFile(byte[] data, int len, String name) {
		try {
			FileOutputStream out = new FileOutputStream(file(name));
			out.write(data, 0, len);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
