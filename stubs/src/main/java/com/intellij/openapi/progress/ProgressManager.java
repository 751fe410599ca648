// Stand-in for the host API (com.intellij.openapi.progress.ProgressManager): only what the plug-in uses.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.util.concurrency.AppExecutorUtil;

import javax.swing.SwingUtilities;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Background tasks run on a pooled thread; modal ones too, while the caller waits for them. */
public class ProgressManager {
    private static final Logger LOG = Logger.getInstance(ProgressManager.class);
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        BackgroundableProcessIndicator indicator = new BackgroundableProcessIndicator(task);
        if (task instanceof Task.Backgroundable) {
            runProcessWithProgressAsynchronously((Task.Backgroundable) task, indicator);
        } else {
            waitFor(start(task, indicator));
        }
    }

    public <T, E extends Exception> T run(Task.WithResult<T, E> task) throws E {
        run((Task) task);
        return task.getResult();
    }

    public Future<?> runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        return start(task, indicator);
    }

    private static Future<?> start(Task task, ProgressIndicator indicator) {
        LOG.info("task started: " + task.getTitle());
        return AppExecutorUtil.getAppExecutorService().submit(() -> {
            try {
                task.run(indicator);
            } catch (ProcessCanceledException e) {
                indicator.cancel();
            } catch (RuntimeException | Error e) {
                // Failures are only logged here, whereas the real manager passes them to the
                // task's onThrowable.
                LOG.error("task failed: " + task.getTitle(), e);
            } finally {
                LOG.info("task ended: " + task.getTitle());
                // Only onCancel is called afterwards, whereas the real manager also calls
                // onSuccess or onThrowable and then onFinished on the Swing thread.
                if (indicator.isCanceled()) {
                    SwingUtilities.invokeLater(task::onCancel);
                }
            }
        });
    }

    /** On the Swing thread the events go on being handled while the task runs, as under a modal progress dialog. */
    private static void waitFor(Future<?> future) {
        if (EventQueue.isDispatchThread()) {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            AppExecutorUtil.getAppExecutorService().execute(() -> {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException ignored) {
                    // reported below
                } finally {
                    EventQueue.invokeLater(loop::exit);
                }
            });
            loop.enter();
        }
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.error(e.getCause());
        }
    }
}
