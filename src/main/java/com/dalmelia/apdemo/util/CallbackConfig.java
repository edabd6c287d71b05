/*
 * Integer result codes for callbacks, with 0 meaning success and 1 through 8 each a different
 * failure; they are plain ints, so callers compare them with == rather than through an enum.
 */
package com.dalmelia.apdemo.util;

public class CallbackConfig {
    /**
     * 成功返回
     */
    public static final int ON_SUCCESS_0 = 0;
    /**
     * 机器人错误
     */
    public static final int ON_FAILURE_1 = 1;
    /**
     * 超时错误
     */
    public static final int ON_FAILURE_2 = 2;
    /**
     * 连接断开
     */
    public static final int ON_FAILURE_3 = 3;
    /**
     * 发送信息过短
     */
    public static final int ON_FAILURE_4 = 4;
    /**
     * 线程堵塞taps超过设置上限
     */
    public static final int ON_FAILURE_5 = 5;
    /**
     * 返回信息为空
     */
    public static final int ON_FAILURE_6 = 6;

    public static final int ON_FAILURE_7 = 7;

    public static final int ON_FAILURE_8 = 8;
}
