// Stand-in for the host API (com.intellij.util.ui.JBEmptyBorder): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
    public JBEmptyBorder(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }
}
