// Stand-in for the host API (com.intellij.openapi.actionSystem.DataKey): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    public static <T> DataKey<T> create(String name) {
        // Makes a new key on each call; the platform keeps one key per name.
        return new DataKey<>(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return dataContext == null ? null : (T) dataContext.getData(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
