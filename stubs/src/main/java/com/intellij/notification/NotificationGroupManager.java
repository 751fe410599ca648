// Stand-in for the host API (com.intellij.notification.NotificationGroupManager): only what the plug-in uses.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Notification groups by id; a group is made the first time its id is asked for. */
public class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    public NotificationGroup getNotificationGroup(String groupId) {
        return groups.computeIfAbsent(groupId, NotificationGroup::new);
    }
}
