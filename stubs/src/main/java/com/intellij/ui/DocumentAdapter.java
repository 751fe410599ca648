// Stand-in for the host API (com.intellij.ui.DocumentAdapter): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A Swing document listener that reports every kind of change to one method. */
public abstract class DocumentAdapter implements DocumentListener {
    @Override
    public void insertUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChanged(e);
    }

    protected abstract void textChanged(DocumentEvent e);
}
