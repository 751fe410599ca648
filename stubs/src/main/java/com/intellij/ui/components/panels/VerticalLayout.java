// Stand-in for the host API (com.intellij.ui.components.panels.VerticalLayout): only what the plug-in uses.
package com.intellij.ui.components.panels;

import com.intellij.openapi.ui.VerticalFlowLayout;

/** Children top to bottom, the given gap between them, each as wide as the parent. */
public class VerticalLayout extends VerticalFlowLayout {
    public VerticalLayout() {
        this(0);
    }

    public VerticalLayout(int gap) {
        super(0, gap);
    }
}
