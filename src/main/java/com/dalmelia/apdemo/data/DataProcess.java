/*
 * Builds and parses the frames of a byte protocol, and converts numbers, strings and version text
 * to and from bytes. A frame starts with 0xAA 0x55, then a two-byte big-endian length equal to the
 * bytes after it (payload plus the final checksum byte), then the payload, then an 8-bit sum of
 * all earlier bytes. buildProtocol lays out three command bytes, four zero bytes and the data, and
 * addProtocol wraps that. dataVerify, getFullData and getData check and unwrap received frames,
 * with getData relying on the same 7-byte command block. Byte order differs by helper: byteToInt
 * and floatTobyte are big-endian, while the other multi-byte helpers are little-endian.
 */
package com.dalmelia.apdemo.data;

import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

/**
 * 数据转换,校验类
 *
 */
public class DataProcess {

    /**
     * 传输协议封包<br>
     * CMD3 CMD4 CMD5 DATA
     *
     * @param cmd1   byte
     * @param cmd2   byte
     * @param cmd3   byte
     * @param buffer byte[]
     * @return byte[]
     */
    public static byte[] buildProtocol(byte cmd1, byte cmd2, byte cmd3,
                                       byte[] buffer) {

        byte[] sendbuff = null;

        if (buffer == null) {

            // With no data the command block alone is 7 bytes, so the finished frame is 12 bytes,
            // equal to GlobalConfig.PROTOCOL_MIN_LENGTH.
            sendbuff = new byte[7];

            sendbuff[0] = cmd1;

            sendbuff[1] = cmd2;

            sendbuff[2] = cmd3;

            sendbuff = DataProcess.addProtocol(sendbuff);

        } else {

            // Bytes 3 to 6 stay zero in both branches and data starts at offset 7; with a 3-byte
            // buffer the block is 10 bytes and the frame 15.
            byte[] subbuff = new byte[buffer.length + 7];

            subbuff[0] = cmd1;

            subbuff[1] = cmd2;

            subbuff[2] = cmd3;

            System.arraycopy(buffer, 0, subbuff, 7, buffer.length);

            sendbuff = DataProcess.addProtocol(subbuff);
        }

        return sendbuff;
    }

    /**
     * 传输协议添加协议头，长度，校验位<br>
     * 0xAA55 length data check<br>
     *
     * @param buff byte[]
     * @return byte[]
     */
    public static byte[] addProtocol(byte[] buff) {

        // Five extra bytes hold the two header bytes, the two length bytes and one checksum byte;
        // a 7-byte block gives len 12.
        int len = buff.length + 5;

        byte[] sendbuff = new byte[len];

        sendbuff[0] = (byte) 0xAA;

        sendbuff[1] = (byte) 0x55;

        // The length field counts the payload and checksum, len - 4; for len 12 it is 8, written
        // with the high byte at index 2 and the low byte at index 3.
        sendbuff[3] = (byte) ((len - 4) & 0xff);

        sendbuff[2] = (byte) (((len - 4) >> 8) & 0xff);

        System.arraycopy(buff, 0, sendbuff, 4, buff.length);

        byte check = 0;

        // The sum covers the header and length bytes too and stops before the last slot, which
        // receives the result; byte addition wraps modulo 256, so 0xAA + 0x55 alone gives 0xFF.
        for (int n = 0; n < len - 1; n++) {
            check += sendbuff[n];
        }

        sendbuff[len - 1] = (byte) (check & 0xff);

        return sendbuff;
    }

