/*
 * Inserts the first line of a completion into a document and returns the caret offset just after
 * it; a lazily created shared instance is kept in a volatile field.
 */
package com.tencent.code.intel.manager;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

import org.apache.http.util.TextUtils;

public class CompletionManager {
    private static volatile CompletionManager singleton;

    public static CompletionManager getInstance() {
        if (singleton == null) {
            synchronized (CompletionManager.class) {
                if (singleton == null) {
                    singleton = new CompletionManager();
                }
            }
        }
        return singleton;
    }

    public static int insertFirstLineCompletion(Editor editor, boolean isInInsertZone, int start, Document document, String firstLine, String afterCaretLine) {
        int preShowOffset = 0;
        boolean moveToEndOfLine = false;
        String textBeforeCursor;

        textBeforeCursor = firstLine;
        document.insertString(start, textBeforeCursor);
        preShowOffset = textBeforeCursor.length();
        // moveToEndOfLine stays false, so afterCaretLine adds nothing: start 10 with firstLine
        // "foo" returns 13.
        return start + preShowOffset + (TextUtils.isEmpty(afterCaretLine) || !moveToEndOfLine ? 0 : afterCaretLine.length());
    }
}
