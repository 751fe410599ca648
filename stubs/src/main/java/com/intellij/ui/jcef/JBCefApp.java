// Stand-in for the host API (com.intellij.ui.jcef.JBCefApp): only what the plug-in uses.
package com.intellij.ui.jcef;

public class JBCefApp {
}
