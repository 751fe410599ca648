// Stand-in for the host API (com.intellij.codeInsight.hints.presentation.IconPresentation): only what the plug-in uses.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics2D;

public class IconPresentation extends BasePresentation {
    private final Icon icon;
    private final Component component;

    public IconPresentation(Icon icon, Component component) {
        this.icon = icon;
        this.component = component;
    }

    @Override
    public int getWidth() {
        return icon.getIconWidth();
    }

    @Override
    public int getHeight() {
        return icon.getIconHeight();
    }

    @Override
    public void paint(Graphics2D g, TextAttributes attributes) {
        icon.paintIcon(component, g, 0, 0);
    }
}