    /**
     * 校验数据，数据头，长度<br>
     *
     * @param recData byte[]
     * @param length  int
     * @return byte[]
     */
    public static byte[] dataVerify(byte[] recData, int length) {

        // A null array, fewer than 4 bytes or a length beyond the array returns null before
        // anything is copied.
        if (recData == null || length < 4 || length > recData.length) {
            return null;
        }

        // The copy keeps only the first length bytes, so anything past the count received is
        // dropped.
        byte[] data = new byte[length];

        System.arraycopy(recData, 0, data, 0, data.length);

        // This minimum is tested on the whole array rather than on length; a 20-byte buffer with
        // length 12 passes.
        if (recData.length >= GlobalConfig.PROTOCOL_MIN_LENGTH) {

            if (data[0] == (byte) 0xAA && data[1] == (byte) 0x55) {

                byte[] len = new byte[2];

                System.arraycopy(data, 2, len, 0, 2);

                int lens = Utils.ProtocolByteToInt(len);

                // A frame is accepted when length covers the 4 header bytes plus the declared
                // count; a length field of 8 needs length of at least 12, and extra trailing bytes
                // stay in the result.
                if (length >= (lens + 4)) {

                    return data;

                }

            }

        }

        // A size or header mismatch, or a length shorter than the declared frame, also ends here
        // with null.
        return null;

    }

    /**
     * 提取data<br>
     *
     * @param recData byte[]
     * @return byte[]
     */
    public static byte[] getData(byte[] recData) {

        byte[] bs = new byte[2];

        // recData needs at least 4 bytes, or this copy throws ArrayIndexOutOfBoundsException.
        System.arraycopy(recData, 2, bs, 0, 2);

        // Reads the length field big-endian, the order addProtocol writes it.
        int leng = DataProcess.byteToInt(bs, 0);

        // The data sits after the 4 frame bytes and the 7-byte command block, hence offset 11, and
        // its size is the length minus those 7 bytes and the checksum; a length of 11 gives 3
        // bytes. The min keeps the copy inside a short array, and the max turns a negative size
        // into an empty result.
        byte[] data = new byte[Math.max(0, Math.min(leng - 8, recData.length - 11))];

        System.arraycopy(recData, 11, data, 0, data.length);

        return data;
    }

    /**
     * 提取fulldata<br>
     *
     * @param recData byte[]
     * @return byte[]
     */
    public static byte[] getFullData(byte[] recData) {

        byte[] bs = new byte[2];

        System.arraycopy(recData, 2, bs, 0, 2);

        int leng = DataProcess.byteToInt(bs, 0);

        // Trims to the header plus the declared length, so a 15-byte frame followed by 5 stray
        // bytes returns 15; a shorter array is returned whole.
        byte[] data = new byte[Math.min(leng + 4, recData.length)];

        System.arraycopy(recData, 0, data, 0, data.length);

        return data;
    }

    /**
     * 把指定开始位置结束位置的Byte数字转换为String<br>
     *
     * @param buff  byte[]
     * @param start int
     * @param end   int
     * @return String
     */
    public static String bytesToString(byte[] buff, int start, int end) {

        // end is inclusive: start 2, end 4 copies 3 bytes, which are decoded with the platform
        // default charset.
        byte[] bytes = new byte[end - start + 1];
        System.arraycopy(buff, start, bytes, 0, end - start + 1);
        return new String(bytes);
    }

    /**
     * 把数字里从begin处以一个字节为参数转成int<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return int
     */
    public static int bytesToInt1(byte[] arg, int begin) {
        // Masking gives the unsigned value, so byte 0xFF yields 255 rather than -1.
        int int1 = 0;
        // int1 是int 最低位，只取到255之内

        return int1 = arg[begin] & 0xff;

    }

    /**
     * 把数字里从begin处以两个字节为参数转成int<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return int
     */
    public static int bytesToInt2(byte[] arg, int begin) {
        int int1 = 0;
        int int2 = 0;
        // int1 是int 最低位，只取到255之内
        int1 = arg[begin] & 0xff;
        int2 = arg[begin + 1] & 0xff;

        // Little-endian: {0x34, 0x12} gives 0x1234, while byteToInt reads the same bytes in the
        // opposite order.
        int1 = int1 | int2 << 8;

        return int1;

    }

    /**
     * 把数字里从begin处以三个字节为参数转成int<br>
     *
     * @param arg   byte[]
     * @param begin int
     */
    public static int bytesToInt3(byte[] arg, int begin) {
        int int1 = 0;
        int int2 = 0;
        int int3 = 0;
        // int1 是int 最低位，只取到255之内
        int1 = arg[begin] & 0xff;
        int2 = arg[begin + 1] & 0xff;
        int3 = arg[begin + 2] & 0xff;

        // The top byte is never set, so the result stays in 0 to 16777215.
        int1 = int1 | int2 << 8 | int3 << 16;

        return int1;
    }

