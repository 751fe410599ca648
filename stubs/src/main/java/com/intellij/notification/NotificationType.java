// Stand-in for the host API (com.intellij.notification.NotificationType): only what the plug-in uses.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR, IDE_UPDATE
}
