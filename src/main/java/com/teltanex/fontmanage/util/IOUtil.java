/*
 * Stream helpers: one reads a whole stream into a UTF-8 string, and one copies a stream into a
 * file under the storage root from FileUtil. Neither method closes the input stream.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流的读取和写入
 */
public class IOUtil {

	/**
	 * 把流读成UTF-8文本，流由调用者关闭
	 */
	public static String InputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// All bytes are buffered before decoding, so multibyte characters split across 1024-byte
		// reads still decode correctly.
		return out.toString("UTF-8");
	}

	/**
	 * 把流写入存储根路径下的folder/fileName，目录不存在时创建
	 */
	public static void writeToSD(Context context, InputStream is, String folder, String fileName) throws IOException {
		File dir = new File(FileUtil.getSDPath(context) + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Overwrites any existing file; the finally block closes it even if a read or write
		// throws.
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
