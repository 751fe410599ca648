/*
 * Application service that decides which editors get completion features, reports whether chat is
 * usable, and remembers the last focused editor so that split panes showing one file resolve to
 * the pane the user last focused. getInstance fetches the registered service lazily from the
 * application container. editorFocusChange writes focusEditor and getEditorIncludeSplit reads it,
 * so until the first focus event split resolution just returns the editor it is given. isAvailable
 * caches its static editor checks on the editor itself. isChatEnable combines the login and
 * permission flags that other code sets through the getters.
 */
package com.tencent.code.intel.impl;

import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.api.IGFCopilotService;
import com.tencent.code.intel.apibridge.extension.mainthread.context.MainThreadContext;
import com.tencent.code.intel.common.EditorCommandName;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.PluginUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GFCopilotService implements IGFCopilotService {
    /**
     * Shared counter handed out by getInitialize; this class never reads or changes it itself.
     */
    private final AtomicInteger initialize = new AtomicInteger(0);
    /**
     * Login flag set elsewhere through getCopilotLoginState; isChatEnable needs it and the chat
     * permission flag both true.
     */
    private final AtomicBoolean copilotLoginState = new AtomicBoolean(false);
    private final AtomicBoolean copilotChatPermission = new AtomicBoolean(false);
    /**
     * volatile so that the instance written inside the synchronized block in getInstance is seen
     * by threads that skip the lock.
     */
    private static volatile IGFCopilotService singleton;
    private static final Key<DocumentListener> EDITOR_DOCUMENT_LISTENER = Key.create("gf.document.listener");
    private static final Key<CaretListener> EDITOR_CARET_LISTENER = Key.create("gf.caret.listener");
    private static final Key<SelectionListener> EDITOR_SELECTION_LISTENER = Key.create("gf.selection.listener");
    /**
     * Per-editor cache of the static part of isAvailable; a null value means the checks have not
     * run yet for that editor.
     */
    private static final Key<Boolean> KEY_EDITOR_SUPPORTED = Key.create("gf.editorSupported");
    /**
     * Last editor passed to editorFocusChange; null until the first focus event.
     */
    private Editor focusEditor;

    public GFCopilotService() {
    }

    /**
     * Double-checked locking. If the service lookup throws, a warning is logged and the current
     * value is returned, which is null when no earlier lookup succeeded, so callers must handle
     * null.
     */
    public static IGFCopilotService getInstance() {
        try {
            if (singleton == null) {
                synchronized (IGFCopilotService.class) {
                    if (singleton == null) {
                        singleton = ApplicationManager.getApplication().getService(IGFCopilotService.class);
                    }
                }
            }
        } catch (Exception e) {
            LogManager.warn(IGFCopilotService.class, e.toString());
        }
        return singleton;
    }


    /**
     * Example: a file is open in two split panes, the caller passes the left pane and the user
     * last focused the right one; getAllEditors gives 2, the paths match, and the right pane's
     * editor is returned. With only one open editor the argument comes back unchanged.
     */
    public Editor getEditorIncludeSplit(Editor editor) {
        VirtualFile virtualFile = CopilotEditorUtils.getVirtualFile(editor);
        if (virtualFile == null) {
            return editor;
        }
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(editor.getProject());
        FileEditor[] fileEditors = fileEditorManager.getAllEditors(virtualFile);
        int fileOpenNum = fileEditors.length;
        if (fileOpenNum > 1 && focusEditor != null) {
            VirtualFile focusFile = CopilotEditorUtils.getVirtualFile(focusEditor);
            if (focusFile == null) {
                return editor;
            }

            // Files are matched by path string rather than by VirtualFile identity.
            if (virtualFile.getPath().equals(focusFile.getPath())) {
                return focusEditor;
            }
        }
        return editor;
    }

    @Override
    public boolean isAvailable(@Nullable Editor editor) {
        if (editor == null) {
            return false;
        }

        // Computed once per editor and stored on it, so later calls skip the type and mode checks.
        Boolean isAvailable = KEY_EDITOR_SUPPORTED.get(editor);
        if (isAvailable == null) {
            // 屏蔽EditorWindow、ImaginaryEditor、对话框、只读及单行编辑器
            isAvailable = !(editor instanceof EditorWindow) &&
                    !(editor instanceof ImaginaryEditor) &&
                    !(editor instanceof EditorEx && ((EditorEx) editor).isEmbeddedIntoDialogWrapper()) &&
                    !editor.isViewer() &&
                    !editor.isOneLineMode() &&
                    PluginUtils.isSupportedIDE(editor.getProject());
            KEY_EDITOR_SUPPORTED.set(editor, isAvailable);
        }

        // Disposal is checked on every call and not cached, because the editor can be disposed
        // after its first check.
        return isAvailable && !editor.isDisposed();
    }

    @Override
    public boolean isChatEnable(@Nullable Editor editor) {
        if (!PluginUtils.isPluginAvailable()) {
            return false;
        }

        if (CopilotEditorUtils.isProjectAlive(editor)) {
            // Both flags are read from the getInstance() service rather than this object.
            return getInstance().getCopilotChatPermission().get()
                    && getInstance().getCopilotLoginState().get();
        }

        return false;
    }

    @Override
    public boolean isPartAcceptMode(Project project, int offset) {
        return false;
    }

    @Override
    public void editorCreated(Editor editor) {
    }

    @Override
    public void editorReleased(Editor editor, String uri) {
    }

    @Override
    public void editorFocusChange(@NotNull Editor editor, @NotNull VirtualFile file) {
        Project project = editor.getProject();
        if(project != null) {
            MainThreadContext context = MainThreadContext.getInstance(project);
            if(context != null) {
                // Sends a "$setContext" request setting editorFocus to true on the project's
                // main-thread context; the callback ignores the reply.
                context.handleReq(project, "$setContext", List.of("editorFocus","true"),notify->{});
            }
        }
        // Focus is recorded even when the project or its context is missing.
        this.focusEditor = editor;
    }

    private void handleFirstLineForBlockCompletionWhenAccept(Project project, Editor editor, PsiFile file, Document document, String remainText) {
        // Before accepting a multi-line completion, deletes the rest of the caret line when it
        // holds only whitespace, brackets or punctuation that the first completion line does not
        // contain. Example: the text after the caret is ")" and remainText is "foo(\n  bar";
        // "foo(" lacks ")", the pattern matches, so ")" is deleted up to the line end.
        int offset = editor.getCaretModel().getPrimaryCaret().getOffset();
        String lineTextBeforeCaret = CopilotEditorUtils.getLineTextAfterCaret(editor, offset);

        // 检查光标后的文本是否只含空白、括号或标点
        boolean isAfterPunctuationOrSpecialChar = lineTextBeforeCaret.matches("^[\\s\\[\\]\\(\\)\\{\\};:'\",]*$");

        // When nothing follows the caret the pattern matches, but every string contains "", so no
        // deletion happens.
        String[] remainTextLines = remainText.split("\n");

        // 如果剩余文本有多行，并且符合特殊情况，需要在当前行行尾补全之前，先删除当前行光标后的字符
        if (remainTextLines.length > 1
                && !remainTextLines[0].contains(lineTextBeforeCaret)
                && isAfterPunctuationOrSpecialChar) {
            // 删除当前行的剩余文本
            WriteCommandAction.runWriteCommandAction(
                    project,
                    EditorCommandName.IGNORE_COMPLETION.DELETE_FIRST_LINE_FOR_COMPLETION.getName(),
                    "",
                    () -> {
                        // 获取行尾偏移量
                        int lineEndOffset = CopilotEditorUtils.getLineEndOffset(editor, offset);
                        // Runs inside a named write command, as document edits must, so the
                        // deletion is one undoable step; offset was captured before the command
                        // ran.
                        document.deleteString(offset, lineEndOffset);
                    }
            );
        }
    }

    /**
     * Returns the live flag; setting it changes what isChatEnable reports.
     */
    public AtomicBoolean getCopilotLoginState() {
        return copilotLoginState;
    }

    /**
     * Returns the live flag, read by isChatEnable together with the login flag.
     */
    public AtomicBoolean getCopilotChatPermission() {
        return copilotChatPermission;
    }

    /**
     * Returns the live counter, not a copy.
     */
    public AtomicInteger getInitialize() {
        return initialize;
    }
}
