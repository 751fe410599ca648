/*
 * Renders the clickable follow-up suggestions under a chat answer, and clicking one sends its text
 * as a new user question. The constructor takes the project's message bus and builds all rows at
 * once, one left-aligned link row for each suggestion whose text is not blank. Each click handler
 * takes three steps in order. It first checks that the conversation is not already running. It
 * then reports the click to the language server, using the message id of the trigger data it just
 * built. Finally it publishes that same trigger data on the chat-trigger topic.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.message;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.tencent.code.intel.bean.request.Rpc.ChatClickReportRpcRequest;
import com.tencent.code.intel.common.Constant;
import com.tencent.code.intel.common.LspMethods;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.ConversationClient;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequestExtrasSource;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.Followup;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.ChatTriggerNotifier;
import com.tencent.code.intel.util.DocumentUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * The type Followup panel.
 */
public class FollowupPanel extends JBPanel {

    private Project project;
    private List<Followup> followups;
    /**
     * Taken from the project once in the constructor and shared by every link's click handler to
     * publish send events.
     */
    private MessageBus messageBus;

    /**
     * Instantiates a new Followup panel.
     *
     * @param project   the project
     * @param followups the followups
     */
    public FollowupPanel(Project project, List<Followup> followups) {
        this.project = project;
        this.followups = followups;
        this.messageBus = project.getMessageBus();
        init();
    }


    private void init() {
        // Rows are 10 pixels apart, and the empty border adds 10 pixels above and below the whole
        // list.
        setLayout(new VerticalFlowLayout(0, 10));
        setBorder(JBUI.Borders.empty(10, 0));
        // A null list leaves the panel with its layout and border set but with no rows.
        if (followups == null) {
            // 没有的时候 直接返回
            return;
        }

        for (Followup followup : followups) {
            // Null or whitespace-only suggestions are skipped, so an empty link never appears.
            if (followup.getMessage() == null || followup.getMessage().trim().isEmpty()) {
                continue;
            }
            // Each link sits in its own left-aligned flow panel, so it keeps its own width at the
            // left edge and the vertical layout does not stretch it.
            JBPanel linkPanel = new JBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            linkPanel.add(getOneSuggestion(followup));
            this.add(linkPanel);
        }
    }

    private Component getOneSuggestion(Followup followup) {
        LinkLabel<String> linkLabel = new LinkLabel<>(followup.getMessage(),
                SdkIcons.COPILOT_CHAT_SUGGESTION);
        linkLabel.setFont(UIUtil.getLabelFont());
        linkLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks are ignored while a response is still running, so a follow-up cannot
                // start a second request mid-stream.
                if (CopilotToolWindowFactory.getConversation(project).isRunning()) {
                    return;
                }
                // The link's own text becomes the prompt, sent with the "normal" command, the
                // follow-up's agent, file info taken with no editor, and the FOLLOW_UP_SHORTCUT
                // source.
                ChatTriggerData data = new ChatTriggerData("normal", linkLabel.getText(),
                        followup.getAgent(), DocumentUtils.getFileInfo(project, null), "user", "",
                        ChatRequestExtrasSource.FOLLOW_UP_SHORTCUT.toString(), null);
                String conversationId = ConversationClient.getInstance(project).getCurrConversation().getId();
                ChatClickReportRpcRequest.Params params = new ChatClickReportRpcRequest.Params(conversationId,
                        data.getMessageId(), Constant.USER_OP.CLICK_FOLLOW_UP.getContent());
                LspService.getInstance().gfChatClickReport(new ChatClickReportRpcRequest(project,
                        LspMethods.GFChatClickReport.toString(), params));
                // syncPublisher delivers onSend to this topic's subscribers synchronously, after
                // the click report has been sent.
                messageBus.syncPublisher(ChatTriggerNotifier.TOPIC).onSend(project, data);
                super.mouseClicked(e);
            }
        });
        return linkLabel;
    }

}
