/*
 * Builds the chat footer, with a follow-up slot on top and a ChatInputPanel below, and relays
 * message-bus events into it. The constructor runs init() before subscribing to the follow-up and
 * input topics, so both child panels exist before any callback fires. addFollowups clears the slot
 * and shows at most one FollowupPanel. onSizeChange relays out the footer when the input area
 * resizes. dispose disconnects the bus and disposes the input panel.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.footer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.FollowupPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatInputNotifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

public class ChatFooterPanel extends JBPanel implements Disposable, ChatFollowupNotifier, ChatInputNotifier {
    private Project project;
    private ChatInputPanel chatInputPanel;
    private JBPanel panFollowupContainer;

    private MessageBusConnection messageBusConnection;

    public ChatFooterPanel(Project project) {
        this.project = project;
        init();
        // Passing this as the parent Disposable ties the connection's lifetime to the panel.
        this.messageBusConnection = project.getMessageBus().connect(this);
        this.messageBusConnection.subscribe(ChatFollowupNotifier.TOPIC, this);
        this.messageBusConnection.subscribe(ChatInputNotifier.TOPIC, this);
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(12));
        add(createFollowupPanel(), BorderLayout.NORTH);
        add(createChatInputPanel(), BorderLayout.CENTER);
    }

    private JBPanel createChatInputPanel() {
        this.chatInputPanel = new ChatInputPanel(project);
        return chatInputPanel;
    }

    private JBPanel createFollowupPanel() {
        this.panFollowupContainer = new JBPanel();
        this.panFollowupContainer.setLayout(new BorderLayout());
        return this.panFollowupContainer;
    }

    @Override
    public void addFollowups(List<Followup> followups) {
        // remove all followup panel
        clearFollowups();
        // A null list still clears the slot first, so stale follow-ups never remain.
        if (followups == null) {
            return;
        }

        // keep only the first followup whose message is not blank
        List<Followup> oneFollowupList = followups.stream()
                .filter(item -> item.getMessage() != null && !item.getMessage().trim().isEmpty())
                .findFirst().map(Collections::singletonList)
                .orElse(Collections.emptyList());

        // The list is empty when no item has a non-blank message; for example, ["", "  "] leaves
        // the slot empty.
        if (oneFollowupList == null || oneFollowupList.isEmpty()) {
            return;
        }
        // For messages [" ", "Explain more", "Add tests"], only the "Explain more" follow-up is
        // shown here.
        this.panFollowupContainer.add(new FollowupPanel(project, oneFollowupList), BorderLayout.CENTER);
        this.panFollowupContainer.revalidate();
        this.panFollowupContainer.repaint();
    }

    @Override
    public void clearFollowups() {
        this.panFollowupContainer.removeAll();
        this.panFollowupContainer.revalidate();
        this.panFollowupContainer.repaint();
    }

    @Override
    public void dispose() {
        // The null guards keep dispose from failing if it is called before construction finished.
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
        if (chatInputPanel != null) {
            chatInputPanel.dispose();
        }
    }

    @Override
    public void onSizeChange(Dimension dimension) {
        // The input panel resizes its scroll pane on the same notification; this revalidate lets
        // the footer adopt the new height.
        revalidate();
        repaint();
    }
}
