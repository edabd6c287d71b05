/*
 * Holds shared settings and protocol constants as static fields. The mutable fields, such as the
 * robot address, version strings, run state and type codes, can be read or overwritten by any
 * class. The final fields fix port numbers, frame limits, command codes and type flags. The
 * 12-byte protocol minimum is the size of a frame DataProcess.buildProtocol produces with no data,
 * and DataProcess.dataVerify checks received buffers against it.
 */
package com.dalmelia.apdemo.util;

public class GlobalConfig {

    /**
     * The limited broadcast address, which reaches every host on the local network segment.
     */
    public static String BROADCAST_IP = "255.255.255.255";

    /**
     * Empty until setROBOT_IP or a direct write stores an address.
     */
    public static String ROBOT_IP = "";

    public static String APP_VERSION = "";

    /**
     * Uses the dotted four-part form that DataProcess.byte4ToVersion produces, starting at its
     * highest value.
     */
    public static String STM32_VERSION = "255.255.255.255";

    /**
     * Starts at -1, which matches neither REVERSE_DATA_PROGRAMME_RUN nor
     * REVERSE_DATA_PROGRAMME_STOP.
     */
    public static int PROGRAMME_RUN = -1;

    public static int BRAIN_VERSION = -1; //主控端版本号

    /**
     * Starts true; nothing in this class changes it.
     */
    public static boolean IS_CONNECT_AGAIN = true;

    public static int BRAIN_TYPE = 0;

    public static int APP_TYPE = 0;
    /**
     * file 端口号
     */
    public static final int TCP_FILE_PORT = 8890;

    public static final int TCP_CONTROL_PORT = 8889;
    /**
     * 控制端口
     */
    public static final int UDP_CONTROL_PORT = 9999;
    public static final int TCP_LONG_LINKS_PORT = 10086;

    /**
     * 通用文件端口(udp)
     */
    public static final int UDP_FILE_PORT = 8888;

    /**
     * 广播端口
     */
    public static final int UDP_BROADCAST_PORT = 7777;

    /**
     * UI界面交互端口
     */
    public static final int UDP_PORT_TYPE_DISPLAYWINDOW = 8686;

    public static final int UDP_PORT_TYPE_F = 40001;

    public static final int UDP_PORT_TYPE_CAMERA = 40004;

    /**
     * 文件类型
     */
    public static final int FILE_TYPE_1 = 1;

    public static final int FILE_TYPE_2 = 2;

    /**
     * file前最小长度
     */
    public static final int FILE_PROTOCOL_MIN_LENGTH = 10;
    /**
     * protocol最小长度
     */
    public static final int PROTOCOL_MIN_LENGTH = 12;

    /**
     * log 打印等级
     */
    public static final int LOG_LEVEL = 1;

    /**
     * 广播传回cmd1,0,代表pad广播给brain
     */
    public static final int CMD_BROADCAST_RETURN_CMD1 = 0;

    /**
     * 广播传回broadcasttype
     */
    public static final int CMD_BROADCAST_RETURN_CMD2_1 = 0xa0;

    /**
     * 广播传回cmd3 程序运行状态
     */
    public static final int CMD_BROADCAST_RETURN_CMD3_1_5_1 = 0x09;

    public static final int CMD_BROADCAST_RETURN_CMD3_1_5_2 = 0xa3;

    public static final int CMD_BROADCAST_RETURN_CMD3_2 = 1;

    public static final int CMD_BROADCAST_RETURN_CMD4_2 = 255;

    public static final int CMD_BROADCAST_RETURN_CMD5_2 = 2;

    public static final int CMD_BROADCAST_RETURN_CMD6_2 = 4;

    public static final int CMD_BROADCAST_RETURN_CMD7_2 = 3;


    //文件返回协议
    public static final int CMD_FILE_RETURN_CMD1 = 0x01;


    public static final int CMD_FILE_RETURN_CMD2 = 0x02;

    public static final int CMD_FILE_RETURN_CMD3 = 0x03;

    public static final int CMD_FILE_RETURN_CMD4 = 0x04;

    /**
     * Same value as CMD_BROADCAST_RETURN_CMD2_1.
     */
    public static final int CMD_FILE_RETURN_CMD5 = 0xA0;

    /**
     * 获取机器人IP地址
     */
    public static final int GET_IP = 0xc0;

    /**
     * 机器人运行状态，机器人程序运行
     */
    public static final int REVERSE_DATA_PROGRAMME_RUN = 1;


    /**
     * TCP 包最大长度
     */
    public static final int TCP_BAG_MAX_SIZE = 50 * 1024;

    /**
     * 机器人tpye为MBot
     */
    public static final int ROBOT_TYPE_1 = 1;

    /**
     * 机器人tpye
     * EV3
     */
    public static final int ROBOT_TYPE_2 = 2;

    public static final int ROBOT_TYPE_3 = 3;

    public static final int ROBOT_TYPE_4 = 4;

    /**
     * 机器人运行状态，机器人程序停止
     */
    public static final int REVERSE_DATA_PROGRAMME_STOP = 0;

    public static final int ROBOT_TYPE_0 = 0;

    /**
     * This value and PAD_APP_DISCONNECT are negative, outside the 0 to 9 range of the APP_TYPE
     * constants.
     */
    public static final int APP_DEFAULT = -2;

    public static final int PAD_APP_DISCONNECT = -1;

    public static final int APP_TYPE_0 = 0;

    public static final int APP_TYPE_1 = 1;

    public static final int APP_TYPE_2 = 2;

    public static final int APP_TYPE_3 = 3;

    public static final int APP_TYPE_4 = 4;

    public static final int APP_TYPE_5 = 5;

    public static final int APP_TYPE_6 = 6;

    public static final int APP_TYPE_7 = 7;

    public static final int APP_TYPE_8 = 8;

    public static final int APP_TYPE_9 = 9;

    /**
     * The app flags run from 0 to 7 without gaps.
     */
    public static final int KNOW_ROBOT_APP_FLAG = 0;
    /**
     * 编程课程
     */
    public static final int PROGRAM_ROBOT_APP_FLAG = 1;

    /**
     * 绘图课程
     */
    public static final int DALMELIA_CHART_APP_FLAG = 2;

    /**
     * 图形化编程课程
     */
    public static final int DALMELIA_SCRATCH_APP_FLAG = 3;

    /**
     * 才艺表演课程
     */
    public static final int SKILL_PLAYER_APP_FLAG = 4;

    /**
     * 悉尘课程
     */
    public static final int XICHEN_CONTROL_APP_FLAG = 5;

    /**
     * 体球课程
     */
    public static final int TIQIU_APP_FLAG = 6;

    /**
     * 酒元
     */
    public static final int JIUYUAN_APP_FLAG = 7;

    /**
     * Demo版本号
     */
    public static final String APP_DEMO_VERSION = "1.0.1.0";

    /**
     * Plain assignment with no check; because ROBOT_IP is public, code can also write it without
     * this setter.
     */
    public static void setROBOT_IP(String ip) {
        ROBOT_IP = ip;
    }
}
