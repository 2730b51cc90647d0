/*
 * Builds a NetworkCenter request text from fixed header lines, the protocol code, the current
 * local time and the content wrapped in body tags. The Content-Length header is filled in last,
 * once the total size is known.
 */
package com.ixdevia.iwan2.common.api.net;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * NetworkCenter请求格式转换工具类
 *
 */
public class NcFormatUtil {

    private static final String KEY_LENGTH = "Content-Length: ";

    private static final int LEN_LENGTH = 8;

    /**
     * Filled with eight zeros by the static block and used as the DecimalFormat pattern that
     * zero-pads the length.
     */
    private static StringBuffer PATTERN = new StringBuffer(LEN_LENGTH);

    static {
        for (int i = 0; i < LEN_LENGTH; i++) {
            PATTERN.append(0);
        }
    }

    /**
     * 根据协议代码和业务内容拼装成NetworkCenter的请求格式
     *
     * @param proCode 协议代码
     * @param content 请求的业务内容
     */
    public static String format(String proCode, String content) {
        Calendar calendar = Calendar.getInstance();

        StringBuffer sb = new StringBuffer();
        sb.append(KEY_LENGTH).append("\n");
        sb.append("x-extern-ver: V1.0").append("\n");
        sb.append("x-extern-devid: android-device").append("\n");
        sb.append("x-extern-data-code: ").append(proCode).append("\n");
        sb.append("x-extern-error-code: 000").append("\n");
        sb.append("x-extern-next-code: 000").append("\n");
        sb.append("x-up-calling-line-id: (null)").append("\n");
        // One is added to the month because Calendar counts months from 0, and no field is
        // zero-padded, so 9:05:03 on 7 March prints as "3-7 9:5:3".
        sb.append("x-extern-data-time: ")
                .append(calendar.get(Calendar.YEAR)).append("-")
                .append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DATE)).append(" ")
                .append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(calendar.get(Calendar.MINUTE)).append(":")
                .append(calendar.get(Calendar.SECOND)).append("\n");
        sb.append("\n");
        sb.append("<body>");
        sb.append(content);
        sb.append("</body>");

        DecimalFormat format = new DecimalFormat(PATTERN.toString());
        // The eight digits still to be inserted count toward the total, so a 250-character message
        // becomes 258, formatted as "00000258".
        String len = format.format(sb.length() + LEN_LENGTH);

        // The digits go right after the "Content-Length: " key and before its newline.
        sb.insert(sb.indexOf(KEY_LENGTH) + KEY_LENGTH.length(), len);

        return sb.toString();
    }
}
