/*
 * Notification action that opens the IDE's code completion settings page, found by class name at
 * runtime, turns off the full-line notification setting, then runs an optional callback.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class OpenFullLineSettingAction extends BaseAnAction {

    private Runnable runnable;

    public OpenFullLineSettingAction(Runnable runnable) {
        super(LocaleManager.get("ui.notification.open.full.line"));
        this.runnable = runnable;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {

        try {
            // The class is looked up reflectively; if it is absent, the dialog is skipped and the
            // notification flag is left unchanged.
            Class<? extends Object> aClass = Class.forName("com.intellij.application.options.CodeCompletionConfigurable");
            Class<? extends Configurable> configClass = (Class<? extends Configurable>)aClass;
            ShowSettingsUtil.getInstance().showSettingsDialog(anActionEvent.getProject(), configClass);
            CopilotSettingsService.getInstance().setShowFullLineNotification(false);
        } catch (ClassNotFoundException ignored) {

        }
        // The callback runs whether or not the settings page was found.
        if (runnable != null) {
            runnable.run();
        }
    }
}
