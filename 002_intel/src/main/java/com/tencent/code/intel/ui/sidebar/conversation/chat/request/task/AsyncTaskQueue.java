/*
 * Runs AsyncTask steps one after another and starts each one only when the previous task invokes
 * its completion callback; after the last task, it runs a final callback. The task list, the
 * current index and the stop flag are shared by start, the callbacks and stop. stop cancels
 * whichever task is current and empties the queue.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskQueue {

    private final List<AsyncTask> tasks = new ArrayList<>();
    private int currentTaskIndex = 0;
    private boolean isStopped = false;

    /**
     * 添加任务到队列
     */
    public void addTask(AsyncTask task) {
        tasks.add(task);
    }

    public int size() {
        return tasks.size();
    }

    /**
     * 开始执行任务队列
     *
     * @param onAllTasksComplete 所有任务完成后的回调
     */
    public void start(Runnable onAllTasksComplete) {
        // An empty queue completes at once and leaves the stop flag unchanged.
        if (tasks.isEmpty()) {
            if (onAllTasksComplete != null) {
                onAllTasksComplete.run();
            }
            return;
        }
        isStopped = false;
        executeNextTask(onAllTasksComplete);
    }

    /**
     * 递归执行下一个任务
     */
    private void executeNextTask(Runnable onAllTasksComplete) {
        if (isStopped) {
            return;
        }
        if (currentTaskIndex >= tasks.size()) {
            if (onAllTasksComplete != null) {
                onAllTasksComplete.run();
            }
            return;
        }

        AsyncTask currentTask = tasks.get(currentTaskIndex);
        // If a task calls its callback synchronously, the next task starts on the same call stack.
        currentTask.execute(() -> {
            // 当前任务完成后，移动到下一个任务
            currentTaskIndex++;
            executeNextTask(onAllTasksComplete);
        });
    }

    public void stop() {
        isStopped = true;
        if (currentTaskIndex < tasks.size()) {
            AsyncTask currentTask = tasks.get(currentTaskIndex);
            currentTask.cancel();
        }
        tasks.clear();
        // The index goes back to zero only here, so without stop a later start resumes where the
        // previous run ended.
        currentTaskIndex = 0;
    }
}
