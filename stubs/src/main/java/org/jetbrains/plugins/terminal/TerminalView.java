// Stand-in for the host API (org.jetbrains.plugins.terminal.TerminalView): only what the plug-in uses.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.ContentFactory;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/** Opens local shells as tabs of the project's Terminal tool window. */
public class TerminalView {
    private static final Logger LOG = Logger.getInstance(TerminalView.class);
    private static final Map<Project, TerminalView> VIEWS = new WeakHashMap<>();
    private final Project project;

    private TerminalView(Project project) {
        this.project = project;
    }

    public static TerminalView getInstance(Project project) {
        synchronized (VIEWS) {
            // Keeps one view per project in a weak map, where the real host keeps it as a project
            // service.
            return VIEWS.computeIfAbsent(project, TerminalView::new);
        }
    }

    /** Null when the shell cannot be started. */
    public ShellTerminalWidget createLocalShellWidget(String workingDirectory, String tabName) {
        ShellTerminalWidget widget;
        try {
            widget = new ShellTerminalWidget(project, workingDirectory);
        } catch (IOException e) {
            LOG.warn("cannot start the shell: " + e.getMessage());
            return null;
        }
        Disposer.register(project, widget);
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (toolWindow != null) {
            toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(widget, tabName, false));
        }
        return widget;
    }
}
