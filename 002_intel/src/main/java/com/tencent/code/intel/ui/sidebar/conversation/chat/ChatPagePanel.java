/*
 * Builds the chat sidebar page as a CardLayout with three cards: the conversation view, the
 * history list and the chat model configuration. The conversation card shares one header container
 * holding the chat header and an optional activity banner, with the message list in the middle and
 * the footer below. A connection to the application message bus listens for product configuration
 * changes and rebuilds the banner each time, and for colour scheme changes, which refresh the
 * page's components. switchState moves between cards, refreshing the
 * history list first, and dispose tears down every child panel and the bus connection.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.bean.product.Model;
import com.tencent.code.intel.bean.product.NotifyConfiguration;
import com.tencent.code.intel.listener.ProductConfigChangeNotifier;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.ChatFooterPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.footer.model.ChatModelConfigPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.header.ChatBannerPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.header.ChatHeaderPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.header.ChatModelConfigHeaderPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.header.HistoryHeaderPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.history.HistoryListPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.MessageGroupPanel;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatHistoryNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatReloadNotifier;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.ThemeAdapterUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatPagePanel extends JBPanel implements Disposable, ProductConfigChangeNotifier {

    /**
     * project
     */
    private Project project;

    /**
     * taskId
     */
    public final static AtomicInteger taskId = new AtomicInteger(1);

    /**
     * messageBus
     */
    public MessageBus messageBus;
    private ChatHeaderPanel chatHeaderPanel;
    private MessageGroupPanel messageGroupPanel;
    private ChatFooterPanel chatFooterPanel;
    private CardLayout cardLayout;
    private HistoryListPanel historyListPanel;
    private JBPanel panHeader;
    /**
     * Replaced on every showBanner call; the instance built in the constructor gets a null
     * activity and is never added to panHeader.
     */
    private ChatBannerPanel chatBannerPanel;
    private ChatModelConfigPanel chatModelConfigPanel;
    /**
     * Connected with this panel as parent disposable, so it is closed with the panel as well as
     * explicitly in dispose.
     */
    private MessageBusConnection appMessageBusConnection;

    /**
     * Card keys used both when adding cards and in switchState; switchState compares with equals,
     * so callers must pass one of these exact strings.
     */
    public final String CARD_CONVERSATION = "conversation";
    public final String CARD_HISTORY = "history";
    public final String CARD_CHAT_MODEL_CONFIG = "chatModelConfig";

    /**
     * build
     */
    public ChatPagePanel(Project project) {
        super(true);
        this.project = project;
        this.messageBus = project.getMessageBus();

        // Subscribing at application level means configuration changes from any project trigger
        // onProductConfigChange here.
        appMessageBusConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
        appMessageBusConnection.subscribe(ProductConfigChangeNotifier.TOPIC, this);

        // panHeader must exist before init, because createConversationPanel adds the chat header
        // into it.
        panHeader = new JBPanel(new BorderLayout());
        chatBannerPanel = new ChatBannerPanel(project, panHeader, null);

        // showBanner runs after init so the header container already holds the chat header when
        // the banner is placed next to it.
        init();
        showBanner();
        ThemeAdapterUtils.monitorThemeChange(appMessageBusConnection, this);

    }

    /**
     * 初始化
     */
    private void init() {
        // Replaces the default layout from the super constructor; each card is then reachable only
        // through the name it was added with.
        cardLayout = new CardLayout();
        this.setLayout(cardLayout);

        add(createConversationPanel(), CARD_CONVERSATION);
        add(createHistoryPanel(), CARD_HISTORY);
        add(createChatModelConfigPanel(), CARD_CHAT_MODEL_CONFIG);

        // The conversation card is visible first, before the new conversation is requested.
        cardLayout.show(this, CARD_CONVERSATION);

        // 加载新会话
        ConversationClient.getInstance(project).newConversation(project);
    }

    private JBPanel createConversationPanel() {
        JBPanel jbPanel = new JBPanel(new BorderLayout());
        jbPanel.setBorder(JBUI.Borders.empty());

        // 头部
        chatHeaderPanel = new ChatHeaderPanel(project);
        // The chat header sits in NORTH of panHeader, leaving CENTER for the banner so the banner
        // appears beneath the header.
        panHeader.add(chatHeaderPanel, BorderLayout.NORTH);

        // 消息
        messageGroupPanel = new MessageGroupPanel(project);

        // 页脚
        chatFooterPanel = new ChatFooterPanel(project);

        // The whole panHeader, header plus any banner, is the top of the conversation card.
        jbPanel.add(panHeader, BorderLayout.NORTH);
        jbPanel.add(messageGroupPanel, BorderLayout.CENTER);
        jbPanel.add(chatFooterPanel, BorderLayout.SOUTH);

        return jbPanel;
    }


    private JBPanel createHistoryPanel() {
        JBPanel jbPanel = new JBPanel(new BorderLayout());

        HistoryHeaderPanel historyHeaderPanel = new HistoryHeaderPanel(project);

        historyListPanel = new HistoryListPanel(project);

        jbPanel.add(historyHeaderPanel, BorderLayout.NORTH);
        jbPanel.add(historyListPanel, BorderLayout.CENTER);

        return jbPanel;
    }

    private JBPanel createChatModelConfigPanel() {
        JBPanel jbPanel = new JBPanel(new BorderLayout());

        ChatModelConfigHeaderPanel configHeaderPanel = new ChatModelConfigHeaderPanel(project);

        chatModelConfigPanel = new ChatModelConfigPanel(project);

        jbPanel.add(configHeaderPanel, BorderLayout.NORTH);
        jbPanel.add(chatModelConfigPanel, BorderLayout.CENTER);

        return jbPanel;
    }

    private void loadLastConversation() {
        Conversation conversation = ConversationClient.getInstance(project).getLastConversation(project);
        if (conversation == null) {
            return;
        }

        // 重新加载头部
        messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadHeader(conversation);

        // 重新加载会话
        messageBus.syncPublisher(ChatReloadNotifier.TOPIC).reloadFromConversation(conversation);
    }

    private void showBanner() {
        if (panHeader == null || chatBannerPanel == null) {
            return;
        }
        // The current banner is removed first so repeated calls never stack two banners; removing
        // one that was never added has no effect.
        ThreadManager.getInstance().runUiThread(() -> {
            panHeader.remove(chatBannerPanel);
            panHeader.revalidate();
            panHeader.repaint();
        });

        NotifyConfiguration notify = ProductService.getInstance().getNotify();
        // Without activities the method stops here, so the banner stays removed.
        if (notify == null || notify.getActivities() == null || !CollectionUtils.isNotEmpty(notify.getActivities())) {
            return;
        }
        // Only the first activity is considered.
        NotifyConfiguration.ActivityInfo activityInfo = ProductService.getInstance().getNotify().getActivities().get(0);
        // The banner is built only when the activity is null, its status is null, or its status
        // equals "None"; any other non-null status returns with the banner removed.
        if (activityInfo != null && activityInfo.getStatus() != null && !activityInfo.getStatus().equals("None")) {
            return;
        }

        // Adding the new banner is handed to the UI thread as well, replacing whichever banner is
        // current when the task runs.
        ThreadManager.getInstance().runUiThread(() -> {
            panHeader.remove(chatBannerPanel);
            chatBannerPanel = new ChatBannerPanel(project, panHeader, activityInfo);
            panHeader.add(chatBannerPanel, BorderLayout.CENTER);
            panHeader.revalidate();
            panHeader.repaint();
        });
    }


    @Override
    public Insets getInsets() {
        // Empty insets let every card fill the panel edge to edge.
        return JBUI.emptyInsets();
    }


    @Override
    public void dispose() {
        // Each child is disposed only if it was created, so dispose also works on a partly built
        // panel.
        if (chatHeaderPanel != null) {
            chatHeaderPanel.dispose();
        }
        if (messageGroupPanel != null) {
            messageGroupPanel.dispose();
        }
        if (chatFooterPanel != null) {
            chatFooterPanel.dispose();
        }
        if (historyListPanel != null) {
            historyListPanel.dispose();
        }

        if (chatModelConfigPanel != null) {
            chatModelConfigPanel.dispose();
        }

        // Closing the connection stops configuration and colour scheme events, so neither
        // showBanner nor the colour refresh is triggered after disposal.
        if (appMessageBusConnection != null) {
            appMessageBusConnection.dispose();
        }
    }

    public void switchState(String cardId) {
        // The refresh is published synchronously before the card is shown, so listeners update the
        // list first; cardId must be non-null because equals is called on it.
        if (cardId.equals(CARD_HISTORY)) {
            messageBus.syncPublisher(ChatHistoryNotifier.TOPIC).refreshList();
        }
        cardLayout.show(this, cardId);
    }

    public void setChatConfigModel(Model model){
        if (chatModelConfigPanel != null) {
            chatModelConfigPanel.setChatConfigModel(model);
        }
    }

    @Override
    public void onProductConfigChange() {
        // Every product configuration change recomputes the banner from the current notify
        // settings.
        showBanner();
    }


    public ChatHeaderPanel getChatHeaderPanel() {
        return chatHeaderPanel;
    }
}
