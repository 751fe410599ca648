/*
 * Looks up localized UI strings from the strings.copilot bundle through the IDE's DynamicBundle. A
 * second overload fills message placeholders from params.
 */
package com.tencent.code.intel.manager;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class LocaleManager extends DynamicBundle {
    /**
     * PROPERTIES_PATH is a compile-time constant and gets inlined, so this instance sees the path
     * even though it is declared further down.
     */
    public static final LocaleManager INSTANCE = new LocaleManager();

    private LocaleManager() {
        super(PROPERTIES_PATH);
    }

    //国际化配置文件名称
    private static final String PROPERTIES_PATH = "strings.copilot";

    public static String get(@NotNull @PropertyKey(resourceBundle = "strings.copilot") String key) {
        return INSTANCE.getMessage(key);
    }

    public static String get(@NotNull @PropertyKey(resourceBundle = "strings.copilot") String key, Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
