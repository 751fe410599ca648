// Stand-in for the host API (com.intellij.openapi.components.PersistentStateComponent): only what the plug-in uses.
package com.intellij.openapi.components;

/** The stand-in host keeps state in memory: a component starts with its own state and loadState is never called with a stored one. */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
