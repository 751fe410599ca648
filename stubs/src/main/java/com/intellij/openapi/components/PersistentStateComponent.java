// Stand-in for the host API (com.intellij.openapi.components.PersistentStateComponent): only what the plug-in uses.
package com.intellij.openapi.components;

/** A new component hears loadState with the state the host saved for it, else noStateLoaded; the host saves getState when it closes. */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() {
    }
}
