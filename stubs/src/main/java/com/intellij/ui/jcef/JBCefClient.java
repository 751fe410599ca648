// Stand-in for the host API (com.intellij.ui.jcef.JBCefClient): only what the plug-in uses.
package com.intellij.ui.jcef;

public interface JBCefClient {
    public static class Properties {
    }
}
