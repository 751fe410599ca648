/*
 * An action whose label shows the signed-in user's name and which opens the accounts selector when
 * clicked. update builds the label from CredentialUtils. Outside GF auth it also appends the
 * current account's enterprise name and a switch hint. actionPerformed hands
 * CopilotToolWindowFactory.showAccountsSelector to ThreadManager.runThread, but only in
 * multi-auth, external-link-v2 or custom-hostname product modes.
 */
package com.tencent.code.intel.action;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CredentialUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class ShowUserInfoAction extends BaseAnAction {
    public ShowUserInfoAction() {
        super(AllIcons.General.User);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // Any one of the three product modes is enough. In every other mode a click does nothing.
        if (ProductService.getInstance().isMultipleAuth() || ProductService.getInstance().isExternalLinkV2() || ProductService.getInstance().isCustomHostname()) {
            ThreadManager.getInstance().runThread(() -> CopilotToolWindowFactory.showAccountsSelector(project));
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CredentialUtils.getName();
        String description = CredentialUtils.getName();
        if (TextUtils.isEmpty(text)) {
            text = CredentialUtils.getName();
            description = CredentialUtils.getName();
        }
        // With no name the presentation is left untouched, so neither the enterprise name nor the
        // switch hint is added.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!ProductService.getInstance().isGFAuth()) {
            TencentCloudAuthManager tencentCloudAuthManager = new TencentCloudAuthManager(e.getProject());
            tencentCloudAuthManager.setAuthService();
            if (tencentCloudAuthManager.getCurrAccountInfo() != null && !TextUtils.isEmpty(tencentCloudAuthManager.getCurrAccountInfo().getEnterpriseName())) {
                String enterpriseName = tencentCloudAuthManager.getCurrAccountInfo().getEnterpriseName();
                String enterpriseShortName = enterpriseName;
                // Names longer than 20 characters are cut in the label but kept whole in the
                // description. A 25-character name shows its first 20 characters followed by
                // "...".
                if (enterpriseName.length() > 20) {
                    enterpriseShortName = enterpriseName.substring(0, 20) + "...";
                }
                text = text + "[" + enterpriseShortName + "]";
                description = description + "[" + enterpriseName + "]";
            }
            String switchText = LocaleManager.get("ui.auth.account.switch.action");
            // The switch hint is appended after four spaces whether or not an enterprise name was
            // added.
            text = text + "    " + switchText;
        }
        e.getPresentation().setText(text);
        e.getPresentation().setDescription(description);
    }
}
