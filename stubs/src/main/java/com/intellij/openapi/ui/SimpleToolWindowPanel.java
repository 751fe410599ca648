// Stand-in for the host API (com.intellij.openapi.ui.SimpleToolWindowPanel): only what the plug-in uses.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JPanel {
    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
    }
}
