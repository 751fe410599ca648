/*
 * Reacts to editor tab events for one project. When the focused tab changes, it finds the text
 * editor showing the new file and resolves the file through that editor's document. It hands both
 * to GFCopilotService, then publishes an active-file change on the project message bus if the
 * product lets chat auto-add the current file. When a file opens and the product features enable
 * the user guide, a guide demo file has its text editor passed to UserGuideManager.
 */
package com.tencent.code.intel.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.UserGuideManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.conversation.chat.notifier.EditorFileTabNotify;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class CopilotEditorListener implements FileEditorManagerListener {
    /**
     * Project whose message bus receives the active-file notification; set once by the
     * constructor.
     */
    private final Project project;

    public CopilotEditorListener(Project project) {
        this.project = project;
    }

    @Override
    public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        VirtualFile focusedFile = event.getNewFile();
        // A null new file means no tab is focused, so nothing is sent, not even the chat
        // notification.
        if (focusedFile == null) {
            return;
        }
        Editor editor = null;
        VirtualFile file = focusedFile;
        // Only the first editor that is a TextEditor for exactly the focused file is used. For
        // non-text editors, editor stays null and GFCopilotService is not told.
        for (FileEditor fileEditor : event.getManager().getEditors(focusedFile)) {
            if (fileEditor.getFile() == null) {
                continue;
            }
            if (fileEditor.getFile().equals(focusedFile) && fileEditor instanceof TextEditor) {
                editor = ((TextEditor) fileEditor).getEditor();

                // The document's file is preferred over the tab's file. When the document has no
                // backing file, the focused file is kept.
                VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(((TextEditor) fileEditor).getEditor().getDocument());
                if (virtualFile != null) {
                    file = virtualFile;
                }

                break;
            }
        }
        if (editor != null) {
            GFCopilotService.getInstance().editorFocusChange(editor, file);
        }
        // Runs whether or not a text editor was found, so chat hears of every focus change to a
        // non-null file.
        if (ProductService.getInstance().isChatSelectionAutoAddCurrentFileEnabled()) {
            project.getMessageBus().syncPublisher(EditorFileTabNotify.TOPIC).activeFileChanged();
        }
    }

    /**
     * Same lookup as in selectionChanged, written as a stream: take the first text editor for the
     * file and map it to its document's file, or fall back to the given file.
     */
    private VirtualFile determineFile(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        return Arrays.stream(source.getEditors(file)).filter(editor -> editor.getFile().equals(file))
                // for non-text files(such as UI design files)
                .filter(editor -> editor instanceof TextEditor)
                // all really opened virtual-file
                .map(editor -> getVirtualFileFromDocument((TextEditor) editor, file)).findFirst().orElse(file);
    }

    private FileEditor getVirtual(TextEditor editor, VirtualFile backup) {

        return null;
    }

    /**
     * Returns the file behind the editor's document, or backup when the document has none.
     */
    private VirtualFile getVirtualFileFromDocument(TextEditor editor, VirtualFile backup) {
        VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(editor.getEditor().getDocument());
        // use document's file for multiple tabs or other situation
        return virtualFile != null ? virtualFile : backup;
    }

    @Override
    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        try {
            // Missing product features are treated the same as a disabled user guide.
            if (ProductService.getInstance().getProductFeatures() == null || !ProductService.getInstance().getProductFeatures().isUserGuide()) {
                return;
            }
            if (UserGuideManager.isUserGuideDemoFile(file)) {
                // Picks the first text editor showing exactly this file; null when only non-text
                // editors are open.
                TextEditor t = Arrays.stream(source.getEditors(file)).filter(editor -> editor.getFile().equals(file)).filter(editor -> editor instanceof TextEditor)
                        .map((editor) -> {
                            return (TextEditor) editor;
                        }).findFirst().orElse(null);
                if (t != null) {
                    UserGuideManager.focusDemoFile(t);
                }

            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the open event never ends in an exception.
            LogManager.error(CopilotEditorListener.class, "fileOpened error: " + e.getMessage());
        }

    }
}
