/*
 * Formats receipt text for a printer whose lines hold a fixed number of GB2312 bytes, so width is
 * counted in bytes: one for ASCII and two for a Chinese character. The static LINE_BYTE_SIZE is
 * shared state. Each public formatter resets it (to 32, or 16 in printTwoData's big-line mode),
 * and appendWrapped reads it, so its value comes from the last formatter called. printTwoData puts
 * two texts at the ends of a line and cuts and wraps the left one when they do not fit.
 * printThreeData lays three texts out in columns through wrapLines.
 */
package com.jalridor.pos_terminal.common;

import android.hardware.usb.UsbDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class PrintUtils {
    private static final int spaceBlackCount = 2;
    /**
     * 每行可打印的字节数
     */
    private static int LINE_BYTE_SIZE = 32;

    public static String printTwoData(String left, String right) {
        return printTwoData(left, right, false);
    }


    public static boolean checkUsbDevicePidVid(UsbDevice dev) {
        int pid = dev.getProductId();
        int vid = dev.getVendorId();

        // Accepts a device only when its vendor and product id pair is one of this fixed list; any
        // other device returns false.
        if ((vid == 34918 && pid == 256) || (vid == 1137 && pid == 85)
                || (vid == 6790 && pid == 30084)
                || (vid == 26728 && pid == 256)
                || (vid == 26728 && pid == 512)
                || (vid == 26728 && pid == 256)
                || (vid == 26728 && pid == 768)
                || (vid == 26728 && pid == 1024)
                || (vid == 26728 && pid == 1280)
                || (vid == 26728 && pid == 1536)) {
            return true;
        }
        return false;
    }


    public static String getDividerStr() {
        // Resets the shared width, so the divider is 32 dashes, one full normal line.
        LINE_BYTE_SIZE = 32;
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0; i < LINE_BYTE_SIZE; i++) {
            sbStr.append("-");
        }
        return sbStr.toString();
    }


    /**
     * Left-aligns left and right-aligns right on one line; for example, "Tea" (3) and "5.00" (4) at
     * width 32 are separated by 25 spaces.
     */
    public static String printTwoData(String left, String right, boolean bigLine) {
        if (bigLine) {
            // 每行16字节
            LINE_BYTE_SIZE = 16;
        } else {
            // 每行32字节
            LINE_BYTE_SIZE = 32;

        }
        StringBuilder sbStr = new StringBuilder();
        int leftLen = getBytesLength(left);
        int rightLen = getBytesLength(right);
        // Zero also takes the cutting branch, where the two texts fill the line exactly with no
        // gap between them.
        int spaceLen = LINE_BYTE_SIZE - (leftLen + rightLen);
        if (spaceLen <= 0) {
            int tempLen = 0;
            int fitCount = 0;
            // When the two texts do not fit, left is cut to leave room for right plus two spaces;
            // for example, at 32 with a right of 4 bytes, 26 bytes remain. At least 2 bytes (one
            // character) remain, so a long right cannot stop the wrapping.
            int strMax = Math.max(LINE_BYTE_SIZE - rightLen - spaceBlackCount, 2);
            for (int i = 0; i < left.length(); i++) {
                String charStr = left.substring(i, i + 1);
                int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
                // Takes whole characters while their byte total stays within strMax, so a two-byte
                // character is never split.
                if (tempLen + tpLen <= strMax) {
                    tempLen += tpLen;
                    fitCount++;
                } else {
                    break;
                }
            }
            sbStr.append(left.substring(0, fitCount));
            for (int i = 0; i < spaceBlackCount; i++) {//  添加指定中间空格
                sbStr.append(" ");
            }
            // The bytes placed before right: the cut left text plus the two gap spaces.
            int stringLength = sbStr.toString().getBytes(Charset.forName("GB2312")).length;
            sbStr.append(right);
            String strLeft = left.substring(fitCount, left.length());
            // Worked case at 32 bytes: right "12.50" (5) and a 40-character ASCII left give strMax
            // 25. The line is 25 + 2 + 5 = 32 bytes and stringLength is 27. The 15-byte tail is
            // within 27, so it follows right directly. A longer tail goes to appendWrapped in
            // strMax-sized pieces.
            if (strLeft.getBytes(Charset.forName("GB2312")).length <= stringLength) {
                sbStr.append(strLeft);
            } else {
                return appendWrapped(sbStr, strLeft, strMax);
            }

        } else {
            sbStr.append(left);
            for (int i = 0; i < spaceLen; i++) {
                sbStr.append(" ");
            }
            sbStr.append(right);
            return sbStr.toString();
        }
        return sbStr.toString();
    }

    private static String appendWrapped(StringBuilder sbStr, String strAppend, int strMax) {
        int tempLen = 0;
        int fitCount = 0;
        for (int i = 0; i < strAppend.length(); i++) {
            String charStr = strAppend.substring(i, i + 1);
            int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
            if (tempLen + tpLen <= strMax) {
                tempLen += tpLen;
                fitCount++;
            } else {
                break;
            }
        }
        sbStr.append(strAppend.substring(0, fitCount));
        // Pads each piece with LINE_BYTE_SIZE - strMax spaces. That is right's width plus the two
        // gap spaces, unless strMax was raised to its minimum of 2. With width 32 and strMax 25, a
        // full piece plus padding is 25 + 7 = 32 bytes.
        for (int i = 0; i < LINE_BYTE_SIZE - strMax; i++) {
            sbStr.append(" ");
        }
        strAppend = strAppend.substring(fitCount, strAppend.length());
        if (strAppend.getBytes(Charset.forName("GB2312")).length <= strMax) {
            sbStr.append(strAppend);
        } else {
            // The return value is not needed, since the call appends into the same builder. The
            // recursion stops once the rest fits within strMax.
            appendWrapped(sbStr, strAppend, strMax);
        }
        return sbStr.toString();
    }


    public static String printThreeData(String left, String middle, String right) {
        // Resets the shared width. The columns and gaps, 10 + 2 + 9 + 2 + 9, add up to the 32-byte
        // line.
        LINE_BYTE_SIZE = 32;
        //第一列10个字节，第二列9个字节，第三列9个字节，
        ArrayList<String> stringList1 = new ArrayList<>();
        ArrayList<String> stringList2 = new ArrayList<>();
        ArrayList<String> stringList3 = new ArrayList<>();
        // For example, left "Chicken rice set" (16 bytes) wraps into "Chicken ri" and "ce set
        // ". With a one-line middle and right, the second row is that piece, two spaces, nine
        // spaces, two spaces and nine spaces.
        stringList1 = wrapLines(stringList1, left, 10);
        stringList2 = wrapLines(stringList2, middle, 9);
        stringList3 = wrapLines(stringList3, right, 9);
        int mCount = 0;
        if (stringList1.size() > stringList2.size()) {
            mCount = stringList1.size();
        } else {
            mCount = stringList2.size();
        }
        if (mCount <= stringList3.size()) {
            mCount = stringList3.size();
        }
        StringBuffer sbString;
        sbString = new StringBuffer();

        // Rows are joined with no line separators. wrapLines pads every piece to its column width
        // and missing rows become spaces, so each row is exactly 32 bytes.
        for (int i = 0; i < mCount; i++) {
            if (i < stringList1.size()) {
                sbString.append(stringList1.get(i));
            } else {
                for (int j = 0; j < 10; j++) {
                    sbString.append(" ");
                }
            }
            for (int j = 0; j < 2; j++) {
                sbString.append(" ");
            }
            if (i < stringList2.size()) {
                sbString.append(stringList2.get(i));
            } else {
                for (int j = 0; j < 9; j++) {
                    sbString.append(" ");
                }
            }
            for (int j = 0; j < 2; j++) {
                sbString.append(" ");
            }
            if (i < stringList3.size()) {
                sbString.append(stringList3.get(i));
            } else {
                for (int j = 0; j < 9; j++) {
                    sbString.append(" ");
                }
            }
        }
        return sbString.toString();
    }

    /**
     * Splits text into lines padded to exactly width bytes; a two-byte character that would
     * overflow moves to the next line, leaving that line one byte short before padding.
     */
    private static ArrayList<String> wrapLines(ArrayList<String> lines, String text, int width) {
        int tempLen = 0;
        StringBuilder sbString;
        sbString = new StringBuilder();
        int length = getBytesLength(text);
        // A text of exactly width bytes stays one unpadded line. An empty text becomes one line of
        // width spaces, so each column has at least one row.
        if (length == width) {
            sbString.append(text);
            lines.add(sbString.toString());
        } else if (length >= width) {
            int fitCount = 0;
            for (int i = 0; i < text.length(); i++) {
                String charStr = text.substring(i, i + 1);
                int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
                if (tempLen + tpLen <= width) {
                    tempLen += tpLen;
                    fitCount++;
                } else {
                    break;
                }
            }
            String string = text.substring(0, fitCount);
            sbString.append(string);
            length = getBytesLength(string);
            if (length < width) {
                for (int i = 0; i < width - length; i++) {//  添加指定中间空格
                    sbString.append(" ");
                }
            }
            lines.add(sbString.toString());
            // The tail is non-empty because the text was longer than width. The recursion adds its
            // lines to the same list that is returned.
            text = text.substring(fitCount, text.length());
            wrapLines(lines, text, width);
        } else {
            sbString.append(text);
            for (int i = 0; i < width - length; i++) {
                sbString.append(" ");
            }
            lines.add(sbString.toString());
        }
        return lines;
    }

    private static int getBytesLength(String str) {
        return str.getBytes(Charset.forName("GB2312")).length;
    }
}
