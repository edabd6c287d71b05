/*
 * Byte helpers for the protocol: hex dumps and two-byte length fields.
 */
package com.dalmelia.apdemo.util;

/**
 * 字节工具类
 */
public class Utils {

	/**
	 * 把前len个字节转成十六进制字符串，如 "AA 55 00 08"
	 */
	public static String bytesToString(byte[] bytes, int len) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len && i < bytes.length; i++) {
			if (i > 0) {
				builder.append(' ');
			}
			builder.append(String.format("%02X", bytes[i] & 0xff));
		}
		return builder.toString();
	}

	/**
	 * 协议长度位：两个字节，高位在前，无符号
	 */
	public static int ProtocolByteToInt(byte[] bytes) {
		// Masking prevents sign extension. For example, bytes 0x01 and 0xF4 give 256 + 244 = 500.
		return (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
	}
}
