package com.dalmelia.apdemo.data;

/**
 * TCP连接状态的显示文字
 */
public class DataBuffer {
	/** 最近一次的连接状态 */
	public static String showtext = "";
	/** 连接历史："1"为连接，"0"为中断或异常 */
	public static String showtext0 = "";
}
