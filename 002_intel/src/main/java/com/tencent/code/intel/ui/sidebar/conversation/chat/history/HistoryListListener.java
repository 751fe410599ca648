/*
 * Keyboard handler for the history list. Enter switches to the selected conversation, and Delete
 * asks to remove it, after which the enclosing HistoryListPanel reloads its model.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.util.ComponentUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * 历史会话对话列表监听器
 */
public class HistoryListListener extends KeyAdapter {

    private HistoryListPanel panel;
    private JBList<Conversation> list;
    private Project project;

    public HistoryListListener(HistoryListPanel panel, JBList<Conversation> list, Project project) {
        this.panel = panel;
        this.list = list;
        this.project = project;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The selection is null when no row is highlighted; removeConversation returns at once in
        // that case.
        Conversation clickedConversation = list.getSelectedValue();

        // 查找父项
        HistoryListPanel listPanel = ComponentUtils.findParent(e.getComponent(), HistoryListPanel.class);
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                ConversationHistoryManager.switchConversation(project, clickedConversation);
                break;
            case KeyEvent.VK_DELETE:
                // The panel is found by walking up from the event's component, not taken from the
                // panel field. If no such parent exists, Delete does nothing.
                if (listPanel != null) {
                    ConversationHistoryManager.removeConversation(project, clickedConversation,
                        listPanel::updateModel);
                }
                break;
            default:
                break;
        }

    }
}
