/*
 * Reacts to main editors being created or released and forwards them to GFCopilotService only when
 * hasEditors reports no other editor for the same file. When a file's editor is released, its code
 * lens inlays are also cleared. Both handlers skip non-main editors and editors whose project is
 * no longer alive. Creation also installs the inline chat gutter icon on every editor that passes
 * those two checks.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.CodeLensInlayManager;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.inline.InlineChatGutterIcon;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

public class CopilotEditorFactoryListener implements EditorFactoryListener {


    @Override
    public void editorReleased(@NotNull EditorFactoryEvent event) {
        if (event.getEditor().getEditorKind() == EditorKind.MAIN_EDITOR) {
            Editor editor = event.getEditor();
            if (CopilotEditorUtils.isProjectAlive(editor)) {
                VirtualFile virtualFile = CopilotEditorUtils.getVirtualFile(editor);
                // Release is forwarded only when hasEditors reports no editor left for this file;
                // otherwise the service keeps its state. A null VirtualFile also lands in the
                // warning branch, even though the message speaks of multiple editors.
                if (virtualFile != null && !CopilotEditorUtils.hasEditors(editor.getProject(), virtualFile)) {
                    String uri = CopilotEditorUtils.getCopilotFilePath(editor);
                    GFCopilotService.getInstance().editorReleased(editor, uri);
                    CodeLensInlayManager.clearAllForEditor(editor);
                } else {
                    LogManager.warn(getClass(), "open multiple editors,editor released ignore");
                }
            }
        }
    }

    @Override
    public void editorCreated(@NotNull EditorFactoryEvent event) {

        if (event.getEditor().getEditorKind() == EditorKind.MAIN_EDITOR) {
            Editor editor = event.getEditor();
            if (CopilotEditorUtils.isProjectAlive(editor)) {
                VirtualFile virtualFile = CopilotEditorUtils.getVirtualFile(editor);
                // Mirrors the release check; the gutter icon below is installed even when this
                // branch is skipped.
                if (virtualFile != null && !CopilotEditorUtils.hasEditors(editor.getProject(), virtualFile)) {
                    GFCopilotService.getInstance().editorCreated(editor);
                } else {
                    LogManager.warn(getClass(), "open multiple editors,editor create ignore");
                }
                // 设置行边栏icon
                InlineChatGutterIcon.getInstance().onEditorCreated(editor);
            }
        }
    }

}
