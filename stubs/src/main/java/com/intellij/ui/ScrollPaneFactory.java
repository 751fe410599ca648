// Stand-in for the host API (com.intellij.ui.ScrollPaneFactory): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;

import javax.swing.JScrollPane;
import java.awt.Component;

public class ScrollPaneFactory {
    public static JScrollPane createScrollPane(Component view) {
        return new JBScrollPane(view);
    }
}
