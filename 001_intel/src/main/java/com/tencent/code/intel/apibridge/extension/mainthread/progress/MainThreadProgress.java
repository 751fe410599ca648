/*
 * Drives IDE background progress bars for requests from the extension side, keyed by a handle
 * string. A start request opens an indeterminate task that loops until its indicator is cancelled,
 * and only then answers the start request. An end request answers at once and cancels the
 * indicator stored under the same handle, which in turn lets the pending start reply go out.
 * Report requests and unknown paths are answered with null immediately. Indicators live in a
 * concurrent map shared by all calls on this instance.
 */
package com.tencent.code.intel.apibridge.extension.mainthread.progress;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * 进度通知主线程代理
 *
 */
public class MainThreadProgress extends MainThreadBaseProxy {

    /**
     * These are compile-time constants (final fields with literal initializers), which is what
     * lets them appear as case labels in handleReq.
     */
    private final String PROGRESS_START = "$startProgress";
    private final String PROGRESS_REPORT = "$progressReport";
    private final String PROGRESS_END = "$progressEnd";

    // 按进度句柄保存进度条
    private final Map<String, ProgressIndicator> progressIndicators = new ConcurrentHashMap<>();

    @Override
    public void handleReq(Project project, String funcPath, List<Object> list, Consumer<Object> consumer) {
        switch (funcPath) {
            case PROGRESS_START:
                startProgress(project, list, consumer);
                break;
            case PROGRESS_END:
                endProgress(project, list, consumer);
                break;
            case PROGRESS_REPORT:
                // FIXME 根据具体进度信息，暂时不做实现
                consumer.accept(null);
                break;
            default:
                consumer.accept(null);
                break;
        }
    }

    /**
     * 开始进度通知
     *
     * @param list     参数列表
     * @param consumer 回调函数
     */
    public void startProgress(Project project, List<Object> list, Consumer<Object> consumer) {
        // 获取进度通知标题和可取消标志
        String title = ((JSONObject) list.get(1)).getString("title");
        // A missing cancellable key yields null, which the task constructor below turns into
        // false.
        Boolean cancellable = ((JSONObject) list.get(1)).getBoolean("cancellable");
        // Shared between run and onCancel so the consumer of the start request is answered at most
        // once, whichever path gets there first.
        final AtomicBoolean replied = new AtomicBoolean(false);
        Task.Backgroundable progressTask = new Task.Backgroundable(project, title, cancellable == null ? false : cancellable) {
            // 在此函数中实现进度任务的执行逻辑。
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // The task has no fraction to show; run keeps its worker thread looping until
                // endProgress, a replacing start, or the user cancels the indicator, and then
                // replies.
                indicator.setIndeterminate(true);

                // 等待任务被取消。
                while (!indicator.isCanceled()) {
                }
                if (replied.compareAndSet(false, true)) {
                    consumer.accept(null);
                }

            }

            // 在此函数中处理任务被取消的情况。
            @Override
            public void onCancel() {
                super.onCancel();
                // 回调函数返回为空。
                if (replied.compareAndSet(false, true)) {
                    consumer.accept(null);
                }
            }
        };

        // 为progressTask创建BackgroundableProcessIndicator对象。
        ProgressIndicator progressIndicator = new BackgroundableProcessIndicator(progressTask);
        // The handle is list element 0 turned into a string, so an integer 7 and the string "7"
        // share the key "7". Starting again under a handle already in use cancels the older bar,
        // which lets its task send its own pending reply.
        ProgressIndicator previous = progressIndicators.put(String.valueOf(list.get(0)), progressIndicator);
        if (previous != null) {
            previous.cancel();
        }

        // 将进度条任务作为异步任务运行。
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(
                progressTask,
                progressIndicator
        );
    }

    /**
     * 结束进度通知
     *
     * @param project  当前项目
     * @param list     参数列表
     * @param consumer 回调函数
     */
    private void endProgress(Project project, List<Object> list, Consumer<Object> consumer) {
        // 调用回调函数
        consumer.accept(null);
        // The reply to the end request goes out before the cancel. Removing before cancelling
        // means a later end for the same handle finds nothing and only replies null.
        ProgressIndicator progressIndicator = progressIndicators.remove(String.valueOf(list.get(0)));
        if (progressIndicator != null) {
            progressIndicator.cancel();
        }
    }
}
