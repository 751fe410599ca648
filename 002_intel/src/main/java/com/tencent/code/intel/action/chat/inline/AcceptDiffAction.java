/*
 * Accepts only the first pending block of the editor's CodeDiffTask and does nothing when the task
 * is missing or has no blocks.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;

public class AcceptDiffAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.AcceptDiffAction";

    @Override
    public void doAction(Editor editor) {
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        if (task != null && !task.getBlocks().isEmpty()) {
            // Only index 0 is passed to acceptDiff, so each run handles at most one block.
            DiffActionBlock firstBlock = task.getBlocks().get(0);
            task.acceptDiff(firstBlock);
        }
    }
}
