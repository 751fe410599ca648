/*
 * Notification button that stops the full-line notification from showing again by clearing its
 * setting. It then runs the callback given at construction, if that callback is not null. Its
 * label comes from LocaleManager.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class IgnoreFullLineNFAction extends BaseAnAction {

    private Runnable runnable;

    public IgnoreFullLineNFAction(Runnable runnable) {
        super(LocaleManager.get("ui.notification.closed.full.line"));
        this.runnable = runnable;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        CopilotSettingsService.getInstance().setShowFullLineNotification(false);
        if (runnable != null) {
            runnable.run();
        }
    }
}
