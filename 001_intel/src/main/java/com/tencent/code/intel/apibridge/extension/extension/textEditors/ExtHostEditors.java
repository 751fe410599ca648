/*
 * Reports editor selection changes as 1-based positions. selectionModelChanged checks that the
 * project, editor and file are still live and finds the selected file editor for the document's
 * file. On the UI thread it then turns caret or selection offsets into line and column numbers and
 * passes them to editorPropertiesChanged, which sends them with an editor id.
 */
package com.tencent.code.intel.apibridge.extension.extension.textEditors;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.documentsandeditors.util.DocumentToExtHostDataConverter;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.EditorPropertiesChangeData;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.TextEditorSelectionChangeKind;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.util.List;

public class ExtHostEditors {

    private final RPCProtocol rpcChannel;


    public ExtHostEditors(RPCProtocol rpcChannel) {
        this.rpcChannel = rpcChannel;
    }

    public void selectionModelChanged(Editor editor, TextEditorSelectionChangeKind selectionChangeKind) {
        try {
            Project project = editor.getProject();
            // Events from an editor with no project, or after the project or editor is disposed,
            // are dropped without sending anything.
            if (project == null || project.isDisposed() || editor.isDisposed()) {
                return;
            }
            // resolve the file editor from the document's file
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
            VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
            // A document with no backing file, or whose file is no longer valid, cannot be matched
            // to a file editor, so nothing is sent.
            if (virtualFile == null || !virtualFile.isValid()) {
                return;
            }
            FileEditor fileEditor = fileEditorManager.getSelectedEditor(virtualFile);
            // Offsets are read inside the UI-thread task, so the positions reflect the editor as
            // it is when the task runs.
            ThreadManager.getInstance().runUiThread(() -> {
                SelectionModel selectionModel = editor.getSelectionModel();
                Document document = editor.getDocument();
                // default caret position
                int offset = editor.getCaretModel().getOffset();
                int selectionStartLineNumber = document.getLineNumber(offset) + 1;
                int selectionStartColumn = (offset - document.getLineStartOffset(selectionStartLineNumber - 1)) + 1;
                // Without a selection, the anchor and the active position are both the caret,
                // which describes an empty selection.
                int positionLineNumber = selectionStartLineNumber;
                int positionColumn = selectionStartColumn;
                // selection position
                if (selectionModel.hasSelection()) {
                    // With a selection, the start offset becomes the anchor and the end offset the
                    // active position, wherever the caret sits.
                    selectionStartLineNumber = editor.getDocument().getLineNumber(selectionModel.getSelectionStart()) + 1;
                    selectionStartColumn = (selectionModel.getSelectionStart() - editor.getDocument().getLineStartOffset(selectionStartLineNumber - 1)) + 1;
                    positionLineNumber = editor.getDocument().getLineNumber(selectionModel.getSelectionEnd()) + 1;
                    positionColumn = (selectionModel.getSelectionEnd() - editor.getDocument().getLineStartOffset(positionLineNumber - 1)) + 1;
                }
                EditorPropertiesChangeData editorPropertiesChangeData = EditorPropertiesChangeData.toEditorSelectionChangeData(selectionChangeKind,
                        selectionStartLineNumber, selectionStartColumn, positionLineNumber, positionColumn);
                editorPropertiesChanged(fileEditor, editor, editorPropertiesChangeData);
            });
        } catch (Exception e) {
            LogManager.warn(ExtHostEditors.class, "selectionModelChanged: " + e);
        }
    }


    public void editorPropertiesChanged(FileEditor fileEditor,
                                        Editor editor,
                                        EditorPropertiesChangeData editorPropertiesChangeData) {
        try {
            // The reply is ignored. The request carries the editor id derived from the file editor
            // and document, plus the change data with only the fields that were set.
            rpcChannel.sendReq(ExtHostEditors.class.getSimpleName(), "$acceptEditorPropertiesChanged",
                    List.of(DocumentToExtHostDataConverter.getEditorId(fileEditor, editor.getDocument()),
                            editorPropertiesChangeData),
                    (object) -> {
                    });
        } catch (Exception e) {
            LogManager.warn(ExtHostEditors.class, "selectionModelChanged: " + e);
        }
    }


}
