/*
 * Keeps at most one ChatSession per Editor in a static map shared by all instances. send() stores
 * sessions here, and callers look them up or remove them by editor.
 */
package com.tencent.code.intel.action.chat.inline;

import com.intellij.openapi.editor.Editor;

import java.util.concurrent.ConcurrentHashMap;

public class ChatSessionManager {
    private static ChatSessionManager instance;
    private static final ConcurrentHashMap<Editor, ChatSession> taskMap = new ConcurrentHashMap<>();

    public static ChatSessionManager getInstance() {
        if (instance == null) {
            instance = new ChatSessionManager();
        }
        return instance;
    }

    public synchronized ChatSession get(Editor editor) {
        return taskMap.get(editor);
    }

    /**
     * put replaces any existing session for the same editor.
     */
    public synchronized void set(Editor editor, ChatSession chatSession) {
        taskMap.put(editor, chatSession);
    }

    public synchronized void del(Editor editor) {
        taskMap.remove(editor);
    }
}
