/*
 * Appends the code-review editor context's referenced content as a fenced user message for any
 * slash command other than code review. The content is passed through
 * StringEncryptUtils.replaceDecrypt first, and any failure is logged instead of thrown.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.CodeReviewEditorContext;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.util.StringEncryptUtils;

import org.apache.http.util.TextUtils;

public class EditorVariableRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Requires a slash command that is not code review plus a code-review editor context;
        // these null checks keep process from failing on a missing context.
        return context.getSlashCommand() != null &&
                !context.getSlashCommand().getName().equals(ChatAgentSlashCommand.SLASH_COMMAND_CODE_REVIEW) &&
                context.getCodeReviewContext() != null &&
                context.getCodeReviewContext().getCodeReviewEditorContext() != null;
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        try {
            CodeReviewEditorContext editorContext = context.getCodeReviewContext().getCodeReviewEditorContext();
            String editorText = editorContext.getCodeReferencesBean().getContent();
            // Blank content skips replaceDecrypt and yields an empty fence.
            editorText = TextUtils.isBlank(editorText) ? "" : StringEncryptUtils.replaceDecrypt(editorText);
            // Content is wrapped in triple backticks with no newlines or language tag, so "x"
            // becomes "```x```".
            request.getMessages().add(new ChatMessage("user", "```" + editorText + "```"));
        } catch (Exception e) {
            // A missing code references bean also lands here, leaving the messages unchanged.
            LogManager.warn(EditorVariableRequestPostProcessor.class, "process editor variable error : " + e);
        }
    }
}
