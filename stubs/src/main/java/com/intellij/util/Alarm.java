// Stand-in for the host API (com.intellij.util.Alarm): only what the plug-in uses.
package com.intellij.util;

import com.intellij.util.concurrency.AppExecutorUtil;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Alarm {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Alarm timer");
        thread.setDaemon(true);
        return thread;
    });
    private final ThreadToUse threadToUse;
    private final List<Future<?>> requests = new ArrayList<>();

    public Alarm(ThreadToUse threadToUse) {
        this.threadToUse = threadToUse;
    }

    public void addRequest(Runnable request, int delayMillis) {
        synchronized (requests) {
            requests.removeIf(Future::isDone);
            requests.add(TIMER.schedule(() -> {
                if (threadToUse == ThreadToUse.SWING_THREAD) {
                    SwingUtilities.invokeLater(request);
                } else {
                    AppExecutorUtil.getAppExecutorService().execute(request);
                }
            }, delayMillis, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * This stub returns nothing, while the platform's Alarm.cancelAllRequests returns the number
     * of requests it cancelled.
     */
    public void cancelAllRequests() {
        synchronized (requests) {
            requests.forEach(f -> f.cancel(false));
            requests.clear();
        }
    }

    public enum ThreadToUse {
        SWING_THREAD,
        POOLED_THREAD
    }
}
