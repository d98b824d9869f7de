// Stand-in for the crash-catching helper library, which no registry here serves: writes each
// uncaught exception's stack trace to a .log file in CommonFileds.crashInfoLogPath, then hands the
// crash on to the handler that was installed before.
package com.nrs.utils.tools;

import android.content.Context;

import com.jalridor.pos_terminal.common.CommonFileds;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A second init keeps the first one's previous handler rather than chaining to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(CommonFileds.crashInfoLogPath);
        dir.mkdirs();
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            ex.printStackTrace(writer);
        } catch (Exception ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
