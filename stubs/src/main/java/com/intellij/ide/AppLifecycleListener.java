// Stand-in for the host API (com.intellij.ide.AppLifecycleListener): only what the plug-in uses.
package com.intellij.ide;

import com.intellij.util.messages.Topic;

public interface AppLifecycleListener {
    Topic<AppLifecycleListener> TOPIC = new Topic<>("Application lifecycle notifications", AppLifecycleListener.class);

    default void appClosing() {
    }

    default void appWillBeClosed(boolean isRestart) {
    }
}
