// Stand-in for the host API (com.intellij.ui.content.Content): only what the plug-in uses.
package com.intellij.ui.content;

import javax.swing.JComponent;

/** One tab of a tool window: a component under a display name. */
public class Content {
    private final JComponent component;
    private final String displayName;
    private boolean closeable = true;
    ContentManager manager;

    Content(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName == null ? "" : displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isSelected() {
        return manager != null && manager.getSelectedContent() == this;
    }
}
