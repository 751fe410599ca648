// Stand-in for the host API (com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup): only what the plug-in uses.
package com.intellij.openapi.wm.impl.status;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A status bar widget whose look comes from a {@link WidgetState} and whose click opens the popup it creates.
 * {@link #update(Runnable)} recomputes the state, shows it, then runs the callback.
 */
public abstract class EditorBasedStatusBarPopup implements CustomStatusBarWidget {
    protected final Project myProject;
    protected StatusBar myStatusBar;
    private JPanel component;
    private JLabel defaultLabel;
    private WidgetState state;

    protected EditorBasedStatusBarPopup(Project project, boolean writeableFileRequired) {
        // This stub ignores writeableFileRequired; in the platform, a true flag disables the
        // widget's action for files that cannot be written.
        this.myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    @Override
    public JComponent getComponent() {
        if (component == null) {
            component = createComponent();
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (state != null && !state.isActionEnabled()) {
                        return;
                    }
                    ListPopup popup = createPopup(DataManager.getInstance().getDataContext(component));
                    if (popup != null) {
                        popup.showInScreenCoordinates(component, screenPointAbove());
                    }
                }
            });
        }
        return component;
    }

    private Point screenPointAbove() {
        return component.isShowing() ? component.getLocationOnScreen() : new Point(0, 0);
    }

    /** A panel with one label that shows the state's text, icon and tooltip. */
    protected JPanel createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        defaultLabel = new JLabel();
        panel.add(defaultLabel, BorderLayout.CENTER);
        return panel;
    }

    protected void updateComponent(WidgetState state) {
        getComponent().setToolTipText(state.getToolTip());
        if (defaultLabel != null) {
            defaultLabel.setText(state.getText());
            defaultLabel.setIcon(state.getIcon());
        }
    }

    @Override
    public void install(StatusBar statusBar) {
        myStatusBar = statusBar;
        update(null);
    }

    /** Recomputes the state for the selected file, shows it, then runs the callback. */
    public void update(Runnable finishUpdate) {
        // This stub recomputes the state at once on the calling thread; the platform schedules the
        // update and computes the state later.
        VirtualFile[] selected = FileEditorManager.getInstance(myProject).getSelectedFiles();
        state = getWidgetState(selected.length > 0 ? selected[0] : null);
        updateComponent(state);
        if (finishUpdate != null) {
            finishUpdate.run();
        }
    }

    @Override
    public void dispose() {
        myStatusBar = null;
    }

    protected abstract WidgetState getWidgetState(VirtualFile file);

    protected abstract ListPopup createPopup(DataContext context);

    protected abstract StatusBarWidget createInstance(Project project);

    public static class WidgetState {
        private final String toolTip;
        private final String text;
        private final boolean actionEnabled;
        private Icon icon;

        public WidgetState(String toolTip, String text, boolean actionEnabled) {
            this.toolTip = toolTip;
            this.text = text;
            this.actionEnabled = actionEnabled;
        }

        public String getToolTip() {
            return toolTip;
        }

        public String getText() {
            return text;
        }

        public boolean isActionEnabled() {
            return actionEnabled;
        }

        public Icon getIcon() {
            return icon;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }
    }
}
