/*
 * Rejects a single diff block, the first one in the editor's CodeDiffTask; streaming diff tasks
 * are not touched.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.bean.inline.DiffActionBlock;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;

public class RejectDiffAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.RejectDiffAction";

    @Override
    public void doAction(Editor editor) {
        CodeDiffTask task = CodeDiffTaskManager.getInstance().getTask(editor);
        if (task != null && !task.getBlocks().isEmpty()) {
            // Repeated runs reject whatever block is first at that moment.
            DiffActionBlock firstBlock = task.getBlocks().get(0);
            task.rejectDiff(firstBlock);
        }
    }
}
