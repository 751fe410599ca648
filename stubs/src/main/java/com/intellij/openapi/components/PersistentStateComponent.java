// Stand-in for the host API (com.intellij.openapi.components.PersistentStateComponent): only what the plug-in uses.
package com.intellij.openapi.components;

/** The stand-in host keeps state in memory: nothing is ever stored, so a new component hears noStateLoaded and never loadState. */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() {
    }
}