    /**
     * 把数字里从begin处以四个字节转成int<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return int
     */
    public static int bytesToInt4(byte[] arg, int begin) {
        int int1 = 0;
        int int2 = 0;
        int int3 = 0;
        int int4 = 0;
        // int1 是int 最低位，只取到255之内
        int1 = arg[begin] & 0xff;
        int2 = arg[begin + 1] & 0xff;
        int3 = arg[begin + 2] & 0xff;
        int4 = arg[begin + 3] & 0xff;

        // The fourth byte lands in the sign bit, so 0xFF there makes the result negative;
        // intToByteArray writes this order.
        int1 = int1 | int2 << 8 | int3 << 16 | int4 << 24;

        return int1;
    }

    /**
     * 把数字里从begin处以两个字节转成类型为Short的值<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return short
     */
    public static short bytesToShort2(byte[] arg, int begin) {
        short int1 = 0;
        short int2 = 0;
        // int1 是int 最低位，只取到255之内
        int1 = (short) (arg[begin] & 0xff);
        int2 = (short) (arg[begin + 1] & 0xff);

        // The short cast makes values from 0x8000 up negative: {0xFF, 0xFF} gives -1.
        int1 = (short) (int1 | int2 << 8);

        return int1;
    }

    /**
     * 把数字里从begin处四个字节转换成类型为Float的值<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return float
     */
    public static float bytesToFloat4(byte[] arg, int begin) {

        int fbit = bytesToInt4(arg, begin);
        // Bits are read little-endian while floatTobyte writes big-endian, so its output has to be
        // reversed before being read here.
        return Float.intBitsToFloat(fbit);

    }

    /**
     * 把数字里从begin处八个字节转换为类型为long的Value
     *
     * @param arg   byte[]
     * @param begin int
     * @return long
     */
    public static long bytesToLong8(byte[] arg, int begin) {

        long long1 = 0;
        long long2 = 0;
        long long3 = 0;
        long long4 = 0;
        long long5 = 0;
        long long6 = 0;
        long long7 = 0;
        long long8 = 0;
        // long1 是long 最低位，只取到255之内
        long1 = arg[begin] & 0xff;
        long2 = arg[begin + 1] & 0xff;
        long3 = arg[begin + 2] & 0xff;
        long4 = arg[begin + 3] & 0xff;
        long5 = arg[begin + 4] & 0xff;
        long6 = arg[begin + 5] & 0xff;
        long7 = arg[begin + 6] & 0xff;
        long8 = arg[begin + 7] & 0xff;

        // The parts are long, so shifts of 32 to 56 keep their bits; with int operands Java would
        // take the shift count modulo 32 and fold high bytes onto low ones. longTobyte writes this
        // order.
        long1 = long1 | (long2 << 8) | (long3 << 16) | (long4 << 24)
                | (long5 << 32) | (long6 << 40) | (long7 << 48)
                | (long8 << 56);

        return long1;

    }

    /**
     * int转换为byte[]<br>
     *
     * @param a int
     * @return byte[]
     */
    public static byte[] intToByteArray(int a) {
        byte[] b = new byte[4];
        // int 低位的8位放到byte数组第一位
        for (int i = 0; i < b.length; i++) {
            // Byte i takes bits 8i to 8i+7, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
            int offset = i * 8;
            b[i] = (byte) ((a >> offset) & 0xff);
        }
        return b;
    }

