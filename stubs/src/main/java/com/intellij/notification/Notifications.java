// Stand-in for the host API (com.intellij.notification.Notifications): only what the plug-in uses.
package com.intellij.notification;

public interface Notifications {
    public static class Bus {
    }
}
