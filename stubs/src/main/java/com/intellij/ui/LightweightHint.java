// Stand-in for the host API (com.intellij.ui.LightweightHint): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JComponent;

/** A hint around a component; the hint manager shows and hides it. */
public class LightweightHint {
    private final JComponent component;

    public LightweightHint(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }
}
