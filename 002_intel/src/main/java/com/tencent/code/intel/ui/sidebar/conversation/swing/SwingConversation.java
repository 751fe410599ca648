package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.IComponent;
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

import javax.swing.JComponent;

/**
 * Connects the IConversation contract to a Swing chat panel. Incoming on* events from the UI are
 * forwarded unchanged to the ConversationManager given at construction. Outgoing send* calls from
 * the manager are forwarded to the CopilotChatPanel created in the constructor. The panel is built
 * once in init and lives until release, which disposes it and nulls the field. Several interface
 * methods have empty bodies here and do nothing.
 */
public class SwingConversation implements IConversation {
    private Project project;
    private ConversationManager conversationManager;

    /**
     * Created once by init and set to null only by release. Every send* method and getComponent
     * dereference it, so they must not be called after release.
     */
    private CopilotChatPanel rootPanel;

    public SwingConversation(Project project, ConversationManager conversationManager) {
        this.project = project;
        this.conversationManager = conversationManager;
        init(project);
    }

    /**
     * Each on* method passes its bean straight to the manager with no checks or copying, so null
     * handling is the manager's.
     */
    public void onReady(ReadyBean readyBean) {
        conversationManager.ready(readyBean);
    }

    public void onLog(LogBean logBean) {
        conversationManager.log(logBean);
    }

    public void onRating(RatingBean ratingBean) {
        conversationManager.rating(ratingBean);
    }

    public void onCancel(CancelBean cancelBean) {
        conversationManager.cancel(cancelBean);
    }

    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean) {
        conversationManager.fetchChatCompletion(fetchChatCompletionBean);
    }

    @Override
    public void onFetchChatCompletion(FetchChatCompletionBean fetchChatCompletionBean,
                                      Consumer consumer) {

    }

    @Override
    public void onFetchFollowup(FetchChatCompletionBean fetchChatCompletionBean,
                                      Consumer consumer) {

    }


    @Override
    public void onSummaryChatCompletion(FetchChatCompletionBean fetchChatCompletionBean,
                                      ChatSummaryNotifier consumer) {

    }

    public void onFileRefClick(FileRefClickBean fileRefClickBean) {
        conversationManager.fileRefClick(fileRefClickBean);
    }


    public void onShowCodePop(InsertBean insertBean){
        conversationManager.showCodePop(insertBean);
    }

    public void onCopy(CopyBean copyBean){
        conversationManager.copy(copyBean);
    }

    public void onUnitTest(UnitTestBean unitTestBean) {

    }

    @Override
    public void sendAuth(AuthBean authBean) {
        // Only stores the AuthBean on the panel; nothing is redrawn at this point.
        rootPanel.setAuthBean(authBean);
    }

    @Override
    public void sendThemeStyle(ThemeStyleBean theme) {
        // A theme change rebuilds the transcript panel and replays history with false, so bubble
        // colors picked at creation time are produced again.
        rootPanel.createRootScrollPanel();
        rootPanel.showHistory(false);
    }

    @Override
    public void sendFontSize(FontSizeBean fontSizeBean) {
        // Follows the same rebuild-and-replay path as a theme change; the bean's contents are not
        // read here.
        rootPanel.createRootScrollPanel();
        rootPanel.showHistory(false);
    }

    @Override
    public void sendFetchChatCompletionDone(FetchChatCompletionDoneBean bean) {
        // Completion results (done, fail, partial) go straight to the panel, which owns the
        // current response bubble.
        rootPanel.fetchCompletionDone(bean);
    }

    @Override
    public void sendFetchChatCompletionFail(FetchChatCompletionFailBean bean) {
        rootPanel.fetchCompletionFailed(bean);
    }

    @Override
    public void sendFetchChatCompletionPartial(FetchChatCompletionPartialBean bean) {
        rootPanel.fetchCompletionPartial(bean);
    }

    @Override
    public void sendSystemReply(RaffleReplyBean bean) {
        rootPanel.systemReply(bean);
    }

    @Override
    public void sendIntentionAction(String content, Constant.CHAT_CMD chatCmd, String codeActionType) {

        rootPanel.intentionAction(content, chatCmd, codeActionType);

    }

    @Override
    public void sendIntentionAction(Project project, ChatTriggerData bean) {
    }

    @Override
    public void sendUnitTestTree(Object treeObject) {

    }

    @Override
    public void sendShowError(ShowErrorBean bean) {
        // Shows only the message text from the error payload as a panel tip.
        rootPanel.showTips(bean.getPayload().getMessage());
    }

    @Override
    public void release() {
        // The null check lets release run more than once without failing, and the field is cleared
        // afterwards in every case.
        if (rootPanel != null) {
            rootPanel.dispose();
        }
        rootPanel = null;
    }

    @Override
    public JComponent getComponent(IComponent component) {
        // Hands the panel to the optional callback before naming it; with a null callback the
        // panel is only named and returned.
        if (component != null)
            component.onComponent(rootPanel);
        rootPanel.setName(LocaleManager.get("chat"));
        return rootPanel;
    }

    private void init(Project project){
        rootPanel = new CopilotChatPanel(project, this);
    }

}
