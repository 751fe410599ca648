/*
 * Notification button that opens a given web link and then expires the notification. The text
 * serves as the button label and is also used in the warning logged when the link is blank.
 */
package com.tencent.code.intel.action;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.util.URLUtils;

import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class OpenWebLinkAction extends NotificationAction {

    private Project project;
    private String text;
    private String link;

    public OpenWebLinkAction(Project project, String text, String link) {
        super(text);
        this.project = project;
        this.text = text;
        this.link = link;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent,
                                @NotNull Notification notification) {
        // A null or blank link only logs a warning and returns, leaving the notification open.
        if (TextUtils.isBlank(link)) {
            LogManager.warn(OpenWebLinkAction.class, "link is null, text:" + text);
            return;
        }
        URLUtils.browse(link);
        notification.expire();
    }
}
