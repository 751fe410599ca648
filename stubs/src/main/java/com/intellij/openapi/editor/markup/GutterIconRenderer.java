// Stand-in for the host API (com.intellij.openapi.editor.markup.GutterIconRenderer): only what the plug-in uses.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

/**
 * Unlike IntelliJ's class, this stub leaves equals and hashCode non-abstract.
 */
public abstract class GutterIconRenderer {
    public abstract Icon getIcon();

    public String getTooltipText() {
        return null;
    }

    public AnAction getClickAction() {
        return null;
    }

    public boolean isNavigateAction() {
        return false;
    }

    public ActionGroup getPopupMenuActions() {
        return null;
    }
}
