/*
 * Central place for running plugin work off and on the IDE UI thread. Single-threaded executors
 * keep RPC calls, LSP writes and chat progress updates each in strict submission order, while one
 * scheduled thread handles delayed and debounced work; other tasks go to IDE pooled threads or to
 * invokeLater. One lazily created instance holds all executors, and dispose shuts them down.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ThreadManager implements Disposable {
    private static volatile ThreadManager singleton;
    /**
     * One thread, so RPC calls run in the order dispatched and never overlap.
     */
    private final ExecutorService rpcExecutor = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        if (singleton == null) {
            synchronized (ThreadManager.class) {
                if (singleton == null) {
                    singleton = new ThreadManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Shared by executeOnceShortTime, executeDelay and runDelayUiThreadSave, so delayed tasks run
     * one at a time and a slow one holds back the rest.
     */
    private ScheduledExecutorService singleScheduleThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * Pending debounced task, replaced on each executeOnceShortTime call.
     */
    private ScheduledFuture<Object> singleScheduleThreadFuture;

    private ExecutorService lspSingleWriteExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService chatProgressSingleExecutor = Executors.newSingleThreadExecutor();

    public void dispatchOnRPCExecutor(Runnable runnable) {
        // ensure calls are on a single background thread in the order they are dispatched
        // ensure all exceptions are handled at the top level
        // so we don't interfere with calls executing later
        rpcExecutor.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                LogManager.warn(ThreadManager.class, "executing rpc " + t.toString());
            }
        });
    }

    /**
     * execute at once time and old run will be hit cancel
     */
    public void executeOnceShortTime(final int delayMil, Callable<Object> callable) {
        if (singleScheduleThreadFuture != null) {
            // cancel(true) drops a task still waiting and interrupts one already running, so with
            // a 300 ms delay, calls at 0 ms and 100 ms run only the second, at 400 ms.
            singleScheduleThreadFuture.cancel(true);
        }
        singleScheduleThreadFuture = singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    /**
     * execute after the delay has passed
     */
    public ScheduledFuture<Object> executeDelay(final int delayMil, Callable<Object> callable) {
        return singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    public void executeLspWrite(Runnable runnable) {
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.execute(runnable);
        }
    }

    public void executeChatProgress(Runnable runnable) {
        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.execute(runnable);
        }
    }

    public void runUiThread(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    public static <T> void runTaskOnUIThread(Supplier<T> task, Consumer<T> complete) {
        // run task on ui thread and complete on a pooled thread
        ThreadManager.getInstance().runUiThread(() -> {
            // The supplier runs on the UI thread and its result is then handed to complete on a
            // pooled thread, so complete runs off the UI thread.
            T val = task.get();
            ThreadManager.getInstance().runThread(() -> {
                complete.accept(val);
            });
        });
    }

    public void runUiThreadSave(Runnable runnable) {
        try {
            // Already on the UI thread, the runnable runs inline; otherwise it is queued with
            // invokeLater, and only exceptions thrown before this method returns are caught and
            // logged here.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                runnable.run();
            } else {
                runUiThread(runnable);
            }
        } catch (Exception ex) {
            LogManager.info(ThreadManager.class, "runUiThreadSave:" + ex);
        }
    }

    public void runDelayUiThreadSave(final int delayMil, Runnable runnable) {
        executeDelay(delayMil, () -> {
            // The wait happens on the scheduler thread, and only then does the work hop to the UI
            // thread.
            runUiThreadSave(runnable);
            return null;
        });
    }

    public void runThread(Runnable runnable) {
        ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }

    public <T> Future<T> runThread(Callable<T> runnable) {
        return ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }

    @Override
    public void dispose() {
        // shutdown lets queued tasks finish but rejects new ones, so submissions after dispose
        // throw RejectedExecutionException.
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.shutdown();
        }
        if (singleScheduleThread != null) {
            singleScheduleThread.shutdown();
        }
        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.shutdown();
        }
        rpcExecutor.shutdown();
    }
}
