/*
 * Appends chat messages built from a slash command's message templates for the inline chat
 * generate and edit commands. process runs on the UI thread through invokeAndWait and does nothing
 * when there is no editor file info or no editor. Otherwise, for each template whose when list
 * fits the command's context query types, it fills placeholders from the editor and from the user
 * prompt, then adds one message with the template's role. The editor data covers the caret, the
 * whole document, the selection and optionally diagnostics. The private helpers each read one
 * slice of the editor's document or selection model. Failures are logged and swallowed, so
 * messages added before an error stay in the request.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.inline;

import com.intellij.DynamicBundle;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.Processors;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor.ChatRequestPostProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageTemplatesRequestPostProcessor implements ChatRequestPostProcessor {
    /**
     * Command names accepted by support; matching is exact and case-sensitive.
     */
    private final List<String> COMMANDS = List.of("generate", "edit");

    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        String command = context.getSlashCommand().getName();
        return context.getAgent().getName().equals("inlineChat") && COMMANDS.contains(command);
    }

    @Override
    public void process(ChatAgentContext context, ChatAgentRequest request) {
        try {
            ApplicationManager.getApplication().invokeAndWait(
                    () -> {
                        EditorFileInfo editorFileInfo = context.getEditorFileInfo();
                        if (editorFileInfo == null) {
                            return;
                        }

                        Editor editor = context.getEditorFileInfo().getEditor();
                        // Without an editor no placeholder can be filled, so no message is added
                        // at all.
                        if (editor == null) {
                            return;
                        }
                        List<ChatMessage> messages = request.getMessages();
                        SlashCommand.ContextQueryCondition contextQueryCondition = context.getSlashCommand().getContextQueryCondition();
                        // A missing query condition leaves types null, which turns off the when
                        // filter below.
                        List<String> types = contextQueryCondition != null ? contextQueryCondition.getTypes() : null;
                        List<SlashCommand.MessageTemplate> messageTemplates = context.getSlashCommand().getMessageTemplates();
                        for (SlashCommand.MessageTemplate template : messageTemplates) {
                            List<String> when = template.getWhen();
                            // A template is skipped only when both lists exist and types lacks
                            // some entry of when; e.g. types [a] with when [a, b] skips it, while
                            // when [a], an empty when or a null when keeps it.
                            if (when != null && types != null && !new HashSet<>(types).containsAll(when)) {
                                continue;
                            }
                            String filePath = editorFileInfo.getFilePath();
                            String language = editorFileInfo.getLanguage();
                            String message = template
                                    .getTemplate()
                                    .replace("{MODEL_PERSONALITY.name}", LocaleManager.get("plugin.copilot.name"))
                                    .replace("{MODEL_PERSONALITY.country}", DynamicBundle.getLocale().getCountry())
                                    .replace("{MODEL_PERSONALITY.company}", LocaleManager.get("plugin.copilot.company"))
                                    .replace("{EDITOR_FULL_TEXT.startLine}", "1")
                                    .replace("{EDITOR_FULL_TEXT.endLine}", String.valueOf(editor.getDocument().getLineCount()))
                                    .replace("{EDITOR_FULL_TEXT.filePath}", filePath)
                                    .replace("{EDITOR_FULL_TEXT.language}", language)
                                    .replace("{EDITOR_FULL_TEXT.contentBeforeCursor}", getContentBeforeCursor(editor))
                                    .replace("{EDITOR_FULL_TEXT.contentAfterCursor}", getContentAfterCursor(editor))
                                    .replace("{USER_PROMPT.prompt}", request.getPrompt());

                            // Selection placeholders are filled only when text is selected;
                            // without a selection they stay in the message exactly as written in
                            // the template.
                            if (editor.getSelectionModel().hasSelection()) {
                                LogicalPosition startPosition = getSelectionStartPosition(editor);
                                LogicalPosition endPosition = getSelectionEndPosition(editor);
                                message = message
                                        .replace("{EDITOR_SELECTED_TEXT.startLine}", String.valueOf(startPosition.line + 1))
                                        .replace("{EDITOR_SELECTED_TEXT.startColumn}", String.valueOf(startPosition.column + 1))
                                        .replace("{EDITOR_SELECTED_TEXT.endLine}", String.valueOf(endPosition.line + 1))
                                        .replace("{EDITOR_SELECTED_TEXT.endColumn}", String.valueOf(endPosition.column + 1))
                                        .replace("{EDITOR_SELECTED_TEXT.filePath}", filePath)
                                        .replace("{EDITOR_SELECTED_TEXT.language}", language)
                                        .replace("{EDITOR_SELECTED_TEXT.contentBeforeSelection}", getContentBeforeSelection(editor))
                                        .replace("{EDITOR_SELECTED_TEXT.contentAfterSelection}", getContentAfterSelection(editor))
                                        .replace("{EDITOR_SELECTED_TEXT.content}", getSelectionContent(editor));
                                Boolean hasDiagnostics = context.getSlashCommand().getDiagnostics();
                                // The null check keeps an absent diagnostics flag from unboxing
                                // into a NullPointerException; only an explicit true fills the
                                // diagnostics placeholder.
                                if (hasDiagnostics != null && hasDiagnostics) {
                                    message = message.replace("{EDITOR_SELECTED_TEXT.diagnostics}", getSelectionDiagnoticsInfo(editor, language));
                                }
                            }

                            // One message per kept template, in template order, appended after the
                            // messages already in the request.
                            messages.add(new ChatMessage(template.getRole(), message));
                        }
                    }
            );
        } catch (Exception e) {
            LogManager.warn(MessageTemplatesRequestPostProcessor.class, "message templates request post processor failed, e: " + e);
        }
    }

    /**
     * Text from the document start up to the caret, excluding the character at the caret; empty
     * when the caret is at offset 0.
     */
    private String getContentBeforeCursor(Editor editor) {
        int offset = editor.getCaretModel().getOffset();
        return editor.getDocument().getText(new TextRange(0, offset));
    }

    /**
     * The complement of getContentBeforeCursor; the two pieces joined give the whole document
     * text.
     */
    private String getContentAfterCursor(Editor editor) {
        int offset = editor.getCaretModel().getOffset();
        return editor.getDocument().getText(new TextRange(offset, editor.getDocument().getTextLength()));
    }

    /**
     * Text from the selection end to the document end; empty when the selection reaches the end of
     * the document.
     */
    private String getContentAfterSelection(Editor editor) {
        int endOffset = editor.getSelectionModel().getSelectionEnd();
        return editor.getDocument().getText(new TextRange(endOffset, editor.getDocument().getTextLength()));
    }

    private String getContentBeforeSelection(Editor editor) {
        int startOffset = editor.getSelectionModel().getSelectionStart();
        return editor.getDocument().getText(new TextRange(0, startOffset));
    }

    /**
     * Only called after hasSelection returned true, so there is selected text to return.
     */
    private String getSelectionContent(Editor editor) {
        return editor.getSelectionModel().getSelectedText();
    }

    private LogicalPosition getSelectionStartPosition(Editor editor) {
        int startOffset = editor.getSelectionModel().getSelectionStart();
        return editor.offsetToLogicalPosition(startOffset);
    }

    /**
     * Converts the selection end offset, which points just past the last selected character, into
     * a line and column.
     */
    private LogicalPosition getSelectionEndPosition(Editor editor) {
        int startOffset = editor.getSelectionModel().getSelectionEnd();
        return editor.offsetToLogicalPosition(startOffset);
    }

    /**
     * Returns empty when there is no project or when no highlight in the selection meets the
     * severity threshold; otherwise returns a header naming the language, followed by one numbered
     * block per highlight.
     */
    private String getSelectionDiagnoticsInfo(Editor editor, String languageId) {
        Project project = editor.getProject();
        if(project == null) {
            return "";
        }

        int start = editor.getSelectionModel().getSelectionStart();
        int end = editor.getSelectionModel().getSelectionEnd();

        List<HighlightInfo> selectionHighlightInfos = new ArrayList<>();
        // Collects the highlights in the start..end range whose severity is at least
        // GENERIC_SERVER_ERROR_OR_WARNING, so weaker hints are left out.
        DaemonCodeAnalyzerEx.processHighlights(editor.getDocument(), project,
                HighlightSeverity.GENERIC_SERVER_ERROR_OR_WARNING, start, end,
                Processors.cancelableCollectProcessor(selectionHighlightInfos));

        StringBuilder diagnosticsInfo = new StringBuilder();
        if (!selectionHighlightInfos.isEmpty()) {
            diagnosticsInfo.append("此代码有以下 ").append(languageId)
                    .append(" 问题:\n");
        }
        for (int i = 0; i < selectionHighlightInfos.size(); i++) {
            HighlightInfo highlightInfo = selectionHighlightInfos.get(i);
            // Each block puts the highlighted code and its description in fenced code blocks;
            // numbering starts at 1, so the third highlight becomes issue 3.
            String prompt =        "问题 {index}: \n" +
                    "代码\n" +
                    "```\n" +
                    "{code}\n" +
                    "```\n" +
                    "报告的问题:\n" +
                    "```\n" +
                    "{description}\n" +
                    "```\n";
            prompt = prompt
                    .replace("{index}", String.valueOf(i + 1))
                    .replace("{code}", highlightInfo.getText())
                    .replace("{description}", highlightInfo.getDescription());
            diagnosticsInfo.append(prompt);
        }

        return diagnosticsInfo.toString();
    }
}
