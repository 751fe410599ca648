// Stand-in for the host API (com.intellij.notification.NotificationAction): only what the plug-in uses.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** A button of a notification; it is told which notification it was pressed on. */
public abstract class NotificationAction extends AnAction {
    public NotificationAction(String text) {
        super(text);
    }

    @Override
    public final void actionPerformed(AnActionEvent e) {
        actionPerformed(e, e.getData(Notification.KEY));
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);

    /** A button that runs the action and then expires its notification. */
    public static NotificationAction createSimpleExpiring(String text, Runnable action) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(AnActionEvent e, Notification notification) {
                action.run();
                if (notification != null) {
                    notification.expire();
                }
            }
        };
    }
}
