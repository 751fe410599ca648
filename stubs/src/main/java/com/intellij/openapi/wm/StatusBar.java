// Stand-in for the host API (com.intellij.openapi.wm.StatusBar): only what the plug-in uses.
package com.intellij.openapi.wm;

public interface StatusBar {
}
