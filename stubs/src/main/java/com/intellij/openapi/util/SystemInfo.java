// Stand-in for the host API (com.intellij.openapi.util.SystemInfo): only what the plug-in uses.
package com.intellij.openapi.util;

public class SystemInfo {
    public static final String OS_NAME = SystemInfoRt.OS_NAME;
    public static final String OS_ARCH = SystemInfoRt.OS_ARCH;
    public static final boolean isWindows = SystemInfoRt.isWindows;
    public static final boolean isMac = SystemInfoRt.isMac;
    public static final boolean isLinux = SystemInfoRt.isLinux;
}
