/*
 * Send button action that switches the inline chat button panel to the stop button and then asks
 * the InlineChatComponent to send.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.ui.inline.InlineChatComponent;

import org.jetbrains.annotations.NotNull;

public class SendInlineChatAction extends AnAction {
    private InlineChatComponent inlineChatComponent;

    public SendInlineChatAction(InlineChatComponent inlineChatComponent) {
        super(SdkIcons.COPILOT_CHAT_SEND);
        this.inlineChatComponent = inlineChatComponent;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The button switches before sending, so the stop button is shown while the request runs.
        inlineChatComponent.getChatInputPanel().getButtonPanel().showStopButton();
        inlineChatComponent.send();
    }
}
