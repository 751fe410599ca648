// Stand-in for the host API (com.intellij.openapi.editor.Inlay): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;

import java.awt.Rectangle;

public interface Inlay<T extends EditorCustomElementRenderer> extends Disposable {
    enum Placement { INLINE, ABOVE_LINE, BELOW_LINE, AFTER_LINE_END }

    Editor getEditor();

    T getRenderer();

    int getOffset();

    Placement getPlacement();

    boolean isValid();

    /** Where the inlay is painted in the editor's content component, or null when it is not shown. */
    Rectangle getBounds();

    void update();
}
