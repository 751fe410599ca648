// Stand-in for the host API (com.intellij.openapi.util.SystemInfo): only what the plug-in uses.
package com.intellij.openapi.util;

public class SystemInfo {
}
