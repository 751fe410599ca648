/*
 * Turns a streamed inline chat answer into editor changes. onCallBack appends each chunk to the
 * stream buffer in InlineChatDiffData and hands the whole buffered text on. While streaming, the
 * generate and doc commands type that text into the document between streamStartOffset and
 * streamEndOffset and highlight it. On finish, the final code is passed to CodeDiffTaskManager as
 * a diff task; on error, the streamed text is removed again. An empty streamOutputText means
 * nothing streamed is in the document yet, so the next chunk picks a fresh start offset.
 */
package com.tencent.code.intel.bean.inline;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.manager.codediff.CodeDiffTask;
import com.tencent.code.intel.manager.codediff.CodeDiffTaskManager;
import com.tencent.code.intel.ui.inline.InlineChatDiffData;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.ChatRequest;
import com.tencent.code.intel.ui.sidebar.conversation.chat.message.AnswerComponent;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PatchExtractorUtils;

import java.util.Optional;

import lombok.Data;
import org.apache.http.util.TextUtils;

@Data
public class InlineCallBack implements ChatRequest.Callback {
    private Editor editor;
    private InlineChatDiffData inlineChatDiffData;
    public OnCallHandler finishHandler;
    /**
     * The document range that holds the streamed text: the start is fixed on the first chunk, and
     * the end moves after every rewrite.
     */
    private int streamStartOffset;
    private int streamEndOffset;
    /**
     * The last text written by streaming; it starts empty, and empty means the next chunk begins a
     * new insertion.
     */
    private String streamOutputText;

    public InlineCallBack(Editor editor, InlineChatDiffData inlineChatDiffData) {
        this.editor = editor;
        this.inlineChatDiffData = inlineChatDiffData;
        this.streamOutputText = "";
    }

    /**
     * Widens the current selection with expandSelectionRange and returns its start, falling back
     * to the given offset when the file or the widened range can't be resolved.
     */
    private int getStartOffsetForExpandSelection(Editor editor, int originalStartOffset) {
        TextRange textRange = CopilotEditorUtils.getSelectedRange(editor);
        PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
        if (psiFile == null) {
            return originalStartOffset;
        }
        TextRange finalRange = CopilotEditorUtils.expandSelectionRange(psiFile, textRange);
        if (finalRange == null) {
            return originalStartOffset; // Return original startOffset if finalRange is null
        }
        return finalRange.getStartOffset();
    }

    /**
     * Edit replaces code: the diff task compares the selected text, starting at the selection
     * start, against the new code.
     */
    private void handleEditText(String codeText) {
        int startOffset = editor.getSelectionModel().getSelectionStart();
        String selection = editor.getSelectionModel().getSelectedText();

        CodeDiffTask task = new CodeDiffTask(editor, startOffset, selection, codeText);
        CodeDiffTaskManager.getInstance().run(task);
    }

    private void handleGenerateText(String codeText, int startOffset) {
        CodeDiffTask task = new CodeDiffTask(editor, startOffset, "", codeText);
        CodeDiffTaskManager.getInstance().run(task);
    }

    /**
     * For commands other than edit, the original text is empty because the answer was inserted at
     * streamStartOffset rather than replacing code; doc uses the whole content, while the others
     * use the first code block, generate falling back to the text before any code block as the
     * stream did. Edit diffs against the selection instead. Both paths run on the UI
     * thread.
     */
    private void handleInlineDiff(String command, String content) {
        if (!command.equals("edit")) {
            ThreadManager.getInstance().runUiThread(() -> {
                String codeText = command.equals("doc") ? content : PatchExtractorUtils.extractFirstCodeBlock(content);
                if (command.equals("generate") && TextUtils.isEmpty(codeText)) {
                    codeText = PatchExtractorUtils.extractWithoutCodeBlock(content);
                }
                CodeDiffTask task = new CodeDiffTask(editor, streamStartOffset, "", codeText);
                CodeDiffTaskManager.getInstance().updateOp(task);
                // Clearing this makes a later stream start again from the caret.
                streamOutputText = "";
            });
        } else {
            ThreadManager.getInstance().runUiThread(() -> {
                String codeText = PatchExtractorUtils.extractFirstCodeBlock(content);
                handleEditText(codeText);
            });
        }
    }

