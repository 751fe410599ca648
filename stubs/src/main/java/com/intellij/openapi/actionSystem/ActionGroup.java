// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionGroup): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public class ActionGroup extends AnAction {
    private boolean popup;

    public ActionGroup() {
    }

    public ActionGroup(String shortName, boolean popup) {
        super(shortName);
        this.popup = popup;
    }

    /**
     * Returns no children in this stub; in the platform ActionGroup is abstract and getChildren
     * must be supplied.
     */
    public AnAction[] getChildren(AnActionEvent e) {
        return new AnAction[0];
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
