/*
 * Action, labelled with the given text, that restarts the whole IDE application through
 * ApplicationManager.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NlsActions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RestartAction extends BaseAnAction {

    public RestartAction(@Nullable @NlsActions.ActionText String text) {
        super(text);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // Restarts straight away, with no confirmation or project check in this method.
        ApplicationManager.getApplication().restart();
    }
}
