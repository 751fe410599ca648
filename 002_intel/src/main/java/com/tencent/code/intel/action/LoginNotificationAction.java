/*
 * Notification button that creates a cloud auth manager for the stored project and calls its
 * logout, but only outside the GF auth product. Under GF auth a click does nothing.
 */
package com.tencent.code.intel.action;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.tencent.code.intel.manager.TencentCloudAuthManager;
import com.tencent.code.intel.product.ProductService;

import org.jetbrains.annotations.NotNull;

/**
 * 登录通知按钮
 *
 */
public class LoginNotificationAction extends NotificationAction {

    private Project project;

    private String text;

    public LoginNotificationAction(Project project, String text) {
        // The label goes to the NotificationAction superclass, and the project is kept for the
        // click handler.
        super(text);
        this.project = project;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        if (ProductService.getInstance().isGFAuth()) {
            return;
        }

        // 鉴权退出
        TencentCloudAuthManager authManager = new TencentCloudAuthManager(project);
        authManager.logout();
    }
}
