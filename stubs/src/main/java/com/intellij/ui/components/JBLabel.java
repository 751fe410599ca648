// Stand-in for the host API (com.intellij.ui.components.JBLabel): only what the plug-in uses.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
    private boolean allowAutoWrapping;

    public JBLabel() {
        super();
    }

    public JBLabel(String text) {
        super(text);
    }

    public JBLabel(Icon icon) {
        super(icon);
    }

    public JBLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public JBLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * This stub only stores the flag and never wraps; the host's label then wraps its HTML text.
     */
    public void setAllowAutoWrapping(boolean allowAutoWrapping) {
        this.allowAutoWrapping = allowAutoWrapping;
    }
}
