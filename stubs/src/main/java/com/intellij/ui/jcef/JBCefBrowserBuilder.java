// Stand-in for the host API (com.intellij.ui.jcef.JBCefBrowserBuilder): only what the plug-in uses.
package com.intellij.ui.jcef;

public class JBCefBrowserBuilder {
}
