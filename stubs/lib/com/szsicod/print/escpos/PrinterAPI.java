// Stand-in for the built-in receipt printer SDK, which no registry here serves. The printer is
// present only when the system property pos.builtin.printer names a file: then connect answers 0
// and every printed string is appended to that file as it is, each setting, barcode, feed and cut
// as a "[...]" line, in order, so a receipt can be read. Without the property connect answers -1.
package com.szsicod.print.escpos;

import com.szsicod.print.io.USBAPI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PrinterAPI {

    public static final String PROPERTY_FILE = "pos.builtin.printer";

    private static final PrinterAPI instance = new PrinterAPI();

    private String file;

    public static PrinterAPI getInstance() {
        return instance;
    }

    public int connect(USBAPI port) {
        file = System.getProperty(PROPERTY_FILE);
        return file == null ? -1 : 0;
    }

    public boolean isConnect() {
        return file != null;
    }

    public void disconnect() {
        file = null;
    }

    public void setAlignMode(int mode) throws IOException {
        write("[align " + mode + "]\n");
    }

    public void setCharSize(int width, int height) throws IOException {
        write("[size " + width + " " + height + "]\n");
    }

    public void printString(String text) throws IOException {
        write(text);
    }

    public void setBarCodeHeight(int height) throws IOException {
        write("[barcode height " + height + "]\n");
    }

    public void setBarCodeWidth(int width) throws IOException {
        write("[barcode width " + width + "]\n");
    }

    public void printCode128(String code) throws IOException {
        write("[code128 " + code + "]\n");
    }

    public void printFeed() throws IOException {
        write("[feed]\n");
    }

    public void printAndFeedLine(int lines) throws IOException {
        write("[feed " + lines + "]\n");
    }

    public void cutPaper(int mode, int distance) throws IOException {
        write("[cut " + mode + " " + distance + "]\n");
    }

    private synchronized void write(String s) throws IOException {
        if (file == null) {
            throw new IOException("printer not connected");
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
