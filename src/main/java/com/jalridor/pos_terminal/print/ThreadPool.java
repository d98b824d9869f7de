package com.jalridor.pos_terminal.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for the printer jobs, so receipts and drawer pulses go out in order.
 */
public class ThreadPool {

    private static ThreadPool instance;

    /**
     * One thread runs jobs one at a time in submission order. A slow bulk transfer holds up every
     * later job.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created on first use and shared by all callers for the life of the process.
     */
    public static synchronized ThreadPool getInstantiation() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
