/*
 * Thumbs-down rating toggle, the mirror of the helpful toggle. It uses the same base: the state
 * lives in the parent's field, selecting forwards true to the ISelect listener, and updateIcon
 * swaps between the plain and selected unhelpful icons.
 */
package com.tencent.code.intel.action.chat.answer.rating;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.api.ISelect;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public class UnhelpfulAction extends MutuallyExclusiveToggleAction {
    private ISelect selectListener;

    private Project project;

    private Component rootView;

    public UnhelpfulAction(Project project, Component rootView, boolean isSelected, ISelect selectListener) {
        // The starting icon is picked from isSelected, so a rating already given shows as selected
        // before the first update.
        super(LocaleManager.get("ui.chat.rating.unhelpful")
                , LocaleManager.get("ui.chat.rating.unhelpful")
                , isSelected? SdkIcons.COPILOT_CHAT_UNHELPFUL_SELECTED :SdkIcons.COPILOT_CHAT_UNHELPFUL, isSelected);
        this.project = project;
        this.rootView = rootView;
        this.selectListener = selectListener;
    }

    @Override
    public void onSelected() {
        if (selectListener != null) {
            // Called only when the state turns on, so the listener always receives true here; a
            // null listener leaves the change visible only in the icon.
            selectListener.select(isSelected());
        }
    }

    @Override
    public void updateIcon(AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        // The icon is chosen from the stored flag, not from anything carried by the event.
        if (isSelected(e)) {
            presentation.setIcon(SdkIcons.COPILOT_CHAT_UNHELPFUL_SELECTED);
        } else {
            presentation.setIcon(SdkIcons.COPILOT_CHAT_UNHELPFUL);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Update work is pinned to the event dispatch thread, where the Presentation icon is
        // touched.
        return ActionUpdateThread.EDT;
    }
}
