/*
 * Dialog for renaming a conversation. The field starts with the current title, OK accepts a
 * non-blank name of at most 50 characters, and the caller reads the result through getNewName.
 * When the product feature toggle allows it, a generate button sends the conversation's recent
 * turns plus a title prompt as a non-streaming chat completion. The field is then filled with the
 * text found between title tags in the reply. isLoading blocks repeat requests while one is
 * pending, lastTitle restores the field if generation fails, and cancelBean lets OK and Cancel
 * stop the pending request.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.request.Rpc.ChatRpcRequest;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.bean.CancelBean;
import com.tencent.code.intel.ui.sidebar.conversation.bean.FetchChatCompletionBean;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Conversation;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Turn;
import com.tencent.code.intel.ui.sidebar.conversation.chat.constant.ConversationConstant;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatSummaryNotifier;
import com.tencent.code.intel.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.http.util.TextUtils;

/**
 * 修改会话名称对话框
 */
public class ChatRenameDialog extends DialogWrapper {

    private Project project;
    /**
     * The conversation whose title is being edited; its turns also feed title generation.
     */
    private Conversation conversation;
    private JBTextField txfName;
    private JButton btnGenerate;
    /**
     * Stays null until OK passes validation.
     */
    private String newName;
    private JBLabel labError;
    private boolean isLoading = false;
    /**
     * 记录最后一次标题
     */
    private String lastTitle;
    /**
     * 取消请求请求用的
     */
    private CancelBean cancelBean;
    /**
     * The same value is used for the request's task id and the cancel bean's id, so a cancel names
     * the request that was sent.
     */
    public final AtomicInteger taskId = new AtomicInteger(1);

    public ChatRenameDialog(Project project, Conversation conversation) {
        super(project);
        this.project = project;
        this.conversation = conversation;
        this.labError = new JBLabel("");
        // The column count of 1 does not set the width; the explicit 511-pixel preferred and
        // minimum sizes below do.
        this.txfName = new JBTextField(1);
        this.btnGenerate = new JButton(LocaleManager.get("ui.chat.rename.action.generate"), SdkIcons.COPILOT_ACTIVATE);
        // 设置弹窗标题
        setTitle(LocaleManager.get("ui.chat.history.edit.title"));
        setOKButtonText(LocaleManager.get("ui.chat.rename.action.yes"));
        setCancelButtonText(LocaleManager.get("ui.chat.rename.action.no"));
        // 回填当前对话名称
        this.lastTitle = conversation.getTitle();
        this.txfName.setText(lastTitle);
        this.txfName.setPreferredSize(new Dimension(511, 28));
        this.txfName.setMinimumSize(new Dimension(511, 28));
        // 增加生成事件
        btnGenerate.addActionListener(e -> {
            if (!isLoading) {
                startGenerate();
            }
        });
        // init comes after every field is set, because DialogWrapper.init builds the center panel
        // from them.
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        labError.setForeground(Color.GRAY);
        JPanel panForm = new JPanel(new BorderLayout());
        panForm.add(txfName, BorderLayout.CENTER);
        // The generate button is added only when the feature toggles exist and enable title
        // generation; otherwise the field stands alone.
        if (ProductService.getInstance().getFeatureToggles() != null && ProductService.getInstance().getFeatureToggles().isGenerateConversationTitle()) {
            panForm.add(btnGenerate, BorderLayout.EAST);
        }
        panForm.add(labError, BorderLayout.SOUTH);
        panForm.setPreferredSize(new Dimension(635, 28));
        return panForm;
    }

    @Override
    public void doCancelAction() {
        super.doCancelAction();
        // 取消标题生成请求
        isLoading = true;
        CopilotToolWindowFactory.getConversation(project).onCancel(cancelBean);
    }

    @Override
    protected void doOKAction() {
        if (!nameValidate()) {
            return;
        }
        // The name is captured before the pending generation is cancelled and the dialog closes.
        newName = txfName.getText();
        // 取消标题生成请求
        CopilotToolWindowFactory.getConversation(project).onCancel(cancelBean);
        super.doOKAction();
    }

    private boolean nameValidate() {
        labError.setText("");
        // For example, "   " is rejected as blank, and a 51-character name is over the limit. The
        // error text stays under the field until the next OK clears it.
        if (TextUtils.isBlank(txfName.getText()) || txfName.getText().length() > ConversationConstant.MAX_CONVERSATION_TITLE_LEN) {
            labError.setText(LocaleManager.get("ui.chat.rename.validate.text"));
            return false;
        }
        return true;
    }

