/*
 * Confirms logout for the stored user and tears down the signed-in state. The dialog's logout
 * button calls the static logout, which clears state through clearLoginStatus and then shows
 * either a token-timeout hint or a logged-out notice. Other code can call logout or
 * clearLoginStatus directly without showing the dialog. clearLoginStatus does nothing for a null
 * or disposed project, so in that case only the notification step of logout runs.
 */
package com.tencent.code.intel.ui.dialog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.components.JBLabel;
import com.tencent.code.intel.bean.request.Rpc.LogoutRpcRequest;
import com.tencent.code.intel.bean.userGuide.UserGuideStepChangeNotifier;
import com.tencent.code.intel.common.PluginInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.GFCopilotService;
import com.tencent.code.intel.impl.NotificationService;
import com.tencent.code.intel.impl.StatusBarService;
import com.tencent.code.intel.impl.auth.TencentCloudDomainService;
import com.tencent.code.intel.manager.LocaleManager;
import com.tencent.code.intel.manager.LspManager;
import com.tencent.code.intel.ui.sidebar.CopilotToolWindowFactory;
import com.tencent.code.intel.util.CredentialUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotLogoutDialog extends DialogWrapper {
    private Project project;


    public CopilotLogoutDialog(@Nullable Project project) {
        super(project);
        this.project = project;
        this.setTitle(PluginInfo.COPILOT_NAME);
        this.setSize(400, this.getSize().height);
        this.init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        String[] result = CredentialUtils.getKeys();
        JPanel mainPanel = new JPanel(new BorderLayout());
        // Fills the confirm_logout text with the stored username at index 0, or with an empty
        // string when no credentials are stored.
        JBLabel label = new JBLabel(LocaleManager.get("confirm_logout", result == null ? "" : result[0]), SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.CENTER);
        mainPanel.add(label, BorderLayout.CENTER);
        return mainPanel;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[]{
                new MyLogoutAction(LocaleManager.get("logout")),
                getCancelAction()
        };
    }


    private class MyLogoutAction extends DialogWrapperAction {
        /**
         * Creates an action with given {@code name}.
         *
         * @param name the action name
         */
        protected MyLogoutAction(@NotNull @NlsContexts.Button String name) {
            super(name);
        }

        @Override
        protected void doAction(ActionEvent e) {
            // false selects the plain logged-out notice rather than the timeout hint.
            logout(project, false);
            close(DialogWrapper.OK_EXIT_CODE);
        }
    }


    public static void logout(Project project, boolean isTokenTimeout) {
        clearLoginStatus(project);
        // true marks an expired token. The user gets a login hint with the token_timeout text
        // instead of the logged-out notice.
        if (isTokenTimeout) {
            NotificationService.getInstance().loginTips(project, LocaleManager.get("token_timeout"));
        } else {
            NotificationService.getInstance().loggedOut(project);
        }
    }


    public static void clearLoginStatus(Project project) {
        // if project is missing or disposed
        if (project == null || project.isDisposed()) {
            return;
        }

        // reset SSO endpoint
        if (CopilotSettingsService.getInstance().isLoginSSOEnable()) {
            CopilotSettingsService.getInstance().setCustomEndpoint(null);
            TencentCloudDomainService tencentCloudDomainService = new TencentCloudDomainService(project);
            tencentCloudDomainService.setCustomEndpoint();
        }

        // Passes null for both of saveConfig's last two arguments, before the login flag is
        // cleared.
        LspManager.getInstance().saveConfig(project, null, null);
        // set login status false
        GFCopilotService.getInstance().getCopilotLoginState().set(false);

        // The status bar update comes after the login flag is set to false and before chat
        // permission is revoked.
        StatusBarService.getInstance().updateState();
        GFCopilotService.getInstance().getCopilotChatPermission().set(false);

        // send rpc request
        var request = LogoutRpcRequest.getLogoutRpcRequest(project);
        // Sent only after the local flags are already cleared, so those flags stay reset even if
        // this call fails.
        LspManager.getLsp().gfLogout(request, null);

        CopilotToolWindowFactory.onPluginStatusChange(null, true, false);

        // user guide step change event
        project.getMessageBus().syncPublisher(UserGuideStepChangeNotifier.TOPIC).onLoginFinished();

        // stop config loop task
        LspManager.getInstance().endConfigLoopTask();
    }
}
