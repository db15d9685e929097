package com.evsanex.neekindvr.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadPoolUtil {
    /**
     * Runs submitted tasks on three fixed threads. Extra tasks wait in an unbounded queue, and the
     * pool is never shut down.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
