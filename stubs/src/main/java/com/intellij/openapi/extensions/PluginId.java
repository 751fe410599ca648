// Stand-in for the host API (com.intellij.openapi.extensions.PluginId): only what the plug-in uses.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId implements Comparable<PluginId> {
    private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static PluginId getId(String idString) {
        return IDS.computeIfAbsent(idString, PluginId::new);
    }

    public String getIdString() {
        return idString;
    }

    @Override
    public int compareTo(PluginId o) {
        return idString.compareTo(o.idString);
    }

    @Override
    public String toString() {
        return idString;
    }
}
