/*
 * Thumbs-up rating toggle for a chat answer. The selected flag is kept in the
 * MutuallyExclusiveToggleAction base. Turning the toggle on makes the base call onSelected, which
 * forwards to the ISelect listener, and then updateIcon, which switches between the plain and
 * selected helpful icons.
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

public class HelpfulAction extends MutuallyExclusiveToggleAction {

    private ISelect selectListener;
    private Project project;

    private Component rootView;

    public HelpfulAction(Project project, Component rootView, boolean isSelected, ISelect selectListener) {
        // The starting icon follows isSelected, so a rating that is already set shows as selected
        // before any update has run.
        super(LocaleManager.get("ui.chat.rating.helpful")
                , LocaleManager.get("ui.chat.rating.helpful")
                , isSelected?  SdkIcons.COPILOT_CHAT_HELPFUL_SELECTED : SdkIcons.COPILOT_CHAT_HELPFUL, isSelected);
        this.selectListener = selectListener;
        this.project = project;
        this.rootView = rootView;
    }

    @Override
    public void onSelected() {
        if (selectListener != null) {
            // onSelected is reached only from setSelected with state true, so this always passes
            // true. With a null listener the selection changes only the icon.
            selectListener.select(isSelected());

        }
    }

    // 赞
    @Override
    public void updateIcon(AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        // Reads the base's stored flag; the event itself plays no part in the choice of icon.
        if (isSelected(e)) {
            presentation.setIcon(SdkIcons.COPILOT_CHAT_HELPFUL_SELECTED);
        } else {
            presentation.setIcon(SdkIcons.COPILOT_CHAT_HELPFUL);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Updates run on the event dispatch thread, where the Presentation icon is read and
        // changed.
        return ActionUpdateThread.EDT;
    }


}
