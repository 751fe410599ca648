/*
 * Keeps an external Node-based runner in step with the IDE's editors by reacting to file open,
 * close and selection events. Each event handler is passed to the runner's RPC-ready callback
 * list; events that arrive when no runner exists are logged and dropped. Opening a file attaches
 * one caret listener per text editor and one document listener per document, recorded in two maps
 * so that closing the file can detach them. Closing happens in two steps: before the close, the
 * runner forgets the file's editors and tab; after it, the listeners are removed and the runner
 * forgets the document. Focus changes push the active editor, code lenses and the tab switch to
 * the runner.
 */
package com.tencent.code.intel.apibridge.util;

import com.intellij.diff.editor.ChainDiffVirtualFile;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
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
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Editor listener that handles file open/close operations and selection changes.
 * Forwards editor state changes to the NodeRunner once its RPC is ready.
 */
public class FusionEditorListener implements FileEditorManagerListener, FileEditorManagerListener.Before{
    /** Current project instance */
    private  final Project project;
    /** Thread-safe map for document listeners */
    private final Map<Document, FusionDocumentListener> documentListenerMap = new ConcurrentHashMap<>();
    /** Thread-safe map for caret listeners */
    private final Map<Editor, FusionCaretListener> caretListenerMap = new ConcurrentHashMap<>();
    /**
     * Constructor for FusionEditorListener.
     *
     * @param project The current project
     */
    public FusionEditorListener(Project project) {
        // The project is the one passed to every NodeRunner lookup, so one listener instance
        // serves a single project.
        this.project = project;
    }

