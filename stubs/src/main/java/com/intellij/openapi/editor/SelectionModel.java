// Stand-in for the host API (com.intellij.openapi.editor.SelectionModel): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.SelectionListener;

/**
 * The default methods read and change the primary caret, whereas the platform's selection model
 * works on the current caret, which differs when an action runs once per caret.
 */
public interface SelectionModel {
    Editor getEditor();

    default int getSelectionStart() {
        return getEditor().getCaretModel().getPrimaryCaret().getSelectionStart();
    }

    default int getSelectionEnd() {
        return getEditor().getCaretModel().getPrimaryCaret().getSelectionEnd();
    }

    default boolean hasSelection() {
        return getEditor().getCaretModel().getPrimaryCaret().hasSelection();
    }

    default boolean hasSelection(boolean anyCaret) {
        return anyCaret ? getEditor().getCaretModel().getAllCarets().stream().anyMatch(Caret::hasSelection) : hasSelection();
    }

    default String getSelectedText() {
        return getEditor().getCaretModel().getPrimaryCaret().getSelectedText();
    }

    default void setSelection(int startOffset, int endOffset) {
        getEditor().getCaretModel().getPrimaryCaret().setSelection(startOffset, endOffset);
    }

    default void removeSelection() {
        getEditor().getCaretModel().getPrimaryCaret().removeSelection();
    }

    default VisualPosition getSelectionStartPosition() {
        return getEditor().offsetToVisualPosition(getSelectionStart());
    }

    void addSelectionListener(SelectionListener listener);

    void addSelectionListener(SelectionListener listener, Disposable parentDisposable);

    void removeSelectionListener(SelectionListener listener);
}
