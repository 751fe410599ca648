// Stand-in for the host API (com.intellij.notification.NotificationAction): only what the plug-in uses.
package com.intellij.notification;

public class NotificationAction {
}
