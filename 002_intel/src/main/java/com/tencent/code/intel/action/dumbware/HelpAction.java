/*
 * Action with a localized label and document icon that opens the product's help document link in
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

public class HelpAction extends BaseDumbAWareAction {

    public HelpAction() {
        super(() -> LocaleManager.get("help_document"), SdkIcons.COPILOT_DOCUMENT);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent actionEvent) {
        // When getLinks returns null the click is ignored with no message; otherwise the help URL
        // from those links is handed to URLUtils.browse.
        Links links = ProductService.getInstance().getLinks();
        if (links != null) {
            URLUtils.browse(links.getHelpDocument());
        }
    }
}
