// Stand-in for the host API (com.intellij.notification.Notifications): only what the plug-in uses.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public interface Notifications {
    /** Keeps every notification shown and prints it to standard output. */
    class Bus {
        private static final List<Notification> SHOWN = new ArrayList<>();

        public static void notify(Notification notification) {
            notify(notification, null);
        }

        public static void notify(Notification notification, Project project) {
            notification.setProject(project);
            synchronized (SHOWN) {
                SHOWN.add(notification);
            }
            System.out.println("[notification] " + notification.getTitle() + ": " + notification.getContent());
        }

        /** Every notification shown so far, oldest first; expired ones say so. */
        public static List<Notification> getAll() {
            synchronized (SHOWN) {
                return new ArrayList<>(SHOWN);
            }
        }
    }
}
