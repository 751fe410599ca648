// Stand-in for the host API (com.intellij.openapi.wm.ToolWindowFactory): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    /** Called once when the tool window is registered. */
    default void init(ToolWindow toolWindow) {
    }

    /** Called once, when the tool window is first shown. */
    void createToolWindowContent(Project project, ToolWindow toolWindow);
}
