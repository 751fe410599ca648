/*
 * Opens the inline chat for the editor handed to doAction, leaving all the work to
 * InlineChatService.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.InlineChatService;

public class OpenInlineChatAction extends BaseInlineChatAction {

    public static final String ID = "com.tencent.code.intel.action.chat.inline.OpenInlineChatAction";

    @Override
    public void doAction(Editor editor) {
        InlineChatService.getInstance().openInlineChat(editor);
    }
}
