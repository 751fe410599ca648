// Stand-in for the host API (com.intellij.util.messages.MessageBusConnection): only what the plug-in uses.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
    <L> void subscribe(Topic<L> topic, L handler);

    void disconnect();
}
