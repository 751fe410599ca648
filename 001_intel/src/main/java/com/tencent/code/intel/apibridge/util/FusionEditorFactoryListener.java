/*
 * Attaches selection and visible-area listeners to each main editor when it is created. The
 * listeners are tied to a per-editor disposable, so they are removed when that editor is disposed.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

public class FusionEditorFactoryListener implements EditorFactoryListener {

    private Disposable editorDisposable = Disposer.newDisposable("FusionEditorFactoryListener");

    @Override
    public void editorCreated(@NotNull EditorFactoryEvent event) {
        EditorKind kind = event.getEditor().getEditorKind();
        // Diff, console and other non-main editors get no listeners.
        if (kind == EditorKind.MAIN_EDITOR) {
            Editor editor = event.getEditor();
            SelectionModel selectionModel = editor.getSelectionModel();
            Disposable editorDisposable = Disposer.newDisposable("FusionEditorFactoryListener");
            // Registering this disposable with the editor makes its disposal, and so the removal
            // of both listeners, follow the editor's own lifetime.
            EditorUtil.disposeWithEditor(editor, editorDisposable);
            selectionModel.addSelectionListener(new FusionSelectionListener(), editorDisposable);
            ScrollingModel scrollingModel = editor.getScrollingModel();
            scrollingModel.addVisibleAreaListener(new FusionVisibleAreaListener(), editorDisposable);
        }
    }

    @Override
    public void editorReleased(@NotNull EditorFactoryEvent event) {
        // Disposes the listener-wide disposable held in the field; per-editor listeners are
        // cleaned up through their own disposables.
        editorDisposable.dispose();
    }
}
