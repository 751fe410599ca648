// Stand-in for the host API (com.intellij.diff.FrameDiffTool): only what the plug-in uses.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import java.util.List;

/** Shows a diff request in a component. */
public interface FrameDiffTool {
    String getName();

    boolean canShow(DiffContext context, DiffRequest request);

    DiffViewer createComponent(DiffContext context, DiffRequest request);

    interface DiffViewer extends Disposable {
        JComponent getComponent();

        JComponent getPreferredFocusedComponent();

        /** Prepares the viewer once it is shown; returns the actions of its toolbar. */
        ToolbarComponents init();
    }

    class ToolbarComponents {
        public List<AnAction> toolbarActions;
    }
}
