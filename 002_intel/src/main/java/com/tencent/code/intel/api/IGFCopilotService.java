/*
 * Main editor-facing service for inline code completion and chat. It tracks editor creation,
 * release and focus, triggers and cancels completion requests, and lets the user walk through
 * suggestions. A suggestion can be accepted whole, by line, by word or by typed input. Login and
 * chat permission are exposed as shared atomic flags, and the initialization state as an atomic
 * counter.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.tencent.code.intel.bean.item.SelectedCompletionInfo;
import com.tencent.code.intel.bean.request.Rpc.CompletionRpcRequest;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public interface IGFCopilotService {

    Editor getEditorIncludeSplit(Editor editor);

    boolean isAvailable(Editor editor);

    boolean isChatEnable(Editor editor);

    /**
     * Returned as a shared AtomicInteger so callers on different threads see the same
     * initialization state.
     */
    AtomicInteger getInitialize();


    boolean isPartAcceptMode(Project project, int caretOffset);

    void editorCreated(Editor editor);

    void editorReleased(Editor editor, String remoteUrl);

    void editorFocusChange(@NotNull Editor editor, @NotNull VirtualFile virtualFile);

    void openQuickPage(Project project);

    void triggerCompletion(Editor editor, PsiFile psiFile);

    void acceptAll(Editor editor);

    void acceptByLine(Editor editor);

    void acceptByWord(Editor editor);

    /**
     * The boolean result tells the caller whether the typed characters were taken as part of the
     * suggestion.
     */
    boolean acceptByInput(Editor editor, String charSequence);

    boolean nextCompletion(Editor editor);

    boolean previousCompletion(Editor editor);

    /**
     * sendEsc chooses whether an Esc is also passed on while the shown completion is dismissed and
     * the editor restored.
     */
    void escAndRestore(Project project,boolean sendEsc);

    boolean isCompleting(CompletionRpcRequest completionRpcRequest);

    void cancelCompletionRequest(Project project);

    /**
     * Both flags are returned as shared atomic objects, so updates made by one component are seen
     * by all holders.
     */
    AtomicBoolean getCopilotLoginState();

    AtomicBoolean getCopilotChatPermission();

    /**
     * Carries the typed character, the caret offset, the full-line switch and the currently
     * selected completion, so that one request holds all of the trigger context.
     */
    void triggerCodeCompletion(
        char charTyped,
        Project project,
        Editor editor,
        PsiFile psiFile,
        int offset,
        boolean fullLine,
        SelectedCompletionInfo selectedCompletionInfo
    );

    void openUserGuide(Project project);
}
