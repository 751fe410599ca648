/*
 * Builds the 40-pixel header bar of the chat page: the current conversation title on the left and
 * a row of icon buttons on the right. The title and the new, history and more-options buttons
 * appear only when product features enable chat history; the clear button always appears. Each
 * button returns early while the current conversation is running, then sends a click report
 * through LspService, then acts through ConversationClient and broadcasts on the project message
 * bus so other chat panels update. The panel also subscribes to ChatReloadNotifier so imports or
 * edits elsewhere can change the title, over a connection tied to this Disposable.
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
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ChatPagePanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.ChatExportListDialog;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.ConversationHistoryManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatFollowupNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTitleActionsNotifier;
import com.tencent.code.intel.util.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

import org.jdesktop.swingx.HorizontalLayout;

public class ChatHeaderPanel extends JBPanel implements Disposable, ChatReloadNotifier {
    private Project project;
    private MessageBus messageBus;
    private MessageBusConnection messageBusConnection;
    private JBLabel conversationTitleLabel;
    /**
     * Read once in init and never refreshed, so a later change in product features does not
     * rebuild the header.
     */
    private boolean hasChatHistory;

    public ChatHeaderPanel(Project project) {
        this.project = project;
        // init runs before messageBus is assigned; this works only because the bus is first used
        // inside listeners, at click time.
        init();
        messageBus = project.getMessageBus();
        // connect(this) ties the connection to this Disposable, so it is also closed when the
        // panel is disposed through the platform.
        messageBusConnection = messageBus.connect(this);
        messageBusConnection.subscribe(ChatReloadNotifier.TOPIC, this);
    }

    public void init() {
        this.setLayout(new BorderLayout());
        // Integer.MAX_VALUE as the preferred width lets the parent layout stretch the bar, while
        // the height stays 40.
        this.setPreferredSize(new Dimension(Integer.MAX_VALUE, 40));
        // Null product features are treated as no chat history.
        this.hasChatHistory = ProductService.getInstance().getProductFeatures() == null ? false :
                ProductService.getInstance().getProductFeatures().isChatHistory();
        if (hasChatHistory) {
            add(createConversationTitle(), BorderLayout.CENTER);
        }
        add(createActions(), BorderLayout.EAST);
        // A 1-pixel bottom-only matte border draws the separator under the header.
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColorUtils.getChatQuestionBorderColor()));
    }

    /**
     * Takes the title of the current conversation at build time. conversationTitleLabel is
     * assigned only here, so it stays null when history is off; reloadHeader checks for that, and
     * the new-conversation button that writes to it is created only under the same flag.
     */
    public JBPanel createConversationTitle() {
        JBPanel panel = new JBPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        Conversation currConversation = ConversationClient.getInstance(project).getCurrConversation();
        conversationTitleLabel = new JBLabel(currConversation.getTitle());
        conversationTitleLabel.setForeground(UIUtil.getInactiveTextColor());

        panel.add(conversationTitleLabel, BorderLayout.CENTER);
        return panel;
    }

    public JBPanel createActions() {
        // Lays the buttons out left to right with 10 pixels between them.
        JBPanel panActions = new JBPanel(new HorizontalLayout(10));
        if (hasChatHistory) {
            JButton btnNewConversation = createBaseAction(SdkIcons.COPILOT_CHAT_NEW, LocaleManager.get("ui.chat.title.action.new.tooltip"));
            btnNewConversation.addActionListener(createNewConversationListener());
            panActions.add(btnNewConversation);

            JButton btnLoadHistory = createBaseAction(SdkIcons.COPILOT_HISTORY, LocaleManager.get("ui.chat.title.action.history.tooltip"));
            btnLoadHistory.addActionListener(creatLoadHistoryListener());
            panActions.add(btnLoadHistory);
        }

        // The clear button is added whatever the history flag, so a header without history still
        // has one action.
        JButton btnClearConversation = createBaseAction(SdkIcons.COPILOT_CHAT_CLEAN, LocaleManager.get("ui.chat.title.action.refresh.tooltip"));
        btnClearConversation.addActionListener(createClearConversationListener());
        panActions.add(btnClearConversation);

        if (hasChatHistory) {
            JButton btnMoreOptions = createBaseAction(AllIcons.Actions.More, LocaleManager.get("ui.chat.title.action.more.tooltip"));
            btnMoreOptions.addActionListener(createMoreOptionsListener());
            panActions.add(btnMoreOptions);
        }
        return panActions;
    }

    /**
     * Makes an icon-only 20 by 20 button with no border or filled background; the tooltip is the
     * only text.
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
        // Order: guard on running, report NEW_CHAT, create the conversation, notify title-action
        // and follow-up subscribers, then show the new title.
        return e -> {
            // While a reply is running the click is ignored, with no report and no state change.
            if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
                return;
            }
            // 上报用户操作：New Chat
            ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                "",
                "",
                Constant.USER_OP.NEW_CHAT.getContent());
            LspService.getInstance()
                .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

            Conversation currConversation = ConversationClient.getInstance(project).newConversation(project);
            // syncPublisher delivers to subscribers before it returns, so they have all handled
            // the new conversation before the label changes.
            messageBus.syncPublisher(ChatTitleActionsNotifier.TOPIC).onAddNewConversation();
            messageBus.syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
            conversationTitleLabel.setText(currConversation.getTitle());
        };
    }

    public ActionListener createClearConversationListener() {
        // Like the new-conversation action, this starts a fresh conversation, but it publishes
        // onClearConversation and leaves the title label untouched.
        return e -> {
            if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
                return;
            }
            // 上报用户操作：Clear Cur Conversation
            ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                "",
                    "",
                Constant.USER_OP.CLEAR_CUR_CONVERSATION.getContent());
            LspService.getInstance()
                .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

            ConversationClient.getInstance(project).newConversation(project);
            messageBus.syncPublisher(ChatTitleActionsNotifier.TOPIC).onClearConversation();
            messageBus.syncPublisher(ChatFollowupNotifier.TOPIC).clearFollowups();
        };
    }

    public ActionListener creatLoadHistoryListener() {
        // Switches the chat page to its "history" state after the report.
        return e -> {
            if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
                return;
            }
            // 上报用户操作：History
            ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                "",
                    "",
                Constant.USER_OP.HISTORY.getContent());
            LspService.getInstance()
                .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

            // getComponent(null) must yield a ChatPagePanel; a null result throws
            // NullPointerException from requireNonNull.
            Objects.requireNonNull((ChatPagePanel) CopilotToolWindowFactory.getConversation(project).getComponent(null))
                .switchState("history");
        };
    }

    public ActionListener createMoreOptionsListener() {
        return e -> openPopupActions(e);
    }

    /**
     * Builds a new action group on every click with four actions (edit name, delete, import,
     * export), each reporting its own user op before acting, then shows it as a popup at the mouse
     * position over the clicked button.
     */
    private void openPopupActions(ActionEvent e) {
        JBPopupFactory popupFactory = JBPopupFactory.getInstance();
        DefaultActionGroup group = new DefaultActionGroup();

        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.edit")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // 上报用户操作：Edit Conversation Name
                ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                    "",
                        "",
                    Constant.USER_OP.EDIT_CONVERSATION_NAME.getContent());
                LspService.getInstance()
                    .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));
                Conversation conversation = ConversationClient.getInstance(project).getCurrConversation();
                // After editing, the callback refreshes this header's title from the same
                // conversation object.
                ConversationHistoryManager.editConversation(project, conversation, () -> reloadHeader(conversation));
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.history.action.delete")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // 上报用户操作：Delete Conversation
                ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                    "",
                        "",
                    Constant.USER_OP.DELETE_CONVERSATION.getContent());
                LspService.getInstance()
                    .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

                Conversation conversation = ConversationClient.getInstance(project).getCurrConversation();
                // Deletion passes an empty callback, so this header's title is not refreshed here.
                ConversationHistoryManager.removeConversation(project, conversation, () -> {
                });
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.action.import")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // 上报用户操作：Import Conversation
                ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                    "",
                        "",
                    Constant.USER_OP.IMPORT_CONVERSATION.getContent());
                LspService.getInstance()
                    .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

                // After an import, the current conversation is broadcast to reloadHeader and then
                // reloadFromConversation; this panel is itself subscribed, so its title updates
                // through reloadHeader.
                ConversationHistoryManager.importConversation(project, () -> {
                    Conversation conversation = ConversationClient.getInstance(project).getCurrConversation();
                    messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(conversation);
                    messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadFromConversation(conversation);
                });
            }
        });
        group.add(new DumbAwareAction(LocaleManager.get("ui.chat.action.export")) {
            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                // 上报用户操作：Export Conversation
                ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(
                    "",
                        "",
                    Constant.USER_OP.EXPORT_CONVERSATION.getContent());
                LspService.getInstance()
                    .gfChatClickReport( new ChatClickReportRpcRequest(project, LspMethods.GFChatClickReport.toString(), params));

                ChatExportListDialog exportDialog = new ChatExportListDialog(project);
                exportDialog.show();
            }
        });

        // The source is the more-options button that fired the ActionEvent.
        Component component = (Component)e.getSource();
        if (component == null) {
            return;
        }
        DataContext dataContext = DataManager.getInstance().getDataContext(component);
        // Popup with an empty title, speed search for filtering, and disabled actions hidden.
        ListPopup listPopup = popupFactory.createActionGroupPopup(
                "", group, dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false);
        // getMousePosition is null when the pointer is not over the button, such as a keyboard
        // press; the popup is then shown underneath the button.
        Point mousePosition = component.getMousePosition();
        if (mousePosition == null) {
            listPopup.showUnderneathOf(component);
            return;
        }
        listPopup.show(new RelativePoint(component, mousePosition));
    }

    /**
     * Disconnects the message bus subscription, so no reload events reach the panel afterwards.
     */
    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    /**
     * No-op: the header reacts only to reloadHeader.
     */
    @Override
    public void reloadFromConversation(Conversation conversation) {

    }

    /**
     * The label is null when chat history is disabled, and the event is then ignored.
     */
    @Override
    public void reloadHeader(Conversation conversation) {
        if (conversationTitleLabel == null) {
            return;
        }
        conversationTitleLabel.setText(conversation.getTitle());
    }
}
