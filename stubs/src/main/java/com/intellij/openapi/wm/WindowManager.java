// Stand-in for the host API (com.intellij.openapi.wm.WindowManager): only what the plug-in uses.
package com.intellij.openapi.wm;

public class WindowManager {
}
