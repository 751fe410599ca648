// Stand-in for the host API (com.intellij.util.ui.StatusText): only what the plug-in uses.
package com.intellij.util.ui;

import java.awt.Component;

public class StatusText {
    private final Component owner;
    private String text = "";

    public StatusText(Component owner) {
        this.owner = owner;
    }

    public StatusText setText(String text) {
        this.text = text == null ? "" : text;
        if (owner != null) {
            owner.repaint();
        }
        return this;
    }

    public String getText() {
        return text;
    }
}
