// Stand-in for the host API (com.intellij.ui.jcef.JBCefBrowserBase): only what the plug-in uses.
package com.intellij.ui.jcef;

public interface JBCefBrowserBase {
}
