/*
 * Shortcut of the inline chat popup's button that adds comments to the selected code (command "comments").
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.InlineChatService;

public class InlineChatAnnotations extends BaseInlineChatAction {

    @Override
    public void doAction(Editor editor) {
        InlineChatService.getInstance().handleCommand(editor, "comments");
    }
}
