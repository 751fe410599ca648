// Stand-in for the host API (com.intellij.notification.NotificationGroup): only what the plug-in uses.
package com.intellij.notification;

public class NotificationGroup {
    private final String displayId;

    NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(displayId, title, content, type);
    }
}
