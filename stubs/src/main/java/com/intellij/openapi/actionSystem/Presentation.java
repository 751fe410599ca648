// Stand-in for the host API (com.intellij.openapi.actionSystem.Presentation): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation implements Cloneable {
    private String text;
    private String description;
    private Icon icon;
    private Icon hoveredIcon;
    private boolean enabled = true;
    private boolean visible = true;

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the field only; the platform's Presentation also fires a property change to its
     * listeners.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getHoveredIcon() {
        return hoveredIcon;
    }

    public void setHoveredIcon(Icon hoveredIcon) {
        this.hoveredIcon = hoveredIcon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabledAndVisible(boolean enabled) {
        this.enabled = enabled;
        this.visible = enabled;
    }

    @Override
    public Presentation clone() {
        try {
            return (Presentation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
