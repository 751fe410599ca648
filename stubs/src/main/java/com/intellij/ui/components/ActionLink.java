// Stand-in for the host API (com.intellij.ui.components.ActionLink): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.Color;
import java.awt.Cursor;

/** A borderless button drawn as a link. */
public class ActionLink extends JButton {
    public ActionLink(String text) {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setForeground(new Color(0x2470B3));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
