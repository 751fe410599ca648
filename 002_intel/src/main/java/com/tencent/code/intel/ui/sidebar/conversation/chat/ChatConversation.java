/*
 * Hosts the chat page and connects it to conversation handling. Events coming from the page, such
 * as ready, log, rating, cancel, completion, follow-up, summary and file-reference clicks, are
 * handed unchanged to the ConversationManager given at construction. Streaming results and send
 * requests go the other way: they are published on the ChatTriggerNotifier topic of the project's
 * message bus, where the page's listeners pick them up. One ChatPagePanel is created in the
 * constructor, returned by getComponent and disposed by release, so release must come last. The
 * running flag is only stored here for callers to set and query.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;
import com.tencent.code.intel.api.IComponent;
import com.tencent.code.intel.bean.item.ReferenceBean;
import com.tencent.code.intel.bean.item.agent.AgentAction;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.ui.sidebar.conversation.ConversationManager;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CopyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionDoneBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionFailBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionPartialBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FileRefClickBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FontSizeBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.InsertBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.LogBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RaffleReplyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ShowErrorBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ThemeStyleBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.UnitTestBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Consumer;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatSummaryNotifier;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.List;

import javax.swing.JComponent;

/**
 * <p>
 * ChatConversation 实现会话
 * <p/>
 */
public class ChatConversation implements IConversation {
    /**
     * project
     */
    private Project project;

    /**
     * conversationManager
     */
    private ConversationManager conversationManager;

    /**
     * rootPanel
     */
    private ChatPagePanel rootPanel;

    /**
     * messageBus
     */
    private MessageBus messageBus;

    /**
     * running
     */
    private boolean running = false;

    /**
     * instance
     */
    public ChatConversation(Project project, ConversationManager conversationManager) {
        this.project = project;
        this.conversationManager = conversationManager;
        // The project bus is kept once here, and every publish below goes through it, so only
        // subscribers on this project's bus receive chat updates.
        this.messageBus = project.getMessageBus();
        // The panel is built eagerly so getComponent can return it at once; building it also
        // starts a new conversation inside ChatPagePanel.
        this.init(project);
    }

    /**
     * init
     */
    private void init(Project project) {
        rootPanel = new ChatPagePanel(project);
    }


    /**
     * These handlers hold no logic of their own; the ConversationManager does the work, so any
     * behaviour change belongs there.
     */
    @Override
    public void onReady(ReadyBean readyBean) {
        conversationManager.ready(readyBean);
    }

    @Override
    public void onLog(LogBean logBean) {
        conversationManager.log(logBean);
    }

    @Override
    public void onRating(RatingBean ratingBean) {
        conversationManager.rating(ratingBean);
    }

    @Override
    public void onCancel(CancelBean cancelBean) {
        conversationManager.cancel(cancelBean);
    }

    @Override
    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean) {
        conversationManager.fetchChatCompletion(fetchChatCompletionBean);
    }

    @Override
    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean, Consumer consumer) {
        // The consumer is passed through untouched, so the manager alone decides when and how
        // often it is called back.
        conversationManager.fetchChatCompletion(fetchChatCompletionBean, consumer);
    }

    @Override
    public void onFetchFollowup(FetchChatCompletionBean fetchChatCompletionBean, Consumer consumer) {
        conversationManager.fetchFollowup(fetchChatCompletionBean, consumer);
    }

    @Override
    public void onSummaryChatCompletion(FetchChatCompletionBean fetchChatCompletionBean,
                                        ChatSummaryNotifier summaryNotifier) {
        conversationManager.summaryChatCompletion(fetchChatCompletionBean, summaryNotifier);
    }

    @Override
    public void onFileRefClick(FileRefClickBean fileRefClickBean) {
        conversationManager.fileRefClick(fileRefClickBean);
    }

    @Override
    public void onShowCodePop(InsertBean insertBean) {

    }

    @Override
    public void onCopy(CopyBean copyBean) {

    }

    @Override
    public void onUnitTest(UnitTestBean unitTestBean) {

    }

    @Override
    public void sendAuth(AuthBean authBean) {

    }

    @Override
    public void sendThemeStyle(ThemeStyleBean theme) {

    }

    @Override
    public void sendFontSize(FontSizeBean fontSizeBean) {

    }

    @Override
    public void sendFetchChatCompletionDone(FetchChatCompletionDoneBean fetchChatCompletionDoneBean) {

    }

    @Override
    public void sendFetchChatCompletionFail(FetchChatCompletionFailBean fetchChatCompletionFailBean) {

    }

    @Override
    public void sendFetchChatCompletionPartial(FetchChatCompletionPartialBean fetchChatCompletionPartialBean) {
        // The payload is read without a null check, so every partial bean passed in must carry
        // one.
        FetchChatCompletionPartialBean.FetchChatCompletionPartial payload = fetchChatCompletionPartialBean.getPayload();
        List<ReferenceBean> referenceBeans = payload.getReferences();
        // References are published only when the list has entries, so a chunk without references
        // makes no setFileReferenceBeans call at all.
        if (CollectionUtils.isNotEmpty(referenceBeans)) {
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).setFileReferenceBeans(referenceBeans);
        }
        String message = payload.getMessage();
        boolean finish = payload.isFinish();

        // A non-final chunk with a null or empty message publishes nothing, while a final chunk
        // always reaches onLoading with finish set to true, using an empty message if none came.
        if (finish || (message != null && !message.isEmpty())) {
            // 内容数据
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onLoading(message == null ? "" : message, finish);
        }

        // syncPublisher delivers synchronously, so listeners always see references, then text,
        // then the agent action, in this order within one chunk.
        AgentAction<?> agentAction = payload.getAgentAction();
        if (agentAction != null) {
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).setAgentAction(agentAction);
        }
    }

    @Override
    public void sendSystemReply(RaffleReplyBean raffleReplyBean) {

    }

    @Override
    public void sendIntentionAction(String code, Constant.CHAT_CMD cmd, String language) {

    }

    /**
     * 统一
     */
    @Override
    public void sendIntentionAction(Project project, ChatTriggerData data) {
        // With a null project nothing is published; otherwise the given project goes to listeners
        // as-is, while the bus used is still this conversation's own.
        if (project != null) {
            messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onSend(project, data);
        }
    }

    @Override
    public void sendUnitTestTree(Object object) {

    }

    @Override
    public void sendShowError(ShowErrorBean showErrorBean) {

    }

    @Override
    public void release() {
        // Both branches leave rootPanel null, so calling release twice disposes the panel only
        // once.
        if (rootPanel != null) {
            rootPanel.dispose();
            rootPanel = null;
        } else {
            rootPanel = null;
        }
    }

    @Override
    public JComponent getComponent(IComponent component) {
        if (component != null) {
            // The optional callback receives the panel before it is named below.
            component.onComponent(rootPanel);
        }

        // The name is looked up again from LocaleManager on every call, so it follows the current
        // locale setting each time the component is fetched.
        rootPanel.setName(LocaleManager.get("chat"));

        return rootPanel;
    }

    /**
     * isRunning
     */
    @Override
    public boolean isRunning() {
        // Nothing in this class changes its behaviour based on this flag.
        return running;
    }

    /**
     * setStatus
     */
    @Override
    public void setStatus(boolean running) {
        this.running = running;
    }

}
