// Stand-in for the host API (com.intellij.ui.components.JBTextArea): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
    public JBTextArea() {
        super();
    }

    public JBTextArea(String text) {
        super(text);
    }
}
