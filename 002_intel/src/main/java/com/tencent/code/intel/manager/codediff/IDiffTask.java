/*
 * Contract for a diff task: compute and display blocks, accept or reject them one at a time or all
 * together, react to document edits, and report whether the task streams.
 */
package com.tencent.code.intel.manager.codediff;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.tencent.code.intel.bean.inline.DiffActionBlock;

import java.util.List;

public interface IDiffTask {
  void calcDiff();

  void showDiff();

  void acceptDiff(DiffActionBlock block);

  void rejectDiff(DiffActionBlock block);

  void updateDiff(DocumentEvent e);

  void rejectAll();

  void acceptAll();

  List<DiffActionBlock> getBlocks();

  boolean isStreamTask();
}
