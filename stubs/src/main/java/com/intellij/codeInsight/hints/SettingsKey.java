// Stand-in for the host API (com.intellij.codeInsight.hints.SettingsKey): only what the plug-in uses.
package com.intellij.codeInsight.hints;

import java.util.Objects;

public final class SettingsKey<T> {
    private final String id;

    public SettingsKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SettingsKey<?> other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
