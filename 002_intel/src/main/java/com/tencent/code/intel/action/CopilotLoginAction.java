/*
 * Starts sign-in from a menu action and offers a throttled helper for showing login elsewhere.
 * actionPerformed first checks that the language server is alive and offers a restart instead of
 * logging in when it is not. It then clears any logout dialog state and takes either the GF login
 * path or the cloud auth manager, as the product service decides. showLoginDialog rate-limits
 * attempts with a static timestamp shared by all projects.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.common.Config;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.product.ProductService;
import com.tencent.code.intel.ui.dialog.CopilotLoginDialog;
import com.tencent.code.intel.ui.dialog.CopilotLogoutDialog;

import org.jetbrains.annotations.NotNull;

public class CopilotLoginAction extends BaseAnAction {

    public static final String ACTION_ID = "com.tencent.code.intel.action.CopilotLoginAction";
    /**
     * Time of the last login attempt that passed the throttle, in epoch milliseconds. Zero means
     * there has been no attempt yet.
     */
    private static long lastLoginTime = 0L;
    private static final long LOGIN_SEP = 31 * 1000L;

    public CopilotLoginAction() {
        super(SdkIcons.COPILOT_LOGIN);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        LogManager.info(this.getClass(), "action--login");
        Project project = e.getProject();
        boolean lsp = LspManager.getLsp().isLanguageServerAlive();
        if (!lsp) {
            // Choice 0 is the first button, restart_now. Cancelling or closing the dialog does
            // nothing.
            int showChoice = Messages.showDialog(project, LocaleManager.get("lsp.server.error.and.restart"), LocaleManager.get("log_in"), new String[]{LocaleManager.get("restart_now"), LocaleManager.get("cancel")}, 0, Messages.getErrorIcon());
            if (showChoice == 0) {
                // 重新启动
                LspService.getInstance().startupLanguageServer(project, true);
            }
            // This returns even after a restart, so the user must trigger login again once the
            // server is up.
            return;
        }

        // login出现时，一定清理logout弹窗状态
        CopilotLogoutDialog.clearLoginStatus(project);

        if (ProductService.getInstance().isGFAuth()) {
            LspManager.getInstance().gfLogin(project);
        } else {
            TencentCloudAuthManager authManager = new TencentCloudAuthManager(project);
            authManager.login();
        }
    }


    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        e.getPresentation().setEnabledAndVisible(project != null && !LspManager.getInstance().isLoginHealthy());
    }

    /**
     * show login
     *
     * @param project project
     * @param force   skip the login frequency limit
     * @return if show dialog success
     */
    public static boolean showLoginDialog(Project project, boolean force) {
        if (project != null) {
            long currentTime = System.currentTimeMillis();
            if (!force && currentTime - lastLoginTime < LOGIN_SEP) {
                // The cast applies to the remaining milliseconds before the integer division,
                // which truncates. For example, 10000 ms after the last attempt gives (31000 -
                // 10000) / 1000 = 21 seconds.
                int delaySecond = (int) (LOGIN_SEP - (currentTime - lastLoginTime)) / 1000;

                final String dialogTitle = LocaleManager.get("log_in");
                final String dialogMsg = LocaleManager.get("login_frequent_try_later", delaySecond);

                ThreadManager.getInstance().runUiThread(() -> {
                    Messages.showMessageDialog(project, dialogMsg, dialogTitle, Messages.getErrorIcon());
                });

                // A throttled call still returns true after queuing the error dialog.
                return true;
            }
            // The timestamp is taken before the login runs, so a failed attempt also starts the
            // 31-second window.
            lastLoginTime = currentTime;
            if (Config.AUTH_LOGIN) {
                return LspManager.getInstance().loginDeviceCode(project, force);
            } else {
                return CopilotLoginDialog.showTokenLogin(project);
            }
        }
        return false;
    }

}
