// Stand-in for the host API (com.intellij.notification.Notification): only what the plug-in uses.
package com.intellij.notification;

public interface Notification {
}
