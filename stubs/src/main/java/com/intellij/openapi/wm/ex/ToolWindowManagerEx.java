// Stand-in for the host API (com.intellij.openapi.wm.ex.ToolWindowManagerEx): only what the plug-in uses.
package com.intellij.openapi.wm.ex;

public interface ToolWindowManagerEx {
}
