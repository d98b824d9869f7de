package com.jalridor.pos_terminal.common;

import android.hardware.usb.UsbDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Formats receipt text into fixed byte-width columns, measuring width in GB2312 bytes (one per
 * ASCII character, two per Chinese character).
 */
public class PrintUtils {
    private static final int spaceBlackCount = 2;
    /**
     * 每行可打印的字节数
     */
    private static int LINE_BYTE_SIZE = 32;

    public static String printTwoData(String str1, String str2) {
        return printTwoData(str1, str2, false);
    }


    /**
     * Returns true only for the listed vendor/product id pairs.
     */
    public static boolean checkUsbDevicePidVid(UsbDevice dev) {
        int pid = dev.getProductId();
        int vid = dev.getVendorId();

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
        LINE_BYTE_SIZE = 32;
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0; i < LINE_BYTE_SIZE; i++) {
            sbStr.append("-");
        }
        return sbStr.toString();
    }


    /**
     * Left-aligns str1 and right-aligns str2 on one line; for example, "Tea" (3) and "5.00" (4) at
     * width 32 are separated by 25 spaces.
     */
    public static String printTwoData(String str1, String str2, boolean bigLine) {
        if (bigLine) {
            // 每行16字节
            LINE_BYTE_SIZE = 16;
        } else {
            // 每行32字节
            LINE_BYTE_SIZE = 32;

        }
        StringBuilder sbStr = new StringBuilder();
        int str1Len = getBytesLength(str1);
        int str2Len = getBytesLength(str2);
        int str3Len = LINE_BYTE_SIZE - (str1Len + str2Len);
        if (str3Len <= 0) {
            int tempLen = 0;
            int str1TempLen = 0;
            // When the two texts do not fit, str1 is cut to leave room for str2 plus two spaces;
            // for example, at 32 with str2 of 4 bytes, 26 bytes remain. At least 2 bytes (one
            // character) remain, so a long str2 cannot stop the wrapping.
            int strMax = Math.max(LINE_BYTE_SIZE - str2Len - spaceBlackCount, 2);
            for (int i = 0; i < str1.length(); i++) {
                String charStr = str1.substring(i, i + 1);
                int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
                if (tempLen + tpLen <= strMax) {
                    tempLen += tpLen;
                    str1TempLen++;
                } else {
                    break;
                }
            }
            sbStr.append(str1.substring(0, str1TempLen));
            for (int i = 0; i < spaceBlackCount; i++) {//  添加指定中间空格
                sbStr.append(" ");
            }
            int stringLength = sbStr.toString().getBytes(Charset.forName("GB2312")).length;
            sbStr.append(str2);
            String strLeft = str1.substring(str1TempLen, str1.length());
            // The overflow is compared against the first line's prefix length rather than strMax
            // before being appended unwrapped.
            if (strLeft.getBytes(Charset.forName("GB2312")).length <= stringLength) {
                sbStr.append(strLeft);
            } else {
                return appendWrapped(sbStr, strLeft, strMax);
            }

        } else {
            sbStr.append(str1);
            for (int i = 0; i < str3Len; i++) {
                sbStr.append(" ");
            }
            sbStr.append(str2);
            return sbStr.toString();
        }
        return sbStr.toString();
    }

    /**
     * Recursively appends strAppend in chunks of at most strMax bytes, each followed by padding of
     * LINE_BYTE_SIZE minus strMax spaces.
     */
    private static String appendWrapped(StringBuilder sbStr, String strAppend, int strMax) {
        int tempLen = 0;
        int str1TempLen = 0;
        for (int i = 0; i < strAppend.length(); i++) {
            String charStr = strAppend.substring(i, i + 1);
            int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
            if (tempLen + tpLen <= strMax) {
                tempLen += tpLen;
                str1TempLen++;
            } else {
                break;
            }
        }
        sbStr.append(strAppend.substring(0, str1TempLen));
        for (int i = 0; i < LINE_BYTE_SIZE - strMax; i++) {
            sbStr.append(" ");
        }
        strAppend = strAppend.substring(str1TempLen, strAppend.length());
        if (strAppend.getBytes(Charset.forName("GB2312")).length <= strMax) {
            sbStr.append(strAppend);
        } else {
            appendWrapped(sbStr, strAppend, strMax);
        }
        return sbStr.toString();
    }


    /**
     * Three columns of 10, 9 and 9 bytes with two-space gaps fill 32 bytes per row; a shorter
     * column is blank-padded.
     */
    public static String printThreeData(String str1, String str2, String str3) {
        LINE_BYTE_SIZE = 32;
        //第一列10个字节，第二列9个字节，第三列9个字节，
        ArrayList<String> stringList1 = new ArrayList<>();
        ArrayList<String> stringList2 = new ArrayList<>();
        ArrayList<String> stringList3 = new ArrayList<>();
        stringList1 = wrapLines(stringList1, str1, 10);
        stringList2 = wrapLines(stringList2, str2, 9);
        stringList3 = wrapLines(stringList3, str3, 9);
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
     * Splits str1 into lines padded to exactly str1Size bytes; a two-byte character that would
     * overflow moves to the next line, leaving that line one byte short before padding.
     */
    private static ArrayList<String> wrapLines(ArrayList<String> mList, String str1, int str1Size) {
        int tempLen = 0;
        StringBuilder sbString;
        sbString = new StringBuilder();
        int length = getBytesLength(str1);
        // An exact-width string or an empty remainder still adds one line, so an empty input
        // yields one all-space line.
        if (length == str1Size) {
            sbString.append(str1);
            mList.add(sbString.toString());
        } else if (length >= str1Size) {
            int str1TempLen = 0;
            for (int i = 0; i < str1.length(); i++) {
                String charStr = str1.substring(i, i + 1);
                int tpLen = charStr.getBytes(Charset.forName("GB2312")).length;
                if (tempLen + tpLen <= str1Size) {
                    tempLen += tpLen;
                    str1TempLen++;
                } else {
                    break;
                }
            }
            String string = str1.substring(0, str1TempLen);
            sbString.append(string);
            length = getBytesLength(string);
            if (length < str1Size) {
                for (int i = 0; i < str1Size - length; i++) {//  添加指定中间空格
                    sbString.append(" ");
                }
            }
            mList.add(sbString.toString());
            str1 = str1.substring(str1TempLen, str1.length());
            wrapLines(mList, str1, str1Size);
        } else {
            sbString.append(str1);
            for (int i = 0; i < str1Size - length; i++) {
                sbString.append(" ");
            }
            mList.add(sbString.toString());
        }
        return mList;
    }

    private static int getBytesLength(String str) {
        return str.getBytes(Charset.forName("GB2312")).length;
    }
}
