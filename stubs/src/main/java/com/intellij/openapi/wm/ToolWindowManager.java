// Stand-in for the host API (com.intellij.openapi.wm.ToolWindowManager): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The tool windows of one project, by id. The launcher registers those that plugin.xml declares. */
public class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final Project project;
    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    protected ToolWindowManager(Project project) {
        this.project = project;
    }

    public static ToolWindowManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, ToolWindowManagerEx::new);
    }

    /** Creates the tool window and lets its factory initialise it; the content is made when it is first shown. */
    public ToolWindow registerToolWindow(String id, ToolWindowFactory factory) {
        ToolWindow toolWindow = new ToolWindow(id, project, this, factory);
        synchronized (toolWindows) {
            toolWindows.put(id, toolWindow);
        }
        if (factory != null) {
            factory.init(toolWindow);
        }
        return toolWindow;
    }

    public ToolWindow getToolWindow(String id) {
        synchronized (toolWindows) {
            return toolWindows.get(id);
        }
    }

    public List<ToolWindow> getToolWindows() {
        synchronized (toolWindows) {
            return new ArrayList<>(toolWindows.values());
        }
    }

    public void invokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    void setActive(ToolWindow active) {
        for (ToolWindow toolWindow : getToolWindows()) {
            toolWindow.setActiveFlag(toolWindow == active);
        }
        fireStateChanged();
    }

    void fireStateChanged() {
        if (!project.isDisposed()) {
            project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(this);
        }
    }
}
