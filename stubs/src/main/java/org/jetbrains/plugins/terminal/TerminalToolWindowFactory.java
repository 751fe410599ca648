// Stand-in for the host API (org.jetbrains.plugins.terminal.TerminalToolWindowFactory): the host's Terminal tool window, for the launcher to register.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

/** The Terminal tool window opens with one local shell in the project folder. */
public class TerminalToolWindowFactory implements ToolWindowFactory {
    public static final String TOOL_WINDOW_ID = "Terminal";

    @Override
    public void createToolWindowContent(Project project, ToolWindow toolWindow) {
        TerminalView.getInstance(project).createLocalShellWidget(project.getBasePath(), "Local");
    }
}
