/*
 * Lets the user ask for a plugin update check by hand, and labels the menu entry with the
 * installed version and any pending version. actionPerformed marks the check as manual, shows a
 * status-bar spinner, sends the check request to the language server and handles the reply on the
 * UI thread. onFinish clears the spinner in every case. update reads the version stored in the
 * settings service and rewrites the entry text from it.
 */
package com.tencent.code.intel.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.tencent.code.intel.bean.request.Rpc.CheckUpdateRpcRequest;
import com.tencent.code.intel.bean.response.Rpc.CheckUpdateRpcResponse;
import com.tencent.code.intel.callback.LspCallback;
import com.tencent.code.intel.common.SdkIcons;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.LspService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.PluginUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 检查更新
 *
 */
public class CheckUpdateAction extends BaseAnAction {
    /**
     * 是否是手动触发的更新
     */
    public static boolean isCheckManual = false;

    public CheckUpdateAction() {
        super(SdkIcons.COPILOT_CHECK_UPDATE);
    }

    @SuppressWarnings("DialogTitleCapitalization")
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();

        if (project == null) {
            return;
        }

        // This is set before the request goes out, and nothing in this class clears it again.
        isCheckManual = true;

        LogManager.info(CheckUpdateAction.class, "check update");
        // loading
        StatusBarService.getInstance().loading(project, true);
        LspService.getInstance().gfCheckUpdate(CheckUpdateRpcRequest.getCheckUpdateRpcRequest(project), new LspCallback<CheckUpdateRpcResponse>() {
            @Override
            public void onSuccess(CheckUpdateRpcResponse result) {
                // Dialogs are posted to the UI thread through runUiThread. A positive update
                // result is left to the usual update prompt, and only a negative one shows the
                // no-update dialog.
                ThreadManager.getInstance().runUiThread(() -> {
                    // 走正常的提示逻辑，这里不用处理
                    if (!result.getUpdate().isResult()) {
                        Messages.showMessageDialog(project, LocaleManager.get("no_update"), LocaleManager.get("check_update"), Messages.getInformationIcon());
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg, Object data, CheckUpdateRpcResponse result) {
                // The server's failure message is shown as it is, in an information dialog.
                ThreadManager.getInstance().runUiThread(() -> Messages.showMessageDialog(project, msg, LocaleManager.get("check_update"), Messages.getInformationIcon()));
            }

            @Override
            public void onFinish() {
                ThreadManager.getInstance().runUiThread(() -> StatusBarService.getInstance().loading(project, false));
            }
        });
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Project project = e.getProject();

        if (project == null) {
            e.getPresentation().setEnabled(false);
            return;
        }

        String currentVersion = PluginUtils.version();
        String newVersion = CopilotSettingsService.getInstance().getUpdateVersion();
        String text;
        // With a stored update version, the text changes only when compareVersion returns 1 or -2.
        // Any other result keeps whatever text the presentation already had.
        if (!TextUtils.isEmpty(newVersion)) {
            // 这里都展示更新版本
            int res = PluginUtils.compareVersion(newVersion, currentVersion);
            if (res == 1 || res == -2) {
                text = currentVersion + "  ->  " + newVersion + " (" + LocaleManager.get("updated_reboot") + ")";
                e.getPresentation().setText(text);
            }
        } else {
            // %30s right-aligns the version in 30 characters, so version 1.2.3 gets 25 leading
            // spaces after the label.
            text = LocaleManager.get("check_update") + String.format("%30s", currentVersion);
            e.getPresentation().setText(text);
        }

    }
}
