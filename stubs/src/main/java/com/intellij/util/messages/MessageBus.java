// Stand-in for the host API (com.intellij.util.messages.MessageBus): only what the plug-in uses.
package com.intellij.util.messages;

public interface MessageBus {
}
