// Stand-in for the host API (com.intellij.openapi.util.SystemInfoRt): only what the plug-in uses.
package com.intellij.openapi.util;

public class SystemInfoRt {
}
