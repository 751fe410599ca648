/*
 * Keeps one application-wide set of background executors, with helpers to run work on the IDE UI
 * thread or on pooled threads. A single-thread scheduler serves both the debounced
 * executeOnceShortTime and plain delays, so delayed tasks run one at a time. LSP writes and chat
 * progress each get their own single-thread executor, which keeps each stream in submission order.
 * dispose shuts all three down, after which the executors reject new tasks.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadManager implements Disposable {

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile ThreadManager singleton;
    private ScheduledExecutorService singleScheduleThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * Tracks only the latest task from executeOnceShortTime, so it can be cancelled by the next
     * call.
     */
    private ScheduledFuture<Object> singleScheduleThreadFuture;
    private ExecutorService lspSingleWriteExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService chatProgressSingleExecutor = Executors.newSingleThreadExecutor();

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
     * Debounce: cancels the previous task from this method (interrupting it if it is running) and
     * schedules the new one, so of rapid calls only the last runs. Tasks from executeDelay are not
     * tracked or cancelled.
     */
    public void executeOnceShortTime(int delayMil, Callable<Object> callable) {
        if (singleScheduleThreadFuture != null) {
            singleScheduleThreadFuture.cancel(true);
        }
        singleScheduleThreadFuture = singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<Object> executeDelay(int delayMil, Callable<Object> callable) {
        return singleScheduleThread.schedule(callable, delayMil, TimeUnit.MILLISECONDS);
    }

    /**
     * 执行lsp写入(发送)
     */
    public void executeLspWrite(Runnable runnable) {
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.execute(runnable);
        }
    }

    /**
     * 执行对话连续进度
     */
    public void executeChatProgress(Runnable runnable) {
        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.execute(runnable);
        }
    }

    /**
     * 运行Ui操作
     */
    public void runUiThread(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    /**
     * 安全运行Ui操作
     */
    public void runUiThreadSave(Runnable runnable) {
        try {
            // Runs inline when already on the dispatch thread, otherwise queues with invokeLater;
            // only exceptions thrown synchronously here, including from the inline run, are caught
            // and logged at info level.
            if (ApplicationManager.getApplication().isDispatchThread()) {
                runnable.run();
            } else {
                runUiThread(runnable);
            }
        } catch (Exception e) {
            LogManager.info(ThreadManager.class, "runUiThreadSave:" + e);
        }
    }

    /**
     * 延迟后安全运行Ui操作
     */
    public void runDelayUiThreadSave(int delayMil, Runnable runnable) {
        // The delay runs on the shared scheduler, so it can wait behind a task still running there
        // before hopping to the UI thread.
        executeDelay(delayMil, () -> {
            runUiThreadSave(runnable);
            return null;
        });
    }

    /**
     * 运行非Ui操作
     */
    public void runThread(Runnable runnable) {
        ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }

    @Override
    public void dispose() {
        if (lspSingleWriteExecutor != null) {
            lspSingleWriteExecutor.shutdown();
        }
        if (singleScheduleThread != null) {
            singleScheduleThread.shutdown();
        }
        if (chatProgressSingleExecutor != null) {
            chatProgressSingleExecutor.shutdown();
        }
    }
}
