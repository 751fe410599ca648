// Stand-in for the host API (com.intellij.openapi.util.SystemInfoRt): only what the plug-in uses.
package com.intellij.openapi.util;

import java.util.Locale;

public class SystemInfoRt {
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_ARCH = System.getProperty("os.arch");
    public static final boolean isWindows = OS_NAME.toLowerCase(Locale.ROOT).startsWith("windows");
    public static final boolean isMac = OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
    public static final boolean isLinux = OS_NAME.toLowerCase(Locale.ROOT).startsWith("linux");
}
