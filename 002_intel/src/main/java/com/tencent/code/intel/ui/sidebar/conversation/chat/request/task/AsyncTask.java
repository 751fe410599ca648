/*
 * Contract for a cancellable step that reports completion through its callback.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

public interface AsyncTask {
    /**
     * 执行任务
     *
     * @param onComplete 任务完成后的回调
     */
    void execute(Runnable onComplete);

    void cancel();
}
