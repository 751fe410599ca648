// Stand-in for the host API (com.intellij.openapi.editor.actionSystem.EditorActionManager): only what the plug-in uses.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import standin.PluginXmlLoader;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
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
        // Every id, known or not, gets a PlainHandler on first lookup, so this never returns null;
        // the platform returns the handler of the EditorAction registered under the id.
        return handlers.computeIfAbsent(actionId, PlainHandler::new);
    }

    public EditorActionHandler setActionHandler(String actionId, EditorActionHandler handler) {
        EditorActionHandler old = getActionHandler(actionId);
        handlers.put(actionId, handler);
        return old;
    }

    private static final Map<String, String> COMMAND_NAMES = Map.of("EditorEnter", "Enter", "EditorTab", "Tab",
            "EditorBackSpace", "Backspace", "EditorDelete", "Delete", "EditorStartNewLine", "Start New Line",
            "EditorCut", "Cut", "EditorPaste", "Paste");

    /** What the editor does for its own action ids before any plug-in handler wraps it. */
    private static class PlainHandler extends EditorActionHandler {
        private final String actionId;

        PlainHandler(String actionId) {
            this.actionId = actionId;
        }

        /** Changes of the text run as a command with the name the user sees for the action. */
        @Override
        protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
            String command = COMMAND_NAMES.get(actionId);
            if (command != null) {
                CommandProcessor.getInstance().executeCommand(editor.getProject(), () -> perform(editor, caret), command, null);
            } else {
                perform(editor, caret);
            }
        }

        private void perform(Editor editor, Caret caret) {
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
                        // Enter inserts a bare line break with no auto-indent, unlike the
                        // platform's Enter handler.
                        case "EditorEnter" -> text = "\n";
                        // Four spaces every time, ignoring the tab size and tab-character settings
                        // that the platform's Tab action follows.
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
                case "EditorCopy", "EditorCut" -> {
                    // With no selection, Copy and Cut do nothing here, while the platform by
                    // default copies or cuts the caret's whole line.
                    if (!c.hasSelection()) {
                        return;
                    }
                    String text = c.getSelectedText();
                    PsiFile file = editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);
                    for (CopyPastePreProcessor processor : file == null ? List.<CopyPastePreProcessor>of()
                            : PluginXmlLoader.instances("copyPastePreProcessor", CopyPastePreProcessor.class)) {
                        String changed = processor.preprocessOnCopy(file, new int[]{c.getSelectionStart()}, new int[]{c.getSelectionEnd()}, text);
                        text = changed != null ? changed : text;
                    }
                    CopyPasteManager.getInstance().setContents(new StringSelection(text));
                    if (actionId.equals("EditorCut") && !editor.isViewer() && document.isWritable()) {
                        int start = c.getSelectionStart();
                        document.deleteString(start, c.getSelectionEnd());
                        c.moveToOffset(start);
                    }
                }
                case "EditorPaste" -> {
                    Transferable contents = CopyPasteManager.getInstance().getContents();
                    if (contents == null || editor.isViewer() || !document.isWritable()) {
                        return;
                    }
                    String text;
                    try {
                        text = (String) contents.getTransferData(DataFlavor.stringFlavor);
                    } catch (UnsupportedFlavorException | IOException e) {
                        return;
                    }
                    PsiFile file = editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);
                    for (CopyPastePreProcessor processor : file == null ? List.<CopyPastePreProcessor>of()
                            : PluginXmlLoader.instances("copyPastePreProcessor", CopyPastePreProcessor.class)) {
                        // The raw text is always null here, so pre-processors never see the copied
                        // text in its raw form.
                        text = processor.preprocessOnPaste(editor.getProject(), file, editor, text, null);
                    }
                    int start = c.hasSelection() ? c.getSelectionStart() : offset;
                    int end = c.hasSelection() ? c.getSelectionEnd() : offset;
                    c.removeSelection();
                    document.replaceString(start, end, text.replace("\r\n", "\n"));
                    c.moveToOffset(start + text.replace("\r\n", "\n").length());
                }
                default -> {
                    // other editor actions have no plain behaviour in this editor
                }
            }
        }
    }
}
