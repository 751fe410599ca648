/*
 * Toolbar action with a close icon that closes the inline chat of the editor given at
 * construction, through InlineChatService.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.InlineChatService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;

import org.jetbrains.annotations.NotNull;

public class CloseInlineChatAction extends AnAction {

    private Editor editor;

    public CloseInlineChatAction(Editor editor) {
        super(LocaleManager.get("ui.chat.inline.close.title"), LocaleManager.get("ui.chat.inline.close.action.description"), AllIcons.Actions.Close);
        this.editor = editor;
    }

    /**
     * 关闭对话栏
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Closes only when inline chat is enabled both by the product and by user settings;
        // otherwise, or with a null editor, the click does nothing.
        boolean isInlineChatEnabled = ProductService.getInstance().isInlineChatEnabled() &&
                CopilotSettingsService.getInstance().isInlineChatEnable();
        if (this.editor != null && isInlineChatEnabled) {
            InlineChatService.getInstance().closeInlineChat(this.editor);
        }
    }
}
