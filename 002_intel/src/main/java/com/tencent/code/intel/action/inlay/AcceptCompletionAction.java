/*
 * Accepts the whole inline completion being shown, running the base handler in ALL mode. Only
 * update is overridden here, to hide the action when no inlays exist or when an open lookup popup
 * should get the key instead.
 */
package com.tencent.code.intel.action.inlay;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.tencent.code.intel.common.InlayAcceptMode;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.InlayService;
import com.tencent.code.intel.listener.CopilotLookupManagerListener;
import com.tencent.code.intel.util.CollectionUtils;
import com.tencent.code.intel.util.CompletionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Copilot accept completion action.
 *
 */
public class AcceptCompletionAction extends BaseCompletionAction {

    /**
     * Action id
     */
    public static final String ACTION_ID = "com.tencent.code.intel.action.inlay.AcceptCompletionAction";

    public AcceptCompletionAction() {
        super(InlayAcceptMode.ALL);
    }

    /**
     * Visible exactly when inlays of the language server's completion exist (the bridge's own
     * completion is accepted by the key binding the extension host registers), except when
     * side-by-side is on and a lookup is open in this editor; then the prefer-inline setting
     * decides. Example: inlays present, side-by-side on, lookup open, prefer-inline off gives
     * hidden, so the key reaches the lookup.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        boolean hasLay = !CollectionUtils.isEmpty(InlayService.getInstance().getAllInlays()) && CompletionUtils.getSolution() != null;
        boolean sideBySideEnable = CopilotSettingsService.getInstance().isSideBySideEnable();
        if (hasLay && sideBySideEnable) {
            if (editor != null && CopilotLookupManagerListener.hasLookUp(editor)) {
                boolean preferInlineCompletionEnable = CopilotSettingsService.getInstance().isPreferInlineCompletionEnable();
                e.getPresentation().setEnabledAndVisible(preferInlineCompletionEnable);
            } else {
                // hasLay is always true in this branch, so the action shows whenever no lookup
                // competes.
                e.getPresentation().setEnabledAndVisible(hasLay);
            }
        } else {
            e.getPresentation().setEnabledAndVisible(hasLay);
        }
    }
}
