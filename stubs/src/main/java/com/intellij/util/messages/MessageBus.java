// Stand-in for the host API (com.intellij.util.messages.MessageBus): only what the plug-in uses.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
    MessageBusConnection connect();

    MessageBusConnection connect(Disposable parentDisposable);

    <L> L syncPublisher(Topic<L> topic);

    boolean isDisposed();
}
