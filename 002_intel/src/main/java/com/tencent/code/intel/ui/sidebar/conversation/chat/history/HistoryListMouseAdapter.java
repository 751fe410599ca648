/*
 * Mouse handler for the history list. A double left click switches to the conversation under the
 * pointer. A single right click selects that row and opens a popup with rename, delete and export
 * actions. Each action delegates to ConversationHistoryManager, and rename and delete pass the
 * enclosing HistoryListPanel's updateModel as the callback so the list reloads after a change.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.util.ComponentUtils;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 历史会话记录 鼠标监听器
 */
public class HistoryListMouseAdapter extends MouseAdapter {

    private HistoryListPanel panel;
    private JBList<Conversation> list;
    private Project project;

    public HistoryListMouseAdapter(HistoryListPanel panel, JBList<Conversation> list, Project project) {
        this.panel = panel;
        this.list = list;
        this.project = project;
    }

    /**
     * 点击列表
     *
     * @param e e
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // 获取点击项的索引
        int index = list.locationToIndex(e.getPoint());
        // 验证点击位置是否有效
        if (index < 0 || index >= list.getModel().getSize()) {
            // An index of -1, which locationToIndex gives for an empty list, or an index outside
            // the model ends handling.
            return;
        }
        // 获取点击项的绘制区域
        Rectangle bounds = list.getCellBounds(index, index);
        // 如果鼠标点击位置不在该区域内，则这个点击是无效的
        if (bounds == null || !bounds.contains(e.getPoint())) {
            // locationToIndex maps a point below the last row to the nearest cell. Without this
            // bounds check, a click in the blank area under the list would act on the last
            // conversation.
            return;
        }

        Conversation clickedConversation = list.getModel().getElementAt(index);

        // Clicks are handled on release and need an exact click count. A triple click or a middle
        // click does nothing. A right click selects the row before the popup opens, so the
        // highlighted row matches the popup's target.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            ConversationHistoryManager.switchConversation(project, clickedConversation);
        } else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
            list.setSelectedIndex(index);
            openPopupActions(e, clickedConversation);
        }
    }

    /**
     * 打开弹窗列表
     *
     * @param e            e
     * @param conversation conversation选中的会话
     */
    private void openPopupActions(MouseEvent e, Conversation conversation) {
        JBPopupFactory popupFactory = JBPopupFactory.getInstance();
        DefaultActionGroup group = new DefaultActionGroup();
        // 查找父项
        HistoryListPanel listPanel = ComponentUtils.findParent(e.getComponent(), HistoryListPanel.class);

        // Each action captures the conversation that was right-clicked, not whatever is selected
        // when the action runs. listPanel is evaluated only when rename or delete is chosen.
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.edit"),
            LocaleManager.get("ui.chat.history.action.edit"), SdkIcons.COPILOT_CHAT_EDIT) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                ConversationHistoryManager.editConversation(HistoryListMouseAdapter.this.project, conversation,
                    listPanel::updateModel);
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.delete"),
            LocaleManager.get("ui.chat.history.action.delete"), SdkIcons.COPILOT_CHAT_DELETE) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                ConversationHistoryManager.removeConversation(HistoryListMouseAdapter.this.project, conversation,
                    listPanel::updateModel);
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.export"),
            LocaleManager.get("ui.chat.history.action.export"), SdkIcons.COPILOT_CHAT_EXPORT) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                ConversationHistoryManager.exportConversation(HistoryListMouseAdapter.this.project, conversation);
            }
        });

        // The data context comes from the clicked component, and the popup is placed at the click
        // point relative to it. The popup has no title, and speed search lets the user type to
        // pick an action.
        DataContext dataContext = DataManager.getInstance().getDataContext(e.getComponent());
        ListPopup listPopup = popupFactory.createActionGroupPopup("",
            group, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false);

        RelativePoint point = new RelativePoint(e.getComponent(), e.getPoint());
        listPopup.show(point);
    }

}
