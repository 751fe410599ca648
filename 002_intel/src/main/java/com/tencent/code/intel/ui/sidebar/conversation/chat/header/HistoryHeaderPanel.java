/*
 * Builds the header bar shown above the chat history list. On the left is a back button that
 * returns to the live conversation; on the right are a new-chat button and a menu button offering
 * remove-all, import and export. Each button works through the project's message bus and the
 * conversation client: it publishes reload, follow-up or title events and then switches the shared
 * ChatPagePanel back to its "conversation" state. The panel keeps only the project and its bus.
 * Every listener looks up the conversation and the chat page again each time it fires, so no
 * conversation state is cached here.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.header;

import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.ChatExportListDialog;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.ConversationHistoryManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.HistoryListPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTitleActionsNotifier;
import com.tencent.code.intel.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSeparator;

import org.jdesktop.swingx.HorizontalLayout;

public class HistoryHeaderPanel extends JBPanel implements Disposable {
    private Project project;
    private MessageBus messageBus;

    public HistoryHeaderPanel(Project project) {
        this.project = project;
        // The bus is fetched once here. Every publish in the listeners uses syncPublisher, so all
        // subscribers run inside the click handler before it moves on to its next step.
        this.messageBus = project.getMessageBus();
        init();
    }

    public void init() {
        setLayout(new BorderLayout());
        // The Integer.MAX_VALUE width lets the enclosing layout stretch the header across all the
        // width it has, while the height stays fixed at 40 pixels.
        setPreferredSize(new Dimension(Integer.MAX_VALUE, 40));
        add(createBackPanel(), BorderLayout.CENTER);
        add(createActions(), BorderLayout.EAST);
        add(new JSeparator(), BorderLayout.SOUTH);
    }

    public JBPanel createBackPanel() {
        JBPanel panelBack = new JBPanel(new HorizontalLayout());
        // The HorizontalLayout passed to the constructor is replaced at once. BoxLayout needs its
        // target panel as an argument, so it can only be installed after the panel exists.
        panelBack.setLayout(new BoxLayout(panelBack, BoxLayout.X_AXIS));
        JButton btnBack = new JButton(LocaleManager.get("ui.chat.title.action.back.text"), AllIcons.Actions.Back);
        btnBack.setHorizontalAlignment(JButton.LEFT);
        btnBack.setMinimumSize(new Dimension(60, 30));
        btnBack.setBorderPainted(false);
        btnBack.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnBack.setFocusPainted(false);
        btnBack.setOpaque(true);
        // With a null background and the content area unfilled, the button draws only its icon and
        // text until the hover listener fills it.
        btnBack.setBackground(null);
        btnBack.setContentAreaFilled(false);
        btnBack.addActionListener(createBackListener());
        btnBack.addMouseListener(createBackMouseListener());
        // The 5-pixel strut indents the button. The trailing glue absorbs any extra width so the
        // button stays pinned to the left edge.
        panelBack.add(Box.createHorizontalStrut(5));
        panelBack.add(btnBack);
        panelBack.add(Box.createHorizontalGlue());
        return panelBack;
    }

    public JBPanel createActions() {
        JBPanel panActions = new JBPanel(new HorizontalLayout(5));
        // new chat
        JButton btnNewConversation = createBaseAction(SdkIcons.COPILOT_CHAT_NEW, LocaleManager.get("ui.chat.title.action.new.tooltip"));
        btnNewConversation.addActionListener(createNewConversationListener());
        panActions.add(btnNewConversation);
        // more action
        JButton btnMoreOptions = createBaseAction(AllIcons.Actions.More, LocaleManager.get("ui.chat.title.action.more.tooltip"));
        btnMoreOptions.addActionListener(createMoreOptionsListener());
        panActions.add(btnMoreOptions);
        return panActions;
    }

    /**
     * Shared style for the icon-only buttons: no text, border or fill, a 20x20 preferred size and
     * a hand cursor. The tooltip carries the label instead.
     */
    public JButton createBaseAction(Icon icon, String tooltip) {
        JButton btnAction = new JButton(icon);
        btnAction.setToolTipText(tooltip);
        btnAction.setText("");
        btnAction.setBorderPainted(false);
        btnAction.setContentAreaFilled(false);
        btnAction.setPreferredSize(new Dimension(20, 20));
        btnAction.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return btnAction;
    }

    public ActionListener createNewConversationListener() {
        return e -> {
            // A new conversation is refused while the current one is still running, so the click
            // does nothing until that run ends.
            if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
                return;
            }
            Conversation newConversation = ConversationClient.getInstance(project).newConversation(project);
            // Subscribers hear about the new conversation first. Follow-up suggestions are then
            // cleared so none from the previous conversation stay visible.
            messageBus.syncPublisher(ChatTitleActionsNotifier.TOPIC).onAddNewConversation();
            messageBus.syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
            // The chat page is whatever the conversation object returns for a null argument.
            // requireNonNull turns a missing page into an immediate NullPointerException here
            // rather than a later one.
            ChatPagePanel chatPagePanel = (ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null);
            Objects.requireNonNull(chatPagePanel).switchState("conversation");
            // The header is reloaded before the message area, and both use the conversation just
            // created, not the one that was current before the click.
            messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(newConversation);
            messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadFromConversation(newConversation);
        };
    }

    public ActionListener createBackListener() {
        return e -> {
            // Going back first re-renders the client's current conversation, then flips the page
            // from the history view to the conversation view.
            Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();
            messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadFromConversation(currConversation);
            ChatPagePanel chatPagePanel = (ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null);
            Objects.requireNonNull(chatPagePanel).switchState("conversation");
        };
    }

    /**
     * Gives the back button its hover effect: the content area is filled while the pointer is over
     * it and cleared on exit. The cast assumes this listener is attached only to a JButton.
     */
    public MouseAdapter createBackMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ((JButton) e.getComponent()).setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ((JButton) e.getComponent()).setContentAreaFilled(false);
            }
        };
    }

    public ActionListener createMoreOptionsListener() {
        return e -> {
            // The menu is rebuilt on every click, so its labels come from LocaleManager at click
            // time.
            openPopupActions(e, ConversationClient.getInstance(project).getLastConversation(project));
        };
    }

    /**
     * Builds a three-item action group and shows it as a popup anchored at the pointer's position
     * inside the clicked button, or below the button when the pointer is not over it.
     */
    private void openPopupActions(ActionEvent e, Conversation conversation) {
        JBPopupFactory popupFactory = JBPopupFactory.getInstance();
        DefaultActionGroup group = new DefaultActionGroup();
        // 触发事件的 button 组件
        Component component = (Component) e.getSource();
        // 添加菜单项
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.removeAll")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // Removes every stored conversation for the project through the history manager.
                ConversationHistoryManager.removeAllConversation(project);
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.action.import")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // After an import, this callback refreshes the history list. It finds the
                // HistoryListPanel by walking up from the clicked button, so it relies on this
                // header being nested inside that panel.
                ConversationHistoryManager.importConversation(project, () -> {
                    HistoryListPanel historyListPanel = ComponentUtils.findParent(component, HistoryListPanel.class);
                    historyListPanel.updateModel();
                });
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.action.export")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // Export only opens the chooser dialog here; the export itself happens in that
                // dialog's OK handler.
                ChatExportListDialog exportDialog = new ChatExportListDialog(project);
                exportDialog.show();
            }
        });
        // 创建一个 ListPopup 对象
        DataContext dataContext = DataManager.getInstance().getDataContext(component);
        // The popup has an empty title, and SPEEDSEARCH lets the user filter items by typing. The
        // false argument hides disabled actions.
        ListPopup listPopup = popupFactory.createActionGroupPopup(
                "",
                group,
                dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false
        );
        // getMousePosition returns null when the pointer is not over the button, for example when
        // the button was activated from the keyboard. In that case the popup is shown below the
        // button.
        Point mousePosition = component.getMousePosition();
        if (mousePosition == null) {
            listPopup.showUnderneathOf(component);
            return;
        }
        // 在鼠标所在位置显示 ListPopup
        listPopup.show(new RelativePoint(component, mousePosition));
    }

    @Override
    public void dispose() {

    }
}
