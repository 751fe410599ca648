/*
 * While an editor is present and inline completions are showing, narrows the actions competing for
 * one shortcut to those implementing ICopilotAction so they run first. Otherwise it promotes
 * nothing and the platform order stays unchanged.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.actionSystem.ActionPromoter;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.api.ICopilotAction;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.util.CollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class CopilotActionsPromoter implements ActionPromoter {

    @Override
    public List<AnAction> promote(@NotNull List<? extends AnAction> actions, @NotNull DataContext context) {
        final Editor editor = CommonDataKeys.EDITOR.getData(context);
        // An empty list means no promotion, not removal; for example, a shared key pressed with no
        // inlays keeps its usual handling.
        if (editor == null || CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays())) {
            return Collections.emptyList();
        }
        return actions.stream()
                .filter(anAction -> anAction instanceof ICopilotAction)
                .collect(Collectors.toList());

    }
}
