// Stand-in for the host API (com.intellij.openapi.actionSystem.ToggleAction): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
    public ToggleAction() {
    }

    public ToggleAction(String text) {
        super(text);
    }

    public ToggleAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public final void actionPerformed(AnActionEvent e) {
        // Only flips the state; the platform also marks the presentation as selected.
        setSelected(e, !isSelected(e));
    }
}
