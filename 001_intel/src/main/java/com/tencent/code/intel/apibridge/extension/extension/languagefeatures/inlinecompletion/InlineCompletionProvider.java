/*
 * Shows a list of completion text lines as inlays in an editor, but only when the request is still
 * current and the editor is open and selected. The display work runs on the UI thread inside a
 * write command. It resolves the editor, including a split view, and turns the line and character
 * into a document offset. It then sets the project's completion hint, picks a display mode from
 * the start line and the number of lines, and passes everything to InlayService with accept mode
 * ALL.
 */
package com.tencent.code.intel.apibridge.extension.extension.languagefeatures.inlinecompletion;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.util.FusionCaretListener;
import com.tencent.code.intel.bean.item.Position;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.common.InlayDisplayMode;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.CopilotEditorUtils;

import java.util.List;

public class InlineCompletionProvider {

    /**
     * vscode内联补全展示方法
     */
    public static void showInlineCompletion(Editor editor, Position range, Position position, List<String> text, Long triggerTime) {
        // A trigger time that differs from the last recorded change time means the text changed
        // after the request, so the result is dropped; a null triggerTime throws when unboxed for
        // the comparison.
        final long lastRecordChangeTime = FusionCaretListener.lastChangeTime.get();
        if (triggerTime != lastRecordChangeTime) {
            return;
        }

        if (editor == null || editor.isDisposed()) {
            return;
        }

        //判断是否为当前输入对象（多个编辑器）
        if (!CopilotEditorUtils.isSelectedEditor(editor)) {
            return;
        }

        ThreadManager.getInstance().runUiThread(() -> {
            final Editor inlineCompletionEditor = GFCopilotService.getInstance().getEditorIncludeSplit(editor);

            String source = inlineCompletionEditor.getDocument().getText();
            // For example, a line that starts at offset 100 with character 5 gives offset 104.
            final int offset = inlineCompletionEditor.getDocument().getLineStartOffset(range.getLine()) + range.getCharacter()-1;

            if (inlineCompletionEditor == null || inlineCompletionEditor.isDisposed()) {
                return;
            }

            Project project = inlineCompletionEditor.getProject();
            WriteCommandAction.runWriteCommandAction(project, () -> {
                int tabSize = inlineCompletionEditor.getSettings().getTabSize(project);
                ExtHostLanguageFeatures.setCompletionHint(project, true);
                // The display mode depends on both the start line and how many text lines will be
                // shown.
                InlayDisplayMode inlayDisplayMode = InlayService.getInstance().getInlayDisplayMode(inlineCompletionEditor, range.getLine(), text.size());
                InlayService.getInstance().display(inlineCompletionEditor, source, offset, text, inlayDisplayMode, InlayAcceptMode.ALL, tabSize, false);
            });
        });

    }
}
