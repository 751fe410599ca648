/*
 * Action with a localized label and feedback icon that opens the product's issue feedback link in
 * the system browser.
 */
package com.tencent.code.intel.action.dumbware;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.tencent.code.intel.bean.product.Links;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.util.URLUtils;

import org.jetbrains.annotations.NotNull;

public class IssueAction extends BaseDumbAWareAction {

    public IssueAction() {
        super(() -> LocaleManager.get("advice_feedback"), SdkIcons.COPILOT_FEEDBACK);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent actionEvent) {
        // When getLinks returns null the click is ignored with no message; otherwise the feedback
        // URL from those links is handed to URLUtils.browse.
        Links links = ProductService.getInstance().getLinks();
        if (links != null) {
            URLUtils.browse(links.getIssueFeedback());
        }
    }
}
