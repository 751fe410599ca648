// Stand-in for the host API (com.intellij.notification.NotificationListener): only what the plug-in uses.
package com.intellij.notification;

import com.intellij.ide.BrowserUtil;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
    /** Opens the address of an activated link. */
    NotificationListener URL_OPENING_LISTENER = new Adapter() {
        @Override
        protected void hyperlinkActivated(Notification notification, HyperlinkEvent event) {
            String address = event.getURL() != null ? event.getURL().toString() : event.getDescription();
            if (address != null) {
                BrowserUtil.browse(java.net.URI.create(address));
            }
        }
    };

    void hyperlinkUpdate(Notification notification, HyperlinkEvent event);

    abstract class Adapter implements NotificationListener {
        @Override
        public final void hyperlinkUpdate(Notification notification, HyperlinkEvent event) {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                hyperlinkActivated(notification, event);
            }
        }

        protected abstract void hyperlinkActivated(Notification notification, HyperlinkEvent event);
    }
}
