/*
 * Tells the completion service when main editors open and close, ignoring other editor kinds.
 * Creation always registers the editor with the service and with the inline chat gutter icon.
 * Release is forwarded only when the project is alive, the editor has a file, and hasEditors
 * reports no editors still open on that file.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.CodeLensInlayManager;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.inline.InlineChatGutterIcon;
import com.tencent.code.intel.util.CopilotEditorUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 监听编辑器监听器
 */
public class CopilotEditorFactoryListener implements EditorFactoryListener {

    @Override
    public void editorCreated(@NotNull EditorFactoryEvent event) {
        if (event.getEditor().getEditorKind() == EditorKind.MAIN_EDITOR) {
            GFCopilotService.getInstance().editorCreated(event.getEditor());
            InlineChatGutterIcon.getInstance().onEditorCreated(event.getEditor());
        }
    }

    @Override
    public void editorReleased(@NotNull EditorFactoryEvent event) {
        if (event.getEditor().getEditorKind() == EditorKind.MAIN_EDITOR) {
            Editor editor = event.getEditor();
            // When the project is gone nothing is released.
            if (CopilotEditorUtils.isProjectAlive(editor)) {
                Project project = editor.getProject();
                PsiFile psiFile = CopilotEditorUtils.getPsiFile(editor);
                if (psiFile == null || psiFile.getVirtualFile() == null) {
                    LogManager.info(this.getClass(), "file not exist,editor released failed");
                    return;
                }
                String uri = VirtualFileUriBean.from(psiFile.getVirtualFile()).getUri();
                // Skipped and logged as multiple open editors, so the file stays tracked while
                // another editor still shows it.
                if (CopilotEditorUtils.hasEditors(project, psiFile.getVirtualFile())) {
                    LogManager.warn(this.getClass(), "open multiple editors,editor released ignore");
                    return;
                }
                // Releases under the URI of the editor's current file; renames are handled
                // separately by the bulk file listener with the old URI.
                GFCopilotService.getInstance().editorReleased(editor, uri);
            CodeLensInlayManager.clearAllForEditor(editor);
            }
        }
    }
}
