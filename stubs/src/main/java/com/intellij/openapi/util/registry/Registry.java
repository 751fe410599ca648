// Stand-in for the host API (com.intellij.openapi.util.registry.Registry): only what the plug-in uses.
package com.intellij.openapi.util.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Registry {
    private static final Map<String, RegistryValue> VALUES = new ConcurrentHashMap<>();

    /** Values start from the system property of the same name, else false. */
    public static RegistryValue get(String key) {
        return VALUES.computeIfAbsent(key, k -> new RegistryValue(Boolean.getBoolean(k)));
    }

    public static boolean is(String key) {
        return get(key).asBoolean();
    }
}
