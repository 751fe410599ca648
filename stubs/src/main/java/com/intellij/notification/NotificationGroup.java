// Stand-in for the host API (com.intellij.notification.NotificationGroup): only what the plug-in uses.
package com.intellij.notification;

public interface NotificationGroup {
}
