// Stand-in for the host API (com.intellij.notification.Notification): only what the plug-in uses.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import standin.Actions;

import javax.swing.event.HyperlinkEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** A message with a title, a type and action buttons; it stays until it expires. */
public class Notification {
    /** Under this key an action run from the notification finds it in its data context. */
    public static final DataKey<Notification> KEY = DataKey.create("Notification");

    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();
    private NotificationListener listener;
    private Project project;
    private boolean expired;
    private final List<Runnable> whenExpired = new ArrayList<>();

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public Project getProject() {
        return project;
    }

    public Notification addAction(AnAction action) {
        if (action != null) {
            actions.add(action);
        }
        return this;
    }

    public List<AnAction> getActions() {
        return new ArrayList<>(actions);
    }

    public Notification setListener(NotificationListener listener) {
        this.listener = listener;
        return this;
    }

    public void notify(Project project) {
        Notifications.Bus.notify(this, project);
    }

    void setProject(Project project) {
        this.project = project;
    }

    public boolean isExpired() {
        return expired;
    }

    public void expire() {
        if (!expired) {
            expired = true;
            whenExpired.forEach(Runnable::run);
        }
    }

    public void whenExpired(Runnable action) {
        whenExpired.add(action);
    }

    public void hideBalloon() {
    }

    /** Runs the action at the index as its button would, with this notification in the data context. */
    public boolean runAction(int index) {
        if (index < 0 || index >= actions.size()) {
            return false;
        }
        DataContext context = dataId -> KEY.getName().equals(dataId) ? this
                : "project".equals(dataId) ? project : null;
        return Actions.perform(actions.get(index), context, "Notification", null);
    }

    /** Activates a link of the content, as a click on it would. */
    public void activateLink(String href) {
        if (listener == null) {
            return;
        }
        URL url = null;
        try {
            url = new URL(href);
        } catch (java.net.MalformedURLException ignored) {
        }
        listener.hyperlinkUpdate(this, new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, url, href));
    }
}
