/*
 * Dumb-aware action labelled through the locale key history with a history icon. The label is read
 * through a supplier, so it follows the current locale lookup rather than a fixed string.
 */
package com.tencent.code.intel.action.dumbware;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class HistoryAction extends BaseDumbAWareAction {

    public HistoryAction() {
        super(() -> LocaleManager.get("history"), SdkIcons.COPILOT_HISTORY);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {

    }
}
