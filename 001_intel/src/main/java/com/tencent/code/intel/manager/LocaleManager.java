/*
 * Looks up localized UI strings from the strings.copilot resource bundle through one shared
 * DynamicBundle instance, with or without format parameters.
 */
package com.tencent.code.intel.manager;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class LocaleManager extends DynamicBundle {
    public static final LocaleManager INSTANCE = new LocaleManager();
    private final static String PROPERTIES_PATH = "strings.copilot";

    private LocaleManager() {
        super(PROPERTIES_PATH);
    }

    public static String get(@NotNull @PropertyKey(resourceBundle = PROPERTIES_PATH) String key) {
        return INSTANCE.getMessage(key, new Object[0]);
    }

    /**
     * Params fill the message's placeholders in order, e.g. get(key, 3) puts 3 into {0}.
     */
    public static String get(@NotNull @PropertyKey(resourceBundle = PROPERTIES_PATH) String key, Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
