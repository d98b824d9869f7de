package com.jalridor.pos_terminal.print;

import com.jalridor.pos_terminal.common.PrintUtils;

import org.junit.Test;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;

/** Receipt columns in GB2312 bytes: 32 a line, 16 for the double-size total. */
public class PrintUtilsTest {

    @Test
    public void columnsKeepTheirByteWidths() {
        // In GB2312 each Chinese character and ￥ take 2 bytes: 4 + 21 + 7 = 32. The total line
        // fills 16: 4 + 5 + 7.
        assertEquals("小计" + spaces(21) + "￥12.50", PrintUtils.printTwoData("小计", "￥12.50"));
        assertEquals("总计" + spaces(5) + "￥12.50", PrintUtils.printTwoData("总计", "￥12.50", true));
        // a total of 14 bytes leaves the name one character a line
        assertEquals("合  ￥123456789.00计" + spaces(14) + "金" + spaces(14) + "额",
                PrintUtils.printTwoData("合计金额", "￥123456789.00", true));
        // The double-size total must not shrink the divider printed after it.
        assertEquals(repeat('-', 32), PrintUtils.getDividerStr());

        assertEquals("奶茶" + spaces(6) + "  2 杯" + spaces(5) + "  ￥12.50  ",
                PrintUtils.printThreeData("奶茶", "2 杯", "￥12.50"));
        // The 16-byte name wraps, giving two 32-byte lines: 10 + 6 + 5 + 8 + 3, then 6 + 26.
        String wrapped = PrintUtils.printThreeData("珍珠奶茶大杯加冰", "1 杯", "￥9.00");
        assertEquals(64, wrapped.getBytes(Charset.forName("GB2312")).length);
        assertEquals("珍珠奶茶大  1 杯" + spaces(5) + "  ￥9.00" + spaces(3) + "杯加冰" + spaces(26),
                wrapped);
    }

    private static String spaces(int n) {
        return repeat(' ', n);
    }

    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }
}
