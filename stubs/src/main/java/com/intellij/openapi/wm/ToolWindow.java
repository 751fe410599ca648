// Stand-in for the host API (com.intellij.openapi.wm.ToolWindow): only what the plug-in uses.
package com.intellij.openapi.wm;

public interface ToolWindow {
}
