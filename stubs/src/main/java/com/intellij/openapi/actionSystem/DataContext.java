// Stand-in for the host API (com.intellij.openapi.actionSystem.DataContext): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    Object getData(String dataId);

    default <T> T getData(DataKey<T> key) {
        return key.getData(this);
    }
}
