// Stand-in for the host API (com.intellij.openapi.editor.EditorModificationUtil): only what the plug-in uses.
package com.intellij.openapi.editor;

public class EditorModificationUtil {
    /** Whether the editor's document may be changed; a read-only attempt is reported to the document. */
    public static boolean checkModificationAllowed(Editor editor) {
        if (editor.isViewer() || !editor.getDocument().isWritable()) {
            editor.getDocument().fireReadOnlyModificationAttempt();
            return false;
        }
        return true;
    }
}
