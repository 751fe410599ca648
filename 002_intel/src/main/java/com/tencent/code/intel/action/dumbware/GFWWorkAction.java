/*
 * Tool window title action that opens the helper chat, as the status bar menu entry
 * OpenGFWxHelperAction does, also while the IDE is indexing.
 */
package com.tencent.code.intel.action.dumbware;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.action.OpenGFWxHelperAction;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;

import org.jetbrains.annotations.NotNull;

public class GFWWorkAction extends BaseDumbAWareAction {

    public GFWWorkAction() {
        super(() -> LocaleManager.get("gf_copilot"), SdkIcons.COPILOT_WX_WORK);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent actionEvent) {
        new OpenGFWxHelperAction().actionPerformed(actionEvent);
    }
}
