/*
 * Builds and parses status-bar strings that embed icons as "$(name)". The icon constants are made
 * by prefixing a name with pluginName and then wrapping it. extractIconAndText does the reverse,
 * splitting such a string back into icon names and the trailing text.
 */
package com.tencent.code.intel.apibridge.util;

import groovy.lang.Tuple2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FusionTextUtils {

    private static final String pluginName = "codingcopilot";

    /**
     * For example, ERROR_ICON is "$(codingcopilot-error)", while LOADING_ICON is wrapped without
     * the prefix.
     */
    public static final String ERROR_ICON = toVSCodeIcon(withPluginNamePrefix("error", "-"));
    public static final String ACTIVE_ICON = toVSCodeIcon(withPluginNamePrefix("logo", "-"));
    public static final String LOADING_ICON = toVSCodeIcon("loading~spin");
    public static final String DISABLE_ICON = toVSCodeIcon(withPluginNamePrefix("disable", "-"));
    public static final String WARNING_ICON = toVSCodeIcon(withPluginNamePrefix("warning", "-"));

    /**
     * A null joiner falls back to ".", which gives "codingcopilot.value".
     */
    public static String withPluginNamePrefix(String value, String joiner) {
        if (joiner == null) {
            joiner = ".";
        }
        return pluginName + joiner + value;
    }

    public static String toVSCodeIcon(String value) {
        return String.format("$(%s)", value);
    }

    /**
     * Only the text after the last icon is kept. "$(a) Ready" gives (["a"], "Ready"), and "Hi $(a)
     * ok" gives (["a"], "ok"). With no icon, lastMatchEnd stays 0, so the whole text comes back
     * trimmed.
     */
    public static Tuple2<List<String>, String> extractIconAndText(String status_bar_text) {
        List<String> icons = new ArrayList<>();

        // 定义正则表达式
        String patternString = "\\$\\(([A-Za-z0-9-]+(?:~[A-Za-z0-9-]+)?)\\)";
        Pattern pattern = Pattern.compile(patternString, Pattern.UNICODE_CHARACTER_CLASS);
        Matcher matcher = pattern.matcher(status_bar_text);

        // 记录最后一个匹配的末尾位置
        int lastMatchEnd = 0;
        while (matcher.find()) {
            // 提取结果
            icons.add(matcher.group(1));
            lastMatchEnd = matcher.end(); // 更新最后一个匹配的末尾位置
        }

        // 提取剩余的文本
        String remainingText = status_bar_text.substring(lastMatchEnd).trim();
        return new Tuple2<>(icons, remainingText);
    }

}
