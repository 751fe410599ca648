// Stand-in for the host API (com.intellij.openapi.editor.CaretModel): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;

import java.util.List;

public interface CaretModel {
    Caret getPrimaryCaret();

    Caret getCurrentCaret();

    List<Caret> getAllCarets();

    int getCaretCount();

    boolean supportsMultipleCarets();

    Caret addCaret(VisualPosition position);

    void removeSecondaryCarets();

    /**
     * This uses the primary caret even while another caret is current, whereas the host's caret
     * model works on the current caret.
     */
    default int getOffset() {
        return getPrimaryCaret().getOffset();
    }

    default void moveToOffset(int offset) {
        getPrimaryCaret().moveToOffset(offset);
    }

    default LogicalPosition getLogicalPosition() {
        return getPrimaryCaret().getLogicalPosition();
    }

    default VisualPosition getVisualPosition() {
        return getPrimaryCaret().getVisualPosition();
    }

    void moveToLogicalPosition(LogicalPosition position);

    void addCaretListener(CaretListener listener);

    void addCaretListener(CaretListener listener, Disposable parentDisposable);

    void removeCaretListener(CaretListener listener);
}
