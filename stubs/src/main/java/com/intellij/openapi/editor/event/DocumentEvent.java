// Stand-in for the host API (com.intellij.openapi.editor.event.DocumentEvent): only what the plug-in uses.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

/**
 * Unlike the host's abstract document event, this class is not an EventObject and has no source.
 */
public class DocumentEvent {
    private final Document document;
    private final int offset;
    private final CharSequence oldFragment;
    private final CharSequence newFragment;

    public DocumentEvent(Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
        this.document = document;
        this.offset = offset;
        this.oldFragment = oldFragment;
        this.newFragment = newFragment;
    }

    public Document getDocument() {
        return document;
    }

    public int getOffset() {
        return offset;
    }

    public CharSequence getOldFragment() {
        return oldFragment;
    }

    public CharSequence getNewFragment() {
        return newFragment;
    }

    public int getOldLength() {
        return oldFragment.length();
    }

    public int getNewLength() {
        return newFragment.length();
    }

    @Override
    public String toString() {
        return "DocumentEvent[" + offset + ", old='" + oldFragment + "', new='" + newFragment + "']";
    }
}
