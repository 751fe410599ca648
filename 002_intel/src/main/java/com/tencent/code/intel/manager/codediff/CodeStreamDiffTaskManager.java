/*
 * Runs streaming diff tasks and tracks the latest registered task per editor, plus the last task
 * passed to run. Both run paths skip a task that reports itself cancelled; otherwise they compute
 * and then show its diff. Only run registers the task so getTask can find it, and delTask drops
 * that entry.
 */
package com.tencent.code.intel.manager.codediff;

import com.intellij.openapi.editor.Editor;

import java.util.concurrent.ConcurrentHashMap;

public class CodeStreamDiffTaskManager {

  private static CodeStreamDiffTaskManager instance;

  private static final ConcurrentHashMap<Editor, CodeStreamDiffTask> taskMap = new ConcurrentHashMap<>();

  private CodeStreamDiffTask globalTask = null;

  public static CodeStreamDiffTaskManager getInstance() {
    if (instance == null) {
      instance = new CodeStreamDiffTaskManager();
    }
    return instance;
  }

  public void run(CodeStreamDiffTask codeStreamDiffTask) {
    // Set before the cancellation check, so globalTask holds the last task given to run even when
    // that task was cancelled.
    globalTask = codeStreamDiffTask;

    Boolean cancelled = codeStreamDiffTask.isCancelled();
    // A cancelled task is neither put in taskMap nor shown.
    if (cancelled) {
      return;
    }

    Editor editor = codeStreamDiffTask.getEditor();
    taskMap.put(editor, codeStreamDiffTask);
    codeStreamDiffTask.calcDiff();
    codeStreamDiffTask.showDiff();
  }

  /**
   * Unlike run, this leaves taskMap and globalTask untouched, so getTask will not return this
   * task.
   */
  public void runSingeTask(CodeStreamDiffTask codeStreamDiffTask) {
    Boolean cancelled = codeStreamDiffTask.isCancelled();
    if (cancelled) {
      return;
    }

    codeStreamDiffTask.calcDiff();
    codeStreamDiffTask.showDiff();
  }

  public synchronized CodeStreamDiffTask getTask(Editor editor) {
    return taskMap.get(editor);
  }

  public synchronized void delTask(Editor editor) {
    taskMap.remove(editor);
  }
}
