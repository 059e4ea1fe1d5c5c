/*
 * Small file helpers: a check that external storage is mounted, and a text writer that creates
 * parent folders before writing.
 */
package com.belrimex.seventeenload.util.FileUtil;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 写文本文件（覆盖，默认字符集，与Metheds.readFile相同），自动创建上级文件夹
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		// The mkdirs result is not checked because it is also false when the folders already
		// exist; a real failure surfaces as the FileOutputStream exception.
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(text.getBytes());
		} finally {
			fos.close();
		}
	}
}
