/*
 * Turns the active editor state into chat context for a request. It fills a content template with
 * the current code and line range, may append it as a user message, and records active selections,
 * selected files and the visible area on the request's chat extra. process picks a template, then
 * resolves the code to use (selection, visible range or whole document). All editor reads and
 * request writes happen inside one invokeAndWait block on the UI thread. When chat selection is
 * enabled, the context's stored selections are sent as structured entries, with replace,
 * normalizeText and normalizeIndex keeping their text, lines and byte offsets consistent.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.postprocessor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.tencent.code.intel.bean.item.ChatMessage;
import com.tencent.code.intel.bean.item.VisualArea;
import com.tencent.code.intel.bean.product.SlashCommand;
import com.tencent.code.intel.common.CodeActionType;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.EditorFileInfo;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.FileContentType;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentSlashCommand;
import com.tencent.code.intel.util.DocumentUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;

public class ContentReferenceRequestPostProcessor implements ChatRequestPostProcessor {
    /**
     * Cap of 2 * 1024 * 1024 = 2,097,152 UTF-8 bytes; a larger document is sent as an empty
     * original file, so its normalized offsets fall back to 0.
     */
    private static final long MAX_FILE_SIZE = 2 * 1024 * 1024;
    @Override
    public boolean support(ChatAgentContext context, ChatAgentRequest request) {
        // Runs for any request whose context carries editor file info; process relies on that to
        // read the selection, editor and document.
        return context.getEditorFileInfo() != null;
    }
    @Override
    public void process(ChatAgentContext context, final ChatAgentRequest request) {
        List<ChatMessage> messages = request.getMessages();
        ChatAgentSlashCommand slashCommand = request.getSlashCommand();
        // Held in a one-element array so the lambda below can overwrite it with the filled
        // template.
        final String[] content = {getReferenceContentTemplate(context, slashCommand != null ? slashCommand.getContentReference() : null)};
        if (content[0] == null || content[0].isEmpty()) {
            return;
        }
        // A content reference explicitly marked as not shown suppresses the whole processor,
        // including the chat extra updates.
        if (slashCommand != null && slashCommand.getContentReference() != null && !slashCommand.getContentReference().isShow()) {
            return;
        }
        // Starts as the editor's selected text; the holder lets the lambda swap in visible or
        // whole-document text when nothing is selected.
        final AtomicReference<String>[] code = new AtomicReference[]{new AtomicReference<>(context.getEditorFileInfo().getSelected())};

        SlashCommand.ContentReference.EmptySelectionStrategy emptySelectionStrategy;

        // Optimize actions always use the visible ranges; other actions take the reference's
        // strategy and default to visible ranges when none is set.
        if (CodeActionType.OPTIMIZE.getName().equals(context.getCodeActionType())) {
            emptySelectionStrategy = SlashCommand.ContentReference.EmptySelectionStrategy.VisibleRanges;
        } else {
            emptySelectionStrategy = slashCommand != null && slashCommand.getContentReference() != null && slashCommand.getContentReference().getEmptySelectionStrategy() != null ?
                    slashCommand.getContentReference().getEmptySelectionStrategy() : SlashCommand.ContentReference.EmptySelectionStrategy.VisibleRanges;
        }
        // Editor, selection and document reads must happen on the UI thread; invokeAndWait blocks
        // the caller, so messages and chat extra are filled by the time process returns.
        ApplicationManager.getApplication().invokeAndWait(() -> {
            Editor editor = context.getEditorFileInfo().getEditor();
            // These defaults (1 to line count) survive only when there is no selection and no
            // strategy; the branches below use getLineNumber, which counts from zero.
            int startLineNumber = 1;
            int endLineNumber = editor.getDocument().getLineCount();
            int selectedStart = 0;
            int selectedEnd = 0;
            boolean hasCodeBlockSelection = editor.getSelectionModel() != null && editor.getSelectionModel().hasSelection();
            if (hasCodeBlockSelection) {
                selectedStart = editor.getSelectionModel().getSelectionStart();
                selectedEnd = editor.getSelectionModel().getSelectionEnd();
                // Line numbers come from the live selection offsets, e.g. a selection starting on
                // the third line gives startLineNumber 2.
                startLineNumber = editor.getDocument().getLineNumber(selectedStart);
                endLineNumber = editor.getDocument().getLineNumber(selectedEnd);
            } else if (emptySelectionStrategy != null) {
                switch (emptySelectionStrategy) {
                    case VisibleRanges:
                        TextRange range = DocumentUtils.getEditorVisualRange(editor);
                        if (range == null) {
                            // With no visible range the lambda exits early, so no message is added
                            // and the chat extra is left untouched.
                            return;
                        }
                        code[0].set(DocumentUtils.getEditorVisualText(editor));
                        // Set to empty so later substitution and byte counting never see null.
                        if (code[0].get() == null) {
                            code[0].set("");
                        }
                        selectedStart = range.getStartOffset();
                        selectedEnd = range.getEndOffset();
                        startLineNumber = editor.getDocument().getLineNumber(selectedStart);
                        endLineNumber = editor.getDocument().getLineNumber(selectedEnd);
                        break;
                    case All:
                        // The whole document text is used; startLineNumber keeps its default of 1
                        // while endLineNumber becomes the line count.
                        code[0].set(context.getEditorFileInfo().getDocument().getText());
                        selectedEnd = editor.getDocument().getTextLength();
                        endLineNumber = editor.getDocument().getLineCount();
                        break;
                }
            }
            String codeValue = code[0].get();

            content[0] = replace(content[0], context, codeValue, startLineNumber, endLineNumber);
            // With chat selection disabled, the filled template itself becomes the user message;
            // when enabled, the code travels only in the chat extra built below.
            if (!ProductService.getInstance().isChatSelectionEnabled()) {
                messages.add(new ChatMessage("user", content[0]));
            }

            List<com.tencent.code.intel.bean.item.ActiveSelection> activeSelections = new ArrayList<>();
            List<com.tencent.code.intel.bean.item.SelectedFile> selectedFiles = new ArrayList<>();
            List<EditorFileInfo> selections = null;
            if (context.getData() != null) {
                selections = context.getData().getSelections();
            }
            // Stored selections are used when the current code is empty or the message came from
            // the user; otherwise only the current editor's range is reported.
            if (ProductService.getInstance().isChatSelectionEnabled() && (!StringUtils.isNotEmpty(codeValue) || request.getChatSource().equals("user"))) {
                if (selections != null && !selections.isEmpty()) {
                    for (final EditorFileInfo editorFileInfo : selections) {
                        codeValue = editorFileInfo.getSelected();
                        // For stored selections the line range comes from getSelectedRange and the
                        // character offsets from getSelectedOffsetRange, overriding the values
                        // computed above.
                        startLineNumber = editorFileInfo.getSelectedRange().getStartOffset();
                        endLineNumber = editorFileInfo.getSelectedRange().getEndOffset();
                        selectedStart = editorFileInfo.getSelectedOffsetRange().getStartOffset();
                        selectedEnd = editorFileInfo.getSelectedOffsetRange().getEndOffset();
                        // Substituting into a bare "{code}" template yields just the selected
                        // code, under the same substitution rules as the full template.
                        String chatExtraContent = replace("{code}", context, codeValue, startLineNumber, endLineNumber);
                        String fileName = editorFileInfo.getFileName();
                        String language = editorFileInfo.getLanguage();
                        String fullPath = editorFileInfo.getFullPath();
                        String originFile = editorFileInfo.getDocument().getText();
                        long fileSizeInBytes = originFile.getBytes(StandardCharsets.UTF_8).length;
                        // The original file is blanked when expansion is off or it exceeds
                        // MAX_FILE_SIZE, measured in UTF-8 bytes rather than characters.
                        if (!ProductService.getInstance().isExpandSelectionInChatExtraEnabled() || fileSizeInBytes > MAX_FILE_SIZE) {
                            originFile = "";
                        }
                        // Offsets become byte positions in the line-feed-normalized file, so they
                        // match the normalized originFile sent alongside them.
                        int normalizedStart = normalizeIndex(originFile, selectedStart);
                        int normalizedEnd = normalizeIndex(originFile, selectedEnd);
                        if (editorFileInfo.getFileContentType() == FileContentType.FULL_FILE) {
                            selectedFiles.add(new com.tencent.code.intel.bean.item.SelectedFile(
                                    fileName,
                                    language,
                                    normalizeText(originFile),
                                    fullPath,
                                    0,
                                    editorFileInfo.getDocument().getLineCount() - 1,
                                    editorFileInfo.isAutoAdded()
                            ));
                            continue;
                        }
                        activeSelections.add(new com.tencent.code.intel.bean.item.ActiveSelection(
                                fileName,
                                language,
                                normalizeText(chatExtraContent),
                                normalizeText(originFile),
                                normalizedStart,
                                normalizedEnd,
                                startLineNumber,
                                endLineNumber,
                                fullPath
                        ));
                    }
                }
            } else {
                String chatExtraContent = replace("{code}", context, codeValue, startLineNumber, endLineNumber);
                EditorFileInfo editorFileInfo = context.getEditorFileInfo();
                String fileName = editorFileInfo.getFileName();
                String language = editorFileInfo.getLanguage();
                String originFile = editorFileInfo.getDocument().getText();
                String fullPath = editorFileInfo.getFullPath();
                TextRange textRange = editorFileInfo.getSelectedRange();
                long fileSizeInBytes = originFile.getBytes(StandardCharsets.UTF_8).length;
                if (!ProductService.getInstance().isExpandSelectionInChatExtraEnabled() || fileSizeInBytes > MAX_FILE_SIZE) {
                    originFile = "";
                }
                int normalizedStart = normalizeIndex(originFile, selectedStart);
                int normalizedEnd = normalizeIndex(originFile, selectedEnd);
                // A collapsed range (equal offsets) produces no active selection, so an empty list
                // is sent.
                if (selectedStart != selectedEnd) {
                    activeSelections.add(new com.tencent.code.intel.bean.item.ActiveSelection(
                            fileName,
                            language,
                            normalizeText(chatExtraContent),
                            normalizeText(originFile),
                            normalizedStart,
                            normalizedEnd,
                            textRange.getStartOffset(),
                            textRange.getEndOffset(),
                            fullPath
                    ));
                }
            }
            // Each call replaces these chat extra values rather than appending to them.
            request.getChatExtra().setActive_selections(activeSelections);
            request.getChatExtra().setSelected_files(selectedFiles);
            request.getChatExtra().setVisual_area(getVisualArea(editor, context));
        });
    }


    /**
     * Reports whether any selection is a partial code block rather than a full file; false for a
     * null or empty list.
     */
    private boolean containsCodeBlocks(List<EditorFileInfo> selections) {
        if (selections == null || selections.isEmpty()) {
            return false;
        }
        // 遍历选择列表，查找是否有非 FULL_FILE 类型的文件
        return selections.stream()
                .anyMatch(selection -> selection.getFileContentType() != FileContentType.FULL_FILE);
    }

    /**
     * Reports whether any selection is a whole file; false for a null or empty list.
     */
    private boolean hasFullFile(List<EditorFileInfo> selections) {
        if (selections == null || selections.isEmpty()) {
            return false;
        }
        return selections.stream()
                .anyMatch(selection -> selection.getFileContentType() == FileContentType.FULL_FILE);
    }




    /**
     * Describes the visible part of the editor with one-based lines; returns null when the editor
     * has no visible range.
     */
    private VisualArea getVisualArea(Editor editor, ChatAgentContext context) {
        TextRange range = DocumentUtils.getEditorVisualRange(editor);
        if (range == null) {
            return null;
        }
        VisualArea visualArea = new VisualArea();
        visualArea.setText(normalizeText(DocumentUtils.getEditorVisualText(editor)));
        EditorFileInfo fileInfo = context.getEditorFileInfo();
        visualArea.setFilename(fileInfo.getFileName());
        visualArea.setLanguage(fileInfo.getLanguage());
        // getLineNumber is zero-based, hence the +1: an offset on the first line gives
        // text_start_line 1.
        visualArea.setText_start_line(editor.getDocument().getLineNumber(range.getStartOffset()) + 1);
        visualArea.setText_end_line(editor.getDocument().getLineNumber(range.getEndOffset()) + 1);
        return visualArea;
    }
    private String normalizeText(String text) {
        // Replacing "\r\n" first keeps a Windows line ending as one "\n" instead of two.
        return text.replace("\r\n", "\n").replace("\r", "\n");
    }

    /**
     * Maps a character index in originFile to the UTF-8 byte length of the normalized prefix
     * before it; an empty file always gives 0.
     */
    private int normalizeIndex(String originFile, int originIndex) {
        if (StringUtils.isEmpty(originFile)) {
            return 0;
        }
        try {
            int safeIndex = Math.min(originIndex, originFile.length());
            // Example: originFile "a\r\nb" with index 3 gives prefix "a\r\n", normalized to "a\n",
            // so 2 bytes. A negative index makes substring throw, and the catch maps that to 0.
            String normalizedText = normalizeText(originFile.substring(0, safeIndex));
            return normalizedText.getBytes(StandardCharsets.UTF_8).length;
        } catch (Exception e){
            LogManager.warn(ContentReferenceRequestPostProcessor.class, String.format("Normalization failed: %s", e.getMessage()));
            return 0;
        }
    }



    /**
     * Fills {name} placeholders from the context's editor info; names not in the map stay as
     * written.
     */
    private String replace(String content, ChatAgentContext context, String codeValue, int startLineNumber, int endLineNumber) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("language", context.getEditorFileInfo().getLanguage());
        valuesMap.put("file", context.getEditorFileInfo().getFileName());
        valuesMap.put("filePath", context.getEditorFileInfo().getFilePath());
        valuesMap.put("code", codeValue);
        valuesMap.put("start", Integer.toString(startLineNumber));
        valuesMap.put("end", Integer.toString(endLineNumber));
        // The cursor value is the zero-based line of the editor info's offset.
        valuesMap.put("cursor", Integer.toString(context.getEditorFileInfo().getEditor().getDocument().getLineNumber(context.getEditorFileInfo().getOffset())));
        StringSubstitutor sub = new StringSubstitutor(valuesMap, "{", "}");
        // Stops placeholder text inside substituted values, such as code containing "{file}", from
        // being expanded a second time.
        sub.setDisableSubstitutionInValues(true);
        return sub.replace(content);
    }

    // return default if reference is null
    private String getReferenceContentTemplate(ChatAgentContext context, SlashCommand.ContentReference contentReference) {
        // With no selection the template is the reference's default, or the built-in excerpt when
        // there is none.
        String content = contentReference != null ? contentReference.getDefaultTemplate() : null;
        if (content == null) {
            content = "Active selection: \nExcerpt from {file}, lines {start} to {end}: \n```{language}\n{code}\n```\n\nThe cursor is on line: {cursor}";
        }
        // A non-empty selection discards the choice above and tries the selection template, then
        // the default, then a built-in selection text; getSelected must not return null here.
        if (!context.getEditorFileInfo().getSelected().isEmpty()) {

            content = contentReference != null ? contentReference.getSelectionTemplate() : null;
            if (content == null) {
                content = contentReference != null ? contentReference.getDefaultTemplate() : null;
            }
            if (content == null) {
                content = "Active selection:\n\n\nFrom the file: {file}\n```{language}\n{code}\n```\n\n";
            }
        }
        return content;
    }
}
