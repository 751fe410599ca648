/*
 * Keeps the latest diff task for each editor and drives it. Each call registers the task under its
 * editor and recomputes the diff, then either shows it or refreshes its operations, so getTask
 * then returns that task.
 */
package com.tencent.code.intel.manager.codediff;

import com.intellij.openapi.editor.Editor;

import java.util.concurrent.ConcurrentHashMap;

public class CodeDiffTaskManager {

  private static CodeDiffTaskManager instance;

  /**
   * Static and shared. A later task for the same editor replaces the earlier one.
   */
  private static final ConcurrentHashMap<Editor, CodeDiffTask> taskMap = new ConcurrentHashMap<>();


  public static CodeDiffTaskManager getInstance() {
    if (instance == null) {
      instance = new CodeDiffTaskManager();
    }
    return instance;
  }

  public void run(CodeDiffTask codeStreamDiffTask) {
    Editor editor = codeStreamDiffTask.getEditor();
    taskMap.put(editor, codeStreamDiffTask);
    codeStreamDiffTask.calcDiff();
    codeStreamDiffTask.showDiff();
  }

  /**
   * Uses the same order as run: the diff is recalculated first, and only then is updateOp called
   * on the task.
   */
  public void updateOp(CodeDiffTask codeStreamDiffTask) {
    Editor editor = codeStreamDiffTask.getEditor();
    taskMap.put(editor, codeStreamDiffTask);
    codeStreamDiffTask.calcDiff();
    codeStreamDiffTask.updateOp();
  }

  public CodeDiffTask getTask(Editor editor) {
    return taskMap.get(editor);
  }
}
