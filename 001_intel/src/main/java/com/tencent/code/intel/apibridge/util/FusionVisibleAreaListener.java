/*
 * Forwards an editor's new visible ranges to the project's NodeRunner whenever the visible area
 * changes. The handler first drops events for disposed projects or for documents without a valid
 * file, then captures the FileEditor selected for that file. It then hands a task to
 * ThreadManager.executeOnceShortTime with 500. That task switches to the UI thread, builds
 * EditorPropertiesChangeData from the editor, and passes it with both editors to NodeRunner's
 * editors.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.textEditors.data.EditorPropertiesChangeData;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.manager.ThreadManager;

import org.jetbrains.annotations.NotNull;

public class FusionVisibleAreaListener implements VisibleAreaListener {

    @Override
    public void visibleAreaChanged(@NotNull VisibleAreaEvent e) {
        Editor editor = e.getEditor();
        Project project = editor.getProject();
        if (editor == null || editor.isDisposed()) {
            return;
        }
        if (project == null || project.isDisposed()) {
            return;
        }
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Documents that are not backed by a file give null here, so those editors are ignored.
        VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (virtualFile == null || !virtualFile.isValid()) {
            return;
        }
        // Read now rather than inside the task, so it reflects the selection at event time. It is
        // null when the file is not open in this project.
        FileEditor selectedEditor = fileEditorManager.getSelectedEditor(virtualFile);
        ThreadManager.getInstance().executeOnceShortTime(500, () -> {
            ThreadManager.getInstance().runUiThread(() -> {
                // NodeRunner may be gone by the time the deferred task runs, so it is checked
                // again inside the task.
                if (editor.isDisposed() || NodeRunner.getInstance(editor.getProject()) == null) {
                    return;
                }
                EditorPropertiesChangeData editorPropertiesChangeData =
                        EditorPropertiesChangeData.toEditorVisibleRangesChangeData(editor);
                if (NodeRunner.getInstance(project) != null) {
                    NodeRunner.getInstance(project).getEditors().editorPropertiesChanged(
                            selectedEditor,
                            editor,
                            editorPropertiesChangeData
                    );
                }
            });
            return null;
        });
    }
}