    private void handleStreamOutput(String content) {
        // 打字机输出现在只在 generate 和 doc 指令时候生效，[edit, explain, optimize] 命令会被忽略掉
        final String command = inlineChatDiffData.getCommand();
        if (!command.equals("generate") && !command.equals("doc")) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The document is changed inside a write command on the UI thread, and the offset fields
        // are read and updated there.
        ThreadManager.getInstance().runUiThread(
                () -> WriteCommandAction.runWriteCommandAction(editor.getProject(), "stream insert code", "",
                        () -> {

                            // 如果初次进行打字机输出
                            if (TextUtils.isEmpty(streamOutputText)) {
                                //  光标模式（默认）
                                streamStartOffset = editor.getCaretModel().getPrimaryCaret().getOffset();
                                //  文档模式
                                if (command.equals("doc")) {
                                    // For doc, the insertion point moves to the start of the
                                    // expanded selection, so the documentation is written before
                                    // that code.
                                    streamStartOffset = getStartOffsetForExpandSelection(editor, streamStartOffset);
                                    String currentText = CopilotEditorUtils.getLineText(editor, streamStartOffset, 0);
                                    // If that line has text, a newline plus the line's indent is
                                    // inserted at the offset, pushing the code down with its
                                    // indent kept; streaming then fills the place before it.
                                    if (!TextUtils.isEmpty(currentText)) {
                                        final String lineIndentString =
                                                CopilotEditorUtils.getLineIndentString(editor, streamStartOffset);
                                        editor.getDocument().insertString(streamStartOffset, "\n" + lineIndentString);
                                        //把光标定位到插入的空行
                                        editor.getCaretModel().moveToOffset(streamStartOffset);
                                    }
                                }
                                streamEndOffset = streamStartOffset;
                            }

                            // The indent is read at the fixed start offset on every chunk, so all
                            // output lines share the indent of the insertion line.
                            final String lineIndentString = CopilotEditorUtils.getLineIndentString(editor,
                                    streamStartOffset);

                            // The whole buffer is reprocessed on each chunk: the first code block
                            // if there is one, otherwise the result of extractWithoutCodeBlock.
                            String codeText = PatchExtractorUtils.extractFirstCodeBlock(content);
                            codeText = TextUtils.isEmpty(codeText) ? PatchExtractorUtils.extractWithoutCodeBlock(content)
                                    : codeText;

                            // Every newline gets the indent appended, so with a four-space indent
                            // "a\nb" becomes "a\n    b".
                            final String outputText = codeText.replace("\n", "\n" + lineIndentString);

                            // 进行打字机输出
                            editor.getDocument().replaceString(streamStartOffset, streamEndOffset, outputText);
                            // Each chunk rewrites the previously streamed range with the full text
                            // so far, so the end is recomputed from the new length: a start of 100
                            // with 25 characters gives an end of 125, which the next chunk
                            // replaces.
                            streamEndOffset = streamStartOffset + outputText.length();
                            editor.getCaretModel().moveToOffset(streamEndOffset);

                            // Non-empty from here on, so later chunks keep the same start offset
                            // instead of reading the caret again.
                            streamOutputText = outputText;

                            // 高亮 diff
                            highlightStreamLines(editor, streamStartOffset, streamEndOffset);
                        }));
    }

    private void highlightStreamLines(Editor editor, int startOffset, int endOffset) {
        // This clears every highlighter in the editor, not only the earlier stream ones, before
        // marking each line from start to end inclusive with the diff inserted colour at layer
        // 3000.
        editor.getMarkupModel().removeAllHighlighters();
        TextAttributesKey INSERTED = TextAttributesKey.createTextAttributesKey(
                "PATCH_INSERTED", DiffColors.DIFF_INSERTED);

        int startLine = CopilotEditorUtils.getLineNumber(editor, startOffset);
        int endLine = CopilotEditorUtils.getLineNumber(editor, endOffset);
        for (int i = startLine; i <= endLine; ++i) {
            editor.getMarkupModel().addLineHighlighter(i, 3000,
                    INSERTED.getDefaultAttributes());
        }
    }

    private void cancelStreamOutput(String command) {
        // 打字机撤销现在只在 generate 和 doc 指令时候生效
        if (!command.equals("generate") && !command.equals("doc")) {
            return;
        }

        // Queued on the UI thread behind the stream writes, which read and move the same fields.
        ThreadManager.getInstance().runUiThread(() -> {
            // Reset before deleting, so a later stream starts over at the caret.
            streamOutputText = "";
            WriteCommandAction.runWriteCommandAction(editor.getProject(), "stream delete code", "",
                    () -> {
                        // Removes the range the last chunk left, which holds all of the streamed text.
                        editor.getDocument().replaceString(streamStartOffset, streamEndOffset, "");
                        editor.getMarkupModel().removeAllHighlighters();
                    });
        });
    }

    @Override
    public void onCallBack(ChatRequest.CallbackData callbackData) {
        // A null message appends nothing; the buffer holds the whole answer so far, and every
        // handler receives it in full.
        String msg = Optional.ofNullable(callbackData.getMsg()).orElse("");
        inlineChatDiffData.getStreamBuffer().append(msg);
        final String bufferData = inlineChatDiffData.getStreamBuffer().toString();
        switch (callbackData.getType()) {
            case STREAM_READ:
                handleStreamOutput(bufferData);
                break;
            case STREAM_FINISH:
                handleInlineDiff(inlineChatDiffData.getCommand(), bufferData);
                if (finishHandler != null) {
                    finishHandler.Handle();
                }
                LogManager.info(AnswerComponent.class, "STREAM_FINISH");
                break;
            case ERROR:
                // On error the finish handler still runs, and then any streamed text is removed.
                LogManager.warn(AnswerComponent.class, "inline chat 请求调用失败：" + msg);
                if (finishHandler != null) {
                    finishHandler.Handle();
                }
                cancelStreamOutput(inlineChatDiffData.getCommand());
                break;
        }
    }
}
