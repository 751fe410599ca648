/*
 * Shortcut of the inline chat popup's button that explains the selected code (command "explain").
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.InlineChatService;

public class InlineChatExplain extends BaseInlineChatAction {

    @Override
    public void doAction(Editor editor) {
        InlineChatService.getInstance().handleCommand(editor, "explain");
    }
}
