/*
 * Collects code snippets for a chat request on a background thread while showing an animated
 * loading row in the supplied panel. execute builds an agent context from the ChatTriggerData,
 * asks SnippetServiceImp for snippets and stores them back on that same data object. It then marks
 * the row done and runs the onComplete callback. cancel only sets a flag and hides the row; the
 * worker checks the flag before computing and again in finally, so work already underway is not
 * interrupted.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.telemetry.TelemetryService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgent;
import com.tencent.code.intel.ui.sidebar.conversation.chat.agent.ChatAgentManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatTriggerData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.snippets.CodeSnippet;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider.snippets.SnippetServiceImp;
import com.tencent.code.intel.util.ColorUtils;

import io.opentelemetry.api.trace.Span;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collections;
import java.util.List;

public class GenerateTestsTask implements AsyncTask {

    private final Project project;
    private final ChatTriggerData data;
    private final JBPanel loadingPanel;
    /**
     * Assigned on the event dispatch thread from execute's worker, so it is still null if cancel
     * runs first; cancel checks for that.
     */
    private volatile TaskLoadingInfo loadingInfo;
    private volatile boolean isCancelled;

    public GenerateTestsTask(Project project, ChatTriggerData data, JBPanel loadingPanel) {
        this.project = project;
        this.data = data;
        this.loadingPanel = loadingPanel;
    }

    private TaskLoadingInfo createLoadingInfo() {
        String loadingTip = LocaleManager.get("ui.chat.variable.knowledgeBase.retrievals.loading");
        JBPanel panel = new JBPanel(new FlowLayout(FlowLayout.LEFT));
        JBLabel loadingLabel = new JBLabel(loadingTip, new AnimatedIcon.Default(), JBLabel.LEFT);
        loadingLabel.setForeground(Color.LIGHT_GRAY);
        panel.add(loadingLabel);
        panel.setBackground(ColorUtils.getCollapseReferenceBackground());
        panel.setBorder(JBUI.Borders.empty(4));
        loadingPanel.add(panel);
        loadingPanel.setVisible(true);

        return new TaskLoadingInfo(loadingTip, loadingLabel, panel);
    }

    @Override
    public void execute(Runnable onComplete) {
        ThreadManager.getInstance().runThread(() -> {
            //新建root span
            Span span = TelemetryService.getInstance().createRootSpan("start GenerateTestsTask ....");
            ApplicationManager.getApplication().invokeAndWait(() -> {
                loadingInfo = createLoadingInfo();
                if (isCancelled) {
                    loadingInfo.hideLoadingPanel();
                }
            }, ModalityState.any());
            try {
                // Once cancelled, finally still ends the span but skips completion and onComplete.
                if (isCancelled) {
                    return;
                }
                ChatAgentContext context = createChatAgentContext(data);
                SnippetServiceImp snippetService = new SnippetServiceImp();
                List<CodeSnippet> codeSnippets = snippetService.calculateSnippets(context);
                data.setCodeSnippets(codeSnippets);
            } catch (Exception e) {
                // Failures are only logged; finally still completes the row and may run
                // onComplete, leaving the data's snippets as they were.
                LogManager.warn(GenerateTestsTask.class, "generate tests task failed:" + e);
            } finally {
                //end span
                TelemetryService.getInstance().endSpan(span);
                if (!isCancelled) {
                    loadingInfo.setCompleted(true);
                    // The continuation runs only when the project's conversation exists and
                    // reports running; otherwise onComplete is never called and the task ends
                    // quietly.
                    if (CopilotToolWindowFactory.getConversation(project) != null && CopilotToolWindowFactory.getConversation(project).isRunning()) {
                        onComplete.run();
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        isCancelled = true;
        if (loadingInfo != null) {
            loadingInfo.hideLoadingPanel();
        }
    }

    /**
     * 创建 ChatAgentContext，主要用于获取代码片段
     * @param data ChatTriggerData 参数
     * @return ChatAgentContext
     */
    private ChatAgentContext createChatAgentContext(ChatTriggerData data) {
        // A null agent would throw at the setSlashCommand line below and end up in execute's
        // catch.
        ChatAgent agent = ChatAgentManager.getInstance().getAgent(data.getAgent());
        // The second argument is an empty list and the fourth is null; the two boolean flags are
        // fixed as true and false rather than read from the data.
        ChatAgentContext chatAgentContext = new ChatAgentContext(project, Collections.emptyList(),
                data.getInput(), null, agent, data.getReference(), true, data.getChatSource(),
                false, data.getMessageId(),
                data.getConversationId(), data.getCodeActionType(),
                data.getCodeReferences(), data.getRequestSource());
        // Matches the data's command text through the agent's provider so snippet calculation sees
        // the chosen slash command.
        chatAgentContext.setSlashCommand(agent.getSlashCommandProvider().matchSlashCommand(data.getCommand()));
        return chatAgentContext;
    }
}
