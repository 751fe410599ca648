// Stand-in for the host API (com.intellij.notification.NotificationListener): only what the plug-in uses.
package com.intellij.notification;

public class NotificationListener {
    public static class Adapter {
    }
}
