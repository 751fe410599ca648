/*
 * Captures a snapshot of the project's selected editor and appends it to the caller's list as one
 * context variable. The snapshot holds the file path, language, full text, caret offset,
 * whole-document line and column bounds, any selections and the visible region. provide checks the
 * project and editor first, then builds the value, handing selections to getSelectRangeList and
 * getSelectRange and the viewport to getVisibleRange. All three helpers turn zero-based offsets
 * into one-based line and column numbers through logical positions. Any exception is logged, and
 * the list is then left without the entry.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.provider;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.tencent.code.intel.bean.item.contextvariable.ActiveEditorContextVariable;
import com.tencent.code.intel.bean.item.contextvariable.ActiveEditorContextVariableValue;
import com.tencent.code.intel.bean.item.contextvariable.ContextVariable;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.ui.sidebar.conversation.chat.bean.agent.ChatAgentContext;
import com.tencent.code.intel.util.CopilotEditorUtils;
import com.tencent.code.intel.util.DocumentUtils;
import com.tencent.code.intel.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveEditorContextProvider implements ContextProvider<ActiveEditorContextVariableValue> {

    @Override
    public void provide(ChatAgentContext context, List<ContextVariable> contextVariables) {
        Project project = context.getProject();
        // A missing or disposed project adds nothing and leaves the list untouched.
        if (project == null || project.isDisposed()) {
            return;
        }

        try {
            Editor editor = CopilotEditorUtils.getSelectEditor(project);

            // With no selected editor, or a disposed one, no active-editor context is added.
            if (editor == null || editor.isDisposed()) {
                return;
            }

            ActiveEditorContextVariableValue activeEditor = new ActiveEditorContextVariableValue();
            activeEditor.setFilePath(CopilotEditorUtils.getFileUrlByEditor(editor));
            activeEditor.setLanguage(LanguageUtils.getLanguageId(editor));
            activeEditor.setContent(editor.getDocument().getText());
            activeEditor.setCursorOffset(editor.getCaretModel().getOffset());
            activeEditor.setStartLine(editor.getDocument().getLineNumber(0) + 1);
            activeEditor.setEndLine(editor.getDocument().getLineNumber(editor.getDocument().getTextLength()) + 1);
            // The column of offset 0 is 0, so the start column is 1. The end column is the last
            // line's length plus one, e.g. a last line "foo" gives 4.
            activeEditor.setStartColumn(editor.offsetToLogicalPosition(0).column + 1);
            activeEditor.setEndColumn(editor.offsetToLogicalPosition(editor.getDocument().getTextLength()).column + 1);
            // hasSelection(true) checks every caret, so selections are reported when any caret has
            // one.
            if (editor.getSelectionModel().hasSelection(true)) {
                activeEditor.setSelectedRanges(getSelectRangeList(editor));
            }

            ActiveEditorContextVariableValue.VisibleRange visibleRange = getVisibleRange(editor);
            if (visibleRange != null) {
                activeEditor.setVisibleRange(visibleRange);
            }
            activeEditor.setVisibleRange(visibleRange);
            if (activeEditor == null) {
                return;
            }
            contextVariables.add(new ActiveEditorContextVariable(activeEditor));
        } catch (Exception e) {
            // The add is the last step in the try, so a failure anywhere before it leaves the list
            // unchanged and provide does not throw.
            LogManager.warn(ActiveEditorContextProvider.class, "active editor context provide failed: " + e);
        }

    }

    /**
     * 获取选择范围列表
     */
    private List<ActiveEditorContextVariableValue.SelectedRange> getSelectRangeList(Editor editor) {
        List<ActiveEditorContextVariableValue.SelectedRange> selectedRangeList = new ArrayList<>();
        // With multiple-caret support there is one entry per caret, including carets without a
        // selection, whose start equals their end. Otherwise only the current caret is reported.
        if (editor.getCaretModel().supportsMultipleCarets()) {
            for (Caret caret : editor.getCaretModel().getAllCarets()) {
                selectedRangeList.add(getSelectRange(editor, caret));
            }
        } else {
            selectedRangeList.add(getSelectRange(editor, editor.getCaretModel().getCurrentCaret()));
        }
        return selectedRangeList;
    }

    /**
     * 获取选择范围
     */
    private ActiveEditorContextVariableValue.SelectedRange getSelectRange(Editor editor, Caret caret) {
        ActiveEditorContextVariableValue.SelectedRange selectedRange = new ActiveEditorContextVariableValue.SelectedRange();
        selectedRange.setContent(caret.getSelectedText());
        int start = caret.getSelectionStart();
        int end = caret.getSelectionEnd();
        LogicalPosition startLogicPosition = editor.offsetToLogicalPosition(start);
        LogicalPosition endLogicPosition = editor.offsetToLogicalPosition(end);
        selectedRange.setStartLine(startLogicPosition.line + 1);
        selectedRange.setEndLine(endLogicPosition.line + 1);
        selectedRange.setStartColumn(startLogicPosition.column + 1);
        selectedRange.setEndColumn(endLogicPosition.column + 1);
        // The document is split around the selection as [0, start) and [end, length), so these two
        // texts plus the selected text rebuild the whole document.
        selectedRange.setContentBeforeSelection(editor.getDocument().getText(new TextRange(0, caret.getSelectionStart())));
        selectedRange.setContentAfterSelection(editor.getDocument().getText(new TextRange(caret.getSelectionEnd(), editor.getDocument().getTextLength())));
        return selectedRange;
    }

    /**
     * 获取可见范围
     */
    private ActiveEditorContextVariableValue.VisibleRange getVisibleRange(Editor editor) {
        ActiveEditorContextVariableValue.VisibleRange visibleRange = new ActiveEditorContextVariableValue.VisibleRange();
        TextRange range = DocumentUtils.getEditorVisualRange(editor);
        // A null range from DocumentUtils means there is no visible range, and null is returned
        // instead of the empty object built above.
        if (range == null) {

            return null;
        }
        // Both ends use the same one-based conversion as selections.
        LogicalPosition startLogicPosition = editor.offsetToLogicalPosition(range.getStartOffset());
        LogicalPosition endLogicPosition = editor.offsetToLogicalPosition(range.getEndOffset());

        visibleRange.setContent(editor.getDocument().getText(range));
        visibleRange.setStartLine(startLogicPosition.line + 1);
        visibleRange.setEndLine(endLogicPosition.line + 1);
        visibleRange.setStartColumn(startLogicPosition.column + 1);
        visibleRange.setEndColumn(endLogicPosition.column + 1);
        return visibleRange;
    }

}
