// Stand-in for the host API (com.intellij.openapi.editor.Caret): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface Caret {
    Editor getEditor();

    int getOffset();

    void moveToOffset(int offset);

    LogicalPosition getLogicalPosition();

    VisualPosition getVisualPosition();

    int getSelectionStart();

    int getSelectionEnd();

    boolean hasSelection();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    String getSelectedText();
}
