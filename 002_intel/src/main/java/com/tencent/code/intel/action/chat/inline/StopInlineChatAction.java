/*
 * Stop button action, the reverse of the send action: it restores the send button and asks the
 * InlineChatComponent to stop.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.ui.inline.InlineChatComponent;

import org.jetbrains.annotations.NotNull;

public class StopInlineChatAction extends AnAction {
    private InlineChatComponent inlineChatComponent;

    public StopInlineChatAction(InlineChatComponent inlineChatComponent) {
        super(SdkIcons.COPILOT_CHAT_STOP);
        this.inlineChatComponent = inlineChatComponent;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Same order as SendInlineChatAction: the button switches first, then the component acts.
        inlineChatComponent.getChatInputPanel().getButtonPanel().showSendButton();
        inlineChatComponent.stop();
    }
}
