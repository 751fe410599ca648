// Stand-in for the host API (com.intellij.openapi.wm.ex.ToolWindowManagerEx): only what the plug-in uses.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

/** The kind of tool window manager every project gets. */
public class ToolWindowManagerEx extends ToolWindowManager {
    public ToolWindowManagerEx(Project project) {
        super(project);
    }
}