    /**
     * Handles file open events.
     * Sets up document and caret listeners, and synchronizes editor state with the NodeRunner.
     *
     * @param source The file editor manager source
     * @param file The opened file
     */
    @Override
    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        // Handling is deferred through the runner's RPC-ready callback; if no runner exists at
        // this moment, the open event is logged and lost rather than retried later.
        checkAndHandleNodeRunner(project, () -> handleFileOpened(source, file));
    }

    /**
     * Handles pre-file close events.
     * Cleans up editor state before the file is actually closed.
     *
     * @param source The file editor manager source
     * @param file The file being closed
     */
    @Override
    public void beforeFileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        checkAndHandleNodeRunner(project, () -> handleBeforeFileClosed(source, file));
    }

    /**
     * Handles file close events.
     * Removes all listeners and cleans up resources associated with the closed file.
     *
     * @param source The file editor manager source
     * @param file The closed file
     */
    @Override
    public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        checkAndHandleNodeRunner(project, () -> handleFileClosed(source, file));
    }


    /**
     * Internal implementation of file opened handling.
     *
     * @param source The file editor manager source
     * @param file The opened file
     */
    private void handleFileOpened(FileEditorManager source, VirtualFile file) {
        // The runner is looked up again because the callback may run later than the event; by then
        // it can be gone, and then nothing is done.
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) {
            return;
        }

        // Editor, caret and document work is moved to the UI thread, where the IDE's editor models
        // are accessed.
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                // The tab is reported as open before the document check, so a file with no text
                // document (for example a binary file) still counts as an open tab.
                nodeRunner.getEditorTabs().fileOpen(file, project);
                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document == null) {
                    return;
                }
                // 遍历获取Editor
                FileEditor[] editors = source.getEditors(file);
                // 注册caret与document监听
                for (FileEditor fileEditor : editors) {
                    // Only text editors get listeners. If a file is open in two split editors,
                    // each editor gets its own caret listener, but the document map keeps one
                    // listener per document: the second editor's listener replaces the first.
                    if (fileEditor instanceof TextEditor textEditor) {
                        Editor e = textEditor.getEditor();
                        // 注册caret
                        FusionCaretListener caretListener = new FusionCaretListener();
                        e.getCaretModel().addCaretListener(caretListener);
                        caretListenerMap.put(e, caretListener);
                        // 注册修改
                        FusionDocumentListener documentListener = new FusionDocumentListener(project, textEditor);
                        document.addDocumentListener(documentListener);
                        // The new listener is added before the previous one is removed, so the
                        // document never goes without a listener from this class. Removing the old
                        // one keeps it from firing twice for each edit.
                        FusionDocumentListener previousListener = documentListenerMap.put(document, documentListener);
                        if (previousListener != null) {
                            document.removeDocumentListener(previousListener);
                        }
                        String uri = EditorUtils.getFilePath(file);
                        // Focus is synced only when this file is the first selected file and has a
                        // non-empty path. A file opened in the background gets listeners but does
                        // not take focus in the runner.
                        if (!TextUtils.isEmpty(uri) && source.getSelectedFiles().length > 0 && file.equals(source.getSelectedFiles()[0])) {
                            // 同步主窗口与文档
                            try {
                                // A failure while syncing focus is logged and the loop continues
                                // to the next editor, so listener registration for the remaining
                                // editors is not lost.
                                nodeRunner.updateFocusEditorAndDocument(textEditor, document, file, project, null);
                                // 直接按 codeLenses 命令触发
                                ExtHostLanguageFeatures.provideCodeLenses(project, e,uri,null);
                                nodeRunner.getEditorTabs().tabSwitched(file, project);
                            } catch (Exception ex) {
                                LogManager.warn(FusionEditorListener.class, "fileOpened focus-sync error: " + ex);
                            }
                        }
                    }
                }
                // Editors may not exist yet when the open event fires. In that case the whole
                // registration is retried once, 200 ms later, reusing the document fetched above.
                if (source.getEditors(file).length == 0) {
                    // No editors yet: retry after 200ms
                    ThreadManager.getInstance().runDelayUiThreadSave(200, () -> {
                        try {
                            FileEditor[] delayEditors = source.getEditors(file);
                            if (delayEditors.length > 0) {
                                for (FileEditor fileEditor : delayEditors) {
                                    if (fileEditor instanceof TextEditor textEditor) {
                                        Editor e = textEditor.getEditor();
                                        // 注册caret
                                        FusionCaretListener caretListener = new FusionCaretListener();
                                        e.getCaretModel().addCaretListener(caretListener);
                                        caretListenerMap.put(e, caretListener);
                                        // 注册修改
                                        FusionDocumentListener documentListener = new FusionDocumentListener(project, textEditor);
                                        document.addDocumentListener(documentListener);
                                        FusionDocumentListener previousListener = documentListenerMap.put(document, documentListener);
                                        if (previousListener != null) {
                                            document.removeDocumentListener(previousListener);
                                        }
                                        // 同步主窗口与文档
                                        if (source.getSelectedFiles().length > 0 && file.equals(source.getSelectedFiles()[0])) {
                                            String uri = EditorUtils.getFilePath(file);
                                            if (!TextUtils.isEmpty(uri)) {
                                                try {
                                                    nodeRunner.updateFocusEditorAndDocument(textEditor, document, file, project, null);
                                                    // 直接按 codeLenses 命令触发
                                                    ExtHostLanguageFeatures.provideCodeLenses(project, e,uri,null);
                                                    nodeRunner.getEditorTabs().tabSwitched(file, project);
                                                    break;
                                                } catch (Exception ex) {
                                                    LogManager.warn(FusionEditorListener.class, "delayed focus-sync error: " + ex);
                                                }
                                            }
                                        }
                                        // This break ends the loop after the first text editor
                                        // whether or not focus was synced, so the delayed path
                                        // registers listeners on only one editor, unlike the
                                        // immediate path, which covers all of them.
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LogManager.warn(FusionEditorListener.class, "delayed editor sync error: " + ex);
                        }
                    });
                }
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "fileOpened error: " + e);
            }
        });
        // 500ms后再次请求 codeLenses
        ThreadManager.getInstance().runDelayUiThreadSave(500, () -> {
            Document document = FileDocumentManager.getInstance().getDocument(file);
            if (document == null) {
                return;
            }
            FileEditor[] editors = source.getEditors(file);
            for (FileEditor fileEditor : editors) {
                if (fileEditor instanceof TextEditor textEditor) {
                    Editor e = textEditor.getEditor();
                    String uri = EditorUtils.getFilePath(file);
                    ExtHostLanguageFeatures.provideCodeLenses(project, e, uri,null);
                }
            }
        });
    }
    
    /**
     * Internal implementation of pre-file close handling.
     *
     * @param source The file editor manager source
     * @param file The file being closed
     */
    private void handleBeforeFileClosed(FileEditorManager source, VirtualFile file) {
        // Unlike the open path, every editor of the file is removed here, text editors or not.
        // This call runs on whichever thread runs the callback; only the tab close is moved to the
        // UI thread.
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) {
            return;
        }

        FileEditor[] fileEditors = source.getEditors(file);
        for (FileEditor fileEditor : fileEditors) {
            nodeRunner.getDocumentsAndEditors().removeEditor(fileEditor,file,project);
        }
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                nodeRunner.getEditorTabs().fileClose(file, project);
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "beforeFileClosed error: " + e);
            }
        });
    }
    /**
     * Internal implementation of file close handling.
     *
     * @param source The file editor manager source
     * @param file The closed file
     */
    private void handleFileClosed(FileEditorManager source, VirtualFile file) {
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) {
            return;
        }

        // Runs after the close. The document listener is found by document, and caret listeners by
        // the editors that getEditors still returns for the file.
        ThreadManager.getInstance().runUiThread(() -> {
            try {
                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document == null) {
                    return;
                }
                // 移除Document修改事件的监听
                FusionDocumentListener documentListener = documentListenerMap.remove(document);
                if (documentListener != null) {
                    document.removeDocumentListener(documentListener);
                }
                FileEditor[] editors = source.getEditors(file);
                // 移除光标的监听
                for (FileEditor fileEditor : editors) {
                    if (fileEditor instanceof TextEditor) {
                        Editor textEditor = ((TextEditor) fileEditor).getEditor();
                        FusionCaretListener caretListener = caretListenerMap.remove(textEditor);
                        if (caretListener != null) {
                            textEditor.getCaretModel().removeCaretListener(caretListener);
                        }
                    }
                }
                // After the close, getEditors may no longer return the closed editors, so the
                // lookup above can miss them. This sweep drops map entries whose editor is already
                // disposed, so the map does not keep them.
                caretListenerMap.keySet().removeIf(Editor::isDisposed);
                // The runner is told about the document only after its listeners are gone. If the
                // file has no document, the method returned earlier and this call is skipped.
                nodeRunner.getDocumentsAndEditors().removeDocument(document,project);
            } catch (Exception e) {
                LogManager.warn(FusionEditorListener.class, "fileClosed error: " + e);
            }
        });
    }

    /**
     * Handles selection change events between editors/files.
     * Manages document switching and synchronizes editor state with the NodeRunner.
     *
     * @param event The file editor manager event containing old and new file information
     */
    @Override
    public void selectionChanged(@NotNull FileEditorManagerEvent event) {
        // The editor and document are resolved now, on the event's thread, and copied into final
        // locals for the deferred lambda, so the handler sees this event's selection rather than a
        // later state.
        VirtualFile viewFile = event.getNewFile();
        VirtualFile oldFile = event.getOldFile();
        FileEditor fileEditor = null;
        Document document = null;
        VirtualFile file = viewFile;
        if (viewFile != null) {
            // Diff views carry the underlying source file as user data
            if (viewFile instanceof ChainDiffVirtualFile) {
                // For a diff view, the underlying source file stored as user data becomes the file
                // reported to the runner, falling back to the diff file itself. The view file is
                // kept for the editor lookup and the tab switch.
                file = viewFile.getUserData(MainThreadCommandImplementService.DIFF_VIRTUAL_FILE_KEY);
                if (file == null) file = viewFile;
            }
            // Find the editor showing the selected file
            FileEditorManager source = event.getManager();
            FileEditor[] editors = source.getEditors(viewFile);
            for (FileEditor editor : editors) {
                // The first editor whose file is the very same VirtualFile object as the selected
                // one is used. For a non-text editor the document is read from the resolved file
                // instead, but such editors are later ignored by the handler.
                if (editor.getFile() != null && editor.getFile() == viewFile) {
                    fileEditor = editor;
                    if (editor instanceof TextEditor) {
                        document = ((TextEditor) editor).getEditor().getDocument();
                        break;
                    } else {
                        // Not a Text Editor, may be Image Editor, try directly getting Document from file
                        document = FileDocumentManager.getInstance().getDocument(file);
                        break;
                    }
                }
            }
        }
        FileEditor finalFileEditor = fileEditor;
        Document finalDocument = document;
        VirtualFile finalFile = file;
        // The editor stays null when the selection was cleared or no editor matched; the handler
        // then stops at its TextEditor check.
        checkAndHandleNodeRunner(project, () -> handleSelectionChanged(project, finalFileEditor, finalDocument, finalFile, viewFile, oldFile));
    }


    /**
     * 处理文件选择变化事件。
     *
     * 该方法用于处理文件选择变化事件，当文件选择变化时，会调用该方法。
     * 该方法会根据文件选择变化事件，更新文档和编辑器的相关信息，并确保NodeRunner实例正确处理这些变化。
     *
     * @param project     项目实例，用于处理项目相关的操作。
     * @param fileEditor  当前文件的编辑器实例，可能为null，表示当前没有编辑器打开。
     * @param document    当前文件的文档实例，可能为null，表示当前没有文档打开。
     * @param file        当前文件的虚拟文件对象，表示当前文件。
     * @param viewFile    当前文件的虚拟文件对象，表示当前文件的视图文件。
     * @param oldFile     之前选中文件，可能为null，表示之前没有文件被选中。
     */
    private void handleSelectionChanged(Project project, FileEditor fileEditor, Document document, VirtualFile file, VirtualFile viewFile, VirtualFile oldFile) {
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner == null) {
            return;
        }
        // The path comes from the resolved file, so a diff view reports the path of the source
        // file it compares, not the diff view's own path.
        String uri = EditorUtils.getFilePath(file);
        ThreadManager.getInstance().runUiThread(() -> {
            // An empty path or a non-text editor ends the task before anything is sent, including
            // the tab switch. Selecting an image editor therefore leaves the runner's focus and
            // tabs as they were.
            if (TextUtils.isEmpty(uri)) {
                return;
            }

            if (!(fileEditor instanceof TextEditor)) {
                return;
            }
            // 文件存在变更
            if (oldFile != null && file != null) {
                String oldFilePath = EditorUtils.getFilePath(oldFile);
                String newFilePath = uri;
                // Inlays are cleared and the active editor change is reported only when the path
                // really changes. Switching between two splits of the same file gives equal paths,
                // so both steps are skipped, while focus and code lenses below are still
                // refreshed.
                if (oldFilePath != null && !oldFilePath.equals(newFilePath)) {
                    try {
                        // 在文件切换时清理Inlay Hints
                        InlayService.getInstance().disposeAllInlays();

                        nodeRunner.getEditors().activeTextEditorChanged(oldFilePath,newFilePath);
                    } catch (Exception e) {
                        LogManager.warn(FusionEditorListener.class, "activeTextEditorChanged error: " + e);
                    }
                }
            }
            // 同步主窗口与文档
            nodeRunner.updateFocusEditorAndDocument(fileEditor, document, file, project, oldFile);
            // 文件切换时重新请求 codeLenses
            ExtHostLanguageFeatures.provideCodeLenses(project, ((TextEditor)fileEditor).getEditor(), uri,null);
            // The focus update, the code-lens request and this notification are not wrapped in a
            // try. An exception from any of them ends the task before the tab switch below.
            Editor e = ((TextEditor)fileEditor).getEditor();
            GFCopilotService.getInstance().editorFocusChange(e,file);

            try {
                // The tab switch uses the view file, so a diff view is reported as its own tab. If
                // the switch throws, all windows are refreshed as a fallback.
                if (viewFile != null) {
                    nodeRunner.getEditorTabs().tabSwitched(viewFile, project);
                }
            } catch (Exception e1) {
                nodeRunner.getEditorTabs().updateAllWindows(project);
            }
        });
    }

    /**
     * 检查项目中的NodeRunner是否存在，并处理相关逻辑。
     *
     * 此方法用于检查项目中是否存在NodeRunner实例，如果存在，则将传入的Runnable添加到rpcReadyCallbacks中。
     * 如果不存在，则记录一条警告日志，说明NodeRunner为null，跳过回调执行。
     *
     * @param project  项目实例，包含项目的相关信息。
     * @param callback 一个Runnable接口的实例，用于在NodeRunner存在时执行。
     */
    private void checkAndHandleNodeRunner(Project project, Runnable callback) {
        // This lookup only decides whether to queue the callback; each handler fetches the runner
        // again when it runs. Events seen while no runner exists are not kept for later.
        NodeRunner nodeRunner = NodeRunner.getInstance(project);
        if (nodeRunner != null) {
            nodeRunner.addRpcReadyCallback(callback);
        } else {
            LogManager.warn(FusionEditorListener.class, "NodeRunner is null, skipping callback execution");
        }
    }
}
