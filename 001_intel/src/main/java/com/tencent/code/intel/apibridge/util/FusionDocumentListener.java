/*
 * Per-editor document listener that mirrors each change into the project's NodeRunner. It forwards
 * the event to the document model and reports a keyboard selection change after undo, redo, paste,
 * backspace or reformat commands. It marks the document saved when it no longer differs from disk,
 * then notifies language features with the editor's URI. The project, editor and URI are fixed at
 * construction.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.BulkAwareDocumentListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.ExtHostDocuments;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.TextEditorSelectionChangeKind;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FusionDocumentListener implements BulkAwareDocumentListener {

    @Override
    public void beforeDocumentChange(@NotNull DocumentEvent event) {
        if (NodeRunner.getInstance(project) == null) {
            return;
        }
    }

    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
        if (NodeRunner.getInstance(project) == null) {
            return;
        }
        try {
            NodeRunner.getInstance(project).getDocuments().documentChanged(event);
            String currentCommandName = CommandProcessor.getInstance().getCurrentCommandName();
            // Matching is by exact command name, and a null name never matches. Changes made by
            // these commands are reported as keyboard-driven selection changes.
            if (CARET_CHANGE_COMMANDS.contains(currentCommandName) && this.editor instanceof TextEditor) {
                Editor editor = ((TextEditor) this.editor).getEditor();
                // Returning here also skips the save check and the language-feature notification
                // below.
                if (editor == null || editor.isDisposed()) {
                    return;
                }
                if (NodeRunner.getInstance(editor.getProject()) == null) {
                    return;
                }

                NodeRunner.getInstance(editor.getProject()).getEditors().selectionModelChanged(editor, TextEditorSelectionChangeKind.KEYBOARD);
            }

            VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(event.getDocument());
            if (virtualFile == null) {
                LogManager.warn(ExtHostDocuments.class, "VirtualFile is null");
                return;
            }
            // A document that is not unsaved matches its file on disk, so the change is reported
            // as a save of that file's URI.
            if (!FileDocumentManager.getInstance().isDocumentUnsaved(event.getDocument())) {
                String path = VirtualFileUriBean.from(virtualFile).getUri();
                NodeRunner.getInstance(project).getDocuments().acceptModelSave(path);
            }

            // Uses the URI passed at construction, not the one derived from the virtual file
            // above.
            ExtHostLanguageFeatures.onDocumentChanged(project, editor, uri, currentCommandName);

        } catch (Exception ex) {
            LogManager.warn(FusionDocumentListener.class, "documentChanged: " + ex);
        }
    }

    private Project project;
    private FileEditor editor;
    private String uri;

    public FusionDocumentListener(Project project, FileEditor editor, String uri) {
        this.project = project;
        this.editor = editor;
        this.uri = uri;
    }
    
    /**
     * Compared against the current CommandProcessor command name, so only these exact English
     * names match.
     */
    private static final Set<String> CARET_CHANGE_COMMANDS = new HashSet<>(
        Arrays.asList(
            // 基本编辑操作
            "Redo Paste",
            "Undo Paste",
            "Undo",
            "Redo",
            "Reformat Code",
            "Backspace",
            "Redo Backspace"
        )
    );
}
