// Stand-in for the host API (com.intellij.diff.editor.DiffRequestProcessorEditor): only what the plug-in uses.
package com.intellij.diff.editor;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.simple.SimpleDiffViewer;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import standin.PluginXmlLoader;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/** The editor of a diff tab: the first request of the chain in the first diff tool that can show it, under a toolbar. */
public class DiffRequestProcessorEditor extends UserDataHolderBase implements FileEditor {
    private final ChainDiffVirtualFile file;
    private final DiffRequest request;
    private final FrameDiffTool.DiffViewer viewer;
    private final JPanel panel = new JPanel(new BorderLayout());

    public DiffRequestProcessorEditor(Project project, ChainDiffVirtualFile file) {
        this.file = file;
        this.request = file.getChain().getRequests().isEmpty() ? null : file.getChain().getRequests().get(0);
        DiffContext context = new DiffContext(project);
        FrameDiffTool.DiffViewer chosen = null;
        if (request != null) {
            for (FrameDiffTool tool : PluginXmlLoader.instances("diff.DiffTool", FrameDiffTool.class)) {
                if (tool.canShow(context, request)) {
                    chosen = tool.createComponent(context, request);
                    break;
                }
            }
            if (chosen == null && request instanceof ContentDiffRequest contentRequest) {
                chosen = new SimpleDiffViewer(context, contentRequest);
            }
        }
        this.viewer = chosen;
        if (viewer != null) {
            FrameDiffTool.ToolbarComponents toolbar = viewer.init();
            List<AnAction> actions = new ArrayList<>();
            if (toolbar != null && toolbar.toolbarActions != null) {
                actions.addAll(toolbar.toolbarActions);
            }
            List<AnAction> contextActions = context.getUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS);
            if (contextActions != null) {
                actions.addAll(contextActions);
            }
            panel.add(toolbar(actions, project), BorderLayout.NORTH);
            panel.add(viewer.getComponent(), BorderLayout.CENTER);
        }
    }

    private JToolBar toolbar(List<AnAction> actions, Project project) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        List<AnAction> flat = new ArrayList<>();
        for (AnAction action : actions) {
            if (action instanceof ActionGroup group) {
                // ActionGroups are flattened one level into plain text buttons with no icons or
                // popups; the host's diff toolbar is an action toolbar that shows icons and opens
                // groups as submenus.
                flat.addAll(List.of(group.getChildren(null)));
            } else {
                flat.add(action);
            }
        }
        for (AnAction action : flat) {
            JButton button = new JButton(action.getTemplateText());
            // The event's data context answers only "project" and gives null for every other id;
            // in the host, toolbar actions get the full data context of the diff component.
            button.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "DiffToolbar",
                    dataId -> "project".equals(dataId) ? project : null)));
            bar.add(button);
        }
        return bar;
    }

    /** The files whose documents the diff shows. */
    public List<VirtualFile> getFilesToRefresh() {
        List<VirtualFile> files = new ArrayList<>();
        if (request instanceof ContentDiffRequest contentRequest) {
            for (DiffContent content : contentRequest.getContents()) {
                if (content instanceof DocumentContent documentContent && documentContent.getHighlightFile() != null) {
                    files.add(documentContent.getHighlightFile());
                }
            }
        }
        return files;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return viewer == null ? null : viewer.getPreferredFocusedComponent();
    }

    @Override
    public String getName() {
        return "Diff";
    }

    @Override
    public VirtualFile getFile() {
        return file;
    }

    @Override
    public void setState(FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Override
    public void dispose() {
        if (viewer != null) {
            Disposer.dispose(viewer);
        }
    }
}
