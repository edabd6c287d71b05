/*
 * Computes a file's CRC32 by reading it in 8 KB blocks.
 */
package com.dalmelia.apdemo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 文件内容的CRC32校验值，读取失败时返回0
	 */
	public static long getCRC32(File file) {
		CRC32 crc32 = new CRC32();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				crc32.update(buffer, 0, len);
			}
		} catch (IOException e) {
			LogMgr.e("CRC32读取文件失败:" + e);
			// An empty file also gives 0, the same value returned here on a read error.
			return 0;
		}
		return crc32.getValue();
	}
}
