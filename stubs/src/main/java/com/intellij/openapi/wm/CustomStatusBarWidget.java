// Stand-in for the host API (com.intellij.openapi.wm.CustomStatusBarWidget): only what the plug-in uses.
package com.intellij.openapi.wm;

import javax.swing.JComponent;

/** A widget that draws itself with its own component. */
public interface CustomStatusBarWidget extends StatusBarWidget {
    JComponent getComponent();
}
