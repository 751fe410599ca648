// Stand-in for the host API (com.intellij.vcs.commit.CommitToolWindowFactory): the host's Commit tool window, for the launcher to register.
package com.intellij.vcs.commit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;

/** The Commit tool window: the commit message, its actions and the Commit button. */
public class CommitToolWindowFactory implements ToolWindowFactory {
    public static final String TOOL_WINDOW_ID = "Commit";

    @Override
    public void createToolWindowContent(Project project, ToolWindow toolWindow) {
        toolWindow.getContentManager().addContent(
                ContentFactory.getInstance().createContent(new ChangesViewCommitPanel(project), "", false));
    }
}
