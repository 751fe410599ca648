// Stand-in for the host API (com.intellij.openapi.editor.actionSystem.EditorActionManager): only what the plug-in uses.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorActionManager {
    private static final EditorActionManager INSTANCE = new EditorActionManager();
    private final Map<String, EditorActionHandler> handlers = new ConcurrentHashMap<>();

    public static EditorActionManager getInstance() {
        return INSTANCE;
    }

    /** The handler for an editor action id: the last one set, else the plain editing behaviour for that id. */
    public EditorActionHandler getActionHandler(String actionId) {
        return handlers.computeIfAbsent(actionId, PlainHandler::new);
    }

    public EditorActionHandler setActionHandler(String actionId, EditorActionHandler handler) {
        EditorActionHandler old = getActionHandler(actionId);
        handlers.put(actionId, handler);
        return old;
    }

    /** What the editor does for its own action ids before any plug-in handler wraps it. */
    private static class PlainHandler extends EditorActionHandler {
        private final String actionId;

        PlainHandler(String actionId) {
            this.actionId = actionId;
        }

        @Override
        protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
            Caret c = caret != null ? caret : editor.getCaretModel().getPrimaryCaret();
            Document document = editor.getDocument();
            int offset = c.getOffset();
            LogicalPosition position = c.getLogicalPosition();
            switch (actionId) {
                case "EditorEscape" -> {
                    editor.getCaretModel().removeSecondaryCarets();
                    editor.getSelectionModel().removeSelection();
                }
                case "EditorLeft" -> c.moveToOffset(c.hasSelection() ? c.getSelectionStart() : offset - 1);
                case "EditorRight" -> c.moveToOffset(c.hasSelection() ? c.getSelectionEnd() : offset + 1);
                case "EditorUp" -> c.moveToOffset(editor.logicalPositionToOffset(new LogicalPosition(position.line - 1, position.column)));
                case "EditorDown" -> c.moveToOffset(editor.logicalPositionToOffset(new LogicalPosition(position.line + 1, position.column)));
                case "EditorEnter", "EditorTab", "EditorBackSpace", "EditorDelete", "EditorStartNewLine" -> {
                    if (editor.isViewer() || !document.isWritable()) {
                        return;
                    }
                    int start = c.hasSelection() ? c.getSelectionStart() : offset;
                    int end = c.hasSelection() ? c.getSelectionEnd() : offset;
                    String text = "";
                    switch (actionId) {
                        case "EditorEnter" -> text = "\n";
                        case "EditorTab" -> text = "    ";
                        case "EditorBackSpace" -> start = start == end ? Math.max(0, start - 1) : start;
                        case "EditorDelete" -> end = start == end ? Math.min(document.getTextLength(), end + 1) : end;
                        default -> {
                            start = end = document.getLineEndOffset(position.line);
                            text = "\n";
                        }
                    }
                    c.removeSelection();
                    document.replaceString(start, end, text);
                    c.moveToOffset(start + text.length());
                }
                default -> {
                    // other editor actions have no plain behaviour in this editor
                }
            }
        }
    }
}
