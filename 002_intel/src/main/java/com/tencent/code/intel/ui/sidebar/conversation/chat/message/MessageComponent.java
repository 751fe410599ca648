/*
 * Base panel that stacks chat message parts vertically with no gaps.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBPanel;

/**
 * The type Message component.
 */
public class MessageComponent extends JBPanel<MessageComponent> {

    /**
     * Instantiates a new Message component.
     */
    public MessageComponent() {
        setLayout(new VerticalFlowLayout(0, 0));
    }

}
