// Stand-in for the printer maker's ESC/POS command builder, which no registry here serves: each
// add* call appends its ESC/POS bytes (text in GB2312), and getCommand hands them out.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    public enum ENABLE {
        OFF(0), ON(1);
        final byte value;
        ENABLE(int value) { this.value = (byte) value; }
    }

    /**
     * These enums hold only the values the app uses; the printer SDK's enums also have FONTB,
     * RIGHT and the other HRI positions.
     */
    public enum FONT {
        FONTA(0);
        final byte value;
        FONT(int value) { this.value = (byte) value; }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1);
        final byte value;
        JUSTIFICATION(int value) { this.value = (byte) value; }
    }

    public enum HRI_POSITION {
        BELOW(2);
        final byte value;
        HRI_POSITION(int value) { this.value = (byte) value; }
    }

    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add((byte) 0x1B, (byte) 0x40);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add((byte) 0x0A);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        add((byte) 0x1B, (byte) 0x64, n);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION just) {
        add((byte) 0x1B, (byte) 0x61, just.value);
    }

    /** ESC ! n: bit 0 font, 3 emphasized, 4 double height, 5 double width, 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight,
                                    ENABLE doubleWidth, ENABLE underline) {
        add((byte) 0x1B, (byte) 0x21, (byte) (font.value | emphasized.value << 3
                | doubleHeight.value << 4 | doubleWidth.value << 5 | underline.value << 7));
    }

    public void addText(String text) {
        add(text.getBytes(Charset.forName("GB2312")));
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add((byte) 0x1D, (byte) 0x48, position.value);
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add((byte) 0x1D, (byte) 0x68, height);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add((byte) 0x1D, (byte) 0x77, width);
    }

    /** Code set B data for addCODE128: "{B" before the content. */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** GS k 73 n d1...dn; the data starts with its code set ("{B", see genCodeB). */
    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(Charset.forName("US-ASCII"));
        add((byte) 0x1D, (byte) 0x6B, (byte) 73, (byte) bytes.length);
        add(bytes);
    }
}
