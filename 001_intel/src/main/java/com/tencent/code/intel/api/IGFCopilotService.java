/*
 * Declares the per-editor service contract: availability and chat checks, and callbacks for editor
 * creation, release and focus change. Shared state for initialization, login and chat permission
 * is handed out as atomic holders, so callers read and update the same objects.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public interface IGFCopilotService {

    Editor getEditorIncludeSplit(Editor editor);

    boolean isAvailable(Editor editor);

    boolean isChatEnable(Editor editor);

    AtomicInteger getInitialize();

    boolean isPartAcceptMode(Project project, int inlayAcceptModeIntegerDeValue);

    void editorCreated(Editor editor);

    void editorReleased(Editor editor, String actionType);

    void editorFocusChange(@NotNull Editor editor, @NotNull VirtualFile file);

    AtomicBoolean getCopilotLoginState();

    AtomicBoolean getCopilotChatPermission();
}
