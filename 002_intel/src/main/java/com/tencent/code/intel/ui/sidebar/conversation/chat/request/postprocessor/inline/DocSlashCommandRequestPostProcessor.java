/*
 * Adds prompt messages for the inline chat "doc" command. support accepts only the inlineChat
 * agent together with the doc command. process first appends a system message built from the
 * command's system prompt. When the command's content reference asks for an expanded selection and
 * has a default template, it then appends a user message carrying the expanded code. All message
 * building runs on the UI thread through invokeAndWait, and any exception is logged rather than
 * thrown, so the request goes on with whatever messages were added before the failure.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.inline;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ChatRequestPostProcessor;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.List;

public class DocSlashCommandRequestPostProcessor implements ChatRequestPostProcessor {
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // The command name is read before the agent check, so both the slash command and the agent
        // must be present in the context; the literal name comparisons are case-sensitive.
        String command = context.getSlashCommand().getName();
        return context.getAgent().getName().equals("inlineChat") && command.equals("doc");
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        try {
            // invokeAndWait blocks the caller until the lambda has run on the event dispatch
            // thread, so the messages are in the request when process returns, and the editor and
            // PSI reads below happen on that thread.
            ApplicationManager.getApplication().invokeAndWait(
                    () -> {
                        List<ChatMessage> messages = request.getMessages();
                        ChatAgentSlashCommand slashCommand = request.getSlashCommand();
                        String formatSystemPrompt = getFormatSystemPrompt(context, slashCommand);
                        // The system message is always added first; the optional user message can
                        // only follow it.
                        messages.add(new ChatMessage("system", formatSystemPrompt));

                        SlashCommand.ContentReference contentReference = slashCommand.getContentReference();
                        // All three conditions must hold; a content reference without a default
                        // template adds no user message.
                        if (contentReference != null && contentReference.isExpandSelection() && contentReference.getDefaultTemplate() != null) {
                            String content = getPromptForExpandSelection(context, contentReference);
                            messages.add(new ChatMessage("user", content));
                        }
                    }
            );
        } catch (Exception e) {
            LogManager.warn(DocSlashCommandRequestPostProcessor.class, "inline chat doc slash command process failed, e: " + e);
        }
    }

    private String getFormatSystemPrompt(ChatAgentContext context, ChatAgentSlashCommand slashCommand) {
        // With no editor file info, {language} becomes an empty string instead of failing.
        String language = context.getEditorFileInfo() != null ? context.getEditorFileInfo().getLanguage() : "";
        return slashCommand
                .getSystemPrompt()
                .replace("{name}", LocaleManager.get("plugin.copilot.name"))
                .replace("{language}", language)
                .replace("{locale}", "zh-cn");
    }

    private String getPromptForExpandSelection(ChatAgentContext context, SlashCommand.ContentReference contentReference) {
        String language = context.getEditorFileInfo() != null ? context.getEditorFileInfo().getLanguage() : "";
        String filePath = context.getEditorFileInfo() != null ? context.getEditorFileInfo().getFilePath() : "";
        String code = expandSelectionContent(context.getEditorFileInfo());
        String defaultTemplate = contentReference.getDefaultTemplate();
        // String.replace substitutes every occurrence, so a template that uses {code} twice gets
        // the expanded code twice.
        return defaultTemplate.replace("{filePath}", filePath).replace("{code}", code).replace("{language}", language);
    }

    /**
     * Returns empty when there is no file info, no PSI file for the editor, or no expanded range;
     * otherwise the document text inside the expanded range.
     */
    private String expandSelectionContent(EditorFileInfo editorFileInfo) {
        if (editorFileInfo == null) {
            return "";
        }
        Editor editor = editorFileInfo.getEditor();
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return "";
        }

        TextRange selectedRange = CopilotEditorUtils.getSelectedRange(editor);
        // The current selection is widened against the PSI file before its text is read.
        TextRange finalRange = CopilotEditorUtils.expandSelectionRange(psiFile, selectedRange);
        if (finalRange == null) {
            return "";
        }

        return editor.getDocument().getText(finalRange);
    }
}
