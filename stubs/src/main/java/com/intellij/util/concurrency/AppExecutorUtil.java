// Stand-in for the host API (com.intellij.util.concurrency.AppExecutorUtil): only what the plug-in uses.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutorUtil {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApplicationImpl pooled thread " + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getAppExecutorService() {
        // The platform's global pool refuses shutdown calls, but this shared pool can be shut down
        // by any caller.
        return POOL;
    }
}
