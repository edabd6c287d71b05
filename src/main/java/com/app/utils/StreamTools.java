/*
 * Reads a stream to its end in 1 KB chunks and decodes the bytes with the platform default
 * charset.
 */
package com.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class StreamTools {

	/**
	 * 把输入流读成字符串，读完后关闭流
	 */
	public static String getValue(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		inputStream.close();
		return outputStream.toString();
	}
}
