// Stand-in for the host API (com.intellij.openapi.editor.Document): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.TextRange;

public interface Document extends UserDataHolder {
    String getText();

    default String getText(TextRange range) {
        return getText().substring(range.getStartOffset(), range.getEndOffset());
    }

    default CharSequence getCharsSequence() {
        return getText();
    }

    default int getTextLength() {
        return getText().length();
    }

    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void replaceString(int startOffset, int endOffset, CharSequence text);

    default void insertString(int offset, CharSequence text) {
        replaceString(offset, offset, text);
    }

    default void deleteString(int startOffset, int endOffset) {
        replaceString(startOffset, endOffset, "");
    }

    default void setText(CharSequence text) {
        replaceString(0, getTextLength(), text);
    }

    boolean isWritable();

    void setReadOnly(boolean readOnly);

    long getModificationStamp();

    void addDocumentListener(DocumentListener listener);

    void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

    void removeDocumentListener(DocumentListener listener);

    RangeMarker createRangeMarker(int startOffset, int endOffset);

    /** The guarded block covering the range, or null; this stand-in has no guarded blocks. */
    default RangeMarker getRangeGuard(int start, int end) {
        return null;
    }

    /**
     * This does nothing here; the host tells its read-only modification listeners, which can, for
     * example, ask to make the file writable.
     */
    default void fireReadOnlyModificationAttempt() {
    }

    default boolean isInBulkUpdate() {
        return false;
    }
}
