// Stand-in for the host API (com.intellij.ui.components.JBPasswordField): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
    private final StatusText emptyText = new StatusText(this);

    public StatusText getEmptyText() {
        return emptyText;
    }
}
