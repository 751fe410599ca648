// Stand-in for the host API (com.intellij.openapi.editor.ex.util.EditorUtil): only what the plug-in uses.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.Disposer;

public class EditorUtil {
    /** Disposes the disposable when the editor is released. */
    public static void disposeWithEditor(Editor editor, Disposable disposable) {
        if (editor.isDisposed()) {
            Disposer.dispose(disposable);
        } else {
            Disposer.register(((EditorImpl) editor).getDisposable(), disposable);
        }
    }

    public static int getPlainSpaceWidth(Editor editor) {
        return editor.getContentComponent().getFontMetrics(editor.getColorsScheme().getFont(EditorFontType.PLAIN)).charWidth(' ');
    }
}
