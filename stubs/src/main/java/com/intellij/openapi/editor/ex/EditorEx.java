// Stand-in for the host API (com.intellij.openapi.editor.ex.EditorEx): only what the plug-in uses.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsScheme;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import java.awt.Color;

public interface EditorEx extends Editor {
    JScrollPane getScrollPane();

    boolean isEmbeddedIntoDialogWrapper();

    void setViewer(boolean isViewer);

    void setCaretEnabled(boolean enabled);

    void setCaretVisible(boolean visible);

    void setColorsScheme(EditorColorsScheme scheme);

    void setBackgroundColor(Color color);

    void setBorder(Border border);

    void setHorizontalScrollbarVisible(boolean visible);

    void setVerticalScrollbarVisible(boolean visible);
}
