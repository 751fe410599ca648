// Stand-in for the host API (com.intellij.openapi.actionSystem.ActionPopupMenu): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
    JPopupMenu getComponent();
}
