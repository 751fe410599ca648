// Stand-in for the host API (com.intellij.openapi.editor.impl.DocumentImpl): a document that keeps its text and tells its listeners.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
    private final StringBuilder text;
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private boolean readOnly;
    private long modificationStamp;
    private int[] lineStarts;

    public DocumentImpl(CharSequence text) {
        // Line breaks written as a carriage return, alone or before a newline, are turned into a
        // plain newline here; IntelliJ's DocumentImpl does not rewrite them and fails on text
        // holding carriage returns unless it was made to accept them.
        this.text = new StringBuilder(text.toString().replace("\r\n", "\n").replace('\r', '\n'));
    }

    @Override
    public synchronized String getText() {
        return text.toString();
    }

    @Override
    public synchronized int getTextLength() {
        return text.length();
    }

    /** The offsets where the lines start, computed again after each change. */
    private int[] lineStarts() {
        if (lineStarts == null) {
            List<Integer> starts = new ArrayList<>(List.of(0));
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    starts.add(i + 1);
                }
            }
            lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
        }
        return lineStarts;
    }

    @Override
    public synchronized int getLineCount() {
        return lineStarts().length;
    }

    @Override
    public synchronized int getLineNumber(int offset) {
        checkOffset(offset);
        int found = Arrays.binarySearch(lineStarts(), offset);
        return found >= 0 ? found : -found - 2;
    }

    @Override
    public synchronized int getLineStartOffset(int line) {
        if (line < 0 || line >= getLineCount()) {
            throw new IndexOutOfBoundsException("Wrong line: " + line + ", lines: " + getLineCount());
        }
        return lineStarts()[line];
    }

    @Override
    public synchronized int getLineEndOffset(int line) {
        if (line < 0 || line >= getLineCount()) {
            throw new IndexOutOfBoundsException("Wrong line: " + line + ", lines: " + getLineCount());
        }
        return line + 1 < getLineCount() ? lineStarts()[line + 1] - 1 : text.length();
    }

    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence newText) {
        DocumentEvent event;
        synchronized (this) {
            // Only the read-only flag is checked here; IntelliJ also demands a write action,
            // throws its own ReadOnlyModificationException and rejects new text that holds
            // carriage returns.
            if (readOnly) {
                throw new IllegalStateException("Document is read-only");
            }
            checkOffset(startOffset);
            checkOffset(endOffset);
            if (startOffset > endOffset) {
                throw new IllegalArgumentException("start > end: " + startOffset + " > " + endOffset);
            }
            String inserted = newText.toString();
            String old = text.substring(startOffset, endOffset);
            event = new DocumentEvent(this, startOffset, old, inserted);
        }
        for (DocumentListener listener : listeners) {
            listener.beforeDocumentChange(event);
        }
        synchronized (this) {
            text.replace(startOffset, endOffset, event.getNewFragment().toString());
            lineStarts = null;
            modificationStamp++;
        }
        for (DocumentListener listener : listeners) {
            listener.documentChanged(event);
        }
    }

    private void checkOffset(int offset) {
        if (offset < 0 || offset > text.length()) {
            throw new IndexOutOfBoundsException("Wrong offset: " + offset + ", length: " + text.length());
        }
    }

    @Override
    public boolean isWritable() {
        return !readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public long getModificationStamp() {
        // The stamp counts this document's edits from 0; IntelliJ takes its stamps from one
        // counter shared by all documents.
        return modificationStamp;
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }

    /**
     * A range that moves with the edits before it (text inserted at its start included), grows with those inside it,
     * keeps text inserted at its end out and is lost to those across its ends.
     */
    @Override
    public RangeMarker createRangeMarker(int startOffset, int endOffset) {
        // A start greater than the end is not rejected here as it is in IntelliJ, and an edit over
        // one end drops the marker, where IntelliJ's marker shrinks to the part of its range that
        // is left.
        checkOffset(startOffset);
        checkOffset(endOffset);
        return new RangeMarker() {
            private int start = startOffset;
            private int end = endOffset;
            private boolean valid = true;
            private final DocumentListener tracker = new DocumentListener() {
                @Override
                public void documentChanged(DocumentEvent event) {
                    int changeStart = event.getOffset();
                    int changeEnd = changeStart + event.getOldLength();
                    int delta = event.getNewLength() - event.getOldLength();
                    if (changeEnd <= start) {
                        start += delta;
                        end += delta;
                    } else if (changeStart >= start && changeEnd <= end && changeStart < end) {
                        end += delta;
                    } else if (changeStart < end) {
                        dispose();
                    }
                }
            };

            {
                addDocumentListener(tracker);
            }

            @Override
            public Document getDocument() {
                return DocumentImpl.this;
            }

            @Override
            public int getStartOffset() {
                return start;
            }

            @Override
            public int getEndOffset() {
                return end;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public void dispose() {
                valid = false;
                removeDocumentListener(tracker);
            }
        };
    }
}
