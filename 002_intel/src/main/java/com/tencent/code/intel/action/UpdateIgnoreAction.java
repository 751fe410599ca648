/*
 * An action that postpones update prompts by storing an ignore-until time one week ahead. It then
 * runs the optional callback passed to the constructor.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class UpdateIgnoreAction extends BaseAnAction {
    private Runnable runnable;
    public UpdateIgnoreAction(Runnable runnable) {
        super(LocaleManager.get("ignore_update_tips"));
        this.runnable = runnable;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which fits in an int, so the stored value is
        // exactly one week after now.
        CopilotSettingsService.getInstance().setIgnoreBeforeUpdateTime(System.currentTimeMillis() + 7 * 24 * 3600 * 1000);
        if (runnable != null) {
            runnable.run();
        }
    }
}
