// Stand-in for the host API (com.intellij.openapi.wm.ToolWindowFactory): only what the plug-in uses.
package com.intellij.openapi.wm;

public interface ToolWindowFactory {
}
