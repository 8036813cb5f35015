/*
 * Builds and checks the framing of device packets. It computes a CRC-16 over a byte array and
 * renders it as a four-digit hex string. It checks that a received packet starts with 0xCF and
 * ends with a matching CRC. It also converts between bytes, ints, hex strings and ASCII text.
 * CheckCRC relies on Crc16Cal, CrcIntToHexString and StrLen all producing the same zero-padded
 * lowercase form, so both sides of its comparison have the same shape.
 */
package com.example.cfblelibrary;

public class Util {

    //CRC16计算（初值0xFFFF，多项式0x8408）
    public static String Crc16Cal(byte[] data) {
        // The register starts at 0xFFFF and is not inverted at the end, so an empty array yields
        // "ffff".
        int crc_temp = 0xffff;
        for (int i = 0; i < data.length; i++) {
            // Signed bytes are lifted to 0..255 so that a negative byte does not set the
            // register's high bits through sign extension.
            crc_temp ^= (data[i] < 0 ? data[i] + 0x100 : data[i]);
            for (int j = 0; j < 8; j++) {
                if ((crc_temp & 0x0001) != 0) {
                    // Bits are taken low bit first, hence the right shift with the bit-reversed
                    // polynomial.
                    crc_temp = (crc_temp >> 1) ^ 0x8408;
                } else {
                    crc_temp = (crc_temp >> 1);
                }
            }
        }
        return CrcIntToHexString(crc_temp);
    }

    //转换为16进制字符串
    public static String CrcIntToHexString(int crc_int) {
        // Integer.toHexString yields lowercase digits, so callers compare with equalsIgnoreCase.
        // Left-pads to 4 digits, e.g. 0xABC becomes "0abc".
        return StrLen(Integer.toHexString(crc_int), 4);
    }

    /**
     * 校验CRC
     *
     * @param packet 数据包
     * @return 是否成功
     */
    public static boolean CheckCRC(byte[] packet) {
        try {
            if (packet[0] != (byte) 0xCF) {
                return false;
            }

            // The last two bytes hold the CRC high byte first, e.g. 0x12,0x34 gives "1234"; the
            // 0xCF header is inside the summed range.
            String crc = CrcIntToHexString((packet[packet.length - 2] & 0xFF) << 8 | (packet[packet.length - 1] & 0xFF));
            byte[] temp = new byte[packet.length - 2];
            System.arraycopy(packet, 0, temp, 0, temp.length);

            if (!Crc16Cal(temp).equalsIgnoreCase(crc)) {
                return false;
            }
        } catch (Exception e) {
            // A null, empty or one-byte packet throws on indexing and is reported as a failed
            // check.
            return false;
        }
        return true;
    }

    /**
     *字符串转换为十六进制字符串
     *
     * @param str String
     * @return String
     */
    public static String StrToHexStr(String str){

        StringBuilder sb = new StringBuilder();
        for (int i=0; i < str.length(); i++) {
            // Each char is written as its code in hex, e.g. "AB" becomes "4142".
            sb.append(Integer.toHexString(str.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * 字节转换为ASCll
     *
     * @param b byte[]
     * @return String
     */
    public static String ByteToAcsii(byte[] b){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++)
        {
            // ByteToInt keeps bytes 128..255 from turning into negative chars.
            sb.append((char)ByteToInt(b[i]));
        }
        return sb.toString();
    }

    /**
     * int to bytes
     *
     * @param s int
     * @return byte[]
     */
    public static byte[] IntToBytes(int s)
    {
        byte[] targets = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            int offset = (targets.length - 1 - i) * 8;
            // Most significant byte first, e.g. 0x01020304 gives {1,2,3,4}.
            targets[i] = (byte)((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * 字符串长度处理
     *
     * @param str 处理的字符串
     * @param len 补齐后长度
     * @return 处理后字符串
     */
    public static String StrLen(String str, int len)
    {
        while (str.length() < len)
        {
            str = "0" + str;
        }
        return str;
    }

    /**
     * bytes转16进制字符串
     * @param src 字节数组
     * @param offset 起始下标
     * @param length 结束下标（不含）
     * @return 转换后的字符串
     */
    public static String BytesToHexString(byte[] src,int offset,int length){
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            // Null or empty input gives null, not an empty string.
            if (src == null || src.length <= 0) {
                return null;
            }
            // The length parameter is an exclusive end index, so (src, 2, 4) encodes src[2] and
            // src[3]; an index past the array is caught and gives null.
            for (int i = offset; i < length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() == 1) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString().toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 十六进制字符串转换成字节数组
     * @return 字节数组
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Two characters per byte, e.g. "0A1F" gives {0x0A, 0x1F}; an odd length throws on the
        // last pair.
        byte[] b = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return b;
    }

    /**
     * 字节（-128～127）转换成整数（0～255）
     *
     * @param b 字节
     * @return 0~255
     */
    public static int ByteToInt(byte b) {
        if (b < 0) {
            // Same as b & 0xFF, e.g. -1 keeps 0x7F and adds 128, giving 255.
            return (b & 0x7F) + 128;
        }
        return b;
    }

}
