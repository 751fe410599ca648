/*
 * Side panel that lists stored conversations, newest first, below a text filter. The list model is
 * rebuilt from ConversationClient.getAll on every filter change, on edit and remove callbacks, and
 * whenever refreshList is published on the project's ChatHistoryNotifier topic. Key handling,
 * mouse handling and row painting are delegated to HistoryListListener, HistoryListMouseAdapter
 * and HistoryListRender. The message bus subscription is tied to this panel as a Disposable and
 * disconnected in dispose.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.FilterComponent;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBList;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatHistoryNotifier;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 历史记录面板
 */
public class HistoryListPanel extends JPanel implements Disposable, ChatHistoryNotifier {

    private JBList<Conversation> listHistory;
    private FilterComponent filter;
    private Project project;
    private MessageBusConnection messageBusConnection;

    public HistoryListPanel(Project project) {
        this.project = project;
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(10, 10, 10, 10));

        JPanel panHeader = new JPanel(new BorderLayout());
        // The filter must exist before createHistoryList runs, because the initial model is built
        // from filter.getFilter().
        filter = createFilterComponent();// 创建过滤
        panHeader.add(filter, BorderLayout.CENTER);
        panHeader.setBorder(JBUI.Borders.empty(0, 0, 10, 0));
        add(panHeader, BorderLayout.NORTH);

        listHistory = createHistoryList();
        JScrollPane wrapper = ScrollPaneFactory.createScrollPane(listHistory);
        wrapper.setBorder(JBUI.Borders.empty());
        add(wrapper, BorderLayout.CENTER);

        // connect(this) ties the connection to this panel's disposal, so the subscription ends
        // when the panel is disposed.
        this.messageBusConnection = project.getMessageBus().connect(this);
        this.messageBusConnection.subscribe(ChatHistoryNotifier.TOPIC, this);
    }

    private FilterComponent createFilterComponent() {
        // The arguments are the property name under which the filter keeps its recent entries and
        // how many it keeps. Every filter() call rebuilds the list from scratch.
        return new FilterComponent("chatHistoryConversationsFilter", 5) {
            @Override
            public void filter() {
                updateModel();
            }
        };
    }

    private JBList<Conversation> createHistoryList() {
        // 1、创建列表
        JBList<Conversation> listHistory = new JBList<>();
        listHistory.setCellRenderer(new HistoryListRender());

        // 2、设置监听器
        listHistory.addKeyListener(new HistoryListListener(this, listHistory, project));
        listHistory.addMouseListener(new HistoryListMouseAdapter(this, listHistory, project));
        listHistory.setEmptyText(LocaleManager.get("ui.chat.history.no.data"));
        
        // 3、数据填充
        DefaultListModel<Conversation> historyConversation = getConversationListModel(filter.getFilter());
        listHistory.setModel(historyConversation);

        return listHistory;
    }

    /**
     * 获取过滤后的数据列表(按照更新时间从近到远)
     *
     * @param filterText filterText
     * @return model 模型
     */
    private DefaultListModel<Conversation> getConversationListModel(String filterText) {
        DefaultListModel<Conversation> filterListModel = new DefaultListModel<>();
        // 加载所有会话
        List<Conversation> allConversations = ConversationClient.getInstance(project).getAll(project);
        // With nothing stored, the empty model is returned and the list shows its empty-text
        // message.
        if (CollectionUtils.isEmpty(allConversations)) {
            return filterListModel;
        }

        // 按标题过滤
        List<Conversation> filterConversations = allConversations.stream().filter((conversation) -> {
            // An empty filter keeps every conversation. Otherwise the match is a case-sensitive
            // substring test on the title, so the filter "Bug" keeps "Fix Bug" but not "fix bug".
            if (filterText.isEmpty()) {
                return true;
            }
            return conversation.getTitle().contains(filterText);
        }).collect(Collectors.toList());

        // 执行降序排序
        List<Conversation> sortConversations = new ArrayList<>(filterConversations);
        // Reversing the update-time order puts the most recently updated conversation first; for
        // example, update times 100, 300, 200 come out as 300, 200, 100.
        Collections.sort(sortConversations, Comparator.comparing(Conversation::getUpdateTime).reversed());

        // 构建新的过滤ListModel
        sortConversations.forEach(filterListModel::addElement);

        return filterListModel;
    }

    /**
     * 更新模型
     */
    public void updateModel() {
        // A new model replaces the old one instead of being edited in place. JList.setModel clears
        // the selection, so it is not carried over.
        listHistory.setModel(getConversationListModel(filter.getFilter()));
        listHistory.revalidate();
        listHistory.repaint();
    }

    /**
     * 释放
     */
    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    /**
     * 刷新列表
     */
    @Override
    public void refreshList() {
        // Published through the ChatHistoryNotifier topic, this does the same work as updateModel.
        updateModel();
    }

    public FilterComponent getFilter() {
        return filter;
    }

}
