/*
 * Shortcut of the inline chat popup's button that optimizes the selected code (command "optimize").
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.InlineChatService;

public class InlineChatInspect extends BaseInlineChatAction {

    @Override
    public void doAction(Editor editor) {
        InlineChatService.getInstance().handleCommand(editor, "optimize");
    }
}
