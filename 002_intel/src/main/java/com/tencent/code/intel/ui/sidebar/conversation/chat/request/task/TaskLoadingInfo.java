/*
 * Holds one task's loading row and switches its label from the spinner state to a completed or
 * cancelled state, optionally hiding the row.
 */
package com.tencent.code.intel.ui.sidebar.conversation.chat.request.task;

import com.intellij.icons.AllIcons;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.tencent.code.intel.manager.LocaleManager;

public class TaskLoadingInfo {
    /**
     * Used as the label prefix, so the text becomes this name, ' - ' and a localized status.
     */
    private final String taskName;
    private final JBLabel loadingLabel;
    private final JBPanel loadingPanel;
    private boolean isCompleted;

    public TaskLoadingInfo(String taskName, JBLabel loadingLabel, JBPanel loadingPanel) {
        this.taskName = taskName;
        this.loadingLabel = loadingLabel;
        this.loadingPanel = loadingPanel;
        this.isCompleted = false;
    }

    /**
     * The argument only controls hiding; the completed flag is set to true either way.
     */
    public void setCompleted(boolean hiddenLoading) {
        this.isCompleted = true;
        loadingLabel.setIcon(AllIcons.General.InspectionsOK);
        loadingLabel.setText(taskName + " - " + LocaleManager.get("ui.chat.codebase.loading.completed"));
        if (hiddenLoading) {
            hideLoadingPanel();
        }
    }

    public void hideLoadingPanel() {
        loadingPanel.setVisible(false);
    }

    /**
     * Changes only the icon and text and leaves the row visible.
     */
    public void cancel() {
        loadingLabel.setIcon(AllIcons.Debugger.Db_invalid_breakpoint);
        loadingLabel.setText(taskName + " - " + LocaleManager.get("ui.chat.codebase.loading.cancel"));
    }

    public JBLabel getLoadingLabel() {
        return loadingLabel;
    }
}
