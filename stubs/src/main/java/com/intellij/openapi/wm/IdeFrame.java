// Stand-in for the host API (com.intellij.openapi.wm.IdeFrame): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

/** The main window of a project: its root component (whose parent is the window, when there is one) and status bar. */
public interface IdeFrame {
    JComponent getComponent();

    StatusBar getStatusBar();

    Project getProject();
}