    /**
     * 解析生成的标题
     */
    private void generateChatSummaryTitle(String msg) {
        if (TextUtils.isBlank(msg)) {
            return;
        }
        // The match is non-greedy and takes only the first pair of tags, so "<title>Fix login
        // bug</title>" yields "Fix login bug". Because '.' does not match line breaks, a title
        // split across lines is not matched and the field is left unchanged.
        Pattern pattern = Pattern.compile("\\<title\\>(.*?)\\</title\\>");
        Matcher matcher = pattern.matcher(msg);
        try {
            if (matcher.find()) {
                String content = matcher.group(1);
                // A parsed title becomes lastTitle, so a later failure restores it instead of the
                // original name.
                lastTitle = content;
                txfName.setText(content);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 开始生成标题
     */
    private void startGenerate() {
        isLoading = true;
        // A spinner replaces the icon until either callback restores SdkIcons.COPILOT_ACTIVATE.
        btnGenerate.setIcon(new AnimatedIcon.Default());
        // 用生成标题的提示词作为用户输入
        ChatTriggerData data = new ChatTriggerData("normal", LocaleManager.get("ui.chat.title.generate.prompt"), "", null, "user", "");
        FetchChatCompletionBean.FetchChatCompletion fetchChatCompletion = new FetchChatCompletionBean.FetchChatCompletion();
        fetchChatCompletion.setSeed(ChatRpcRequest.changeSeed());
        fetchChatCompletion.setMessages(getSummaryChatMessages(conversation, data));
        fetchChatCompletion.setMessage_id(data.getMessageId());
        fetchChatCompletion.setChatSource(data.getChatSource());
        fetchChatCompletion.setTaskId(taskId.get());
        fetchChatCompletion.setTopic("");
        fetchChatCompletion.setInstruction("");
        fetchChatCompletion.setCodeActionType(data.getCodeActionType());
        // The reply is capped at 300 tokens and not streamed, so the whole reply arrives in a
        // single callback.
        fetchChatCompletion.setMax_tokens(300);
        fetchChatCompletion.setTrace(data.getMessageId());
        fetchChatCompletion.setStream(false);
        fetchChatCompletion.setConversation_id(data.getConversationId());
        FetchChatCompletionBean fetchChatCompletionBean = new FetchChatCompletionBean();
        fetchChatCompletionBean.setPayload(fetchChatCompletion);
        // The cancel bean pairs the task id with the completion method name. It is replaced on
        // every generation, so Cancel and OK target the latest request.
        cancelBean = new CancelBean(taskId.get(), "gongfeng/fetch-chat-completion");
        CopilotToolWindowFactory.getConversation(project).onSummaryChatCompletion(fetchChatCompletionBean, new ChatSummaryNotifier() {
            @Override
            public void onSuccess(String msg) {
                // A reply without title tags leaves the field as it is but still ends the loading
                // state.
                generateChatSummaryTitle(msg);
                isLoading = false;
                btnGenerate.setIcon(SdkIcons.COPILOT_ACTIVATE);
            }

            @Override
            public void onFailed() {
                // On failure the field returns to the last good title, which is either the
                // original name or the last generated one.
                txfName.setText(lastTitle);
                isLoading = false;
                btnGenerate.setIcon(SdkIcons.COPILOT_ACTIVATE);
            }
        });
    }

    /**
     * Keeps at most the last 50 turns. For example, with 70 turns fromIndex is 20, so turns 20 to
     * 69 are sent. Each turn can add several messages, and the prompt is appended last as a user
     * message.
     */
    private List<ChatMessage> getSummaryChatMessages(Conversation conversation, ChatTriggerData data) {
        List<ChatMessage> messages = new ArrayList<>();
        // A null conversation or one with no turns gives an empty list, without the prompt
        // message.
        if (conversation == null || CollectionUtils.isEmpty(conversation.getTurns())) {
            return new ArrayList<>();
        }
        List<Turn> allTurns = new ArrayList<>(conversation.getTurns());
        // 最多能传50条历史记录
        int fromIndex = Math.max(0, allTurns.size() - 50);
        List<Turn> maxHistoryTurns = allTurns.subList(fromIndex, conversation.getTurns().size());
        for (Turn turn : maxHistoryTurns) {
            messages.addAll(turn.toChatMessage());
        }

        if (data != null) {
            messages.add(new ChatMessage("user", data.getInput()));
        }
        return messages;
    }

    /**
     * Returns null if the dialog was closed without a validated OK.
     */
    public String getNewName() {
        return newName;
    }

}
