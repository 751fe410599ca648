// Stand-in for the host API (com.intellij.util.ui.JBFont): only what the plug-in uses.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
    private JBFont(Font font) {
        super(font);
    }

    public static JBFont label() {
        return new JBFont(UIUtil.getLabelFont());
    }

    public JBFont asPlain() {
        return new JBFont(deriveFont(Font.PLAIN));
    }
}
