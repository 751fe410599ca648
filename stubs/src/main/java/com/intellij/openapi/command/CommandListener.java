// Stand-in for the host API (com.intellij.openapi.command.CommandListener): only what the plug-in uses.
package com.intellij.openapi.command;

import com.intellij.util.messages.Topic;

import java.util.EventListener;

public interface CommandListener extends EventListener {
    Topic<CommandListener> TOPIC = new Topic<>("command events", CommandListener.class);

    default void beforeCommandFinished(CommandEvent event) {
    }
}
