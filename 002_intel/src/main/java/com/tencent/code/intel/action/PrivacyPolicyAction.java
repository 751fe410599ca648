/*
 * Notification button that records a privacy choice, with one instance per answer and agreed fixed
 * at construction. A click stores the result locally for the current user id, sends it to the
 * language server, then closes the notification.
 */
package com.tencent.code.intel.action;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.item.SetPrivacyBean;
import com.tencent.code.intel.bean.request.Notification.SetPrivacyNfRequest;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.impl.auth.TencentCloudAuthService;
import com.tencent.code.intel.manager.LspManager;

import org.jetbrains.annotations.NotNull;

public class PrivacyPolicyAction extends NotificationAction {

    private Project project;
    private String text;
    private boolean agreed;

    public PrivacyPolicyAction(Project project, String text, boolean agreed) {
        super(text);
        this.project = project;
        this.text = text;
        this.agreed = agreed;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent,
                                @NotNull Notification notification) {

        // The result is keyed by the static userId as it stands at click time, so it is saved for
        // whichever user is signed in at that moment.
        CopilotSettingsService.getInstance().setUserSetPrivacyResult(TencentCloudAuthService.userId, agreed);

        SetPrivacyNfRequest request = new SetPrivacyNfRequest(project, new SetPrivacyBean(agreed));
        // Null is passed as the second argument, and the notification is expired straight after
        // this call without waiting for a reply here.
        LspManager.getLsp().gfSetPrivacy(request, null);
        notification.expire();
    }
}
