/*
 * Builds the chat sidebar as a vertical splitter: the top holds a toolbar with the new-chat
 * button, the message view and an error-tip strip, and the bottom holds the input box. Sending
 * runs through doActionPerformed and beginChat, which build a FetchChatCompletionBean and pass it
 * to IConversation. Streamed results come back through fetchCompletionPartial, fetchCompletionDone
 * and fetchCompletionFailed, and all of them render into getCurrentChatPanel. A raffle activity
 * swaps in a second RootScrollPanel. The text of the newConversation button is the only record of
 * which mode is active, so it decides which panel receives messages and what the button does.
 */
package com.tencent.code.intel.ui.sidebar.conversation.swing;

import com.intellij.icons.AllIcons;
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.item.MarkdownMessage;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.ui.pane.CopilotScrollPane;
import com.tencent.code.intel.ui.pane.SuspendPanel;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.IConversation;
import com.tencent.code.intel.ui.sidebar.conversation.bean.AuthBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionDoneBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionFailBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionPartialBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RaffleReplyBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.RatingBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.ReadyBean;
import com.tencent.code.intel.util.RegexUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class CopilotChatPanel extends OnePixelSplitter {

    /**
     * Receives every outgoing event: ready, rating, file-reference click, completion request, code
     * pop-up and copy.
     */
    private IConversation iConversation;
    private Project project;

    private JPanel actionPanel;
    protected CopilotScrollPane copilotScrollPane;
    protected JButton newConversation;
    private SuspendPanel userSettingPanel;
    private JProgressBar progressBar;
    private JPanel mainPanel;
    /**
     * Normal chat panel. It is rebuilt by createRootScrollPanel and hidden, not cleared, while the
     * activity is open.
     */
    private RootScrollPanel rootScrollPanel;
    /**
     * Raffle-activity panel. It is null until enterActivity first runs, and the old one is kept
     * after exitActivity until the next entry replaces it.
     */
    private RootScrollPanel activityPanel;
    private JTextArea tipsTextArea;


    public CopilotChatPanel(Project project, IConversation iConversation) {
        // The 0.98 proportion leaves almost all of the height to the message area.
        super(true, 0.98F);
        this.iConversation = iConversation;
        setDividerWidth(2);
        initUI(project);
    }

    private void initUI(Project project) {
        this.project = project;

        mainPanel = new JPanel(new BorderLayout(0, JBUI.scale(0)));
        mainPanel.setOpaque(false);
        // The panel is built in a UI-thread task, so rootScrollPanel may still be null right after
        // this call. showHistory reads it only after a delay.
        createRootScrollPanel();

        userSettingPanel = new SuspendPanel(new FlowLayout(FlowLayout.RIGHT));
        userSettingPanel.setBackground(UIUtil.getPanelBackground());
        userSettingPanel.setVisible(false);

        tipsTextArea = new JTextArea("");
        tipsTextArea.setBackground(UIUtil
                .getPanelBackground());
        tipsTextArea.setEditable(false);
        tipsTextArea.setLineWrap(true);
        tipsTextArea.setForeground(JBColor.red);

        newConversation = new JButton(LocaleManager.get("new_chat"), AllIcons.General.Add);
        // When the label reads new_chat, the button starts a fresh conversation but does nothing
        // more if the history is already empty. Otherwise the label reads exit_activity, and the
        // button clears the activity chat and switches back to the normal panel.
        newConversation.addActionListener(e -> {
            if (LocaleManager.get("new_chat").equals(newConversation.getText())) {
                rootScrollPanel.showReGenerate(false);
                if (getCurrentChatPanel().getMessageHandler().isChatHistoryEmpty()) {
                    return;
                }
                getCurrentChatPanel().getMessageHandler().clearChat();
                rootScrollPanel.showNewConversation(LocaleManager.get("new_chat_tips"));
            } else {
                getCurrentChatPanel().getMessageHandler().clearChat();
                exitActivity();
            }
        });
        newConversation.setUI(new DarculaButtonUI());
        userSettingPanel.add(newConversation);
        mainPanel.add(userSettingPanel, BorderLayout.NORTH);
        setFirstComponent(mainPanel);

        progressBar = new JProgressBar();

        copilotScrollPane = new CopilotScrollPane(LocaleManager.get("please_ask_me"), true, project);
        copilotScrollPane.setPopHash(getPopHash());
        copilotScrollPane.setConsumeEnter(true);
        copilotScrollPane.setEnableEnterDownNewLine(true);
        copilotScrollPane.enableHorizontalScrollBar(false);
        // textEnable is true when the input is enabled, which means send. When it is false, a
        // request is in flight and the button acts as stop: the UI is restored first, then a
        // cancel is sent for the current panel's task id.
        copilotScrollPane.setEnterListener((textEnable, chatCmd) -> {
            if (textEnable) {
                // send
                doActionPerformed(chatCmd);
            } else {
                // stop
                showRequesting(false);
                CopilotToolWindowFactory
                        .getConversation(project)
                        .onCancel(new CancelBean(getCurrentChatPanel().getMessageHandler().getTaskId(),
                                "gongfeng/fetch-chat-completion"));
            }
        });
        actionPanel = new JPanel(new BorderLayout());
        actionPanel.add(copilotScrollPane.getComponent(), BorderLayout.CENTER);
        setSecondComponent(actionPanel);

        // Passing true makes the replay also send the ready event to IConversation.
        showHistory(true);
    }


    /**
     * Runs 5 ms later on the UI thread, after the task queued by createRootScrollPanel. With no
     * saved messages it shows the guide. Otherwise it shows the toolbar and replays each saved
     * prompt and response in map order. The ready event is sent in both cases before any replay.
     */
    public void showHistory(boolean needReadyCallback) {
        ThreadManager.getInstance().runDelayUiThreadSave(5, () -> {
            Map<String, MarkdownMessage> markdownMessageMap = rootScrollPanel.getMessageHandler().getMarkdownMessageMap(false);
            if (markdownMessageMap == null || markdownMessageMap.isEmpty()) {
                rootScrollPanel.showGuild();
                if (needReadyCallback) {
                    iConversation.onReady(new ReadyBean());
                }
            } else {
                if (needReadyCallback) {
                    iConversation.onReady(new ReadyBean());
                }
                userSettingPanel.setVisible(true);
                for (Map.Entry<String, MarkdownMessage> entry : markdownMessageMap.entrySet()) {
                    try {
                        MarkdownMessage markdownMessage = entry.getValue();
                        rootScrollPanel.showUserMessage(markdownMessage.getMessageId(), markdownMessage.getPrompt(), markdownMessage.isFold(), markdownMessage.getChatCmd());
                        rootScrollPanel.showUserResponse(markdownMessage, false, false, "");
                    } catch (Exception e) {
                        LogManager.warn(CopilotChatPanel.class, "showHistory:" + e.toString());
                    }
                }
            }
            // The 1000 ms delay gives the replayed responses time to lay out before scrolling.
            ThreadManager.getInstance().runDelayUiThreadSave(1000, () -> rootScrollPanel.scrollToBottom());
        });
    }

    /**
     * Replaces the normal chat panel. Any previous panel's AuthBean is carried over before that
     * panel is cleared and removed, so a rebuild does not lose authentication. The listeners wired
     * here mirror those in enterActivity.
     */
    public void createRootScrollPanel() {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            AuthBean authBean = null;
            if (rootScrollPanel != null) {
                authBean = rootScrollPanel.getAuthBean();
                rootScrollPanel.clear();
                mainPanel.remove(rootScrollPanel.getComponent());
                mainPanel.revalidate();
            }
            rootScrollPanel = new RootScrollPanel(project);
            rootScrollPanel.setAuthBean(authBean);
            rootScrollPanel.setStarScoreListener((number, messageId) -> {
                // A rating is sent only if the message id still maps to a stored message.
                // Otherwise the click is ignored.
                MarkdownMessage markdownMessage = rootScrollPanel.getMessageHandler().getMarkdownMessage(messageId, true);
                if (markdownMessage != null) {
                    iConversation.onRating(new RatingBean(messageId, number, markdownMessage.getPrompt(), markdownMessage.getResponseId()));
                }
            });

            rootScrollPanel.setFileRefListener(fileRefClickBean -> {
                iConversation.onFileRefClick(fileRefClickBean);
            });

            // Regenerate changes the request seed and resets the stored response before looking up
            // the original request. If the id is unknown, it returns after that reset and sends
            // nothing.
            rootScrollPanel.setReGenerateListener(messageId -> {
                ChatRpcRequest.changeSeed();
                rootScrollPanel.getMessageHandler().resetMarkdownMessageResponse();
                FetchChatCompletionBean fetchChatCompletionBean = rootScrollPanel.getMessageHandler().findFetchCompletion(messageId);
                if (fetchChatCompletionBean == null) {
                    return;
                }
                rootScrollPanel.showStarScore(false);
                rootScrollPanel.clearResponse(true, false);
                iConversation.onFetchChatCompletion(fetchChatCompletionBean);
            });


            rootScrollPanel.setInsertCodeCallback(insertBean -> {
                if (insertBean != null) {
                    iConversation.onShowCodePop(insertBean);
                }
            });

            rootScrollPanel.setCopyCallback(copyBean -> {
                if (copyBean != null) {
                    iConversation.onCopy(copyBean);
                }
            });
            mainPanel.add(rootScrollPanel.getComponent(), BorderLayout.CENTER);
            mainPanel.revalidate();
        });
    }

    /**
     * Updates only the normal panel. enterActivity copies the auth from here when it builds a new
     * activity panel.
     */
    public void setAuthBean(AuthBean msg) {
        rootScrollPanel.setAuthBean(msg);
    }

    /**
     * Checks run in a fixed order, and each failure shows a tip and stops: a request is already in
     * flight (the input is disabled), the input is empty, the user is not logged in, or the input
     * is too long.
     */
    protected void doActionPerformed(Constant.CHAT_CMD chatCmd) {
        String thisQuestion = copilotScrollPane.getText();
        if (!copilotScrollPane.getTextArea().isEnabled()) {
            showTips(LocaleManager.get("wait_chat_finish"));
            return;
        }
        if (copilotScrollPane.isEmpty()) {
            showTips(LocaleManager.get("no_empty"));
            return;
        }
        if (!GFCopilotService.getInstance().getCopilotLoginState().get()) {
            showTips(LocaleManager.get("login_first"));
            return;
        }
        int maxWorld = 2817;
        // If the token count comes back as 0, the character length is used instead. For example,
        // 3000 characters with a token count of 0 gives tokenNum 3000, which exceeds 2817 and
        // shows the over_input_retry tip.
        int tokenNum = RegexUtils.getTokenNum(copilotScrollPane.getText());
        if (tokenNum == 0) {
            tokenNum = copilotScrollPane.getText().length();
        }
        if (tokenNum > maxWorld) {
            showTips(LocaleManager.get("over_input_retry", "{" + copilotScrollPane.getText().length() + "/" + maxWorld + "}"));
            return;
        }

        // 进入抽奖活动流程
        if (LocaleManager.get("exit_activity").equals(newConversation.getText())) {
            // In activity mode, only text contained in the RAFFLE_ACTIVITY title is accepted.
            // Anything else gets a local system reply and no request is made.
            if (!Constant.CHAT_CMD.RAFFLE_ACTIVITY.getTitle().contains(thisQuestion)) {
                systemReply(new RaffleReplyBean(LocaleManager.get("chat_raffle_err_response")));
                return;
            }
            beginChat(thisQuestion, chatCmd);
        } else {
            if (Constant.CHAT_CMD.RAFFLE_ACTIVITY.getTitle().contains(thisQuestion)) {
                // Entering the activity flips the button text first, so the beginChat call below
                // already targets the new activity panel.
                enterActivity();
            }
            beginChat(thisQuestion, chatCmd);
        }
    }

    /**
     * Disables input, resolves the command, records the request in the current panel's message
     * handler, shows the user's prompt and sends the request.
     */
    private void beginChat(String question, Constant.CHAT_CMD chatCmd) {
        showRequesting(true);
        Constant.CHAT_CMD botCmd = chatCmd;
        // 某些命令从面板输入，需要类似下行去处理。 未选择等状态。
        if (Constant.CHAT_CMD.NONE == chatCmd) {
            // For a plain message, the command is taken from a title that prefixes the question.
            // If several titles match, the one latest in values() wins.
            for (Constant.CHAT_CMD cmd : Constant.CHAT_CMD.values()) {
                if (question.startsWith(cmd.getTitle())) {
                    botCmd = cmd;
                }
            }
        }
        FetchChatCompletionBean fetchChatCompletionBean = getCurrentChatPanel()
                .getMessageHandler().getFetchCompletion(botCmd, question, false, "user", "");
        getCurrentChatPanel().showReGenerate(false);
        getCurrentChatPanel().showUserMessage(
                fetchChatCompletionBean.getPayload().getMessage_id(), question, false, botCmd);
        iConversation.onFetchChatCompletion(fetchChatCompletionBean);
    }

    /**
     * Builds the command pop-up entries. The vulnerability check is offered only when LspManager
     * grants that permission.
     */
    private HashMap<String, Constant.CHAT_CMD> getPopHash() {
        HashMap<String, Constant.CHAT_CMD> popHash = new HashMap<>();
        popHash.put(Constant.CHAT_CMD.GENERATION_LANGUAGE_GO.getTitle(),
                Constant.CHAT_CMD.GENERATION_LANGUAGE_GO);
        popHash.put(Constant.CHAT_CMD.RAFFLE_ACTIVITY.getTitle(), Constant.CHAT_CMD.RAFFLE_ACTIVITY);
        if (LspManager.getInstance().hasCheckVulPermission()) {
            popHash.put(Constant.CHAT_CMD.CHECK_VULNERABILITIES.getTitle(),
                    Constant.CHAT_CMD.CHECK_VULNERABILITIES);
        }

        return popHash;
    }

    /**
     * Throws away any earlier activity panel and builds a fresh one that reuses the normal panel's
     * AuthBean. It wires the same listeners as createRootScrollPanel, then swaps the panel into
     * the centre. The normal panel is hidden and detached but keeps its contents for exitActivity.
     */
    private void enterActivity() {
        if (activityPanel != null) {
            mainPanel.remove(activityPanel.getComponent());
            activityPanel.clear();
        }
        activityPanel = new RootScrollPanel(project, rootScrollPanel.getAuthBean());
        activityPanel.setStarScoreListener((number, messageId) -> {
            MarkdownMessage markdownMessage = activityPanel.getMessageHandler().getMarkdownMessage(messageId, true);
            if (markdownMessage != null) {
                iConversation.onRating(new RatingBean(messageId, number, markdownMessage.getPrompt(), markdownMessage.getResponseId()));
            }
        });

        activityPanel.setFileRefListener(fileRefClickBean -> iConversation.onFileRefClick(fileRefClickBean));

        activityPanel.setReGenerateListener(messageId -> {
            ChatRpcRequest.changeSeed();
            activityPanel.getMessageHandler().resetMarkdownMessageResponse();
            FetchChatCompletionBean fetchChatCompletionBean = activityPanel.getMessageHandler().findFetchCompletion(messageId);
            if (fetchChatCompletionBean == null) {
                return;
            }
            activityPanel.showStarScore(false);
            activityPanel.clearResponse(true, false);
            iConversation.onFetchChatCompletion(fetchChatCompletionBean);
        });

        activityPanel.setInsertCodeCallback(insertBean -> {
            if (insertBean != null) {
                iConversation.onShowCodePop(insertBean);
            }
        });
        activityPanel.setCopyCallback(copyBean -> {
            if (copyBean != null) {
                iConversation.onCopy(copyBean);
            }
        });
        // Changing the label is what switches getCurrentChatPanel and the button listener into
        // activity mode.
        newConversation.setText(LocaleManager.get("exit_activity"));
        newConversation.setIcon(AllIcons.Actions.Back);
        rootScrollPanel.getComponent().setVisible(false);
        mainPanel.remove(rootScrollPanel.getComponent());
        mainPanel.add(activityPanel.getComponent(), BorderLayout.CENTER);
        mainPanel.revalidate();
    }

    /**
     * Does nothing unless activity mode is active. Both panels are removed before the normal one
     * is re-added, so it sits in the centre exactly once.
     */
    private void exitActivity() {
        if (LocaleManager.get("exit_activity").equals(newConversation.getText())) {
            newConversation.setText(LocaleManager.get("new_chat"));
            newConversation.setIcon(AllIcons.General.Add);
            // If the normal panel is only showing the guide, there is no conversation to reset, so
            // the toolbar is hidden again.
            if (rootScrollPanel.isGuildShowing()) {
                userSettingPanel.setVisible(false);
            }
            if (activityPanel != null) {
                activityPanel.getComponent().setVisible(false);
                rootScrollPanel.getComponent().setVisible(true);
                mainPanel.remove(activityPanel.getComponent());
                mainPanel.remove(rootScrollPanel.getComponent());
                mainPanel.add(rootScrollPanel.getComponent(), BorderLayout.CENTER);
                mainPanel.revalidate();
            }

        }
    }

    /**
     * The tip area is removed before being re-added to the south, so repeated tips replace each
     * other rather than stacking.
     */
    public void showTips(String tips) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            mainPanel.remove(tipsTextArea);
            mainPanel.add(tipsTextArea, BorderLayout.SOUTH);
            tipsTextArea.setText(tips);
        });
    }

    public void removeErrTips() {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            mainPanel.remove(tipsTextArea);
        });
    }


    /**
     * When true, clears and locks the input, turns the send button into stop, disables the
     * new-chat button so the mode cannot change mid-request, and shows a progress bar above the
     * input. When false, it reverses all of this. Either way, the toolbar is shown and any tip is
     * removed.
     */
    protected void showRequesting(boolean result) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            userSettingPanel.setVisible(true);
            if (result) {
                copilotScrollPane.setText("");
                copilotScrollPane.getTextArea().setEnabled(false);
                copilotScrollPane.getActionBt().setIcon(AllIcons.Actions.Suspend);
                copilotScrollPane.getActionBt().setToolTipText(LocaleManager.get("stop"));
                newConversation.setEnabled(false);
            } else {
                copilotScrollPane.getTextArea().setEnabled(true);
                copilotScrollPane.getActionBt().setIcon(SdkIcons.COPILOT_SEND);
                copilotScrollPane.getActionBt().setToolTipText(LocaleManager.get("send"));
                copilotScrollPane.requestFocus();
                newConversation.setEnabled(true);
            }
            removeErrTips();
            if (result) {
                progressBar.setIndeterminate(true);
                progressBar.setVisible(true);
                actionPanel.remove(progressBar);
                actionPanel.add(progressBar, BorderLayout.NORTH);
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setVisible(false);
                actionPanel.remove(progressBar);
            }
        });
    }


    /**
     * Each partial payload carries the whole text so far, so the response is replaced, not
     * appended. It relies on beginChat or intentionAction having set a current markdown message.
     */
    public void fetchCompletionPartial(FetchChatCompletionPartialBean fetchChatCompletionPartialBean) {
        MarkdownMessage markdownMessage = getCurrentChatPanel().getMessageHandler().getCurrentMarkDownMessage();
        FetchChatCompletionPartialBean.FetchChatCompletionPartial playLoad = fetchChatCompletionPartialBean.getPayload();
        markdownMessage.setResponse(playLoad.getWholeContent());
        if (fetchChatCompletionPartialBean.getPayload().getReferences() != null) {
            markdownMessage.handleReferenceUrl(fetchChatCompletionPartialBean.getPayload().getReferences());
        }
        getCurrentChatPanel().showUserResponse(markdownMessage, true, playLoad.isFinish(), playLoad.getMessage());
    }


    /**
     * Unlocks the input before showing the error in whichever panel is active.
     */
    public void fetchCompletionFailed(FetchChatCompletionFailBean fetchChatCompletionFailBean) {
        showRequesting(false);
        getCurrentChatPanel().showErrMessage(fetchChatCompletionFailBean.getPayload().getError());

    }


    public void fetchCompletionDone(FetchChatCompletionDoneBean fetchChatCompletionDoneBean) {
        // The conversation is saved before the input is unlocked, and only then are rating and
        // regenerate offered for the finished answer.
        getCurrentChatPanel().getMessageHandler().save();
        showRequesting(false);
        getCurrentChatPanel().showStarScore(true);
        getCurrentChatPanel().showReGenerate(true);
        // 延迟滚动到底部
        ThreadManager.getInstance().runDelayUiThreadSave(50, () -> {
            getCurrentChatPanel().scrollToBottom();
        });
    }


    /**
     * Shows a reply produced locally, such as the raffle rejection, and resets the input state
     * with no request involved.
     */
    public void systemReply(RaffleReplyBean raffleReplyBean) {
        showRequesting(false);
        getCurrentChatPanel().showReGenerate(false);
        getCurrentChatPanel().showSystemResponse(raffleReplyBean.getPayload().getReply());
    }

    /**
     * Starts a code-action conversation from outside the panel. It leaves any activity first,
     * gives up if a request is already running, then clears the normal chat and sends the prompt
     * folded with the role codeAction.
     */
    public void intentionAction(String prompt, Constant.CHAT_CMD chatCmd, String codeAction) {
        ThreadManager.getInstance().runUiThreadSave(() -> {
            // 退出活动
            exitActivity();
            if (!copilotScrollPane.getTextArea().isEnabled()) {
                return;
            }
            rootScrollPanel.getMessageHandler().clearChat();
            rootScrollPanel.showNewConversation(LocaleManager.get("new_chat_tips"));
            showRequesting(true);
            FetchChatCompletionBean fetchChatCompletionBean = rootScrollPanel.getMessageHandler()
                    .getFetchCompletion(chatCmd, prompt, true, "codeAction", codeAction);
            rootScrollPanel.showReGenerate(false);
            rootScrollPanel.showUserMessage(
                    fetchChatCompletionBean.getPayload().getMessage_id(), prompt, true, chatCmd);
            iConversation.onFetchChatCompletion(fetchChatCompletionBean);
        });
    }

    /**
     * Returns activityPanel exactly when the button reads exit_activity, and rootScrollPanel
     * otherwise.
     */
    private RootScrollPanel getCurrentChatPanel() {
        if (LocaleManager.get("exit_activity").equals(newConversation.getText())) {
            return activityPanel;
        }
        return rootScrollPanel;
    }
}
