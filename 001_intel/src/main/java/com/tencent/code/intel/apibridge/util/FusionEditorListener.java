/*
 * Keeps the extension side in step with the editor the user is looking at. On each tab selection
 * change it detaches the document and caret listeners from the previously focused editor, attaches
 * fresh ones to the new editor, and reports the switch; open and close events are reported as tab
 * and document changes. Every event's work is wrapped by checkAndHandleNodeRunner, which hands it
 * to the project's NodeRunner through addRpcReadyCallback, or runs it at once when there is no
 * runner. The handlers then post their real work to the UI thread through ThreadManager and log
 * failures as warnings instead of throwing.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.apibridge.extension.extension.languagefeatures.ExtHostLanguageFeatures;
import com.tencent.code.intel.apibridge.extension.mainthread.command.MainThreadCommandImplementService;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class FusionEditorListener implements FileEditorManagerListener, FileEditorManagerListener.Before {
    private final Project project;
    /**
     * Editor and document that currently carry this listener's document and caret listeners; both
     * are replaced together on every selection change.
     */
    private FileEditor focusedEditor = null;
    private Document focusedDocument = null;
    /**
     * Stays null when the focused editor is not a TextEditor, since only text editors get a caret
     * listener.
     */
    private FusionCaretListener focusCaretListener = null;
    private FusionDocumentListener focusDocumentListener = null;
    public FusionEditorListener(Project project){
        this.project = project;
    }

    @Override
    public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        VirtualFile oldFile = event.getOldFile();
        VirtualFile newFile = event.getNewFile();
        // lastFile is the file reported downstream. For a diff tab it becomes the source file
        // stored under DIFF_VIRTUAL_FILE_KEY, while the editor search below still matches the diff
        // file itself.
        VirtualFile lastFile = newFile;
        Document newDoc = null;
        FileEditor newEditor = null;

        if (newFile != null) {
            // diff 文件优先使用其关联的源文件
            if (newFile instanceof ChainDiffVirtualFile) {
                VirtualFile diffSourceFile = newFile.getUserData(MainThreadCommandImplementService.DIFF_VIRTUAL_FILE_KEY);
                if (diffSourceFile != null) {
                    lastFile = diffSourceFile;
                }
            }

            for (FileEditor fileEditor : event.getManager().getEditors(newFile)) {
                VirtualFile editorFile = fileEditor.getFile();
                // Only the first editor whose own file is the selected file is used. A TextEditor
                // supplies its document directly; any other editor falls back to the document of
                // lastFile, which may be null.
                if (editorFile != null && editorFile == newFile) {
                    newEditor = fileEditor;
                    if (fileEditor instanceof TextEditor) {
                        newDoc = ((TextEditor) fileEditor).getEditor().getDocument();
                        break;
                    } else {
                        newDoc = FileDocumentManager.getInstance().getDocument(lastFile);
                        break;
                    }
                }
            }
        }

        // Removal must come first. It reads the focusDocumentListener and focusCaretListener
        // fields, which addListener overwrites, so reversing the two calls would detach the
        // listeners that were just attached.
        removeListener(focusedDocument, focusedEditor, focusDocumentListener, focusCaretListener);
        addListener(newDoc, newEditor, lastFile);
        focusedEditor = newEditor;
        focusedDocument = newDoc;

        VirtualFile finalLastFile = lastFile;
        // The lambda reads focusedEditor and focusedDocument when it runs, not now, so a deferred
        // task sees whatever a later selection change stored in them.
        checkAndHandleNodeRunner(project, () ->  handleSelectionChanged(project, focusedEditor, focusedDocument, finalLastFile, newFile, oldFile));
    }

    @Override
    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        checkAndHandleNodeRunner(project, () -> handleFileOpened(source, file));
    }

    @Override
    public void beforeFileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        checkAndHandleNodeRunner(project, () -> handleBeforeFileClosed(source, file));
    }

    @Override
    public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        checkAndHandleNodeRunner(project, () -> handleFileClosed(source, file));
    }

    /**
     * Attaches nothing when the editor or document is missing or the file has no path, for example
     * a non-text tab with no document, so both listener fields stay as removeListener left them.
     */
    private void addListener(Document doc, FileEditor editor, VirtualFile file) {
        String path = EditorUtils.getFilePath(file);
        if (editor == null || doc == null || TextUtils.isEmpty(path)) {
            return;
        }

        focusDocumentListener = new FusionDocumentListener(project, editor, path);
        doc.addDocumentListener(focusDocumentListener);
        if (editor instanceof TextEditor) {
            focusCaretListener = new FusionCaretListener();
            ((TextEditor) editor).getEditor().getCaretModel().addCaretListener(focusCaretListener);
        }
    }

    /**
     * Detaches the listeners held in the fields and clears them. With no focused editor, document
     * or document listener it does nothing.
     */
    private void removeListener(Document doc, FileEditor editor, DocumentListener documentListener, CaretListener caretListener) {
        if (editor == null || doc == null || documentListener == null) {
            return;
        }
        doc.removeDocumentListener(focusDocumentListener);
        if (editor instanceof TextEditor && caretListener != null) {
            ((TextEditor) editor).getEditor().getCaretModel().removeCaretListener(focusCaretListener);
        }
        focusDocumentListener = null;
        focusCaretListener = null;
    }

    /**
     * Reports the opened tab, then requests code lenses for every text editor of the file, keyed
     * by the file's URI string.
     */
    private void handleFileOpened(FileEditorManager source, VirtualFile file) {
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                NodeRunner.getInstance(project).getEditorTabs().fileOpen(file, project);
                FileEditor[] fileEditors = source.getEditors(file);
                for (FileEditor fileEditor : fileEditors) {
                    if (fileEditor instanceof TextEditor) {
                        Editor editor = ((TextEditor) fileEditor).getEditor();
                        String uriString = VirtualFileUriBean.from(file).getUri();
                        ExtHostLanguageFeatures.provideCodeLenses(project, editor, uriString, null);
                    }
                }
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "fileOpened error: " + e);
            }
        });
    }

    private void handleBeforeFileClosed(FileEditorManager source, VirtualFile file) {
        // the file's editors, asked for while it is still open
        FileEditor[] fileEditors = source.getEditors(file);
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // Tab closure is reported before each editor of the file is removed from the
                // runner's editor tracking.
                NodeRunner.getInstance(project).getEditorTabs().fileClose(file, project);
                for (FileEditor fileEditor : fileEditors) {
                    NodeRunner.getInstance(project).getDocumentsAndEditors().removeEditor(fileEditor, file, project);
                }
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "beforeFileClosed error: " + e);
            }
        });
    }

    /**
     * The document is looked up after the close and passed unchanged to removeDocument, so it is
     * null when the file has no document.
     */
    private void handleFileClosed(FileEditorManager source, VirtualFile file) {
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                Document document = FileDocumentManager.getInstance().getDocument(file);
                NodeRunner.getInstance(project).getDocumentsAndEditors().removeDocument(document, project);
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "fileClosed error: " + e);
            }
        });
    }

    private void handleSelectionChanged(Project project, FileEditor fileEditor, Document doc, VirtualFile file, VirtualFile newFile, VirtualFile oldFile) {
        // The path comes from the reported file (the diff source for diff tabs) and is computed
        // before the hop to the UI thread.
        String path = EditorUtils.getFilePath(file);
        ThreadManager.getInstance().runUiThread(() -> {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Only text editors are synced, and nothing happens when the project has no runner.
            if (!(fileEditor instanceof TextEditor) || NodeRunner.getInstance(project) == null) {
                return;
            }
            // The runner receives the new focus together with the previously selected file. Code
            // lenses here are keyed by file path, whereas handleFileOpened uses the URI string.
            NodeRunner.getInstance(project).updateFocusEditorAndDocument(fileEditor, doc, file, project, oldFile);
            ExtHostLanguageFeatures.provideCodeLenses(project, ((TextEditor) fileEditor).getEditor(), path, null);
            try {
                if (newFile != null) {
                    // tabSwitched receives the selected tab's own file, which is the diff file for
                    // diff tabs, not lastFile.
                    NodeRunner.getInstance(project).getEditorTabs().tabSwitched(newFile, project);
                }
            } catch (Exception e) {
                // 切换失败时重新同步所有窗口的editor信息
                NodeRunner.getInstance(project).getEditorTabs().updateAllWindows(project);
            }
        });
    }

    /**
     * Without a runner the task runs synchronously on the calling thread.
     */
    private void checkAndHandleNodeRunner(Project project, Runnable task) {
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner != null) {
            nodeRunner.addRpcReadyCallback(task);
        } else {
            task.run();
        }
    }
}