    /**
     * 将一个int转换成byte<br>
     * (allNum,int) 几个字节长度<br>
     * (byteNum,int)取第几个字节<br>
     *
     * @param num    int
     * @param allNum int
     * @param byteNum int
     * @return byte
     */
    public static byte intTobyte(int num, int allNum, int byteNum) {

        byte b = 0;

        // byteNum counts from the least significant byte, starting at 1. allNum only chooses among
        // identical cases 1 to 4; any other allNum, or a byteNum below 1, returns 0. For num
        // 0x1234 and byteNum 2 the shift is 8 and the result is 0x12.
        if (allNum >= 1 && byteNum >= 1) {

            switch (allNum) {

                case 1:

                    b = (byte) (num >> (byteNum - 1) * 8);
                    break;
                case 2:

                    b = (byte) (num >> (byteNum - 1) * 8);

                    break;
                case 3:

                    b = (byte) (num >> (byteNum - 1) * 8);
                    break;
                case 4:

                    b = (byte) (num >> (byteNum - 1) * 8);
                    break;
                default:
                    break;

            }

        }

        return b;
    }

    /**
     * 把数字里从begin处转成int<br>
     *
     * @param arg   byte[]
     * @param begin int
     * @return int
     */
    public static int byteToInt(byte[] arg, int begin) {

        int int1 = 0;
        int int2 = 0;

        int1 = arg[begin] & 0xff;
        int2 = arg[begin + 1] & 0xff;

        // Big-endian, matching the frame length field: {0x00, 0x08} gives 8, and the result ranges
        // from 0 to 65535.
        int1 = int1 << 8 | int2;

        return int1;

    }

    /**
     * 把一个Float转成int<br>
     *
     * @param data float
     * @return int
     */
    public static int floatToInt(float data) {

        // Returns the raw IEEE 754 bits; floatToIntBits maps every NaN to one canonical pattern.
        return Float.floatToIntBits(data);
    }

    /**
     * 把一个float data转成byte[]<br>
     *
     * @param data float
     * @return byte[]
     */
    public static byte[] floatTobyte(float data) {

        int fbit = floatToInt(data);
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            // Most significant byte first: 1.0f has bits 0x3F800000 and becomes {0x3F, 0x80, 0x00,
            // 0x00}.
            b[i] = (byte) (fbit >> (24 - i * 8));
        }

        return b;
    }


    /**
     * 把一个long转为byte[]，低位在前 <br>
     */
    public static byte[] longTobyte(long value) {

        byte[] data = new byte[8];
        for (int i = 0; i < data.length; i++) {
            // Least significant byte first, the order bytesToLong8 reads.
            data[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }

        return data;
    }

    /**
     * @param version
     * @return 将1.0.0.2的字符串转换成byte【】
     */
    public static byte[] versionToByte4(String version) {

        byte bs4[] = new byte[4];
        if (version != null && !version.isEmpty()) {
            // split takes a regex, hence the escaped dot; trailing empty parts are dropped, so
            // "1.2." yields two parts.
            String[] strings = version.split("\\.");
            if (strings != null && (strings.length >= 1 && strings.length <= 4)) {
                byte[] versionTemp = new byte[strings.length];
                for (int x = 0; x < strings.length; x++) {
                    // byteValue keeps the low 8 bits, so 256 becomes 0; a non-numeric part throws
                    // NumberFormatException.
                    versionTemp[x] = Integer.valueOf(strings[x]).byteValue();
                }
                // Fewer than 4 parts leave the trailing bytes zero: "1.2" gives {1, 2, 0, 0}.
                System.arraycopy(versionTemp, 0, bs4, 0, versionTemp.length);
            } else {
                LogMgr.e("版本号格式不对");
            }
        } else {
            LogMgr.e("版本号格式不对");
        }

        // Null or empty text, or more than four parts, is logged and gives all zero bytes.
        return bs4;
    }


    /**
     * @param bs4
     * @return 将byte【】转换成1.0.0.2
     */
    public static String byte4ToVersion(byte[] bs4) {
        StringBuffer stringBuffer = new StringBuffer();
        // Masking prints each byte unsigned, so parts 0 to 255 from versionToByte4 round-trip; bs4
        // must hold at least 4 bytes.
        stringBuffer.append(bs4[0] & 0xff);
        stringBuffer.append(".");
        stringBuffer.append(bs4[1] & 0xff);
        stringBuffer.append(".");
        stringBuffer.append(bs4[2] & 0xff);
        stringBuffer.append(".");
        stringBuffer.append(bs4[3] & 0xff);

        return stringBuffer.toString();
    }
}
