/*
 * Provides one static helper that writes a Bitmap to a given file path.
 */
package com.dalreria.park.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

	// 把图片存成 PNG 文件，目录不存在时先建；先写旁边的临时文件，写完再改名覆盖，读的人不会读到写了一半的文件
	public static void savePngImage(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// The result of mkdirs is ignored; if the directory is still missing, the FileOutputStream
		// constructor throws FileNotFoundException, which is an IOException.
		file.getParentFile().mkdirs();
		File tmp = new File(path + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// Closing in finally releases the file handle even if compress throws.
			out.close();
		}
		if (!tmp.renameTo(file)) throw new IOException("cannot rename " + tmp + " to " + file);
	}
}
