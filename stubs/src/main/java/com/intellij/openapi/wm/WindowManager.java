// Stand-in for the host API (com.intellij.openapi.wm.WindowManager): only what the plug-in uses.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** One frame per project; with no screen (headless) the frame is only its root panel and status bar. */
public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();
    private final Map<Project, ProjectFrame> frames = Collections.synchronizedMap(new WeakHashMap<>());

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    private ProjectFrame frameOf(Project project) {
        return project == null ? null : frames.computeIfAbsent(project, ProjectFrame::new);
    }

    public IdeFrame getIdeFrame(Project project) {
        return frameOf(project);
    }

    /** The project's window, made on first use; null when there is no screen. */
    public JFrame getFrame(Project project) {
        ProjectFrame frame = frameOf(project);
        return frame == null ? null : frame.window();
    }

    public StatusBar getStatusBar(Project project) {
        ProjectFrame frame = frameOf(project);
        return frame == null ? null : frame.getStatusBar();
    }

    private static final class ProjectFrame implements IdeFrame {
        private final Project project;
        private final StatusBar statusBar;
        private final JPanel headlessRoot = new JPanel(new BorderLayout());
        private JFrame window;

        ProjectFrame(Project project) {
            this.project = project;
            this.statusBar = new StatusBar();
        }

        synchronized JFrame window() {
            if (window == null && !GraphicsEnvironment.isHeadless()) {
                // Unlike the platform's project frame, this window holds only the status bar along
                // its bottom edge and is never made visible in this stub.
                window = new JFrame(project.getName());
                window.getContentPane().add(statusBar.getComponent(), BorderLayout.SOUTH);
            }
            return window;
        }

        @Override
        public JComponent getComponent() {
            JFrame frame = window();
            return frame != null ? frame.getRootPane() : headlessRoot;
        }

        @Override
        public StatusBar getStatusBar() {
            return statusBar;
        }

        @Override
        public Project getProject() {
            return project;
        }
    }
}
