// Stand-in for the host API (com.intellij.openapi.ui.popup.ComponentPopupBuilder): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import java.awt.Dimension;

/**
 * Only title, minimum size, focus request and window-deactivation cancelling reach the popup; the
 * other setters ignore their argument, which the platform applies.
 */
public class ComponentPopupBuilder {
    private final JComponent content;
    private final JComponent focusComponent;
    private String title;
    private Dimension minSize;
    private boolean requestFocus;
    private boolean cancelOnWindowDeactivation = true;

    ComponentPopupBuilder(JComponent content, JComponent focusComponent) {
        this.content = content;
        this.focusComponent = focusComponent;
    }

    public ComponentPopupBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ComponentPopupBuilder setMinSize(Dimension minSize) {
        this.minSize = minSize;
        return this;
    }

    public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
        return this;
    }

    public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
        this.cancelOnWindowDeactivation = cancel;
        return this;
    }

    public ComponentPopupBuilder setMovable(boolean movable) {
        return this;
    }

    public ComponentPopupBuilder setResizable(boolean resizable) {
        return this;
    }

    public ComponentPopupBuilder setFocusable(boolean focusable) {
        return this;
    }

    public ComponentPopupBuilder setProject(Project project) {
        return this;
    }

    public ComponentPopupBuilder setModalContext(boolean modalContext) {
        return this;
    }

    public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
        return this;
    }

    public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
        return this;
    }

    public ComponentPopupBuilder setShowBorder(boolean show) {
        return this;
    }

    public JBPopup createPopup() {
        return new JBPopup(content, focusComponent, title, minSize, requestFocus, cancelOnWindowDeactivation);
    }
}
